package com.elvarix.mdcar.utils.httpUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.elvarix.mdcar.utils.SharedPrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.xutils.ex.HttpException;

@RunWith(RobolectricTestRunner.class)
public class CodeUtilsTest {

    @Test
    public void onlyAnExpiredLoginLogsOut() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        SharedPrefsUtil.putValue(screen, "login_token", "t1");
        CodeUtils.code(screen, "{\"errcode\":-1,\"errmsg\":\"车辆4012已下架\"}");
        assertEquals("车辆4012已下架", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        CodeUtils.code(screen, new HttpException(401, "Unauthorized").toString());
        assertEquals("", SharedPrefsUtil.getValue(screen, "login_token", ""));
        assertTrue(screen.isFinishing());
    }
}
