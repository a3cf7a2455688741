package com.elvarix.mdcar;

import static com.elvarix.mdcar.BackendServer.await;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.elvarix.mdcar.activity.VerifyActivity;
import com.elvarix.mdcar.utils.SharedPrefsUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Logs a user in through the app's own code login (VerifyActivity) against the backend stand-in; the privacy policy counts as agreed (has_show). */
final class CodeLogin {

    static void logIn(BackendServer backend, String mobile) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VerifyActivity.class).putExtra("phone", mobile);
        VerifyActivity verify = Robolectric.buildActivity(VerifyActivity.class, intent).setup().get();
        codeEdit(verify.findViewById(R.id.codeView)).setText(backend.codeFor(mobile));
        await(() -> SharedPrefsUtil.getBooleanValue(verify, "isLogin", false));
        SharedPrefsUtil.putValue(verify, "has_show", true);
    }

    static EditText codeEdit(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = codeEdit(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
