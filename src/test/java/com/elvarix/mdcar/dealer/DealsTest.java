package com.elvarix.mdcar.dealer;

import static com.elvarix.mdcar.BackendServer.await;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elvarix.mdcar.BackendServer;
import com.elvarix.mdcar.Dealer;
import com.elvarix.mdcar.R;
import com.elvarix.mdcar.Screens;
import com.elvarix.mdcar.SellerCars;
import com.elvarix.mdcar.activity.DealActivity;
import com.elvarix.mdcar.activity.DealDetailActivity;
import com.elvarix.mdcar.activity.VoucherActivity;
import com.elvarix.mdcar.activity.VoucherUpdateActivity;
import com.elvarix.mdcar.fragment.DealEndFragment;
import com.elvarix.mdcar.fragment.DealingFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Bid records, the order detail and the vouchers, for cars a dealer bid on through the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DealsTest {

    @Rule
    public BackendServer backend = new BackendServer();

    @Test
    public void bidRecordsFollowTheCarFromBiddingToVouchers() throws Exception {
        String token = Dealer.certified(backend, "13700000051", 8000);
        SellerCars seller = new SellerCars(backend, "13600000051").bidding().bidBy(token, 120000);
        View bidding = tab(deals(0), DealingFragment.class);
        await(() -> Screens.withText(bidding, "待确定") != null);

        seller.chose().advance(3 * 24 * 60);
        DealActivity done = deals(2);
        View vouchers = tab(done, DealEndFragment.class);
        await(() -> Screens.withText(vouchers, "待上传交易凭证") != null);
        Screens.tap(vouchers, "待上传交易凭证");
        assertEquals(seller.carId, Screens.started(done, DealDetailActivity.class).getIntExtra("car_id", 0));
    }

    @Test
    public void orderDetailShowsTheDealAndLeadsToTheVouchers() throws Exception {
        String token = Dealer.certified(backend, "13700000052", 8000);
        int car = Dealer.wonCar(backend, token, "13600000052").carId;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DealDetailActivity.class).putExtra("car_id", car);
        DealDetailActivity detail = Screens.open(DealDetailActivity.class, intent);
        await(() -> detail.findViewById(R.id.deal_status_button) != null
                && "待上传交易凭证".contentEquals(((TextView) detail.findViewById(R.id.deal_status_button)).getText()));
        assertEquals("奥迪 奥迪A4L 2019款 40 TFSI 时尚型", ((TextView) detail.findViewById(R.id.car_attrs)).getText().toString());
        detail.findViewById(R.id.action_button).performClick();
        assertEquals(car, Screens.started(detail, VoucherUpdateActivity.class).getIntExtra("car_id", 0));
    }

    @Test
    public void dealerUploadsBothVouchers() throws Exception {
        String token = Dealer.certified(backend, "13700000053", 8000);
        int car = Dealer.wonCar(backend, token, "13600000053").carId;
        VoucherActivity list = Screens.open(VoucherActivity.class, null);
        await(() -> Screens.withText(list.findViewById(R.id.recycler_view), "上传凭证") != null);
        Screens.tap(list.findViewById(R.id.recycler_view), "上传凭证");
        VoucherUpdateActivity upload = Screens.next(list, VoucherUpdateActivity.class);
        await(() -> backend.output().stream().anyMatch(l -> l.contains("get_voucher/ -> 0")));
        Dealer.pickPhoto(upload, R.id.prove_iv, "prove");
        Dealer.pickPhoto(upload, R.id.invoice_iv, "invoice");
        await(() -> upload.findViewById(R.id.submit_btn).isEnabled());
        upload.findViewById(R.id.submit_btn).performClick();
        await(() -> "提交成功,请等待审核".equals(ShadowToast.getTextOfLatestToast()));
        await(() -> Screens.withText(list.findViewById(R.id.recycler_view), "待审核") != null);
        assertEquals(1, backend.post("cardealers/android/v1/get_voucher/", token, "used_car_id", car)
                .getAsJsonObject("data").get("status").getAsInt());
    }

    private static DealActivity deals(int position) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DealActivity.class).putExtra("position", position);
        return Screens.open(DealActivity.class, intent);
    }

    private static View tab(DealActivity deals, Class<? extends Fragment> type) {
        for (Fragment f : deals.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView();
        }
        throw new AssertionError("no " + type.getSimpleName());
    }
}
