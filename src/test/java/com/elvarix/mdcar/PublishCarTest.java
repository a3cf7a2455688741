/*
 * Tests selling a car. They cover booking from the publish tab with brand and city, the deal
 * record ticker and its brand filter, and the three-step publish wizard: photos, form, and
 * condition answers that release the car. Picker screens are built from recorded intents. Their
 * result intents are fed back by hand with receiveResult, and pause/resume stands in for returning
 * to the wizard. Many steps click repeatedly inside await because the wizard accepts a step only
 * after its data has loaded.
 */
package com.elvarix.mdcar;

import static com.elvarix.mdcar.BackendServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.elvarix.mdcar.activity.MainActivity;
import com.elvarix.mdcar.activity.PublishCarActivity;
import com.elvarix.mdcar.activity.RecordActivity;
import com.elvarix.mdcar.camera.CameraActivity;
import com.elvarix.mdcar.sort.CarModelActivity;
import com.elvarix.mdcar.sort.CarSeriesActivity;
import com.elvarix.mdcar.sort.SortActivity;
import com.elvarix.mdcar.sort.SortCityActivity;
import com.google.gson.JsonObject;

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
public class PublishCarTest {

    @Rule
    public BackendServer backend = new BackendServer();

    @Test
    public void bookCarSaleWithBrandAndCity() {
        // This seller has no car yet. The wizard's car_id is stored into seller.carId below, so
        // seller.car() can read the booked car.
        SellerCars seller = new SellerCars(backend, "13800001001");
        seller.logInApp(RuntimeEnvironment.getApplication());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        main.findViewById(R.id.tab_publish).performClick();
        await(() -> true);
        main.findViewById(R.id.submit_button).performClick();
        // Submitting before a brand is chosen must be refused with the brand toast.
        assertEquals("请选择车辆品牌", ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.brand_layout).performClick();
        Intent brandRequest = Screens.started(main, SortActivity.class);
        SortActivity sort = Robolectric.buildActivity(SortActivity.class, brandRequest).setup().visible().get();
        RecyclerView brands = sort.findViewById(R.id.rec_brand_list);
        await(() -> Screens.withText(brands, "宝马") != null);
        Screens.tap(brands, "宝马");
        // The sort screen's result is passed back to main under the same request intent, as the
        // system would do after the picker closes.
        shadowOf(main).receiveResult(brandRequest, Activity.RESULT_OK, shadowOf(sort).getResultIntent());

        main.findViewById(R.id.city_select_layout).performClick();
        SortCityActivity cities = Screens.next(main, SortCityActivity.class);
        await(() -> Screens.withText(cities.findViewById(R.id.recyclerView), "北京") != null);
        Screens.tap(cities.findViewById(R.id.recyclerView), "北京");
        await(() -> true);

        main.findViewById(R.id.submit_button).performClick();
        // The booked car's id comes from the intent that opens the wizard.
        seller.carId = Screens.started(main, PublishCarActivity.class).getIntExtra("car_id", 0);
        assertEquals("宝马", seller.car().get("brand").getAsString());
        assertEquals("北京", seller.car().get("region").getAsString());
    }

    @Test
    public void dealRecordsTickerAndBrandFilteredList() {
        // Another seller's confirmed car supplies a deal record for the logged-in seller to see in
        // the ticker.
        new SellerCars(backend, "13800001005").confirmed();
        new SellerCars(backend, "13800001006").logInApp(RuntimeEnvironment.getApplication());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        main.findViewById(R.id.tab_publish).performClick();
        await(() -> Screens.withText(main.findViewById(R.id.record_list), "¥100000") != null);

        main.findViewById(R.id.record_text).performClick();
        RecordActivity records = Screens.next(main, RecordActivity.class);
        RecyclerView list = records.findViewById(R.id.recordList);
        await(() -> Screens.withText(list, "奥迪 奥迪A4L 2019款 40 TFSI 时尚型") != null);

        records.findViewById(R.id.brandLayout).performClick();
        Intent brandRequest = Screens.started(records, SortActivity.class);
        SortActivity sort = Robolectric.buildActivity(SortActivity.class, brandRequest).setup().visible().get();
        await(() -> Screens.withText(sort.findViewById(R.id.rec_brand_list), "宝马") != null);
        Screens.tap(sort.findViewById(R.id.rec_brand_list), "宝马");
        shadowOf(records).receiveResult(brandRequest, Activity.RESULT_OK, shadowOf(sort).getResultIntent());
        // The only record is for a different brand, so filtering by this brand must show the empty
        // view.
        await(() -> records.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE);
        assertEquals("宝马", ((TextView) records.findViewById(R.id.brandText)).getText().toString());
    }

