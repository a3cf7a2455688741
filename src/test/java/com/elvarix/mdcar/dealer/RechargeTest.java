/*
 * Checks the recharge screen for both pay routes. The WeChat route checks the minimum amount and
 * that a payment through the pay app ends unpaid. The bank-card route closes the recharge screen
 * and opens TeamsActivity with the pay URL. It then forwards alipays links, follows the page's
 * return link to RechargeStateActivity, and shows failure until the backend marks the order paid.
 * awaitTitle waits for the state screen's title to match.
 */
package com.elvarix.mdcar.dealer;

import static com.elvarix.mdcar.BackendServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvarix.mdcar.BackendServer;
import com.elvarix.mdcar.CodeLogin;
import com.elvarix.mdcar.R;
import com.elvarix.mdcar.Screens;
import com.elvarix.mdcar.activity.RechargeActivity;
import com.elvarix.mdcar.activity.TeamsActivity;
import com.elvarix.mdcar.wxapi.RechargeStateActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class RechargeTest {

    @Rule
    public BackendServer backend = new BackendServer();

    @Test
    public void wechatRechargeGoesToThePayAppAndEndsUnpaid() {
        CodeLogin.logIn(backend, "13700000001");
        RechargeActivity recharge = Screens.open(RechargeActivity.class, null);
        EditText amount = recharge.findViewById(R.id.amountInput);
        // 100 is under the minimum, so the 5000 toast appears at once.
        amount.setText("100");
        recharge.findViewById(R.id.submitButton).performClick();
        assertEquals("最少充值5000元", ShadowToast.getTextOfLatestToast());
        // The reset makes sure the next assertion sees a new toast and not the old one.
        ShadowToast.reset();
        // "." is not a number and gets the same minimum-amount toast.
        amount.setText(".");
        recharge.findViewById(R.id.submitButton).performClick();
        assertEquals("最少充值5000元", ShadowToast.getTextOfLatestToast());

        // Exactly 5000 is accepted, so the minimum is inclusive.
        amount.setText("5000");
        recharge.findViewById(R.id.submitButton).performClick();
        await(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void bankCardRechargeIsUnpaidUntilThePaymentLands() throws Exception {
        CodeLogin.logIn(backend, "13700000002");
        RechargeActivity recharge = Screens.open(RechargeActivity.class, null);
        RecyclerView types = recharge.findViewById(R.id.payTypeList);
        // The third pay type, at index 2, is the bank-card route.
        types.getChildAt(2).performClick();
        ((EditText) recharge.findViewById(R.id.amountInput)).setText("6000");
        recharge.findViewById(R.id.submitButton).performClick();
        // The recharge screen finishes itself once the pay screen is started.
        await(recharge::isFinishing);

        Intent pay = shadowOf(recharge).getNextStartedActivity();
        assertEquals(TeamsActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("pay", pay.getStringExtra("type"));
        TeamsActivity teams = Screens.open(TeamsActivity.class, pay);
        WebView web = teams.findViewById(R.id.web_view);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        String alipay = "alipays://platformapi/startapp?saId=10000007";
        // The alipays link is taken over by the WebViewClient and sent on as the data of a new
        // activity intent.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, alipay));
        assertEquals(alipay, shadowOf(teams).getNextStartedActivity().getDataString());
        // The whole payment page is read as one token, and the first href containing mdstates is
        // the return link.
        String page = new Scanner(new URL(pay.getStringExtra("payUrl")).openStream(), "UTF-8").useDelimiter("\\A").next();
        Matcher back = Pattern.compile("href=\"([^\"]*mdstates[^\"]*)\"").matcher(page);
        assertTrue(page, back.find());
        // Requesting the return link through the WebViewClient starts RechargeStateActivity.
        shadowOf(web).getWebViewClient().shouldInterceptRequest(web, back.group(1));

        Intent state = shadowOf(teams).getNextStartedActivity();
        assertEquals(RechargeStateActivity.class.getName(), state.getComponent().getClassName());
        // The order is not paid yet, so the state screen shows failure.
        awaitTitle(Screens.open(RechargeStateActivity.class, state), "充值失败!");

        // After the backend marks the order paid, the same intent opened again must show success.
        backend.testCall("/test/mark_paid?order=" + pay.getStringExtra("orderId"));
        awaitTitle(Screens.open(RechargeStateActivity.class, state), "充值成功!");
    }

    /**
     * Waits until title_text exists and its text equals the expected title, since the state loads
     * after the screen opens.
     */
    static void awaitTitle(Activity screen, String title) {
        await(() -> screen.findViewById(R.id.title_text) != null
                && title.contentEquals(((TextView) screen.findViewById(R.id.title_text)).getText()));
    }
}
