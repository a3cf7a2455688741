package com.elvarix.mdcar.view;

import static com.elvarix.mdcar.BackendServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;

import com.elvarix.mdcar.BackendServer;
import com.elvarix.mdcar.R;
import com.elvarix.mdcar.Views;
import com.elvarix.mdcar.activity.VerifyActivity;
import com.elvarix.mdcar.utils.SharedPrefsUtil;
import com.elvarix.mdcar.view.edit.VerifyCodeView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VerifyCodeViewTest {

    @Rule
    public BackendServer backend = new BackendServer();

    @Test
    public void codeGoesOutOnTheLastDigitOnlyAndAWrongOneClearsTheBoxes() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VerifyActivity.class).putExtra("phone", "138 0000 0000");
        VerifyActivity verify = Robolectric.buildActivity(VerifyActivity.class, intent).setup().get();
        String wrong = backend.codeFor("13800000000").equals("000000") ? "111111" : "000000";
        VerifyCodeView codeView = verify.findViewById(R.id.codeView);
        EditText edit = Views.findEdit(codeView);
        for (char digit : wrong.toCharArray()) {
            edit.append(String.valueOf(digit));
        }
        await(() -> backend.output().stream().anyMatch(l -> l.contains("ver_code_login") && l.endsWith("-1")));
        await(() -> codeView.getEditContent().isEmpty());
        assertEquals(1, backend.output().stream().filter(l -> l.contains("ver_code_login")).count());
        assertFalse(SharedPrefsUtil.getBooleanValue(verify, "isLogin", false));
    }
}
