/*
 * Sets up test data by calling the backend's HTTP API directly. The constructor logs a seller in
 * by verification code, and chained methods push that seller's car from draft through bidding, a
 * dealer's bid, the seller's choice and handover. Each later state calls the one before it, so a
 * single call such as confirmed performs the whole chain, while advance moves the server clock so
 * timed transitions happen. carId, deliveryTime and the dealer token are filled in along the way
 * and read by later steps, so chose works only after bidBy.
 */
package com.elvarix.mdcar;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;

import com.elvarix.mdcar.utils.SharedPrefsUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.List;
import java.util.Map;

/**
 * Test set-up over plain HTTP against the backend stand-in: a seller (logged into the app as well)
 * whose car is brought step by step through the states a test needs, and a dealer who bids on it
 * (a dealer of its own, or the test's).
 */
public class SellerCars {

    private final BackendServer backend;
    public final String mobile, token;
    public final int userId;
    /**
     * Zero until draft sets it, so calls that post used_car_id must come after draft.
     */
    public int carId;
    /**
     * Set by described, and sent again by chose as the deal's delivery time.
     */
    public String deliveryTime;
    /**
     * Set by bidBy; chose uses it to look up the bidding dealer's id.
     */
    private String dealerToken;

    public SellerCars(BackendServer backend, String mobile) {
        this.backend = backend;
        this.mobile = mobile;
        // Logging in makes two HTTP calls, so building this object needs the backend to be
        // running.
        JsonObject login = login(backend, mobile);
        token = login.get("token").getAsString();
        userId = login.get("id").getAsInt();
    }

    /**
     * The app's session as the code login stores it, the privacy dialog already agreed and the
     * permissions the app asks for granted.
     */
    public void logInApp(Context context) {
        // Grants these permissions in the shadow application, so the app finds them already held.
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
        carId = backend.post("customer/android/v1/add_used_car/", token, "mobile", mobile, "brand", "1-奥迪", "region", "上海")
                .get("used_car_id").getAsInt();
        return this;
    }

    public SellerCars photos(String... types) {
        // For each type, gets an upload signature for the car, then uploads one file with it.
        for (String type : types) {
            upload(backend.post("customer/v1/get_android_signature/", token, "event_type", "used_car_wxa", "image_type", type,
                    "used_car_id", carId), "photo.jpg");
        }
        return this;
    }

    /** The draft with its four photos and the car form filled in. */
    public SellerCars described() {
        draft().photos("left_before", "drive", "right_after", "nameplate");
        // Two days past the server's clock, not the machine's: 2 * 86,400,000 ms is 48 hours.
        // Formatting and the parse in serverTime both use the JVM default time zone, so the offset
        // holds.
        deliveryTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(serverTime() + 2 * 86_400_000L);
        backend.post("customer/android/v1/add_car_images/", token, "used_car_id", carId, "brand", "奥迪", "car_series", "奥迪A4L",
                "car_model", "2019款 40 TFSI 时尚型", "register_time", "2019-06", "region", "上海", "mile", "3", "displacement", "2.0",
                "car_no_location", "沪A", "mt_at", "自动", "is_skylight", "有", "color", "白色", "transfer_count", "0",
                "use_nature", "非营运", "is_loan", "已还清贷款", "delivery_time", deliveryTime);
        return this;
    }

    /** Described, answered, released and past review: bidding (PUBLISH-1). */
    public SellerCars bidding() {
        described();
        // The four answers are posted as the problems field in the order listed.
        List<Map<String, String>> answers = List.of(Map.of("answer", "无事故"), Map.of("answer", "没有"), Map.of("answer", "正常"), Map.of("answer", "没有"));
        backend.post("customer/android/v1/release_used_car/", token, "used_car_id", carId, "problems", answers);
        // Two minutes on the server clock moves the released car past review into bidding.
        advance(2);
        return this;
    }

