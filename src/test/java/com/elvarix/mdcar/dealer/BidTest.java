/*
 * Drives PriceFragment's bid dialog against the BackendServer rule, with a seller's car put up for
 * bidding and a certified dealer holding a given balance. The first test checks that input is
 * rejected, that the first valid submit only shows the fee, and that the second submit places a
 * bid the record list then reports. The second checks that a zero balance brings up a recharge
 * warning on the right screen. The third checks the pay-method pager. Every dialog comes from
 * showPrice, so each test works on a fresh host activity.
 */
package com.elvarix.mdcar.dealer;

import static com.elvarix.mdcar.BackendServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.elvarix.mdcar.BackendServer;
import com.elvarix.mdcar.Dealer;
import com.elvarix.mdcar.R;
import com.elvarix.mdcar.Screens;
import com.elvarix.mdcar.SellerCars;
import com.elvarix.mdcar.activity.RechargeActivity;
import com.elvarix.mdcar.event.MsgEvent;
import com.elvarix.mdcar.fragment.PriceFragment;
import com.elvarix.mdcar.utils.SharedPrefsUtil;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** PriceFragment has no opener in this version; it is shown over a plain host with the car_id argument it reads. */
@RunWith(RobolectricTestRunner.class)
public class BidTest {

    @Rule
    public BackendServer backend = new BackendServer();

    @Test
    public void dealerChecksTheFeeThenBids() throws Exception {
        // A balance of 8000 lets the bid go through; the recharge test certifies its dealer with 0
        // instead.
        String token = Dealer.certified(backend, "13700000041", 8000);
        int car = new SellerCars(backend, "13600000041").bidding().carId;
        Dialog price = showPrice(car);
        ((EditText) price.findViewById(R.id.offer_price_et)).setText(".");
        price.findViewById(R.id.submit_btn).performClick();
        assertEquals("请输入出价金额", ShadowToast.getTextOfLatestToast());
        ((EditText) price.findViewById(R.id.offer_price_et)).setText("10");
        price.findViewById(R.id.submit_btn).performClick();
        // The first accepted submit only fetches and shows the fee for an offer of 10; the bid
        // itself goes in on the next click of the same button.
        await(() -> "¥1000元".contentEquals(((TextView) price.findViewById(R.id.fee_tv)).getText()));

        price.findViewById(R.id.submit_btn).performClick();
        await(() -> "出价成功".equals(ShadowToast.getTextOfLatestToast()));
        await(() -> !price.isShowing());
        // The first row of the dealer's bid records must be the car just bid on.
        JsonObject row = backend.post("cardealers/android/v2/record_list/", token).getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals(car, row.get("id").getAsInt());
        // The typed offer of 10 is stored as 100000, i.e. ten thousand times the value entered.
        assertEquals("100000", row.get("price").getAsString());
    }

    @Test
    public void dealerWithoutMoneyIsOfferedARecharge() throws Exception {
        Dealer.certified(backend, "13700000042", 0);
        int car = new SellerCars(backend, "13600000042").bidding().carId;
        Dialog price = showPrice(car);
        // A second host is opened on purpose, so the assertion below can show the warning is tied
        // to the first dialog's activity and not to the latest screen.
        showPrice(car); // the same dialog over a second screen
        ((EditText) price.findViewById(R.id.offer_price_et)).setText("10");
        price.findViewById(R.id.submit_btn).performClick();
        // The warning is recognised by its message_txt view in the latest dialog.
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.message_txt) != null);
        Dialog warning = ShadowDialog.getLatestDialog();
        // The warning's context wraps the price dialog's own owner activity.
        assertSame(price.getOwnerActivity(), ((ContextWrapper) warning.getContext()).getBaseContext());
        assertEquals("余额不足，请先充值", ((TextView) warning.findViewById(R.id.message_txt)).getText().toString());
        // cancel_txt is the view that records pay_source "deal" and leads to RechargeActivity.
        warning.findViewById(R.id.cancel_txt).performClick();
        assertEquals("deal", SharedPrefsUtil.getValue(warning.getContext(), "pay_source", ""));
        Screens.started(price.getOwnerActivity(), RechargeActivity.class);
    }

    @Test
    public void payMethodRowOpensThePayTypesAndTakesTheChoice() {
        // No dealer logs in here; the pager checks need only the dialog and its views.
        Dialog price = showPrice(1);
        ViewPager pages = price.findViewById(R.id.tipViewPager);
        // The change_pager event is posted before the click; the pay-method row then moves the
        // pager to page 2.
        EventBus.getDefault().post(new MsgEvent(1, "change_pager"));
        price.findViewById(R.id.pay_method_layout).performClick();
        assertEquals(2, pages.getCurrentItem());
        // Picking a pay type returns the pager to page 1 and shows the chosen name in
        // user_name_text.
        Screens.tap(price.findViewById(R.id.pay_type_list), "微信支付");
        assertEquals(1, pages.getCurrentItem());
        assertEquals("微信支付", ((TextView) price.findViewById(R.id.user_name_text)).getText().toString());
    }

    /**
     * Opens a new FragmentActivity on every call and shows a PriceFragment with car_id in its
     * arguments. show commits its transaction later, so the method waits until the dialog exists
     * and has its offer field before returning the Dialog, not the fragment.
     */
    private static Dialog showPrice(int car) {
        FragmentActivity host = Screens.open(FragmentActivity.class, null);
        PriceFragment fragment = new PriceFragment();
        Bundle args = new Bundle();
        args.putInt("car_id", car);
        fragment.setArguments(args);
        fragment.show(host.getSupportFragmentManager(), "price");
        await(() -> fragment.getDialog() != null && fragment.getDialog().findViewById(R.id.offer_price_et) != null);
        return fragment.getDialog();
    }
}
