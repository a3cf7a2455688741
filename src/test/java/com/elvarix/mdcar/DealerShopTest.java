/*
 * Checks the dealer shop screen reached from a car's detail. The dealer link carries company 75;
 * the shop shows the company, the contact and two cars; a car can be hearted and opened; and the
 * call button fills the dialer. A retail row with an empty register time and 35000 miles is also
 * formatted. The second test starts with the backend down and recovers the list through load-more.
 */
package com.elvarix.mdcar;

import static com.elvarix.mdcar.BackendServer.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvarix.mdcar.activity.CarDetailActivity;
import com.elvarix.mdcar.activity.DealerDetailActivity;
import com.elvarix.mdcar.adapter.RetailCarListAdapter;
import com.elvarix.mdcar.data.RetailCarData;
import com.google.gson.Gson;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DealerShopTest {

    @Rule
    public BackendServer backend = new BackendServer();

    @Test
    public void dealerLinkOpensTheShopWithItsCars() {
        CodeLogin.logIn(backend, "13800000005");
        // Car 3 leads to company 75, as the next asserts check.
        CarDetailActivity detail = Robolectric.buildActivity(CarDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CarDetailActivity.class).putExtra("car_id", 3)).setup().visible().get();
        // title_text is not found until the loaded content is in place, so this waits for the car
        // to load.
        await(() -> detail.findViewById(R.id.title_text) != null);
        detail.findViewById(R.id.dealer_text).performClick();
        Intent open = shadowOf(detail).getNextStartedActivity();
        assertEquals(75, open.getIntExtra("company_id", -1));

        DealerDetailActivity shop = Robolectric.buildActivity(DealerDetailActivity.class, open).setup().visible().get();
        TextView company = shop.findViewById(R.id.tv_companyNameFromDealerDetail);
        RecyclerView cars = shop.findViewById(R.id.recyclerViewFromDealerDetail);
        // Waits for both the header text and at least one car row before asserting, since the list
        // and the header are filled separately.
        await(() -> company.getText().length() > 0 && cars.getChildCount() > 0);
        assertEquals("京畿名车汇", company.getText().toString());
        assertEquals("李经理", ((TextView) shop.findViewById(R.id.tv_contactFromDealerDetail)).getText().toString());
        assertEquals(2, cars.getAdapter().getItemCount());

        ImageView heart = cars.getChildAt(0).findViewById(R.id.iv_collection);
        heart.performClick();
        await(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
        // The row's heart is looked up again and compared by the drawable resource it was created
        // from.
        assertEquals(R.drawable.retail_list_collect_on, shadowOf(((ImageView) cars.getChildAt(0).findViewById(R.id.iv_collection)).getDrawable()).getCreatedFromResId());

        cars.getChildAt(0).findViewById(R.id.ll_car).performClick();
        assertEquals(3, shadowOf(shop).getNextStartedActivity().getIntExtra("car_id", -1));
        shop.findViewById(R.id.tv_call).performClick();
        // The call button only fills the dialer, with ACTION_DIAL and a tel: URI made from the
        // contact number, and places no call.
        Intent dial = shadowOf(shop).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000075", dial.getDataString());

        ((RetailCarListAdapter) cars.getAdapter()).setNewData(new Gson().fromJson("{data:[{brand:'大众',register_time:'',miles:'35000',"
                + "exhaust_emission:'国六',car_img:[{url:'http://img.example/r.jpg'}]}]}", RetailCarData.class), false, true);
        // With register_time empty and miles 35000, the row reads nothing before its first word,
        // then 35000 / 10000 = 3.5 with the 万 unit, then the emission standard.
        await(() -> Screens.withText(cars, "上牌 | 3.5万公里 | 国六") != null);
    }

    @Test
    public void shopCarsLoadAfterAFailedFirstLoad() {
        // The backend is down only while the screen is set up, so the first load fails; it is back
        // up before the error toast is awaited, so the retry can succeed.
        backend.down();
        DealerDetailActivity shop = Robolectric.buildActivity(DealerDetailActivity.class, new Intent().putExtra("company_id", 75)).setup().visible().get();
        backend.up();
        await(() -> "加载失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        RecyclerView cars = shop.findViewById(R.id.recyclerViewFromDealerDetail);
        ((SmartRefreshLayout) shop.findViewById(R.id.refreshLayoutFromDealerDetail)).autoLoadMore();
        // Each poll idles the main looper 100 ms so the delayed work of the load-more runs before
        // the row count is checked.
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return cars.getChildCount() == 2;
        });
        cars.getChildAt(0).findViewById(R.id.ll_car).performClick();
        assertEquals(3, shadowOf(shop).getNextStartedActivity().getIntExtra("car_id", -1));
    }
}
