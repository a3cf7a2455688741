/*
 * Opens VerifyActivity with the number as its phone extra, types the code the backend issued for
 * that number, and reads the token back from shared preferences once the app has recorded the
 * login.
 */
package com.elvarix.mdcar;

import static com.elvarix.mdcar.BackendServer.await;

import android.content.Intent;

import com.elvarix.mdcar.activity.VerifyActivity;
import com.elvarix.mdcar.utils.SharedPrefsUtil;

import org.robolectric.RuntimeEnvironment;

/** Logs a user in through the app's own code login (VerifyActivity) against the backend stand-in; the privacy policy counts as agreed (has_show). */
public final class CodeLogin {

    /** Returns the token the app stored. */
    public static String logIn(BackendServer backend, String mobile) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VerifyActivity.class).putExtra("phone", mobile);
        VerifyActivity verify = Screens.open(VerifyActivity.class, intent);
        Screens.findEdit(verify.findViewById(R.id.codeView)).setText(backend.codeFor(mobile));
        // The token is read only after isLogin turns true, because reading it earlier could return
        // the empty default.
        await(() -> SharedPrefsUtil.getBooleanValue(verify, "isLogin", false));
        SharedPrefsUtil.putValue(verify, "has_show", true);
        return SharedPrefsUtil.getValue(verify, "login_token", "");
    }
}
