/*
 * Checks the cold-start path. With has_show already set, the launcher intent resolves to
 * SplashActivity, which starts MainActivity and finishes. MainActivity must open on the first
 * pager page with the home tab checked and HomeFragment2 resumed. Its list must then fill from the
 * backend that the BackendServer rule starts.
 */
package com.elvarix.mdcar;

import static com.elvarix.mdcar.BackendServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.elvarix.mdcar.activity.MainActivity;
import com.elvarix.mdcar.activity.SplashActivity;
import com.elvarix.mdcar.fragment.HomeFragment2;
import com.elvarix.mdcar.utils.SharedPrefsUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Rule
    public BackendServer backend = new BackendServer();

    @Test
    public void launcherOpensMainActivityOnTheHomeTab() {
        // has_show is set first so the splash takes the route to MainActivity that this test
        // expects.
        SharedPrefsUtil.putValue(RuntimeEnvironment.getApplication(), "has_show", true);
        // The launcher entry is resolved through the package manager rather than by naming the
        // activity, so the test follows whatever the manifest declares.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertTrue(splash.isFinishing());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
        ViewPager pager = main.findViewById(R.id.view_pager);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(R.id.tab_home, ((RadioGroup) main.findViewById(R.id.tab_group)).getCheckedRadioButtonId());
        assertTrue(main.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof HomeFragment2 && f.isResumed()));
        RecyclerView list = main.findViewById(R.id.rec_view);
        // Rows come from the backend over HTTP on other threads, so await runs the main looper
        // until at least one row is laid out.
        await(() -> list.getChildCount() > 0);
    }
}
