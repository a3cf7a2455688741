/*
 * Publishes a newer release to the test backend, then follows the update path end to end. It goes
 * through MainActivity's offer dialog, the UpdateService started by its confirm button, the
 * progress dialog, the downloaded file handed to DialogUtilsActivity, and the install intent fired
 * from there. It finishes by confirming in DialogUtilsActivity without the file extra and with a
 * bare intent.
 */
package com.elvarix.mdcar;

import static com.elvarix.mdcar.BackendServer.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.elvarix.mdcar.activity.DialogUtilsActivity;
import com.elvarix.mdcar.activity.MainActivity;
import com.elvarix.mdcar.services.UpdateService;
import com.elvarix.mdcar.utils.SharedPrefsUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    @Rule
    public BackendServer backend = new BackendServer();

    @Test
    public void newerVersionOnTheServerIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
        // 300,000 bytes of one repeated value; the downloaded file is later compared with it byte
        // for byte.
        byte[] apk = new byte[300_000];
        Arrays.fill(apk, (byte) 'A');
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + backend.port
                + "/test/release?version_code=2&version_name=1.1&description=fixes").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(apk);
        }
        // The release must be accepted before MainActivity starts and checks the server.
        assertEquals(200, c.getResponseCode());

        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // has_show true marks the privacy dialog as agreed, so the update offer is the dialog that
        // appears.
        SharedPrefsUtil.putValue(app, "has_show", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // Polls until the app has shown a dialog, because the version check replies
        // asynchronously.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("最新版本：1.1", ((TextView) offer.findViewById(R.id.title_tv)).getText().toString());

        offer.findViewById(R.id.confirm_btn).performClick();
        Intent service = shadowOf(main).getNextStartedService();
        assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
        // Read right after the confirm click, so this is the dialog that shows download progress.
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        // The started-service intent is only recorded, so the service is built and run by hand
        // with that intent.
        UpdateService update = Robolectric.buildService(UpdateService.class, service).create().get();
        // killed while downloading, the service comes back with this intent, not with none
        assertEquals(Service.START_REDELIVER_INTENT, update.onStartCommand(service, 0, 1));
        Intent[] done = new Intent[1];
        await(() -> {
            // Drains every started activity recorded on the application, skipping any that is not
            // DialogUtilsActivity.
            for (Intent i; done[0] == null && (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(DialogUtilsActivity.class.getName())) done[0] = i;
            }
            return done[0] != null;
        });
        // The download has to reach the full length before the file is handed on.
        assertEquals("正在下载:100%", ((TextView) progress.findViewById(R.id.progress_text)).getText().toString());
        assertArrayEquals(apk, Files.readAllBytes(((File) done[0].getSerializableExtra("result")).toPath()));
        DialogUtilsActivity ask = Robolectric.buildActivity(DialogUtilsActivity.class, done[0]).setup().get();
        ask.findViewById(R.id.confirm_button).performClick();
        Intent install = shadowOf(ask).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());

        // A copy of the finished intent without its result file.
        Intent noFile = new Intent(done[0]);
        noFile.removeExtra("result");
        DialogUtilsActivity askAgain = Robolectric.buildActivity(DialogUtilsActivity.class, noFile).setup().get();
        askAgain.findViewById(R.id.confirm_button).performClick();
        Intent reinstall = shadowOf(askAgain).getNextStartedActivity();
        // Masks the flags, so only the read-URI grant is checked and other flags may be set.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, reinstall.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        DialogUtilsActivity bare = Robolectric.buildActivity(DialogUtilsActivity.class, new Intent(app, DialogUtilsActivity.class)).setup().get();
        bare.findViewById(R.id.confirm_button).performClick();
        // With no extras at all, confirming only finishes the activity.
        assertTrue(bare.isFinishing());
    }
}