    @Test
    public void photoSignatureReachesStepOneAndCameraPhotoUploads() {
        // Three photos are preset and the nameplate is left out, so step one stops at the
        // nameplate toast.
        SellerCars seller = new SellerCars(backend, "13800001002").draft().photos("left_before", "drive", "right_after");
        seller.logInApp(RuntimeEnvironment.getApplication());
        PublishCarActivity wizard = Robolectric.buildActivity(PublishCarActivity.class,
                new Intent().putExtra("car_id", seller.carId)).setup().visible().get();
        wizard.findViewById(R.id.submit_button).performClick();
        assertEquals("请勾选承诺", ShadowToast.getTextOfLatestToast());
        ((CheckBox) wizard.findViewById(R.id.agree_check_box)).setChecked(true);
        // Clicks are repeated until the wizard answers with the nameplate toast, because it checks
        // photos only once the car has loaded.
        await(() -> {
            wizard.findViewById(R.id.submit_button).performClick();
            return "请上传车铭牌照片".equals(ShadowToast.getTextOfLatestToast());
        });

        wizard.findViewById(R.id.nameplate_layout).performClick();
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.photograph).performClick();
        Intent cameraRequest = Screens.started(wizard, CameraActivity.class);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, cameraRequest).setup().visible().get();
        assertEquals("请拍摄车辆铭牌", ((TextView) camera.findViewById(R.id.layer_hint_text)).getText().toString());
        SurfaceView surface = camera.findViewById(R.id.surface_view);
        // Robolectric's fake surface never calls back by itself, so surfaceCreated is called by
        // hand before the photo is taken.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        camera.findViewById(R.id.take_photo_button).performClick();
        assertTrue(camera.isFinishing());
        shadowOf(wizard).receiveResult(cameraRequest, Activity.RESULT_OK, shadowOf(camera).getResultIntent());
        await(() -> {
            wizard.findViewById(R.id.submit_button).performClick();
            return ((ViewPager) wizard.findViewById(R.id.viewPager)).getCurrentItem() == 1;
        });
        // Four images: the three preset ones plus the nameplate photo taken here.
        assertEquals(4, seller.car().getAsJsonArray("images").size());
    }

    @Test
    public void stepTwoFormWithPickersIsSubmitted() {
        // All four photos are preset, so atStepTwo can pass step one.
        SellerCars seller = new SellerCars(backend, "13800001003").draft().photos("left_before", "drive", "right_after", "nameplate");
        ActivityController<PublishCarActivity> controller = atStepTwo(seller);
        PublishCarActivity wizard = controller.get();
        await(() -> "上海".equals(((TextView) wizard.findViewById(R.id.et_city)).getText().toString()));

        wizard.findViewById(R.id.et_car_info).performClick();
        SortActivity brands = Screens.next(wizard, SortActivity.class);
        await(() -> Screens.withText(brands.findViewById(R.id.rec_brand_list), "宝马") != null);
        Screens.tap(brands.findViewById(R.id.rec_brand_list), "宝马");
        CarSeriesActivity series = Screens.next(brands, CarSeriesActivity.class);
        await(() -> Screens.withText(series.findViewById(R.id.rec_book_list), "宝马3系") != null);
        Screens.tap(series.findViewById(R.id.rec_book_list), "宝马3系");
        CarModelActivity models = Screens.next(series, CarModelActivity.class);
        await(() -> Screens.withText(models.findViewById(R.id.rec_book_list), "2017款 320Li 时尚型") != null);
        Screens.tap(models.findViewById(R.id.rec_book_list), "2017款 320Li 时尚型");
        // The pickers are never finished in this test, so pause/resume stands in for the wizard
        // coming back to the front.
        controller.pause().resume(); // back from the model picker
        wizard.findViewById(R.id.et_city).performClick();
        controller.pause().resume(); // back from the city picker
        long back = System.currentTimeMillis();
        // Gives the wizard more than one second of wall time after returning before its car info
        // text is read.
        await(() -> System.currentTimeMillis() - back > 1000);
        assertEquals("宝马 宝马3系 2017款 320Li 时尚型", ((TextView) wizard.findViewById(R.id.et_car_info)).getText().toString());

        wizard.findViewById(R.id.et_register_time).performClick();
        // Each date dialog is accepted with its confirm button, so the picker's preset date is
        // what gets stored.
        Screens.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        wizard.findViewById(R.id.et_delivery_time).performClick();
        Screens.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        wizard.findViewById(R.id.et_color).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        ((TextView) wizard.findViewById(R.id.et_mileage)).setText("3.5");
        ((TextView) wizard.findViewById(R.id.et_displacement)).setText("2.0");
        ((TextView) wizard.findViewById(R.id.et_plate_number)).setText("沪A");
        wizard.findViewById(R.id.btn_submit).performClick();

        await(() -> ((ViewPager) wizard.findViewById(R.id.viewPager)).getCurrentItem() == 2);
        JsonObject car = seller.car();
        assertEquals("2017款 320Li 时尚型", car.get("car_model").getAsString());
        assertEquals("白色", car.get("color").getAsString());
        // The stored delivery time must equal the text the wizard shows.
        assertEquals(((TextView) wizard.findViewById(R.id.et_delivery_time)).getText().toString(), car.get("delivery_time").getAsString());
    }

    @Test
    public void stepThreeAnswersReleaseTheCar() {
        // The car's step-two fields are already filled, so the wizard shows the plate number and
        // step two can be submitted as is.
        SellerCars seller = new SellerCars(backend, "13800001004").described();
        ActivityController<PublishCarActivity> controller = atStepTwo(seller);
        PublishCarActivity wizard = controller.get();
        await(() -> "沪A".equals(((TextView) wizard.findViewById(R.id.et_plate_number)).getText().toString()));
        wizard.findViewById(R.id.btn_submit).performClick();

        RecyclerView questions = wizard.findViewById(R.id.recycler_view);
        String[][] answers = {{"车辆是否发生过事故？", "轻微剐蹭"}, {"车辆是否泡过水或火烧过？", "没有"},
                {"发动机和变速箱工作是否正常？", "正常"}, {"车内是否有异味或明显磨损？", "没有"}};
        // Round 0 answers all four questions, then leaves and returns. The questions must reset,
        // hiding next_btn. Round 1 answers them again.
        for (int round = 0; round < 2; round++) {
            for (String[] qa : answers) {
                await(() -> Screens.withText(questions, qa[0]) != null);
                Screens.tap(questions, qa[1]);
            }
            await(() -> wizard.findViewById(R.id.next_btn).getVisibility() == View.VISIBLE);
            if (round == 0) {
                controller.pause().resume(); // left and back: the questions start again
                await(() -> wizard.findViewById(R.id.next_btn).getVisibility() == View.GONE);
            }
        }
        // Changes the fourth answer to another option before moving on. Index 3 of car_condition
        // must then hold the changed answer.
        Screens.tap(questions, "轻微"); // the last answer changed
        wizard.findViewById(R.id.next_btn).performClick();
        await(wizard::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        assertEquals("轻微", backend.post("customer/android/v1/customer_profile/", seller.token).getAsJsonObject("data")
                .getAsJsonArray("car_condition").get(3).getAsJsonObject().get("answer").getAsString());

        // After the advance, the released car is in the PUBLISH-1 state.
        seller.advance(2);
        assertEquals("PUBLISH-1", seller.car().get("status").getAsString());
    }

    /** Opens the wizard on the seller's car, logged in, and agrees its way to step two. */
    private static ActivityController<PublishCarActivity> atStepTwo(SellerCars seller) {
        seller.logInApp(RuntimeEnvironment.getApplication());
        ActivityController<PublishCarActivity> controller = Robolectric.buildActivity(PublishCarActivity.class,
                new Intent().putExtra("car_id", seller.carId)).setup().visible();
        PublishCarActivity wizard = controller.get();
        ((CheckBox) wizard.findViewById(R.id.agree_check_box)).setChecked(true);
        // Step one is submitted repeatedly until the pager reaches page 1, because the first
        // clicks can come before the car has loaded.
        await(() -> {
            wizard.findViewById(R.id.submit_button).performClick();
            return ((ViewPager) wizard.findViewById(R.id.viewPager)).getCurrentItem() == 1;
        });
        return controller;
    }
}
