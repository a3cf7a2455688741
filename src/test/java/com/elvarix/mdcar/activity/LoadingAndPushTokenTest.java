/*
 * Two tests against the test backend. The first checks that CarDetailActivity and RecordActivity
 * show placeholder content after create, then swap in real content once the backend replies after
 * resume. The second logs in through VerifyActivity with a device brand and system property set,
 * then checks that the failed push-token request is logged, the login is stored, and no token
 * upload reaches the backend.
 */
package com.elvarix.mdcar.activity;

import static com.elvarix.mdcar.BackendServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvarix.mdcar.BackendServer;
import com.elvarix.mdcar.R;
import com.elvarix.mdcar.Screens;
import com.elvarix.mdcar.adapter.RecordAdapter;
import com.elvarix.mdcar.utils.SharedPrefsUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class LoadingAndPushTokenTest {

    @Rule
    public BackendServer backend = new BackendServer();

    @Test
    public void skeletonsStandInUntilTheReplyComes() {
        // car_id 1 is the car whose title the backend returns below.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarDetailActivity.class).putExtra("car_id", 1);
        ActivityController<CarDetailActivity> detail = Robolectric.buildActivity(CarDetailActivity.class, intent).create();
        // After create alone the real content layout is not in the view tree.
        assertNull(detail.get().findViewById(R.id.content_layout));
        detail.start().resume().visible();
        await(() -> detail.get().findViewById(R.id.content_layout) != null);
        assertEquals("大众 帕萨特 2019款 330TSI 精英版", ((TextView) detail.get().findViewById(R.id.title_text)).getText().toString());

        ActivityController<RecordActivity> records = Robolectric.buildActivity(RecordActivity.class).create();
        RecyclerView list = records.get().findViewById(R.id.recordList);
        // Ten placeholder rows stand in before any reply.
        assertEquals(10, list.getAdapter().getItemCount());
        records.start().resume().visible();
        // The adapter type changes to RecordAdapter once the reply arrives. The visible emptyView
        // shows the reply held no records.
        await(() -> list.getAdapter() instanceof RecordAdapter);
        assertEquals(View.VISIBLE, records.get().findViewById(R.id.emptyView).getVisibility());
    }

    @Test
    public void huaweiLoginAsksHmsForAPushTokenAndLogsItsRefusal() {
        ShadowBuild.setBrand("HUAWEI");
        ShadowSystemProperties.override("ro.build.version.emui", "EmotionUI_10.1.0");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VerifyActivity.class).putExtra("phone", "138 0000 0000");
        VerifyActivity verify = Robolectric.buildActivity(VerifyActivity.class, intent).setup().get();
        // Setting the code text is all this does; no button is pressed before the wait.
        Screens.findEdit(verify.findViewById(R.id.codeView)).setText(backend.codeFor("13800000000"));
        await(() -> ShadowLog.getLogsForTag("BaseActivity").stream().anyMatch(l -> l.msg.startsWith("get token failed")));
        assertTrue(SharedPrefsUtil.getBooleanValue(verify, "isLogin", false));
        // No line of the backend's output mentions update_huawei_token.
        assertTrue(backend.output().stream().noneMatch(l -> l.contains("update_huawei_token")));
    }
}
