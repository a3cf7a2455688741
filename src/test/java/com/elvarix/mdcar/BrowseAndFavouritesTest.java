/*
 * End-to-end Robolectric tests of the browse history and favourites lists against the backend
 * process. The first test views three cars and favourites one. It then checks the counts on the me
 * tab, clearing a history entry, opening a car from the history, and unfavouriting until the empty
 * view shows. The second test views and favourites 11 cars through direct backend calls, then
 * checks paging, failure handling and reloading on return for both tabs.
 */
package com.elvarix.mdcar;

import static com.elvarix.mdcar.BackendServer.await;
import static com.elvarix.mdcar.BackendServer.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.elvarix.mdcar.activity.CarDetailActivity;
import com.elvarix.mdcar.activity.CollectionActivity;
import com.elvarix.mdcar.activity.MainActivity;
import com.elvarix.mdcar.fragment.RetailBrowserFragment;
import com.elvarix.mdcar.fragment.RetailCollectionFragment;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class BrowseAndFavouritesTest {

    @Rule
    public BackendServer backend = new BackendServer();

    @Test
    public void historyClearsInvalidCarsAndUnfavouritingEmptiesTheList() {
        CodeLogin.logIn(backend, "13800000006");
        view(2).findViewById(R.id.collect_layout).performClick();
        // Waits for the backend's log line showing reply 0 to the favourite request, so the
        // favourite is stored before anything is counted.
        await(() -> backend.output().stream().anyMatch(l -> l.contains("retail_set_collect/ -> 0")));
        // Cars 4 and 1 are viewed as well, making three viewed cars in all.
        view(4);
        view(1);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        main.findViewById(R.id.tab_me_sell).performClick();
        TextView browseCount = main.findViewById(R.id.browseCountText);
        // The counts load asynchronously: 3 viewed cars and 1 favourite.
        await(() -> browseCount.getText().toString().equals("3"));
        assertEquals("1", ((TextView) main.findViewById(R.id.collectCountText)).getText().toString());
        main.findViewById(R.id.browseLayout).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals("browse", open.getStringExtra("type"));

        CollectionActivity collection = Robolectric.buildActivity(CollectionActivity.class, open).setup().visible().get();
        RecyclerView history = list(collection, RetailBrowserFragment.class);
        // Waits for 4 adapter items and at least 3 laid-out rows before reading the state text of
        // row 2.
        await(() -> history.getAdapter().getItemCount() == 4 && history.getChildCount() >= 3);
        assertEquals("已售", ((TextView) history.getChildAt(2).findViewById(R.id.tv_state)).getText().toString());

        // Clearing from the first row takes the adapter from 4 items to 3.
        history.getChildAt(0).findViewById(R.id.tv_clear).performClick();
        await(() -> history.getAdapter().getItemCount() == 3 && history.getChildCount() == 3);
        history.getChildAt(1).findViewById(R.id.rl_car).performClick();
        // After the clear, row 1 opens car 1.
        assertEquals(1, shadowOf(collection).getNextStartedActivity().getIntExtra("car_id", -1));

        collection.findViewById(R.id.collection_tab).performClick();
        RecyclerView favourites = list(collection, RetailCollectionFragment.class);
        await(() -> favourites.getAdapter().getItemCount() == 2 && favourites.getChildCount() == 2);
        // Unfavouriting row 1 leaves one adapter item, yet the empty view must show.
        favourites.getChildAt(1).findViewById(R.id.iv_collection).performClick();
        // The empty view is found two levels up, above the refresh layout that wraps the list.
        View empty = ((View) favourites.getParent().getParent()).findViewById(R.id.rl_empty_view);
        await(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(1, favourites.getAdapter().getItemCount());
    }

    @Test
    public void pagedListsKeepTheirRowsOnFailureAndReloadOnceOnReturn() {
        String token = CodeLogin.logIn(backend, "13800000008");
        // Each of the 11 cars is viewed and favourited through the backend directly, so both lists
        // hold all eleven without going through the screens.
        for (int car : new int[]{1, 2, 3, 6, 7, 8, 9, 10, 11, 12, 13}) {
            backend.post("customer/retail/android/v1/retail_car_detail/", token, "car_id", car);
            backend.post("customer/retail/android/v1/retail_set_collect/", token, "car_id", car, "action", 1);
        }
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CollectionActivity.class).putExtra("type", "collection");
        ActivityController<CollectionActivity> controller = Robolectric.buildActivity(CollectionActivity.class, open).setup().visible();
        RecyclerView favourites = list(controller.get(), RetailCollectionFragment.class);
        loadSecondPageAndReturn(controller, favourites);

        // the history tab, not shown yet, has no rows when a favourite is dropped
        favourites.getChildAt(1).findViewById(R.id.iv_collection).performClick();
        // After the return reload the list holds 11 items, and dropping one favourite leaves 10.
        await(() -> favourites.getAdapter().getItemCount() == 10);
        // No EventBus error may be logged while the other tab has not been created yet.
        assertTrue(ShadowLog.getLogsForTag("EventBus").stream().noneMatch(l -> l.type == Log.ERROR));

        controller.get().findViewById(R.id.browse_tab).performClick();
        // Runs the same paging checks on the history tab, which holds the same 11 cars.
        loadSecondPageAndReturn(controller, list(controller.get(), RetailBrowserFragment.class));
    }

    /**
     * 11 cars: a load-more shows all, one more that fails on a dropped network keeps them and the screen,
     * and back from a car detail the list holds the first page again, once.
     */
    private void loadSecondPageAndReturn(ActivityController<CollectionActivity> controller, RecyclerView list) {
        await(() -> list.getAdapter().getItemCount() == 11);
        SmartRefreshLayout refresh = (SmartRefreshLayout) list.getParent();
        // Triggers a load-more as a user's pull would; settle moves the clock on so the refresh
        // layout returns to its None state.
        refresh.autoLoadMore();
        settle(() -> list.getAdapter().getItemCount() == 12 && refresh.getState() == RefreshState.None);
        // With the backend down, the next load-more must fail with the toast and leave the 12
        // items and the activity in place.
        backend.down();
        // Reset so that only a toast from this failed load counts.
        ShadowToast.reset();
        refresh.autoLoadMore();
        settle(() -> ShadowToast.showedToast("加载失败，请重试") && refresh.getState() == RefreshState.None);
        // Brought back up before the return, so the reload there can succeed.
        backend.up();
        assertFalse(controller.get().isFinishing());
        assertEquals(12, list.getAdapter().getItemCount());
        // Leaves the screen and comes back. The test waits for the count to change from 12 and
        // then expects exactly 11, so an extra reload that appended rows would fail here.
        controller.pause().stop().restart().resume();
        await(() -> list.getAdapter().getItemCount() != 12);
        assertEquals(11, list.getAdapter().getItemCount());
    }


    /**
     * Opens the detail screen for carId, which is how the first test builds its history, and waits
     * until the title view exists.
     */
    private static CarDetailActivity view(int carId) {
        CarDetailActivity detail = Robolectric.buildActivity(CarDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CarDetailActivity.class).putExtra("car_id", carId)).setup().get();
        await(() -> detail.findViewById(R.id.title_text) != null);
        return detail;
    }

    private static RecyclerView list(CollectionActivity activity, Class<? extends Fragment> tab) {
        // Finds the tab's fragment by type; get throws if that tab has not been created yet.
        Fragment fragment = activity.getSupportFragmentManager().getFragments().stream().filter(tab::isInstance).findFirst().get();
        return fragment.getView().findViewById(R.id.recyclerView);
    }
}
