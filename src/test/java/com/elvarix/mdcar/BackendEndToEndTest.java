package com.elvarix.mdcar;

import static com.elvarix.mdcar.BackendServer.await;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.elvarix.mdcar.activity.MainActivity;
import com.elvarix.mdcar.activity.VerifyActivity;
import com.elvarix.mdcar.utils.SharedPrefsUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Code login, then the home car list, then favouriting a car, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BackendEndToEndTest {

    @Rule
    public BackendServer backend = new BackendServer();

    @Test
    public void codeLoginThenHomeCarsThenFavourite() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VerifyActivity.class).putExtra("phone", "138 0000 0000");
        VerifyActivity verify = Robolectric.buildActivity(VerifyActivity.class, intent).setup().get();
        String code = backend.codeFor("13800000000");
        findEdit(verify.findViewById(R.id.codeView)).setText(code);
        await(() -> SharedPrefsUtil.getBooleanValue(verify, "isLogin", false));
        assertFalse(SharedPrefsUtil.getValue(verify, "login_token", "").isEmpty());

        SharedPrefsUtil.putValue(verify, "has_show", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        RecyclerView list = main.findViewById(R.id.rec_view);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1 && list.getChildCount() > 0);

        View heart = list.getChildAt(0).findViewById(R.id.iv_collection);
        heart.performClick();
        await(() -> backend.output().stream().anyMatch(l -> l.contains("retail_set_collect") && l.endsWith("0")));
    }

    private static EditText findEdit(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEdit(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
