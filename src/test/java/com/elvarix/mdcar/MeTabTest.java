/*
 * Covers the seller's Me tab and the screens it leads to. Most tests log a SellerCars seller into
 * the app through meTab, open MainActivity on that tab and follow one row: profile, QR key,
 * messages, feedback with a photo, settings, account deletion or contract signing. Each test
 * checks the screens and, where a request matters, the backend output. The terms and privacy test
 * runs logged out, with only the prompt flag set.
 */
package com.elvarix.mdcar;

import static com.elvarix.mdcar.BackendServer.await;
import static com.elvarix.mdcar.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.belretra.esignsdk.h5.H5Activity;
import com.elvarix.mdcar.activity.CancellationActivity;
import com.elvarix.mdcar.activity.DealContractActivity;
import com.elvarix.mdcar.activity.FeedbackActivity;
import com.elvarix.mdcar.activity.MainActivity;
import com.elvarix.mdcar.activity.MessageActivity;
import com.elvarix.mdcar.activity.MessageDetailActivity;
import com.elvarix.mdcar.activity.SplashActivity;
import com.elvarix.mdcar.activity.SystemSetActivity;
import com.elvarix.mdcar.activity.TeamsActivity;
import com.elvarix.mdcar.utils.SharedPrefsUtil;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

    @Rule
    public BackendServer backend = new BackendServer();

    @Test
    public void profileShowsPhoneAndCarStatus() {
        // bidding() puts the seller's car into the auction before login, and the status text shows
        // that state.
        MainActivity main = meTab(new SellerCars(backend, "13800003001").bidding());
        await(() -> "13800003001".equals(text(main, R.id.phoneText)) && "竞价中".equals(text(main, R.id.statusText)));
        assertEquals("奥迪 奥迪A4L 2019款 40 TFSI 时尚型", text(main, R.id.carAttrsText));
    }

    @Test
    public void qrCodeOfTheUserKey() {
        MainActivity main = meTab(new SellerCars(backend, "13800003002"));
        main.findViewById(R.id.keyLayout).performClick();
        // The dialog may appear before its QR view is filled in, so the wait covers both the
        // dialog and its qrImage view.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.qrImage) != null);
        ImageView qr = ShadowDialog.getLatestDialog().findViewById(R.id.qrImage);
        assertEquals(700, ((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void messagesOpenTheirDetail() {
        MainActivity main = meTab(new SellerCars(backend, "13800003003").bidding());
        main.findViewById(R.id.messageLayout).performClick();
        MessageActivity messages = Screens.next(main, MessageActivity.class);
        // The message row comes from the bidding() step; tapping it opens the detail under the
        // same title.
        await(() -> Screens.withText(messages.findViewById(R.id.recyclerView), "车辆审核通过") != null);
        Screens.tap(messages.findViewById(R.id.recyclerView), "车辆审核通过");
        MessageDetailActivity detail = Screens.next(messages, MessageDetailActivity.class);
        assertEquals("车辆审核通过", text(detail, R.id.title_tv));
        assertTrue(text(detail, R.id.message_content_tv).contains("已开始竞价"));
    }

    @Test
    public void feedbackWithAnImageIsSent() throws Exception {
        MainActivity main = meTab(new SellerCars(backend, "13800003004"));
        main.findViewById(R.id.feedbackLayout).performClick();
        FeedbackActivity feedback = Screens.next(main, FeedbackActivity.class);
        ((TextView) feedback.findViewById(R.id.content_edit)).setText("估价页面打开很慢");
        ((CheckBox) feedback.findViewById(R.id.service_checkBox)).setChecked(true);
        // The add-photo tap starts the picker for a result; the test then answers that request
        // with a tiny .jpg file written to the cache.
        feedback.findViewById(R.id.iv_memberadd).performClick();
        File photo = new File(feedback.getCacheDir(), "screen.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        LocalMedia media = new LocalMedia();
        media.setPath(photo.getPath());
        // The result is delivered to the intent the screen started for result, wrapped the way
        // PictureSelector wraps its own.
        shadowOf(feedback).receiveResult(shadowOf(feedback).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                PictureSelector.putIntentResult(new ArrayList<>(List.of(media))));

        feedback.findViewById(R.id.submit_button).performClick();
        // Each poll idles the main looper 500 ms so delayed posts run; the screen finishing marks
        // the submit as done.
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return feedback.isFinishing();
        });
        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
        // The backend line must record the sender, the SERVICE category chosen by the ticked
        // service box, the text, and one uploaded .jpg URL on the local backend under a user path.
        assertTrue(backend.output().stream().anyMatch(l -> l.matches("feedback from 13800003004: SERVICE 估价页面打开很慢 \\['http://127.0.0.1:\\d+/.*user/.*\\.jpg'\\]")));
    }

    @Test
    public void settingsClearCacheCheckVersionAndLogOut() throws Exception {
        MainActivity main = meTab(new SellerCars(backend, "13800003005"));
        // A 4096-byte file in the cache makes the size label non-zero before the clear.
        try (FileOutputStream out = new FileOutputStream(new File(main.getCacheDir(), "old.tmp"))) {
            out.write(new byte[4096]);
        }
        main.findViewById(R.id.settingsLayout).performClick();
        SystemSetActivity settings = Screens.next(main, SystemSetActivity.class);
        assertFalse("0K".equals(text(settings, R.id.cache_size_text)));
        settings.findViewById(R.id.cache_layout).performClick();
        // The clear takes effect at once: the label reads 0K right after the click.
        assertEquals("0K", text(settings, R.id.cache_size_text));
        // The tap sits inside the wait, so it is repeated until the up-to-date toast appears.
        await(() -> {
            settings.findViewById(R.id.version_layout).performClick();
            return "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast());
        });

        settings.findViewById(R.id.logout_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ensure_button).performClick();
        Screens.started(settings, SplashActivity.class);
        // Defaults of true and x make these asserts fail if the keys were merely missing, so
        // logout must have written false and an empty token.
        assertFalse(SharedPrefsUtil.getBooleanValue(settings, "isLogin", true));
        assertEquals("", SharedPrefsUtil.getValue(settings, "login_token", "x"));
    }

    @Test
    public void deleteAccountLogsOut() {
        SellerCars seller = new SellerCars(backend, "13800003006");
        MainActivity main = meTab(seller);
        main.findViewById(R.id.settingsLayout).performClick();
        SystemSetActivity settings = Screens.next(main, SystemSetActivity.class);
        settings.findViewById(R.id.cancellation_layout).performClick();
        CancellationActivity cancel = Screens.next(settings, CancellationActivity.class);
        cancel.findViewById(R.id.delete_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_button).performClick();
        Screens.started(cancel, SplashActivity.class);
        assertFalse(SharedPrefsUtil.getBooleanValue(cancel, "isLogin", true));
        // The delete_account/ request must show up in the backend output with the result 0.
        assertTrue(backend.output().stream().anyMatch(l -> l.contains("delete_account/ -> 0")));
    }

    @Test
    public void termsAndPrivacyPagesOpenWithoutLogin() {
        SharedPrefsUtil.putValue(RuntimeEnvironment.getApplication(), "has_show", true);
        // Opens MainActivity with a null intent and no login; only has_show is set.
        MainActivity main = Screens.open(MainActivity.class, null);
        main.findViewById(R.id.tab_publish).performClick();
        main.findViewById(R.id.team_text).performClick();
        Intent team = shadowOf(main).getNextStartedActivity(); // the last screen asked for: the page, no login after it
        assertEquals(TeamsActivity.class.getName(), team.getComponent().getClassName());
        // pageOf builds TeamsActivity from the started intent and reads the first URL its WebView
        // loaded.
        assertEquals("https://home.app-service.example/term_of_service.html", pageOf(team));
        main.findViewById(R.id.privacy_text).performClick();
        assertEquals("https://home.app-service.example/privacy_policy.html", pageOf(Screens.started(main, TeamsActivity.class)));
    }

    @Test
    public void contractRowOpensTheSigningPageWithTheContract() throws Exception {
        // confirmed() leaves a deal at 100000, which the contract list shows as its row.
        MainActivity main = meTab(new SellerCars(backend, "13800003008").confirmed());
        main.findViewById(R.id.contractLayout).performClick();
        DealContractActivity contracts = Screens.next(main, DealContractActivity.class);
        await(() -> Screens.withText(contracts.findViewById(R.id.recycler_view), "100000元") != null);
        contracts.findViewById(R.id.tv_look_contract).performClick();
        H5Activity signing = Screens.next(contracts, H5Activity.class);
        // The signing page's WebView loads a contract URL on the test backend's port; fetching
        // that URL directly checks the contract title and the amount of ¥100000.00.
        String url = shadowOf((WebView) signing.findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://127.0.0.1:" + backend.port + "/contract?no="));
        String page = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(page, page.contains("二手车买卖合同") && page.contains("¥100000.00"));
    }

    private MainActivity meTab(SellerCars seller) {
        // The seller is logged in through SellerCars before MainActivity is built, so the Me tab
        // opens signed in.
        seller.logInApp(RuntimeEnvironment.getApplication());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        main.findViewById(R.id.tab_me_sell).performClick();
        await(() -> true);
        return main;
    }

    /** The page TeamsActivity loads when created (before its script call). */
    private static String pageOf(Intent intent) {
        // Only create() runs, so the activity is never started or resumed, and the last loaded URL
        // is the page it opens first.
        TeamsActivity page = Robolectric.buildActivity(TeamsActivity.class, intent).create().get();
        return shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
    }
}
