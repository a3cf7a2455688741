/*
 * Follows cars a certified dealer bid on or won through DealActivity's tabs, DealDetailActivity
 * and the voucher screens. The helpers deals, fragment and tab open DealActivity on a given tab
 * position and find a tab by class. listsSent counts record_list requests in the backend output.
 * refresh finds a tab's SmartRefreshLayout. The last test pushes the lists through a rebuilt view,
 * failed load-mores while the backend is down, and a filter picked while a page is still loading.
 */
package com.elvarix.mdcar.dealer;

import static com.elvarix.mdcar.BackendServer.await;
import static com.elvarix.mdcar.BackendServer.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.elvarix.mdcar.BackendServer;
import com.elvarix.mdcar.Dealer;
import com.elvarix.mdcar.R;
import com.elvarix.mdcar.Screens;
import com.elvarix.mdcar.SellerCars;
import com.elvarix.mdcar.activity.DealActivity;
import com.elvarix.mdcar.activity.DealDetailActivity;
import com.elvarix.mdcar.activity.VoucherActivity;
import com.elvarix.mdcar.activity.VoucherUpdateActivity;
import com.elvarix.mdcar.fragment.BaseFragment;
import com.elvarix.mdcar.fragment.DealAllFragment;
import com.elvarix.mdcar.fragment.DealEndFragment;
import com.elvarix.mdcar.fragment.DealingFragment;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** Bid records, the order detail and the vouchers, for cars a dealer bid on through the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DealsTest {

    @Rule
    public BackendServer backend = new BackendServer();

    @Test
    public void bidRecordsFollowTheCarFromBiddingToVouchers() throws Exception {
        String token = Dealer.certified(backend, "13700000051", 8000);
        // The seller's car goes into bidding and receives a bid of 120000 from this dealer.
        SellerCars seller = new SellerCars(backend, "13600000051").bidding().bidBy(token, 120000);
        // Position 0 shows DealingFragment, where the fresh bid waits as 待确定.
        View bidding = tab(deals(0), DealingFragment.class);
        await(() -> Screens.withText(bidding, "待确定") != null);

        // After the seller chooses, time is advanced by 3 × 24 × 60 = 4320 units.
        seller.chose().advance(3 * 24 * 60);
        // A new DealActivity opened at position 2 shows DealEndFragment, where the deal waits for
        // vouchers.
        DealActivity done = deals(2);
        View vouchers = tab(done, DealEndFragment.class);
        await(() -> Screens.withText(vouchers, "待上传交易凭证") != null);
        Screens.tap(vouchers, "待上传交易凭证");
        // Tapping the row must open the order detail for this car.
        assertEquals(seller.carId, Screens.started(done, DealDetailActivity.class).getIntExtra("car_id", 0));
    }

    @Test
    public void orderDetailShowsTheDealAndLeadsToTheVouchers() throws Exception {
        String token = Dealer.certified(backend, "13700000052", 8000);
        int car = Dealer.wonCar(backend, token, "13600000052").carId;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DealDetailActivity.class).putExtra("car_id", car);
        DealDetailActivity detail = Screens.open(DealDetailActivity.class, intent);
        // The view is null-checked because it may not be inflated yet.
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
        // The photo picks wait until the backend logs the get_voucher call with result 0.
        await(() -> backend.output().stream().anyMatch(l -> l.contains("get_voucher/ -> 0")));
        Dealer.pickPhoto(upload, R.id.prove_iv, "prove");
        Dealer.pickPhoto(upload, R.id.invoice_iv, "invoice");
        await(() -> upload.findViewById(R.id.submit_btn).isEnabled());
        upload.findViewById(R.id.submit_btn).performClick();
        await(() -> "提交成功,请等待审核".equals(ShadowToast.getTextOfLatestToast()));
        await(() -> Screens.withText(list.findViewById(R.id.recycler_view), "待审核") != null);
        // Status 1 on get_voucher confirms the backend took both vouchers.
        assertEquals(1, backend.post("cardealers/android/v1/get_voucher/", token, "used_car_id", car)
                .getAsJsonObject("data").get("status").getAsInt());
    }

    @Test
    public void dealListsKeepTheirRowsThroughNewViewsFailedPagesAndFilters() throws Exception {
        String token = Dealer.certified(backend, "13700000054", 8000);
        Dealer.wonCar(backend, token, "13600000054");
        DealActivity deals = deals(2);
        Fragment end = fragment(deals, DealEndFragment.class);
        await(() -> Screens.withText(end.getView(), "待上传交易凭证") != null);

        // after a load-more the tab's view is made anew
        long lists = listsSent();
        refresh(end).autoLoadMore();
        settle(() -> listsSent() > lists && refresh(end).getState() == RefreshState.None);
        // Detaching and attaching the tab makes its view anew; the row must still appear in it.
        deals.getSupportFragmentManager().beginTransaction().detach(end).commitNow();
        deals.getSupportFragmentManager().beginTransaction().attach(end).commitNow();
        await(() -> Screens.withText(end.getView(), "待上传交易凭证") != null);

        // every tab's next page fails on a dropped network
        backend.down();
        ShadowToast.reset();
        for (Fragment tab : deals.getSupportFragmentManager().getFragments()) {
            // Only tabs that are BaseFragment get a load-more, and each one fails while the
            // backend is down.
            if (tab instanceof BaseFragment) refresh(tab).autoLoadMore();
        }
        // Exactly four toasts must follow the reset, and the activity must not finish because of
        // the failures.
        settle(() -> ShadowToast.shownToastCount() == 4);
        backend.up();
        assertFalse(deals.isFinishing());

        // 待确认 is picked, and the next page pulled up (the layout's load-more listener, at once) before its first page is back
        Fragment all = fragment(deals, DealAllFragment.class);
        all.getView().findViewById(R.id.filter_text).performClick();
        // The main looper is idled so the filter popup is shown before its content is read.
        shadowOf(Looper.getMainLooper()).idle();
        Screens.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "待确认");
        // The listener is read from the library's private field by name, so a rename of that field
        // breaks this test.
        Field pullUp = SmartRefreshLayout.class.getDeclaredField("mLoadMoreListener");
        pullUp.setAccessible(true);
        ((OnLoadMoreListener) pullUp.get(refresh(all))).onLoadMore(refresh(all));
        // With 待确认 picked, the won car is not listed, so the empty layout shows and the adapter
        // holds no rows.
        await(() -> all.getView().findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);
        assertEquals(0, ((RecyclerView) all.getView().findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    private long listsSent() {
        return backend.output().stream().filter(l -> l.contains("record_list/")).count();
    }

    /**
     * Tabs use either refreshLayout or refresh_layout as the id; if neither is found the cast
     * yields null and the caller fails.
     */
    private static SmartRefreshLayout refresh(Fragment tab) {
        View layout = tab.getView().findViewById(R.id.refreshLayout);
        return (SmartRefreshLayout) (layout != null ? layout : tab.getView().findViewById(R.id.refresh_layout));
    }


    /**
     * Returns the first fragment that is an instance of the type, subclasses included, and throws
     * AssertionError if there is none.
     */
    private static Fragment fragment(DealActivity deals, Class<? extends Fragment> type) {
        for (Fragment f : deals.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f;
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Every call opens a new DealActivity; the position extra selects the tab it starts on.
     */
    private static DealActivity deals(int position) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DealActivity.class).putExtra("position", position);
        return Screens.open(DealActivity.class, intent);
    }

    private static View tab(DealActivity deals, Class<? extends Fragment> type) {
        return fragment(deals, type).getView();
    }
}
