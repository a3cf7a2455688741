/*
 * Walks the login path from typing a number to a stored token. PhoneActivity groups the typed
 * digits and starts nothing until the consent box is ticked; once it is, the intent it starts
 * opens VerifyActivity. There, a wrong six-digit code is sent once, rejected and wiped, and then
 * the right code logs the user in.
 */
package com.elvarix.mdcar;

import static com.elvarix.mdcar.BackendServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.elvarix.mdcar.activity.PhoneActivity;
import com.elvarix.mdcar.activity.VerifyActivity;
import com.elvarix.mdcar.utils.SharedPrefsUtil;
import com.elvarix.mdcar.view.edit.VerifyCodeView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CodeLoginTest {

    @Rule
    public BackendServer backend = new BackendServer();

    @Test
    public void numberNeedsConsentTheCodeGoesOutOnItsLastDigitAWrongOneClearsTheBoxesTheRightOneLogsIn() {
        PhoneActivity phone = Robolectric.buildActivity(PhoneActivity.class).setup().get();
        EditText number = phone.findViewById(R.id.phone_edit);
        // Digits are appended one by one, as a keyboard would enter them, and the field groups
        // them into 138 0000 0002.
        for (char c : "13800000002".toCharArray()) {
            number.append(String.valueOf(c));
        }
        assertEquals("138 0000 0002", number.getText().toString());
        phone.findViewById(R.id.next_button).performClick();
        // With the consent box unticked, the click only shows a toast and no activity is queued.
        assertEquals("请勾选隐私权限", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(phone).getNextStartedActivity());

        ((CheckBox) phone.findViewById(R.id.agree_check_box)).setChecked(true);
        phone.findViewById(R.id.next_button).performClick();
        Intent next = shadowOf(phone).getNextStartedActivity();
        assertEquals(VerifyActivity.class.getName(), next.getComponent().getClassName());

        VerifyActivity verify = Robolectric.buildActivity(VerifyActivity.class, next).setup().get();
        String code = backend.codeFor("13800000002");
        VerifyCodeView codeView = verify.findViewById(R.id.codeView);
        EditText boxes = Screens.findEdit(codeView);
        // The wrong code is always six digits and never the issued one: 111111 when the issued
        // code happens to be 000000, otherwise 000000.
        for (char digit : (code.equals("000000") ? "111111" : "000000").toCharArray()) {
            boxes.append(String.valueOf(digit));
        }
        // Waits for a ver_code_login line ending in -1 in the backend output, then for the boxes
        // to be emptied.
        await(() -> backend.output().stream().anyMatch(l -> l.contains("ver_code_login") && l.endsWith("-1")));
        await(() -> codeView.getEditContent().isEmpty());
        // A count of exactly one shows the code went out once, on the last digit, not once per
        // keystroke. The login flag must stay false and the screen must stay open.
        assertEquals(1, backend.output().stream().filter(l -> l.contains("ver_code_login")).count());
        assertFalse(SharedPrefsUtil.getBooleanValue(verify, "isLogin", false));
        assertFalse(verify.isFinishing());

        boxes.setText(code);
        await(() -> SharedPrefsUtil.getBooleanValue(verify, "isLogin", false));
        assertFalse(SharedPrefsUtil.getValue(verify, "login_token", "").isEmpty());
    }
}
