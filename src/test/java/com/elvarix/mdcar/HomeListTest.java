/*
 * Exercises the home screen against the backend. It checks a first page of ten cars and two
 * banners, the banner reply stored under home_banner, a load-more that brings the list to twelve
 * rows ending in a closing text row, and a refresh back to ten. A second test checks that a
 * favourite event posted after a failed list load raises no EventBus error.
 */
package com.elvarix.mdcar;

import static com.elvarix.mdcar.BackendServer.await;
import static com.elvarix.mdcar.BackendServer.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Log;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvarix.mdcar.activity.MainActivity;
import com.elvarix.mdcar.event.CollectionEvent;
import com.elvarix.mdcar.utils.SharedPrefsUtil;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.youth.banner.Banner;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class HomeListTest {

    @Rule
    public BackendServer backend = new BackendServer();

    @Test
    public void bannerAndPagedCarListWithLoadMoreAndRefresh() {
        // Marks the privacy prompt as already agreed, as CodeLogin does, before MainActivity
        // starts, without logging in.
        SharedPrefsUtil.putValue(RuntimeEnvironment.getApplication(), "has_show", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        RecyclerView list = main.findViewById(R.id.rec_view);
        Banner banner = main.findViewById(R.id.banner);
        await(() -> list.getAdapter().getItemCount() > 0 && banner.getAdapter() != null);
        assertEquals(2, banner.getRealCount());
        assertFalse(SharedPrefsUtil.getValue(main, "home_banner", "").isEmpty());
        // Ten rows is the first page; after load-more the count is 12, so the second page adds 2.
        assertEquals(10, list.getAdapter().getItemCount());

        SmartRefreshLayout refresh = main.findViewById(R.id.refresh_layout);
        refresh.autoLoadMore();
        // The wait also requires RefreshState.None, so the layout has finished its load and not
        // just received rows; the refresh below waits the same way.
        settle(() -> list.getAdapter().getItemCount() == 12 && refresh.getState() == RefreshState.None);
        // Row 11 is the last; its view holder is null until the list scrolls it into view.
        list.scrollToPosition(11);
        settle(() -> list.findViewHolderForAdapterPosition(11) != null);
        assertEquals("更多车源敬请期待", ((TextView) list.findViewHolderForAdapterPosition(11).itemView.findViewById(R.id.tv_text)).getText().toString());

        refresh.autoRefresh();
        settle(() -> list.getAdapter().getItemCount() == 10 && refresh.getState() == RefreshState.None);
    }

    @Test
    public void favouriteChangedWhileTheListFailedIsTakenQuietly() {
        SharedPrefsUtil.putValue(RuntimeEnvironment.getApplication(), "has_show", true);
        // The backend property is set before the activity is built, so its first list request goes
        // to a port that refuses the connection.
        System.setProperty("mdcar.backend", "http://127.0.0.1:1"); // offline: the car list request fails
        Robolectric.buildActivity(MainActivity.class).setup().visible();
        await(() -> "加载失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        EventBus.getDefault().post(new CollectionEvent(1, "key_change_collect", true)); // as a car's detail screen posts it
        // The test passes only if no ERROR entry appears under the EventBus tag after the post.
        assertTrue(ShadowLog.getLogsForTag("EventBus").stream().noneMatch(l -> l.type == Log.ERROR));
    }

}
