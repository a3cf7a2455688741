/*
 * Builds the state the dealer tests start from. certified gets a token from CodeLogin and then
 * runs certify, which posts the certification form, moves the backend clock on and, for money
 * above zero, pays a recharge. wonCar chains SellerCars steps into an auction this dealer won.
 * pickPhoto answers the picture picker with a generated PNG and waits for the upload to finish.
 */
package com.elvarix.mdcar;

import static com.elvarix.mdcar.BackendServer.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.elvarix.mdcar.utils.ProgressUtils;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.PictureSelectorActivity;
import com.luck.picture.lib.entity.LocalMedia;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

/** Shared set-up for the dealer-side tests: a certified dealer logged in through the app's code login, a won car, a picked photo. */
public class Dealer {

    /** A certified dealer, logged in through the app's code login, with money in the wallet (a paid recharge); returns the token. */
    public static String certified(BackendServer backend, String mobile, int money) {
        String token = CodeLogin.logIn(backend, mobile);
        certify(backend, token, money);
        return token;
    }

    /** The dealer with this token passes the certification and, for money > 0, pays a recharge of it. */
    static void certify(BackendServer backend, String token, int money) {
        backend.post("cardealers_android/v1/authentication_cust_user/", token, "name", "张三", "region", "上海",
                "company", "沪上车行", "id_card_url", "http://x/id.jpg", "business_license_url", "http://x/license.jpg");
        // Moves the backend clock on two minutes after the certification post and before any
        // recharge.
        backend.testCall("/test/advance?minutes=2");
        if (money > 0) {
            // The recharge reply carries the order number at data.order.mer_no, and mark_paid
            // takes that number to mark the order paid.
            String no = backend.post("cardealers/android/v2/cust_rechrge/", token, "amount", money, "chnl_type", "02")
                    .getAsJsonObject("data").getAsJsonObject("order").get("mer_no").getAsString();
            backend.testCall("/test/mark_paid?order=" + no);
        }
    }

    /** A car this dealer bid 10万 on and won: the delivery is done and the vouchers are due. */
    public static SellerCars wonCar(BackendServer backend, String token, String sellerMobile) {
        // advance takes minutes: 3 * 24 * 60 = 4320, which is three days.
        return new SellerCars(backend, sellerMobile).bidding().bidBy(token, 100000).chose().advance(3 * 24 * 60);
    }

    /** Taps the photo slot, hands back what the picture picker would for one small image, and waits for its upload. */
    public static void pickPhoto(Activity screen, int slot, String name) throws Exception {
        Thread.sleep(800); // the picker ignores an open within 800 ms of the last
        screen.findViewById(slot).performClick();
        // The picker result must be delivered to the exact intent this tap started, so that intent
        // is captured here.
        Intent picker = Screens.started(screen, PictureSelectorActivity.class);
        // A 4x4 ARGB bitmap compressed to PNG in the app cache gives the upload a real, tiny image
        // file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        LocalMedia media = new LocalMedia();
        media.setPath(file.getPath());
        // The media list is wrapped the way PictureSelector builds its own result, so the screen
        // handles it as a real pick.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(media))));
        // Finishes when ProgressUtils.progressDialog is back to null, which this helper treats as
        // the end of the upload.
        await(() -> ProgressUtils.progressDialog == null);
    }
}
