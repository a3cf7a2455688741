/*
 * Checks three entry points that need no backend. On the WeChat callback screen, the login button
 * must not crash without WeChat, and closing must finish both it and an open RechargeActivity.
 * Choosing the second identity must store 2 under key_identity, start MainActivity and finish.
 * One-tap login with no carrier must show nothing, start nothing and leave isLogin false.
 */
package com.elvarix.mdcar.dealer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.elvarix.mdcar.R;
import com.elvarix.mdcar.Screens;
import com.elvarix.mdcar.activity.ChooseIdentityActivity;
import com.elvarix.mdcar.activity.MainActivity;
import com.elvarix.mdcar.activity.RechargeActivity;
import com.elvarix.mdcar.utils.LoginUtil;
import com.elvarix.mdcar.utils.SharedPrefsUtil;
import com.elvarix.mdcar.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginEntriesTest {

    @Test
    public void wechatCallbackScreenSurvivesWithoutWechatAndClosesTheRecharge() {
        RechargeActivity recharge = Screens.open(RechargeActivity.class, null);
        // The RechargeActivity is opened first so the close button below can be shown to finish it
        // too.
        WXEntryActivity entry = Screens.open(WXEntryActivity.class, null);
        entry.findViewById(R.id.btn_wechat_login).performClick();
        entry.findViewById(R.id.tv_close).performClick();
        assertTrue(entry.isFinishing());
        assertTrue(recharge.isFinishing());
    }

    @Test
    public void chosenIdentityIsStoredAndTheAppStarts() {
        ChooseIdentityActivity choose = Screens.open(ChooseIdentityActivity.class, null);
        choose.findViewById(R.id.identity_layout_two).performClick();
        assertEquals(2, SharedPrefsUtil.getValue(choose, "key_identity", 0));
        Screens.started(choose, MainActivity.class);
        assertTrue(choose.isFinishing());
    }

    @Test
    public void oneTapLoginWithoutACarrierDoesNothing() {
        ChooseIdentityActivity screen = Screens.open(ChooseIdentityActivity.class, null);
        LoginUtil.loginWithJg(screen);
        // No dialog, no started activity and isLogin still false together show the call had no
        // effect.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(SharedPrefsUtil.getBooleanValue(screen, "isLogin", false));
    }
}
