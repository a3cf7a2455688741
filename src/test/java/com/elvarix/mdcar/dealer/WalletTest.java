package com.elvarix.mdcar.dealer;

import static com.elvarix.mdcar.BackendServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elvarix.mdcar.BackendServer;
import com.elvarix.mdcar.Dealer;
import com.elvarix.mdcar.R;
import com.elvarix.mdcar.Screens;
import com.elvarix.mdcar.activity.AddBankCardActivity;
import com.elvarix.mdcar.activity.BankListActivity;
import com.elvarix.mdcar.activity.BankScanActivity;
import com.elvarix.mdcar.activity.MoneyActivity;
import com.elvarix.mdcar.activity.MoneyBillActivity;
import com.elvarix.mdcar.activity.MoneyDetailActivity;
import com.elvarix.mdcar.activity.RechargeActivity;
import com.elvarix.mdcar.activity.WithdrawalActivity;
import com.elvarix.mdcar.utils.SharedPrefsUtil;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** MoneyActivity and the screens it leads to; it has no opener in this version and is started directly. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    @Rule
    public BackendServer backend = new BackendServer();

    @Test
    public void walletShowsTheBalanceAndLeadsToRecharge() throws Exception {
        Dealer.certified(backend, "13700000061", 8000);
        MoneyActivity wallet = Screens.open(MoneyActivity.class, null);
        await(() -> "8000.00".contentEquals(((TextView) wallet.findViewById(R.id.balance_text)).getText()));
        assertEquals("查看定金明细", ((TextView) wallet.findViewById(R.id.frozen_text)).getText().toString());
        wallet.findViewById(R.id.recharge_button).performClick();
        Screens.started(wallet, RechargeActivity.class);
        assertEquals("recharge", SharedPrefsUtil.getValue(wallet, "pay_source", ""));
        wallet.findViewById(R.id.transaction_detail_button).performClick();
        assertEquals("0", Screens.started(wallet, MoneyDetailActivity.class).getStringExtra("list_type"));
    }

    @Test
    public void transactionsListTheRechargeAndItsBill() throws Exception {
        Dealer.certified(backend, "13700000062", 8000);
        Intent deposits = new Intent(RuntimeEnvironment.getApplication(), MoneyDetailActivity.class).putExtra("list_type", "1");
        MoneyDetailActivity frozen = Screens.open(MoneyDetailActivity.class, deposits);
        await(() -> frozen.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);

        MoneyDetailActivity all = Screens.open(MoneyDetailActivity.class, new Intent(deposits).putExtra("list_type", "0"));
        await(() -> Screens.withText(all.findViewById(R.id.recycler_view), "充值") != null);
        Screens.tap(all.findViewById(R.id.recycler_view), "充值");
        MoneyBillActivity bill = Screens.next(all, MoneyBillActivity.class);
        await(() -> bill.findViewById(R.id.bill_title_text) != null
                && "充值成功".contentEquals(((TextView) bill.findViewById(R.id.bill_title_text)).getText()));
        assertEquals("+8000.00", ((TextView) bill.findViewById(R.id.balance_text)).getText().toString());

        backend.down();
        MoneyBillActivity unloaded = Screens.open(MoneyBillActivity.class, bill.getIntent());
        backend.up();
        await(() -> "加载失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        unloaded.findViewById(R.id.used_car_layout).performClick();
        assertNull(shadowOf(unloaded).getNextStartedActivity());
    }

    @Test
    public void withdrawalNeedsACardThenSendsTheAmountWithAReason() throws Exception {
        String token = Dealer.certified(backend, "13700000063", 8000);
        WithdrawalActivity noCard = Screens.open(WithdrawalActivity.class, null);
        await(() -> "8000.00".contentEquals(((EditText) noCard.findViewById(R.id.amount_input)).getText()));
        assertEquals(View.VISIBLE, noCard.findViewById(R.id.add_card_hint).getVisibility());
        noCard.findViewById(R.id.add_card_hint).performClick();
        Screens.started(noCard, AddBankCardActivity.class);

        backend.post("cardealers/android/v2/add_cust_bank_card/", token, "name", "张三", "card_no", "6222021234567890123",
                "id_card_number", "11010519491231002X", "mobile", "13700000063");
        WithdrawalActivity withdraw = Screens.open(WithdrawalActivity.class, null);
        await(() -> "6222021234567890123".contentEquals(((TextView) withdraw.findViewById(R.id.card_no)).getText()));
        ((EditText) withdraw.findViewById(R.id.amount_input)).setText("3000");
        withdraw.findViewById(R.id.submit_btn).performClick();
        Dialog reason = ShadowDialog.getLatestDialog();
        ((EditText) reason.findViewById(R.id.reason_input)).setText("资金周转");
        reason.findViewById(R.id.submit_btn).performClick();
        await(() -> "发起提现成功,请等待审核".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("5000.00", backend.post("cardealers/android/v2/cust_bank_card_list/", token).get("balance").getAsString());
    }

    @Test
    public void bankCardIsTypedInSinceScanningIsUnavailable() throws Exception {
        String token = Dealer.certified(backend, "13700000064", 0);
        AddBankCardActivity add = Screens.open(AddBankCardActivity.class, null);
        add.findViewById(R.id.bank_card_scan_button).performClick();
        assertEquals("token还未获取成功", ShadowToast.getTextOfLatestToast());
        Intent scan = new Intent(add, BankScanActivity.class).putExtra("type", "bankCard");
        BankScanActivity scanner = Screens.open(BankScanActivity.class, scan);
        assertEquals(true, scanner.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scanner).getResultCode());

        add.findViewById(R.id.bank_card_link).performClick();
        BankListActivity banks = Screens.next(add, BankListActivity.class);
        await(() -> Screens.withText(banks.findViewById(R.id.bank_list), "中国工商银行") != null);

        ((EditText) add.findViewById(R.id.input_bank_name)).setText("张三");
        ((EditText) add.findViewById(R.id.input_bank_account)).setText("6222021234567890123");
        ((EditText) add.findViewById(R.id.input_bank_identification)).setText("11010519491231002X");
        ((EditText) add.findViewById(R.id.input_mobile)).setText("13700000064");
        add.findViewById(R.id.get_bank_card).performClick();
        await(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject card = backend.post("cardealers/android/v2/cust_bank_card_list/", token).getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("中国工商银行", card.get("card_alias").getAsString());
        assertEquals("6222021234567890123", card.get("card_no").getAsString());
    }
}