    /** A certified dealer with money bids, and the auction ends: choose a dealer (PUBLISH-2). */
    public SellerCars bidden(int price) {
        bidding();
        // The dealer logs in by code the same way the seller does, with a fixed mobile number.
        String dealer = login(backend, "13900001111").get("token").getAsString();
        Dealer.certify(backend, dealer, 50000);
        return bidBy(dealer, price);
    }

    /** The dealer with this token bids on the car in bidding, and the auction ends (PUBLISH-2). */
    public SellerCars bidBy(String dealer, int price) {
        dealerToken = dealer;
        // The bid is placed with the dealer's token and a deposit of 0.
        backend.post("cardealers/android/v1/add_auction_record/", dealerToken, "used_car_id", carId, "price", price, "deposit", 0);
        // 5 * 60 moves the clock 300 minutes, five hours, which ends the auction.
        advance(5 * 60);
        return this;
    }

    /** The seller chose the dealer who bid (DEAL). */
    public SellerCars chose() {
        // The dealer's user id is read from the profile fetched with the dealer's own token.
        int dealerId = backend.post("cardealers_android/v1/profile/", dealerToken).getAsJsonObject("cust").get("id").getAsInt();
        backend.post("customer/android/v5/select_deal_user/", token, "used_car_id", carId,
                "cust_user_id", dealerId, "delivery_time", deliveryTime);
        return this;
    }

    /** Bidden at 10万 and the seller chose that dealer (DEAL). */
    public SellerCars dealt() {
        return bidden(100000).chose();
    }

    /** The car was handed over at the delivery time (CONFIRM, to be rated). */
    public SellerCars confirmed() {
        dealt();
        // 3 * 24 * 60 is 4,320 minutes, three days, which passes the delivery time set two days
        // ahead.
        advance(3 * 24 * 60);
        return this;
    }

    /** The car as the stand-in holds it (status, form fields, images). */
    public JsonObject car() {
        return backend.post("customer/android/v1/edit_used_car_detail/", token, "used_car_id", carId).getAsJsonObject("data");
    }

    public SellerCars advance(int minutes) {
        backend.testCall("/test/advance?minutes=" + minutes);
        return this;
    }

    private long serverTime() {
        try {
            // Advancing by zero minutes only reads the server's current_time.
            String now = backend.testCall("/test/advance?minutes=0").get("current_time").getAsString();
            // current_time must have this exact pattern; any other shape makes parse throw, which
            // surfaces as an AssertionError.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(now).getTime();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static JsonObject login(BackendServer backend, String mobile) {
        // A null token sends these two calls without a session.
        backend.post("users/v1/send_cust_ver_code/", null, "mobile", mobile);
        // The backend gives out the code it sent, so no message has to be read.
        return backend.post("customer/android/v1/ver_code_login/", null, "mobile", mobile, "ver_code", backend.codeFor(mobile));
    }

    private static void upload(JsonObject sign, String name) {
        JsonObject credentials = sign.getAsJsonObject("Credentials");
        // The Callback object is serialised back to JSON and Base64-encoded to go in a header.
        String callback = Base64.getEncoder().encodeToString(new Gson().toJson(sign.get("Callback")).getBytes(StandardCharsets.UTF_8));
        // No separator is added, so upload_dir must already end with one for name to form a path
        // segment.
        String url = sign.get("endpoint").getAsString() + "/bucket/" + sign.get("upload_dir").getAsString() + name;
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setRequestMethod("PUT");
            c.setDoOutput(true);
            // Only the key id in this header comes from the signing reply; the signature part is a
            // fixed word.
            c.setRequestProperty("Authorization", "OSS " + credentials.get("AccessKeyId").getAsString() + ":signature");
            c.setRequestProperty("x-oss-security-token", credentials.get("SecurityToken").getAsString());
            c.setRequestProperty("x-oss-callback", callback);
            c.setRequestProperty("Content-Type", "image/jpeg");
            try (OutputStream out = c.getOutputStream()) {
                out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
            }
            JsonObject reply = new Gson().fromJson(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
            // Any reply whose Status is not OK fails the set-up with the reply in the message.
            if (!"OK".equals(reply.get("Status").getAsString())) throw new AssertionError("upload refused: " + reply);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
