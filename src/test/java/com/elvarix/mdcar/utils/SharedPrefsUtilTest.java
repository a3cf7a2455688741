package com.elvarix.mdcar.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharedPrefsUtilTest {

    @Test
    public void storedValuesReadBack() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPrefsUtil.putValue(context, "token", "abc");
        SharedPrefsUtil.putValue(context, "count", 3);
        assertEquals("abc", SharedPrefsUtil.getValue(context, "token", ""));
        assertEquals(3, SharedPrefsUtil.getValue(context, "count", 0));
        assertEquals("none", SharedPrefsUtil.getValue(context, "missing", "none"));
    }
}
