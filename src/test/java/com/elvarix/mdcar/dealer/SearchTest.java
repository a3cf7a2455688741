package com.elvarix.mdcar.dealer;

import static com.elvarix.mdcar.BackendServer.await;
import static com.elvarix.mdcar.BackendServer.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.elvarix.mdcar.BackendServer;
import com.elvarix.mdcar.CodeLogin;
import com.elvarix.mdcar.Dealer;
import com.elvarix.mdcar.R;
import com.elvarix.mdcar.Screens;
import com.elvarix.mdcar.SellerCars;
import com.elvarix.mdcar.activity.MainActivity;
import com.elvarix.mdcar.activity.SearchActivity;
import com.elvarix.mdcar.activity.SearchEndActivity;
import com.elvarix.mdcar.adapter.SearchAdapter;
import com.elvarix.mdcar.data.SearchCarData;
import com.elvarix.mdcar.fragment.HomeFragment;
import com.elvarix.mdcar.utils.ProgressUtils;
import com.elvarix.mdcar.utils.SharedPrefsUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Rule
    public BackendServer backend = new BackendServer();

    @Test
    public void dealerFindsACarInAuctionFavouritesItAndSearchesOn() throws Exception {
        String token = Dealer.certified(backend, "13700000031", 0);
        int car = new SellerCars(backend, "13600000031").bidding().carId;
        MainActivity main = Screens.open(MainActivity.class, null);
        SharedPrefsUtil.putValue(main, "home_banner", ""); // the seller home's banners, cached under the dealer home's key
        HomeFragment home = new HomeFragment();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        home.getView().findViewById(R.id.rl_search_main_home).performClick();
        SearchActivity search = Screens.next(main, SearchActivity.class);
        ((EditText) search.findViewById(R.id.search_edit)).setText("A4L");
        search.findViewById(R.id.search_text_view).performClick();
        View results = search.findViewById(R.id.result_recycler);
        await(() -> Screens.withText(results, "奥迪 奥迪A4L 2019款 40 TFSI 时尚型") != null);
        await(() -> results.findViewById(R.id.ll_time).getVisibility() == View.VISIBLE);
        assertEquals("[\"A4L\"]", SharedPrefsUtil.getValue(search, "search_history", ""));

        results.findViewById(R.id.iv_collection).performClick();
        await(() -> backend.output().stream().anyMatch(l -> l.contains("add_collection/ -> 0")));
        JsonObject reply = backend.post("cardealers/android/v2/used_car_search_list/", token, "keyword", "A4L");
        JsonObject row = reply.getAsJsonArray("data").get(0).getAsJsonObject();
        assertTrue(row.get("is_collection").getAsBoolean());
        // The same list when its auction has just ended: the row shows its status, not the countdown.
        reply.addProperty("current_time", row.get("auction_endtime").getAsString());
        shadowOf(Looper.getMainLooper()).idle();
        ((SearchAdapter) ((RecyclerView) results).getAdapter()).setNewData(new Gson().fromJson(reply, SearchCarData.class), false);
        await(() -> results.findViewById(R.id.tv_detail).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, results.findViewById(R.id.ll_time).getVisibility());

        search.findViewById(R.id.advanced_search_button).performClick();
        Intent more = Screens.started(search, SearchEndActivity.class);
        assertEquals("A4L", more.getStringExtra("searchStr"));
        SearchEndActivity end = Screens.open(SearchEndActivity.class, more);
        await(() -> Screens.withText(end.findViewById(R.id.result_recycler), "奥迪 奥迪A4L 2019款 40 TFSI 时尚型") != null);
        assertEquals(car, backend.post("cardealers/android/v2/used_car_search_list/", token, "region", "上海")
                .getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsInt());
    }

    @Test
    public void searchesInARowKeepTheHistoryOrder() {
        SharedPrefsUtil.putValue(RuntimeEnvironment.getApplication(), "search_history", "[\"宝马\",\"奔驰\"]");
        SearchActivity search = Screens.open(SearchActivity.class, new Intent().putExtra("address", "上海"));
        search.onHistoryClick("A4L");
        search.onHistoryClick("X5");
        assertEquals("[\"宝马\",\"奔驰\",\"A4L\",\"X5\"]", SharedPrefsUtil.getValue(search, "search_history", ""));

        SearchEndActivity end = Screens.open(SearchEndActivity.class, new Intent().putExtra("address", "上海").putExtra("searchStr", "A4L"));
        end.onHistoryClick("宝马");
        end.onHistoryClick("奔驰");
        assertEquals("[\"X5\",\"A4L\",\"宝马\",\"奔驰\"]", SharedPrefsUtil.getValue(end, "search_history", ""));
    }

    @Test
    public void searchRepliesReachScreensThatWerePausedOrCovered() {
        CodeLogin.logIn(backend, "13700000032");
        Intent intent = new Intent().putExtra("address", "上海");
        ActivityController<SearchActivity> search = Robolectric.buildActivity(SearchActivity.class, intent).setup().visible();
        search.pause().resume(); // a dialog-style screen came and went
        search.get().onHistoryClick("A4L");
        await(() -> search.get().findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);

        ActivityController<SearchEndActivity> end = Robolectric.buildActivity(SearchEndActivity.class, intent.putExtra("searchStr", "A4L")).setup().visible();
        await(() -> ProgressUtils.progressDialog == null);
        end.get().onHistoryClick("X5");
        end.pause().stop(); // a car's details opened over it while the search is under way
        await(() -> ProgressUtils.progressDialog == null);
    }

    @Test
    public void aFailedLoadMoreIsAskedForAgain() {
        for (int i = 10; i < 21; i++) {
            new SellerCars(backend, "136000003" + i).bidding();
        }
        CodeLogin.logIn(backend, "13700000033");
        SearchActivity search = Screens.open(SearchActivity.class, new Intent().putExtra("address", "上海"));
        search.onHistoryClick("A4L");
        RecyclerView results = search.findViewById(R.id.result_recycler);
        await(() -> results.getAdapter().getItemCount() == 10);

        SmartRefreshLayout refresh = search.findViewById(R.id.refreshLayout);
        backend.down();
        refresh.autoLoadMore();
        settle(() -> "加载失败，请重试".equals(ShadowToast.getTextOfLatestToast()) && refresh.getState() == RefreshState.None);
        backend.up();
        refresh.autoLoadMore();
        settle(() -> results.getAdapter().getItemCount() == 11);
    }

}
