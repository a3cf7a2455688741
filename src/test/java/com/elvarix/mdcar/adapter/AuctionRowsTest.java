/*
 * Tests the RecyclerView adapters behind the dealer's favourites, bidding and deal-result lists,
 * with rows parsed from compact JSON by Gson. Some tests attach an adapter to a RecyclerView on a
 * bare AppCompatActivity and wait for layout. Others create one holder and bind it to two rows by
 * hand, which checks that a reused holder shows nothing left over from the previous row.
 */
package com.elvarix.mdcar.adapter;

import static com.elvarix.mdcar.BackendServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvarix.mdcar.R;
import com.elvarix.mdcar.Screens;
import com.elvarix.mdcar.data.CollectionData;
import com.elvarix.mdcar.data.DealData2;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The favourites, bidding and deal-result rows of the dealer's auction lists. */
@RunWith(RobolectricTestRunner.class)
public class AuctionRowsTest {

    private final Gson gson = new Gson();
    private AppCompatActivity host;
    private RecyclerView list;

    /**
     * Three ended cars that differ only in id and car_num.
     */
    private static final String ROWS = "{current_time:'2024-05-01 10:00:00',data:["
            + "{used_car:{id:1,car_num:1001,status:'FAIL',mile:'1000'}},"
            + "{used_car:{id:2,car_num:1002,status:'FAIL',mile:'1000'}},"
            + "{used_car:{id:3,car_num:1003,status:'FAIL',mile:'1000'}}]}";

    @Before
    public void setUp() {
        // A plain AppCompatActivity hosts the list, so no app screen logic runs.
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().visible().get();
        list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
    }

    private void show(RecyclerView.Adapter<?> adapter) {
        // With no item animator, a removed row leaves the layout at once, so the child count can
        // fall to two.
        list.setItemAnimator(null);
        list.setAdapter(adapter);
        host.setContentView(list);
    }

    @Test
    public void favouritesCountDownARunningAuction() {
        CollectionAdapter adapter = new CollectionAdapter(host);
        show(adapter);
        adapter.setNewData(gson.fromJson("{current_time:'2024-05-01 10:00:00',data:[{used_car:{id:1,car_num:1001,"
                + "status:'PUBLISH-1',mile:'1000',auction_endtime:'2024-05-01 12:00:00'}}]}", CollectionData.class), false);
        await(() -> list.getChildCount() == 1 && list.getChildAt(0).findViewById(R.id.ll_time).getVisibility() == View.VISIBLE);
        // The end time is two hours after current_time, and the hour cell reads 01, meaning the
        // shown remainder is under two full hours.
        assertEquals("01", ((TextView) list.getChildAt(0).findViewById(R.id.tv_hour)).getText().toString());
        adapter.destroy();
    }

    @Test
    public void afterARemovedFavouriteALaterRowTapsAndChecksItself() {
        CollectionAdapter adapter = new CollectionAdapter(host);
        List<Integer> tapped = new ArrayList<>();
        adapter.setOnRecItemClickListener(tapped::add);
        show(adapter);
        adapter.setNewData(gson.fromJson(ROWS, CollectionData.class), false);
        adapter.notifyCheck("取消");
        await(() -> list.getChildCount() == 3);

        // Removes the first row, the one with car_num 1001.
        adapter.notifyColl(0, "");
        await(() -> list.getChildCount() == 2);
        // The 1002 row has moved up into position 0.
        View row = Screens.row(list, "1002", R.id.ll_car);
        row.performClick();
        CheckBox box = row.findViewById(R.id.cb_delete);
        // The box is marked pressed before the click, as a finger would leave it.
        box.setPressed(true);
        box.performClick();
        // The tap reports position 0, the row's position after the removal, not its original 1.
        assertEquals(Arrays.asList(0), tapped);
        assertEquals(Arrays.asList("2"), adapter.getDeleteId());
        // The delete id and the position are stored as strings: id 2 at position 0.
        assertEquals(Arrays.asList("0"), adapter.getDeletePosition());
        adapter.destroy();
    }

    @Test
    public void anEndedAuctionDoesNotKeepTheLastRowsCountdown() {
        DealingAdapter adapter = new DealingAdapter(host);
        adapter.setNewData(gson.fromJson("{current_time:'2024-05-01 10:00:00',data:["
                + "{id:1,status:'PUBLISH-1',mile:'1000',auction_endtime:'2024-05-01 15:30:00'},"
                + "{id:2,status:'PUBLISH-1',mile:'1000',auction_endtime:'2024-05-01 09:00:00'}]}", DealData2.class), false);
        // One holder is bound to both rows, as when a recycled row is reused.
        DealingAdapter.ViewHolder holder = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(holder, 0);
        // The end is 5.5 hours after current_time, so the hour cell shows 05.
        assertEquals("05", ((TextView) holder.itemView.findViewById(R.id.tv_hour)).getText().toString());
        adapter.onBindViewHolder(holder, 1);
        // The second auction ended before current_time, so the hours read 00 instead of keeping
        // 05.
        assertEquals("00", ((TextView) holder.itemView.findViewById(R.id.tv_hour)).getText().toString());
        adapter.destroy();
    }

    @Test
    public void aDealWithoutVoucherStatusDoesNotKeepTheLastRowsLabel() {
        DealSucAdapter adapter = new DealSucAdapter(host);
        adapter.setNewData(gson.fromJson("{data:[{id:1,status:'DEAL',mile:'1000'},{id:2,status:'FAIL',mile:'1000',voucher_status:''}]}",
                DealData2.class), false);
        DealSucAdapter.ViewHolder holder = adapter.onCreateViewHolder(list, 0);
        TextView record = holder.itemView.findViewById(R.id.tv_record);
        adapter.onBindViewHolder(holder, 0);
        assertEquals("已中标，查看详情", record.getText().toString());
        adapter.onBindViewHolder(holder, 1);
        // An empty voucher_status leaves the label empty. getCompoundDrawables returns left, top,
        // right and bottom, so index 2 is the right-hand icon.
        assertEquals("", record.getText().toString());
        assertNull(record.getCompoundDrawables()[2]);
    }
}
