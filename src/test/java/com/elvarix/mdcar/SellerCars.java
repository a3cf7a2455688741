package com.elvarix.mdcar;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;

import com.elvarix.mdcar.utils.SharedPrefsUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Test set-up over plain HTTP against the backend stand-in: a seller (logged into the app as well)
 * whose car is brought step by step through the states a test needs, and a dealer who bids on it.
 */
public class SellerCars {

    private final BackendServer backend;
    public final String mobile, token;
    public final int userId;
    public int carId;
    public String deliveryTime;
    private String dealerToken;

    public SellerCars(BackendServer backend, String mobile) {
        this.backend = backend;
        this.mobile = mobile;
        JsonObject login = login(mobile);
        token = login.get("token").getAsString();
        userId = login.get("id").getAsInt();
    }

    /**
     * The app's session as the code login stores it, the privacy dialog already agreed and the
     * permissions the app asks for granted.
     */
    public void logInApp(Context context) {
        shadowOf((Application) context.getApplicationContext()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        SharedPrefsUtil.putValue(context, "has_show", true);
        SharedPrefsUtil.putValue(context, "isLogin", true);
        SharedPrefsUtil.putValue(context, "login_token", token);
        SharedPrefsUtil.putValue(context, "user_id", userId);
        SharedPrefsUtil.putValue(context, "phone", mobile);
    }

    public SellerCars draft() {
        carId = post("customer/android/v1/add_used_car/", token, "mobile", mobile, "brand", "1-奥迪", "region", "上海")
                .get("used_car_id").getAsInt();
        return this;
    }

    public SellerCars photos(String... types) {
        for (String type : types) {
            JsonObject sign = call("/muc/customer/v1/get_android_signature/", token,
                    new Gson().toJson(Map.of("event_type", "used_car_wxa", "image_type", type, "used_car_id", carId)));
            upload(sign, "photo.jpg");
        }
        return this;
    }

    /** The draft with its four photos and the car form filled in. */
    public SellerCars described() {
        draft().photos("left_before", "drive", "right_after", "nameplate");
        deliveryTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(serverTime() + 2 * 86_400_000L);
        post("customer/android/v1/add_car_images/", token, "used_car_id", carId, "brand", "奥迪", "car_series", "奥迪A4L",
                "car_model", "2019款 40 TFSI 时尚型", "register_time", "2019-06", "region", "上海", "mile", "3", "displacement", "2.0",
                "car_no_location", "沪A", "mt_at", "自动", "is_skylight", "有", "color", "白色", "transfer_count", "0",
                "use_nature", "非营运", "is_loan", "已还清贷款", "delivery_time", deliveryTime);
        return this;
    }

    /** Described, answered, released and past review: bidding (PUBLISH-1). */
    public SellerCars bidding() {
        described();
        List<Map<String, String>> answers = List.of(Map.of("answer", "无事故"), Map.of("answer", "没有"), Map.of("answer", "正常"), Map.of("answer", "没有"));
        post("customer/android/v1/release_used_car/", token, "used_car_id", carId, "problems", answers);
        advance(2);
        return this;
    }

    /** A certified dealer with money bids, and the auction ends: choose a dealer (PUBLISH-2). */
    public SellerCars bidden(int price) {
        bidding();
        dealerToken = login("13900001111").get("token").getAsString();
        post("cardealers_android/v1/authentication_cust_user/", dealerToken, "name", "王五", "region", "上海", "company", "沪通车行",
                "id_card_url", "id.jpg", "business_license_url", "license.jpg");
        advance(2);
        String order = post("cardealers/android/v2/cust_rechrge/", dealerToken, "amount", 50000, "chnl_type", "02")
                .getAsJsonObject("data").getAsJsonObject("order").get("mer_no").getAsString();
        call("/test/mark_paid?order=" + order, null, null);
        post("cardealers/android/v1/add_auction_record/", dealerToken, "used_car_id", carId, "price", price, "deposit", 0);
        advance(5 * 60);
        return this;
    }

    private int dealerId() {
        return post("cardealers_android/v1/profile/", dealerToken).getAsJsonObject("cust").get("id").getAsInt();
    }

    /** The seller chose the dealer (DEAL). */
    public SellerCars dealt() {
        bidden(100000);
        post("customer/android/v5/select_deal_user/", token, "used_car_id", carId,
                "cust_user_id", dealerId(), "delivery_time", deliveryTime);
        return this;
    }

    /** The car was handed over at the delivery time (CONFIRM, to be rated). */
    public SellerCars confirmed() {
        dealt();
        advance(3 * 24 * 60);
        return this;
    }

    /** The car as the stand-in holds it (status, form fields, images). */
    public JsonObject car() {
        return post("customer/android/v1/edit_used_car_detail/", token, "used_car_id", carId).getAsJsonObject("data");
    }

    public void advance(int minutes) {
        call("/test/advance?minutes=" + minutes, null, null);
    }

    private long serverTime() {
        try {
            String now = call("/test/advance?minutes=0", null, null).get("current_time").getAsString();
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(now).getTime();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private JsonObject login(String mobile) {
        post("users/v1/send_cust_ver_code/", null, "mobile", mobile);
        return post("customer/android/v1/ver_code_login/", null, "mobile", mobile, "ver_code", backend.codeFor(mobile));
    }

    private void upload(JsonObject sign, String name) {
        JsonObject credentials = sign.getAsJsonObject("Credentials");
        String callback = Base64.getEncoder().encodeToString(new Gson().toJson(sign.get("Callback")).getBytes(StandardCharsets.UTF_8));
        String url = sign.get("endpoint").getAsString() + "/bucket/" + sign.get("upload_dir").getAsString() + name;
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setRequestMethod("PUT");
            c.setDoOutput(true);
            c.setRequestProperty("Authorization", "OSS " + credentials.get("AccessKeyId").getAsString() + ":signature");
            c.setRequestProperty("x-oss-security-token", credentials.get("SecurityToken").getAsString());
            c.setRequestProperty("x-oss-callback", callback);
            c.setRequestProperty("Content-Type", "image/jpeg");
            try (OutputStream out = c.getOutputStream()) {
                out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
            }
            JsonObject reply = new Gson().fromJson(read(c.getInputStream()), JsonObject.class);
            if (!"OK".equals(reply.get("Status").getAsString())) throw new AssertionError("upload refused: " + reply);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A POST with a JSON body to a /muc/ path; fails unless errcode is 0. */
    public JsonObject post(String path, String token, Object... kv) {
        Map<String, Object> body = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) body.put((String) kv[i], kv[i + 1]);
        JsonObject reply = call("/muc/" + path, token, new Gson().toJson(body));
        if (reply.get("errcode").getAsInt() != 0) throw new AssertionError(path + ": " + reply);
        return reply;
    }

    private JsonObject call(String path, String token, String json) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + backend.port + path).openConnection();
            c.setRequestMethod("POST");
            if (token != null) c.setRequestProperty("token", token);
            if (json != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
            }
            return new Gson().fromJson(read(c.getInputStream()), JsonObject.class);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString("UTF-8");
    }
}
