/*
 * Robolectric tests of the signing page's native recording flow. H5Activity loads the url extra
 * into its WebView and injects a JS bridge. A record notification from the page opens
 * PreviewActivity with the message, and PreviewActivity records one clip per listed action and
 * returns the file. H5Activity then sends the file back to the page as a base64 data URL and
 * deletes it. Further cases cover a missing url, a record message without actionList, a tap before
 * the camera is open, and a recorder that fails to prepare.
 */
package com.belretra.esignsdk.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.media.MediaRecorder;
import android.os.Looper;
import android.util.Base64;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.belretra.esignsdk.R;
import com.belretra.esignsdk.h5.jsbridge.BridgeWebView;
import com.belretra.esignsdk.video.PreviewActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class H5ActivityTest {

    @Test
    public void pageAsksForAFaceVideoAndGetsItBack() throws Exception {
        String url = "https://sign.example/contract/7";
        Intent open = new Intent(RuntimeEnvironment.getApplication(), H5Activity.class).putExtra("url", url);
        H5Activity h5 = Robolectric.buildActivity(H5Activity.class, open).setup().get();
        WebView webView = h5.findViewById(R.id.webview);
        ShadowWebView page = shadowOf(webView);
        assertEquals(url, page.getLastLoadedUrl());
        // Robolectric does not run page loads, so onPageFinished is called by hand; the assertion
        // then expects the bridge script to have been evaluated.
        page.getWebViewClient().onPageFinished(webView, url);
        assertTrue(page.getLastEvaluatedJavascript().contains("window.WebViewJavascriptBridge="));

        // Calls the object the page reaches through the JS interface. The message's actionList is
        // comma-separated, here two actions.
        BridgeWebView.NativeBridge bridge = (BridgeWebView.NativeBridge) page.getJavascriptInterface(BridgeWebView.NATIVE_NAME);
        bridge.send("notification", "{\"type\":\"record\",\"actionList\":\"blink,nod\"}", "");
        // Runs the main looper so any work the bridge posted has happened before the started
        // activity is checked.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult record = shadowOf(h5).getNextStartedActivityForResult();
        assertEquals(PreviewActivity.class.getName(), record.intent.getComponent().getClassName());

        PreviewActivity preview = preview(record.intent);
        TextView title = preview.findViewById(R.id.tv_title);
        // The title numbers the current action and words it; blink is the first entry of the list.
        assertEquals("动作一：请眨眨眼", title.getText().toString());
        // Robolectric's holder has no Surface; this one stands in for the screen's.
        SurfaceHolder surface = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Surface getSurface() {
                return new Surface(new SurfaceTexture(0));
            }
        };
        // Feeds the screen's surface callback a holder with a real Surface; the camera preview
        // must still be running afterwards.
        preview.surfaceCallback.surfaceChanged(surface, PixelFormat.TRANSPARENT, 320, 426);
        assertTrue(shadowOf(preview.camera).isPreviewing());
        boolean[] stopped = new boolean[1];
        // Replaced before the first tap so that a stop call is recorded in stopped; super.stop
        // keeps the normal behaviour.
        preview.mediaRecorder = new MediaRecorder() {
            @Override
            public void stop() {
                stopped[0] = true;
                super.stop();
            }
        };
        preview.findViewById(R.id.btn_record).performClick();
        // Robolectric's recorder writes no content, so the test writes the clip's bytes itself;
        // the same bytes are expected, base64-encoded, in the page's reply.
        try (FileOutputStream out = new FileOutputStream(preview.mOutputFile)) {
            out.write("face video".getBytes(StandardCharsets.UTF_8));
        }
        // Moving the clock on 3 s ends the first action's step and moves the title on to the
        // second action, nod.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("动作二：请点点头", title.getText().toString());
        // The second tap covers the last action; 3 s later the screen must have finished with
        // RESULT_OK and stopped the recorder.
        preview.findViewById(R.id.btn_record).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(preview.isFinishing());
        assertTrue(stopped[0]);
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());

        Intent result = shadowOf(preview).getResultIntent();
        // Path of the saved clip, used at the end to check that it is deleted once sent.
        String fileName = result.getStringExtra(PreviewActivity.FILE_NAME);
        // Delivers PreviewActivity's result to H5Activity as if that screen had returned.
        shadowOf(h5).receiveResult(record.intent, Activity.RESULT_OK, result);
        String js = page.getLastEvaluatedJavascript();
        // The last evaluated script is a JS call. The text between its first '(' and its last ')'
        // is the argument list, parsed as a JSON array: the handler name first, then the payload
        // as a JSON string.
        JSONArray call = new JSONArray("[" + js.substring(js.indexOf('(') + 1, js.lastIndexOf(')')) + "]");
        assertEquals("getRecordFile", call.getString(0));
        String base64 = Base64.encodeToString("face video".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        // The payload's file field is the clip as an mp4 data URL, base64-encoded without line
        // breaks.
        assertEquals("data:video/mp4;base64," + base64, new JSONObject(call.getString(1)).getString("file"));
        assertFalse(new File(fileName).exists());
    }

    @Test
    public void pageWithoutAUrlStaysBlank() {
        // The intent has no url extra, so nothing is ever loaded.
        H5Activity h5 = Robolectric.buildActivity(H5Activity.class, new Intent(RuntimeEnvironment.getApplication(), H5Activity.class)).setup().get();
        assertNull(shadowOf((WebView) h5.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void recordRequestWithoutActionsClosesThePreview() {
        // A record message without actionList makes the preview close at once.
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, record("{\"type\":\"record\"}")).setup().get();
        assertTrue(preview.isFinishing());
    }

    @Test
    public void recordTapBeforeTheCameraIsOpenWaitsForIt() {
        // The activity is only created, not started or resumed, so the camera is not open; the tap
        // must be ignored and the button left enabled.
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, record("{\"type\":\"record\",\"actionList\":\"blink\"}")).create().get();
        View button = preview.findViewById(R.id.btn_record);
        button.performClick();
        assertTrue(button.isEnabled());
    }

    @Test
    public void recorderThatFailsToStartReturnsNoClip() throws Exception {
        PreviewActivity preview = preview(record("{\"type\":\"record\",\"actionList\":\"blink\"}"));
        // prepare throws, so the screen must finish with RESULT_CANCELED and return no clip.
        preview.mediaRecorder = new MediaRecorder() {
            @Override
            public void prepare() throws IOException {
                throw new IOException("no encoder");
            }
        };
        preview.findViewById(R.id.btn_record).performClick();
        assertTrue(preview.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(preview).getResultCode());
    }

    /**
     * The argument is a whole record message in JSON, passed as the ACTION_LIST extra.
     */
    private static Intent record(String actionList) {
        return new Intent(RuntimeEnvironment.getApplication(), PreviewActivity.class).putExtra(PreviewActivity.ACTION_LIST, actionList);
    }

    /** Opens the recording screen and waits for its camera preview, which starts in the background. */
    private static PreviewActivity preview(Intent intent) throws InterruptedException {
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, intent).setup().visible().get();
        // Polls every 20 ms for up to 5 s because the camera opens on another thread. The method
        // returns even if the preview never started and leaves the check to the caller.
        long end = System.currentTimeMillis() + 5000;
        while ((preview.camera == null || !shadowOf(preview.camera).isPreviewing()) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        return preview;
    }
}
