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
    public void numberNeedsConsentThenAWrongCodeClearsTheBoxes() {
        PhoneActivity phone = Robolectric.buildActivity(PhoneActivity.class).setup().get();
        EditText number = phone.findViewById(R.id.phone_edit);
        for (char c : "13800000002".toCharArray()) {
            number.append(String.valueOf(c));
        }
        assertEquals("138 0000 0002", number.getText().toString());
        phone.findViewById(R.id.next_button).performClick();
        assertEquals("请勾选隐私权限", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(phone).getNextStartedActivity());

        ((CheckBox) phone.findViewById(R.id.agree_check_box)).setChecked(true);
        phone.findViewById(R.id.next_button).performClick();
        Intent next = shadowOf(phone).getNextStartedActivity();
        assertEquals(VerifyActivity.class.getName(), next.getComponent().getClassName());

        VerifyActivity verify = Robolectric.buildActivity(VerifyActivity.class, next).setup().get();
        String code = backend.codeFor("13800000002");
        EditText boxes = CodeLogin.codeEdit(verify.findViewById(R.id.codeView));
        boxes.setText(code.equals("000000") ? "111111" : "000000");
        await(() -> boxes.getText().length() == 0);
        assertFalse(SharedPrefsUtil.getBooleanValue(verify, "isLogin", false));
        assertFalse(verify.isFinishing());
    }
}
