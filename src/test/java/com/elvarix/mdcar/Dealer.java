package com.elvarix.mdcar;

import static com.elvarix.mdcar.BackendServer.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elvarix.mdcar.activity.VerifyActivity;
import com.elvarix.mdcar.utils.SharedPrefsUtil;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * Shared set-up for the dealer-side tests: a dealer logged in through the app's code login, and the
 * backend calls that other users' apps (a seller's) would make, sent straight to the backend stand-in.
 */
public class Dealer {

    private static final List<ActivityController<?>> opened = new ArrayList<>();
    private static final Map<String, String> sellers = new HashMap<>();

    /** Starts an activity with this intent (null: none) and keeps it for closeAll. */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup().visible();
        opened.add(controller);
        return controller.get();
    }

    /** Destroys what open started, so no screen of one test still takes the replies of the next. */
    public static void closeAll() {
        for (ActivityController<?> controller : opened) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already gone
            }
        }
        opened.clear();
        sellers.clear();
    }

    /** Logs mobile in through VerifyActivity, as the app does; returns the stored token. */
    public static String login(BackendServer backend, String mobile) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VerifyActivity.class).putExtra("phone", mobile);
        VerifyActivity verify = open(VerifyActivity.class, intent);
        findEdit(verify.findViewById(R.id.codeView)).setText(backend.codeFor(mobile));
        await(() -> SharedPrefsUtil.getBooleanValue(verify, "isLogin", false));
        SharedPrefsUtil.putValue(verify, "has_show", true);
        return SharedPrefsUtil.getValue(verify, "login_token", "");
    }

    /** A certified dealer with money in the wallet (a paid recharge). */
    public static String certified(BackendServer backend, String mobile, int money) throws Exception {
        String token = login(backend, mobile);
        call(backend, token, "cardealers_android/v1/authentication_cust_user/", "name", "张三", "region", "上海",
                "company", "沪上车行", "id_card_url", "http://x/id.jpg", "business_license_url", "http://x/license.jpg");
        backend.testCall("/test/advance?minutes=2");
        if (money > 0) {
            String no = call(backend, token, "cardealers/android/v2/cust_rechrge/", "amount", money, "chnl_type", "02")
                    .getJSONObject("data").getJSONObject("order").getString("mer_no");
            backend.testCall("/test/mark_paid?order=" + no);
        }
        return token;
    }

    /** A seller's car with its photos, form and answers, through review and into bidding; returns its id. */
    public static int auctionCar(BackendServer backend, String sellerMobile) throws Exception {
        String token = seller(backend, sellerMobile);
        int car = call(backend, token, "customer/android/v1/add_used_car/", "mobile", sellerMobile, "brand", "5-大众",
                "region", "上海").getInt("used_car_id");
        for (String type : new String[]{"left_before", "drive", "right_after", "nameplate"}) {
            JSONObject sign = call(backend, token, "customer/v1/get_android_signature/", "event_type", "used_car_wxa",
                    "image_type", type, "used_car_id", car);
            JSONObject cred = sign.getJSONObject("Credentials");
            HttpURLConnection c = (HttpURLConnection) new URL(sign.getString("endpoint") + "/mdcar/"
                    + sign.getString("upload_dir") + type + ".jpg").openConnection();
            c.setRequestMethod("PUT");
            c.setDoOutput(true);
            c.setRequestProperty("Authorization", "OSS " + cred.getString("AccessKeyId") + ":sig");
            c.setRequestProperty("x-oss-security-token", cred.getString("SecurityToken"));
            c.setRequestProperty("x-oss-callback", Base64.encodeToString(sign.getJSONObject("Callback").toString()
                    .getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
            try (OutputStream out = c.getOutputStream()) {
                out.write(new byte[]{1, 2, 3});
            }
            c.getResponseCode();
        }
        call(backend, token, "customer/android/v1/add_car_images/", "used_car_id", car, "transfer_count", 0,
                "car_series", "帕萨特", "car_model", "2019款 330TSI 精英版", "register_time", "2019-06", "mile", "3.5",
                "car_no_location", "沪A", "delivery_time", "一周内");
        JSONArray answers = new JSONArray();
        for (int i = 0; i < 4; i++) answers.put(new JSONObject().put("answer", "没有"));
        call(backend, token, "customer/android/v1/release_used_car/", "used_car_id", car, "problems", answers);
        backend.testCall("/test/advance?minutes=2");
        return car;
    }

    /** The auction ends and the seller picks the dealer with the given id; the delivery is already due. */
    public static void sell(BackendServer backend, String sellerMobile, int car, int dealerId) throws Exception {
        backend.testCall("/test/advance?minutes=300");
        call(backend, seller(backend, sellerMobile), "customer/android/v5/select_deal_user/", "used_car_id", car, "cust_user_id", dealerId,
                "delivery_time", "2020-01-01 10:00:00");
        backend.testCall("/test/advance?minutes=1");
    }

    /** The seller's token, from a code login the first time. */
    private static String seller(BackendServer backend, String mobile) throws Exception {
        if (!sellers.containsKey(mobile)) {
            call(backend, null, "users/v1/send_cust_ver_code/", "mobile", mobile);
            sellers.put(mobile, call(backend, null, "customer/android/v1/ver_code_login/", "mobile", mobile,
                    "ver_code", backend.codeFor(mobile)).getString("token"));
        }
        return sellers.get(mobile);
    }

    /** A car this dealer bid 10万 on and won: the delivery is done and the vouchers are due. */
    public static int wonCar(BackendServer backend, String token, String sellerMobile) throws Exception {
        int car = auctionCar(backend, sellerMobile);
        call(backend, token, "cardealers/android/v1/add_auction_record/", "price", 100000, "deposit", 0, "used_car_id", car);
        sell(backend, sellerMobile, car, call(backend, token, "cardealers_android/v1/profile/").getJSONObject("cust").getInt("id"));
        return car;
    }

    /** A JSON POST to /muc/{path} on the stand-in; fails unless errcode is 0. */
    public static JSONObject call(BackendServer backend, String token, String path, Object... kv) throws Exception {
        JSONObject body = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) body.put((String) kv[i], kv[i + 1]);
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + backend.port + "/muc/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        if (token != null) c.setRequestProperty("token", token);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        JSONObject reply = new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
        if (reply.getInt("errcode") != 0) throw new AssertionError(path + ": " + reply);
        return reply;
    }

    /** The next started activity of that class (earlier ones, e.g. update checks, are skipped). */
    public static Intent next(Activity from, Class<? extends Activity> screen) {
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) return i;
        }
        throw new AssertionError("not started: " + screen.getSimpleName());
    }

    /** What the picture picker hands back for one photo (a small image file). */
    public static Intent pickedPhoto(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        LocalMedia media = new LocalMedia();
        media.setPath(file.getPath());
        return PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(media)));
    }

    /** The shown view whose text is exactly this, or null. */
    public static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the view, or the nearest of its parents that takes taps (a list row). */
    public static void tap(View view) {
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
    }

    public static EditText findEdit(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEdit(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
