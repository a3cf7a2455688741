package com.elvarix.mdcar.dealer;

import static com.elvarix.mdcar.BackendServer.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.elvarix.mdcar.BackendServer;
import com.elvarix.mdcar.Dealer;
import com.elvarix.mdcar.R;
import com.elvarix.mdcar.activity.CarDetailActivity;
import com.elvarix.mdcar.activity.DeliveryCarActivity;
import com.elvarix.mdcar.broadcast.MiReceiver;
import com.elvarix.mdcar.jiguang.PushMessageReceiver;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.NotificationMessage;

@RunWith(RobolectricTestRunner.class)
public class PushClickTest {

    @Rule
    public BackendServer backend = new BackendServer();

    @After
    public void close() {
        Dealer.closeAll();
    }

    @Test
    public void pushClicksOpenTheScreensTheyName() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationMessage message = new NotificationMessage();
        message.notificationExtras = "{\"action\":\"car_on\",\"car_id\":2}";
        new PushMessageReceiver().onNotifyMessageOpened(app, message);

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(CarDetailActivity.class.getName(), opened.getComponent().getClassName());
        CarDetailActivity detail = Dealer.open(CarDetailActivity.class, opened);
        TextView title = detail.findViewById(R.id.title_text);
        await(() -> title.getText().toString().startsWith("丰田 凯美瑞"));

        MiPushMessage mi = new MiPushMessage();
        mi.setContent("{\"action\":\"car_delivery\",\"fr\":\"push\",\"eid\":\"7\",\"car_id\":12}");
        new MiReceiver().onNotificationMessageClicked(app, mi);

        opened = shadowOf(app).getNextStartedActivity();
        assertEquals(DeliveryCarActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(12, opened.getIntExtra("used_car_id", 0));
    }
}
