package com.elvarix.mdcar.dealer;

import static com.elvarix.mdcar.BackendServer.await;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elvarix.mdcar.BackendServer;
import com.elvarix.mdcar.Dealer;
import com.elvarix.mdcar.R;
import com.elvarix.mdcar.activity.DealActivity;
import com.elvarix.mdcar.activity.DealDetailActivity;
import com.elvarix.mdcar.activity.VoucherActivity;
import com.elvarix.mdcar.activity.VoucherUpdateActivity;
import com.elvarix.mdcar.fragment.DealEndFragment;
import com.elvarix.mdcar.fragment.DealingFragment;
import com.luck.picture.lib.PictureSelectorActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/** Bid records, the order detail and the vouchers, for cars a dealer bid on through the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DealsTest {

    @Rule
    public BackendServer backend = new BackendServer();

    @After
    public void close() {
        Dealer.closeAll();
    }

    @Test
    public void bidRecordsFollowTheCarFromBiddingToVouchers() throws Exception {
        String token = Dealer.certified(backend, "13700000051", 8000);
        int car = Dealer.auctionCar(backend, "13600000051");
        Dealer.call(backend, token, "cardealers/android/v1/add_auction_record/", "price", 120000, "deposit", 0, "used_car_id", car);
        View bidding = tab(deals(0), DealingFragment.class);
        await(() -> Dealer.findText(bidding, "待确定") != null);

        int dealer = Dealer.call(backend, token, "cardealers_android/v1/profile/").getJSONObject("cust").getInt("id");
        Dealer.sell(backend, "13600000051", car, dealer);
        DealActivity done = deals(2);
        View vouchers = tab(done, DealEndFragment.class);
        await(() -> Dealer.findText(vouchers, "待上传交易凭证") != null);
        Dealer.tap(Dealer.findText(vouchers, "待上传交易凭证"));
        assertEquals(car, Dealer.next(done, DealDetailActivity.class).getIntExtra("car_id", 0));
    }

    @Test
    public void orderDetailShowsTheDealAndLeadsToTheVouchers() throws Exception {
        String token = Dealer.certified(backend, "13700000052", 8000);
        int car = Dealer.wonCar(backend, token, "13600000052");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DealDetailActivity.class).putExtra("car_id", car);
        DealDetailActivity detail = Dealer.open(DealDetailActivity.class, intent);
        await(() -> detail.findViewById(R.id.deal_status_button) != null
                && "待上传交易凭证".contentEquals(((TextView) detail.findViewById(R.id.deal_status_button)).getText()));
        assertEquals("大众 帕萨特 2019款 330TSI 精英版", ((TextView) detail.findViewById(R.id.car_attrs)).getText().toString());
        detail.findViewById(R.id.action_button).performClick();
        assertEquals(car, Dealer.next(detail, VoucherUpdateActivity.class).getIntExtra("car_id", 0));
    }

    @Test
    public void dealerUploadsBothVouchers() throws Exception {
        String token = Dealer.certified(backend, "13700000053", 8000);
        int car = Dealer.wonCar(backend, token, "13600000053");
        VoucherActivity list = Dealer.open(VoucherActivity.class, null);
        await(() -> Dealer.findText(list.findViewById(R.id.recycler_view), "上传凭证") != null);
        Dealer.tap(Dealer.findText(list.findViewById(R.id.recycler_view), "上传凭证"));
        VoucherUpdateActivity upload = Dealer.open(VoucherUpdateActivity.class, Dealer.next(list, VoucherUpdateActivity.class));
        await(() -> backend.output().stream().anyMatch(l -> l.contains("get_voucher/ -> 0")));
        pick(upload, R.id.prove_iv, "prove");
        pick(upload, R.id.invoice_iv, "invoice");
        await(() -> upload.findViewById(R.id.submit_btn).isEnabled());
        upload.findViewById(R.id.submit_btn).performClick();
        await(() -> "提交成功,请等待审核".equals(ShadowToast.getTextOfLatestToast()));
        await(() -> Dealer.findText(list.findViewById(R.id.recycler_view), "待审核") != null);
        assertEquals(1, Dealer.call(backend, token, "cardealers/android/v1/get_voucher/", "used_car_id", car)
                .getJSONObject("data").getInt("status"));
    }

    private static DealActivity deals(int position) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DealActivity.class).putExtra("position", position);
        return Dealer.open(DealActivity.class, intent);
    }

    private static View tab(DealActivity deals, Class<? extends Fragment> type) {
        for (Fragment f : deals.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView();
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static void pick(Activity screen, int view, String name) throws Exception {
        Thread.sleep(800); // the picker ignores an open within 800 ms of the last
        screen.findViewById(view).performClick();
        shadowOf(screen).receiveResult(Dealer.next(screen, PictureSelectorActivity.class), Activity.RESULT_OK, Dealer.pickedPhoto(name));
        await(() -> com.elvarix.mdcar.utils.ProgressUtils.progressDialog == null);
    }
}
