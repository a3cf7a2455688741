package com.elvarix.mdcar.dealer;

import static com.elvarix.mdcar.BackendServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.elvarix.mdcar.BackendServer;
import com.elvarix.mdcar.Dealer;
import com.elvarix.mdcar.R;
import com.elvarix.mdcar.activity.SearchActivity;
import com.elvarix.mdcar.activity.SearchEndActivity;
import com.elvarix.mdcar.utils.SharedPrefsUtil;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Rule
    public BackendServer backend = new BackendServer();

    @After
    public void close() {
        Dealer.closeAll();
    }

    @Test
    public void dealerFindsACarInAuctionFavouritesItAndSearchesOn() throws Exception {
        String token = Dealer.certified(backend, "13700000031", 0);
        int car = Dealer.auctionCar(backend, "13600000031");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("address", "上海");
        SearchActivity search = Dealer.open(SearchActivity.class, intent);
        ((EditText) search.findViewById(R.id.search_edit)).setText("帕萨特");
        search.findViewById(R.id.search_text_view).performClick();
        View results = search.findViewById(R.id.result_recycler);
        await(() -> Dealer.findText(results, "大众 帕萨特 2019款 330TSI 精英版") != null);
        assertEquals("[\"帕萨特\"]", SharedPrefsUtil.getValue(search, "search_history", ""));

        results.findViewById(R.id.iv_collection).performClick();
        await(() -> backend.output().stream().anyMatch(l -> l.contains("add_collection/ -> 0")));
        assertTrue(Dealer.call(backend, token, "cardealers/android/v2/used_car_search_list/", "keyword", "帕萨特")
                .getJSONArray("data").getJSONObject(0).getBoolean("is_collection"));

        search.findViewById(R.id.advanced_search_button).performClick();
        Intent more = Dealer.next(search, SearchEndActivity.class);
        assertEquals("帕萨特", more.getStringExtra("searchStr"));
        SearchEndActivity end = Dealer.open(SearchEndActivity.class, more);
        await(() -> Dealer.findText(end.findViewById(R.id.result_recycler), "大众 帕萨特 2019款 330TSI 精英版") != null);
        assertEquals(car, Dealer.call(backend, token, "cardealers/android/v2/used_car_search_list/", "region", "上海")
                .getJSONArray("data").getJSONObject(0).getInt("id"));
    }
}
