/*
 * Follows a home list row into the car detail screen. It checks the loaded specs, the photo viewer
 * opening at the tapped photo, and the dial intent for the dealer's number. It then checks that an
 * unknown car id closes the detail screen.
 */
package com.elvarix.mdcar;

import static com.elvarix.mdcar.BackendServer.await;
import static com.elvarix.mdcar.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.elvarix.mdcar.activity.BigImageActivity;
import com.elvarix.mdcar.activity.CarDetailActivity;
import com.elvarix.mdcar.activity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CarDetailTest {

    @Rule
    public BackendServer backend = new BackendServer();

    @Test
    public void homeRowOpensSpecsPhotosAndDialer() {
        CodeLogin.logIn(backend, "13800000003");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        RecyclerView list = main.findViewById(R.id.rec_view);
        await(() -> list.getChildCount() > 1);
        // Row 1 of the home list is car 2 in the backend's data.
        list.getChildAt(1).findViewById(R.id.ll_car).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(2, open.getIntExtra("car_id", -1));

        CarDetailActivity detail = Robolectric.buildActivity(CarDetailActivity.class, open).setup().visible().get();
        // The title view is awaited rather than a fixed delay, since the details arrive from the
        // backend on another thread.
        await(() -> detail.findViewById(R.id.title_text) != null);
        TextView title = detail.findViewById(R.id.title_text);
        assertEquals("丰田 凯美瑞 2020款 2.0G 豪华版", title.getText().toString());
        assertEquals("2020-09", text(detail, R.id.register_time_text));
        assertEquals("自动", text(detail, R.id.gearbox_text));
        assertEquals("原版原漆，内饰干净。", text(detail, R.id.describe_text));
        // The indicator reads current photo over total: 1 of 2.
        assertEquals("1/2", text(detail, R.id.pages_indicator));
        RecyclerView pics = detail.findViewById(R.id.pics_recycler);
        assertEquals(2, pics.getAdapter().getItemCount());
        await(() -> pics.getChildCount() == 2);
        // Tapping the second photo must open the full-size viewer on index 1.
        pics.getChildAt(1).findViewById(R.id.iv_pic).performClick();
        Intent big = shadowOf(detail).getNextStartedActivity();
        assertEquals(BigImageActivity.class.getName(), big.getComponent().getClassName());
        BigImageActivity viewer = Robolectric.buildActivity(BigImageActivity.class, big).setup().visible().get();
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.viewPager)).getCurrentItem());

        detail.findViewById(R.id.publish_button).performClick();
        // publish_button opens the dialer with the dealer's number rather than placing a call, so
        // no call permission is involved.
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000074", dial.getDataString());

        // The backend does not know car 999, and the screen must close itself.
        CarDetailActivity missing = Robolectric.buildActivity(CarDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CarDetailActivity.class).putExtra("car_id", 999)).setup().get();
        missing.findViewById(R.id.publish_button).performClick();
        await(missing::isFinishing);
        // A tap on dealer_text after that must leave the screen finishing, not reopen anything.
        missing.findViewById(R.id.dealer_text).performClick();
        assertTrue(missing.isFinishing());
    }
}
