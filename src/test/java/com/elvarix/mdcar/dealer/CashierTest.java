/*
 * Opens the cashier fragment with TellevikPayPlugin for a real recharge order and checks its
 * screen. A logged-in dealer creates an order of 8000 through cust_rechrge with chnl_type "03",
 * and the order's chnl_url is sent with the CASHIER channel over a RechargeActivity. The cashier
 * must show the amount and three pay types in a fixed order. It must stay open after a payment
 * that ends unpaid, and it must ask before a back press removes it.
 */
package com.elvarix.mdcar.dealer;

import static com.elvarix.mdcar.BackendServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvarix.mdcar.BackendServer;
import com.elvarix.mdcar.CodeLogin;
import com.elvarix.mdcar.Screens;
import com.elvarix.mdcar.activity.RechargeActivity;
import com.tellevik.upbc.cashier.R;
import com.tellevik.upbc.cashier.TellevikPayChannel;
import com.tellevik.upbc.cashier.TellevikPayPlugin;
import com.tellevik.upbc.cashier.TellevikPayRequest;
import com.tellevik.upbc.cashier.ui.CashierFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CashierTest {

    @Rule
    public BackendServer backend = new BackendServer();

    @Test
    public void cashierShowsTheOrdersPayTypesPaysUnpaidAndAsksBeforeCancelling() throws Exception {
        String token = CodeLogin.logIn(backend, "13700000003");
        RechargeActivity recharge = Screens.open(RechargeActivity.class, null);
        TellevikPayRequest request = new TellevikPayRequest();
        request.chnlUrl = backend.post("cardealers/android/v2/cust_rechrge/", token, "amount", 8000, "chnl_type", "03")
                .getAsJsonObject("data").getAsJsonObject("order").get("chnl_url").getAsString();
        request.payChannel = TellevikPayChannel.CASHIER;
        TellevikPayPlugin.sendPayRequest(recharge, request);

        // A one-element array lets the lambda below store the fragment it finds.
        CashierFragment[] cashier = new CashierFragment[1];
        // The cashier is looked up in the platform fragment manager, not the support one. Both the
        // fragment and its view are awaited, because the view is created after the fragment is
        // added.
        await(() -> (cashier[0] = (CashierFragment) recharge.getFragmentManager().findFragmentByTag("tellevik_cashier")) != null
                && cashier[0].getView() != null);
        View view = cashier[0].getView();
        // The amount of 8000 is shown with two decimals.
        assertEquals("8000.00", ((TextView) view.findViewById(R.id.tellevik_fc_tv_amount)).getText().toString());
        ViewGroup types = view.findViewById(R.id.tellevik_le_ll_list);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < types.getChildCount(); i++) {
            names.append(((TextView) types.getChildAt(i).findViewById(R.id.tellevik_li_tv_name)).getText()).append(' ');
        }
        // The expected text ends in a space because the loop appends one after every name.
        assertEquals("微信支付 支付宝支付 银联支付 ", names.toString());

        // Selecting the second entry must mark that row as selected before paying.
        types.getChildAt(1).performClick();
        assertTrue(types.getChildAt(1).isSelected());
        view.findViewById(R.id.tellevik_fc_b_pay).performClick();
        await(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
        // After the unpaid toast the same cashier instance is still attached under its tag.
        assertEquals(cashier[0], recharge.getFragmentManager().findFragmentByTag("tellevik_cashier"));

        Dialog sheet = cashier[0].getDialog();
        // A full back press is sent as a down event followed by an up event.
        sheet.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        sheet.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("确定要放弃本次支付吗？", ((TextView) ask.findViewById(R.id.tellevik_la_tv_msg)).getText().toString());
        // tellevik_la_tv_cancel is the view that confirms giving up; after it the cashier's tag no
        // longer resolves.
        ask.findViewById(R.id.tellevik_la_tv_cancel).performClick();
        await(() -> recharge.getFragmentManager().findFragmentByTag("tellevik_cashier") == null);
    }
}
