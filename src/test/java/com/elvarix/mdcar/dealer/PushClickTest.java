/*
 * Feeds a JPush notification click straight into PushMessageReceiver and follows the activity it
 * starts. The notification's extras name a car, and the started intent must open
 * CarDetailActivity, whose title must load that car's name from the backend. A last check confirms
 * MainActivity is declared singleTask.
 */
package com.elvarix.mdcar.dealer;

import static com.elvarix.mdcar.BackendServer.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.widget.TextView;

import com.elvarix.mdcar.BackendServer;
import com.elvarix.mdcar.R;
import com.elvarix.mdcar.Screens;
import com.elvarix.mdcar.activity.CarDetailActivity;
import com.elvarix.mdcar.activity.MainActivity;
import com.elvarix.mdcar.jiguang.PushMessageReceiver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.NotificationMessage;

/** A JPush notification click; Xiaomi's are in MyCarsTest. */
@RunWith(RobolectricTestRunner.class)
public class PushClickTest {

    @Rule
    public BackendServer backend = new BackendServer();

    @Test
    public void jpushClickOpensTheCarItNames() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationMessage message = new NotificationMessage();
        // The extras JSON carries action car_on and car_id 2, the car whose title is awaited
        // below.
        message.notificationExtras = "{\"action\":\"car_on\",\"car_id\":2}";
        new PushMessageReceiver().onNotifyMessageOpened(app, message);

        // The receiver starts the activity from the application context, so the intent is read
        // from the application's shadow.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(CarDetailActivity.class.getName(), opened.getComponent().getClassName());
        CarDetailActivity detail = Screens.open(CarDetailActivity.class, opened);
        await(() -> detail.findViewById(R.id.title_text) != null
                && ((TextView) detail.findViewById(R.id.title_text)).getText().toString().startsWith("丰田 凯美瑞"));
        // The cust_auth route reaches the running MainActivity, through its onNewIntent.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, app.getPackageManager().getActivityInfo(new ComponentName(app, MainActivity.class), 0).launchMode);
    }
}
