/*
 * Robolectric tests for a seller's car list, delivery and rating, dealer choice, and push taps
 * that open a car. Each test prepares the seller's cars through SellerCars against the
 * BackendServer rule, logs the app in with that seller, then drives the screens. Screens started
 * by a click are only recorded by Robolectric, so the tests pick up the recorded intent with
 * Screens.started or Screens.next and build the activity themselves. Checks read both the views
 * and the backend's own records, through seller.car(), backend.post and backend.output.
 */
package com.elvarix.mdcar;

import static com.elvarix.mdcar.BackendServer.await;
import static com.elvarix.mdcar.BackendServer.settle;
import static com.elvarix.mdcar.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.elvarix.mdcar.activity.CarHistoryActivity;
import com.elvarix.mdcar.broadcast.MiReceiver;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.elvarix.mdcar.activity.ChooseDealerActivity;
import com.elvarix.mdcar.activity.DeliveryCarActivity;
import com.elvarix.mdcar.activity.MainActivity;
import com.elvarix.mdcar.activity.PublishCarActivity;
import com.elvarix.mdcar.activity.PublishCarDetailActivity;
import com.elvarix.mdcar.utils.SharedPrefsUtil;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class MyCarsTest {

    /**
     * One backend instance per test object, shared by SellerCars, the direct backend.post queries
     * and the output log checks below.
     */
    @Rule
    public BackendServer backend = new BackendServer();

    @Test
    public void myCarsOpenDraftInWizardAndOthersInDetail() {
        // The sold car's id must be read before draft() is called, because the draft's id is then
        // taken from what draft() returns. Both cars belong to the same phone number, so the list
        // has two rows.
        SellerCars seller = new SellerCars(backend, "13800002001").confirmed();
        int sold = seller.carId;
        int draft = seller.draft().carId;
        seller.logInApp(RuntimeEnvironment.getApplication());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        main.findViewById(R.id.tab_me_sell).performClick();
        main.findViewById(R.id.carHistoryLayout).performClick();
        CarHistoryActivity history = Screens.next(main, CarHistoryActivity.class);
        RecyclerView list = history.findViewById(R.id.recycler_view);
        // The list loads asynchronously, so clicks wait until the sold car's status row is shown.
        await(() -> Screens.withText(list, "交易成功,待评价") != null);

        // Screens.row climbs from the matching text to the ll_car row, so the click lands on the
        // row container and not on the label.
        Screens.row(list, "完善车辆信息", R.id.ll_car).performClick();
        // A draft row must open the publish wizard, not the detail screen, and pass the draft's id
        // as car_id.
        assertEquals(draft, Screens.started(history, PublishCarActivity.class).getIntExtra("car_id", 0));
        Screens.row(list, "交易成功,待评价", R.id.ll_car).performClick();
        PublishCarDetailActivity detail = Screens.next(history, PublishCarDetailActivity.class);
        // The detail screen fills status_text after its own request, so the check waits for it
        // before reading the intent.
        await(() -> "交易成功".equals(text(detail, R.id.status_text)));
        assertEquals(sold, detail.getIntent().getIntExtra("car_id", 0));
    }

    @Test
    public void myCarsLoadAfterAFailedFirstLoadAndReloadOnReturn() {
        SellerCars seller = new SellerCars(backend, "13800002006").draft();
        seller.logInApp(RuntimeEnvironment.getApplication());
        // The backend is down only while the activity is built, so the first list request fails
        // and the failure toast appears once it is back up.
        backend.down();
        ActivityController<CarHistoryActivity> history = Robolectric.buildActivity(CarHistoryActivity.class).setup().visible();
        backend.up();
        await(() -> "加载失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        RecyclerView list = history.get().findViewById(R.id.recycler_view);
        SmartRefreshLayout refresh = history.get().findViewById(R.id.refreshLayout);
        // A manual load-more is the only retry. settle requires both the draft row and an idle
        // refresh layout before the row is clicked.
        refresh.autoLoadMore();
        settle(() -> Screens.withText(list, "完善车辆信息") != null && refresh.getState() == RefreshState.None);
        Screens.row(list, "完善车辆信息", R.id.ll_car).performClick();
        assertEquals(seller.carId, Screens.started(history.get(), PublishCarActivity.class).getIntExtra("car_id", 0));

        // Stopping and restarting the same activity checks the reload on return. The seller's car
        // changes while the list is off screen.
        history.pause().stop();
        seller.bidding(); // completed and released in the wizard
        history.restart().resume();
        settle(() -> Screens.withText(list, "竞价中") != null);
        // Exactly one item means the reload replaced the list and did not append the same car
        // again.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void deliveryAppointmentThenRating() {
        SellerCars seller = new SellerCars(backend, "13800002002").dealt();
        seller.logInApp(RuntimeEnvironment.getApplication());
        // Built without an intent, so the delivery screen has no car_id. The phone and location
        // clicks must open no popup, and the screen must close itself.
        DeliveryCarActivity unknown = Robolectric.buildActivity(DeliveryCarActivity.class).setup().visible().get();
        unknown.findViewById(R.id.bt_phoneManager).performClick();
        unknown.findViewById(R.id.tv_locationFromDeliveryCar).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        await(unknown::isFinishing);
        CarHistoryActivity history = Robolectric.buildActivity(CarHistoryActivity.class).setup().visible().get();
        RecyclerView list = history.findViewById(R.id.recycler_view);
        // The list row for a dealt car offers the delivery view. Its tap must start
        // DeliveryCarActivity, and that recorded intent is reused below.
        await(() -> Screens.withText(list, "查看交车信息") != null);
        Screens.tap(list, "查看交车信息");
        Intent open = Screens.started(history, DeliveryCarActivity.class);
        DeliveryCarActivity delivery = Robolectric.buildActivity(DeliveryCarActivity.class, open).setup().visible().get();
        await(() -> "10".equals(text(delivery, R.id.tv_priceFromDeliveryCar)));
        assertEquals(seller.deliveryTime, text(delivery, R.id.tv_deliveryTimeFromDeliveryCar));
        // Before the seller's time is advanced, the rating button stays hidden.
        assertEquals(View.GONE, delivery.findViewById(R.id.tv_evaluateButton).getVisibility());

        // A fresh activity is built from the same intent after the advance, so the screen reloads
        // with the later state and now shows the rating button.
        seller.advance(3 * 24 * 60);
        DeliveryCarActivity delivered = Robolectric.buildActivity(DeliveryCarActivity.class, open).setup().visible().get();
        await(() -> delivered.findViewById(R.id.tv_evaluateButton).getVisibility() == View.VISIBLE);
        assertEquals("评价", text(delivered, R.id.tv_evaluateButton));
        delivered.findViewById(R.id.tv_evaluateButton).performClick();
        // Both the star and the submit button are looked up on the latest dialog, which is the
        // rating dialog opened by the click above.
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_ratingStar4).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_evaluateButton).performClick();
        await(delivered::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // backend.post takes a path, the seller's token and key/value pairs, and the result is
        // read from its data object.
        assertEquals(false, backend.post("customer/android/v1/owner_detail/", seller.token, "used_car_id", seller.carId)
                .getAsJsonObject("data").get("is_evaluation").getAsBoolean());
    }

    @Test
    public void chooseTheWinningDealer() {
        // The bid of 123000 appears in the dealer list as 12.3, that is 123000 / 10000, which is
        // the text tapped below.
        SellerCars seller = new SellerCars(backend, "13800002003").bidden(123000);
        ChooseDealerActivity choose = openChooseDealer(seller);
        Screens.tap(choose.findViewById(R.id.dealer_list), "12.3");
        choose.findViewById(R.id.confirm_button).performClick();
        // Confirming the choice needs the positive button of the dialog raised by confirm_button.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        await(choose::isFinishing);
        assertEquals("选择车商成功", ShadowToast.getTextOfLatestToast());
        assertEquals("DEAL", seller.car().get("status").getAsString());
        // Choosing the dealer must store the seller's delivery time on the car along with the DEAL
        // status.
        assertEquals(seller.deliveryTime, seller.car().get("delivery_time").getAsString());
    }

    @Test
    public void leavingWithoutChoiceAsksWhyAndLowPriceExtendsBidding() {
        // A 90000 bid is the low-price case. Leaving without a choice must ask for a reason
        // through a fragment tagged price.
        SellerCars seller = new SellerCars(backend, "13800002004").bidden(90000);
        ChooseDealerActivity choose = openChooseDealer(seller);
        choose.findViewById(R.id.back_button).performClick();
        await(() -> choose.getSupportFragmentManager().findFragmentByTag("price") != null);
        View reason = choose.getSupportFragmentManager().findFragmentByTag("price").getView();
        Screens.tap(reason, "价格低");
        reason.findViewById(R.id.button).performClick();
        // The extension dialog is captured right after the reason is sent, while it is still the
        // latest dialog, and is only clicked later.
        View extend = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The reason counts as recorded once the preference reason plus the car id turns true. At
        // that point the car is already FAIL.
        await(() -> SharedPrefsUtil.getBooleanValue(choose, "reason" + seller.carId, false));
        assertEquals("FAIL", seller.car().get("status").getAsString());
        extend.findViewById(R.id.button).performClick();
        await(() -> "延长竞价成功".equals(ShadowToast.getTextOfLatestToast()));
        await(choose::isFinishing);
        // Extending the bidding moves the failed car back to PUBLISH-1 and closes the choice
        // screen.
        assertEquals("PUBLISH-1", seller.car().get("status").getAsString());
    }

    @Test
    public void pushOpensTheSellerCarAndItsDelivery() {
        SellerCars seller = new SellerCars(backend, "13800002005").confirmed();
        seller.logInApp(RuntimeEnvironment.getApplication());
        MiPushMessage push = new MiPushMessage();
        // The push payload names the target screen in action and carries the seller's car_id.
        // Clicking the notification starts the activity from the application context, so the
        // intent is taken from the application's shadow.
        push.setContent("{\"action\":\"publish_car_detail\",\"fr\":\"mi\",\"eid\":\"7\",\"car_id\":" + seller.carId + "}");
        new MiReceiver().onNotificationMessageClicked(RuntimeEnvironment.getApplication(), push);
        PublishCarDetailActivity detail = Robolectric.buildActivity(PublishCarDetailActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().visible().get();
        await(() -> "交易成功".equals(text(detail, R.id.status_text)));

        push.setContent("{\"action\":\"car_delivery\",\"fr\":\"mi\",\"eid\":\"8\",\"car_id\":" + seller.carId + "}");
        new MiReceiver().onNotificationMessageClicked(RuntimeEnvironment.getApplication(), push);
        DeliveryCarActivity delivery = Robolectric.buildActivity(DeliveryCarActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().visible().get();
        await(() -> delivery.findViewById(R.id.tv_evaluateButton).isEnabled()
                && delivery.findViewById(R.id.tv_evaluateButton).getVisibility() == View.VISIBLE);
        // Each notification click logs one msglog request, so two clicks must give exactly two log
        // lines with result 0.
        await(() -> 2 == backend.output().stream().filter(l -> l.contains("/mp/v1/msglog/ -> 0")).count());
    }

    /**
     * Opens the car's detail screen logged in, waits for the choose-dealer button, and follows it.
     * The status text must read the deal-ended wording, and the intent must carry hours = 4.
     */
    private ChooseDealerActivity openChooseDealer(SellerCars seller) {
        seller.logInApp(RuntimeEnvironment.getApplication());
        PublishCarDetailActivity detail = Robolectric.buildActivity(PublishCarDetailActivity.class,
                new Intent().putExtra("car_id", seller.carId)).setup().visible().get();
        await(() -> detail.findViewById(R.id.choose_dealer_button).getVisibility() == View.VISIBLE);
        assertEquals("交易结束，选择洽谈车商", text(detail, R.id.status_text));
        detail.findViewById(R.id.choose_dealer_button).performClick();
        Intent open = Screens.started(detail, ChooseDealerActivity.class);
        assertEquals(4, open.getIntExtra("hours", 0));
        return Robolectric.buildActivity(ChooseDealerActivity.class, open).setup().visible().get();
    }

}
