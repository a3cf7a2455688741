/*
 * Hosts the Home and Me tabs in MainActivity, once for a certified dealer and once for a guest,
 * and checks what each shows and which screen each row opens. The tabs are added with show
 * straight into the activity's content view. The Home test waits for the stored user_info before
 * reading the car list. It then collects the second row's car and opens it. The Me test first
 * checks the guest's login prompt, then a certified dealer's name, hidden auth row and the screens
 * behind its rows.
 */
package com.elvarix.mdcar.dealer;

import static com.elvarix.mdcar.BackendServer.await;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.elvarix.mdcar.BackendServer;
import com.elvarix.mdcar.Dealer;
import com.elvarix.mdcar.R;
import com.elvarix.mdcar.Screens;
import com.elvarix.mdcar.activity.CarDetailActivity;
import com.elvarix.mdcar.activity.CollectionActivity;
import com.elvarix.mdcar.activity.DealActivity;
import com.elvarix.mdcar.activity.MainActivity;
import com.elvarix.mdcar.activity.MeActivity;
import com.elvarix.mdcar.activity.PhoneActivity;
import com.elvarix.mdcar.fragment.HomeFragment;
import com.elvarix.mdcar.fragment.MeFragment;
import com.elvarix.mdcar.utils.SharedPrefsUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The dealer version's Home and Me tabs, shown in MainActivity as that version's tabs were. */
@RunWith(RobolectricTestRunner.class)
public class DealerTabsTest {

    @Rule
    public BackendServer backend = new BackendServer();

    @Test
    public void homeTabListsTheCompanysCarsAndOpensOne() throws Exception {
        // A balance of 0 is enough, since no bid is made here.
        String token = Dealer.certified(backend, "13700000021", 0);
        MainActivity main = Screens.open(MainActivity.class, null);
        // MeFragment is added first, then HomeFragment over it, both into the same container.
        show(main, new MeFragment());
        HomeFragment home = show(main, new HomeFragment());
        // The list is read only after user_info has been saved to shared preferences.
        await(() -> !SharedPrefsUtil.getValue(main, "user_info", "").isEmpty());
        RecyclerView list = home.getView().findViewById(R.id.rv_car_list_home);
        await(() -> Screens.withText(list, "大众 帕萨特 2019款 330TSI 精英版") != null);

        // The second row holds car 2, as the collection list and the detail intent below both
        // confirm.
        list.getChildAt(1).findViewById(R.id.iv_collection).performClick();
        await(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, backend.post("customer/retail/android/v1/collect_car_list/", token)
                .getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsInt());

        list.getChildAt(1).findViewById(R.id.ll_car).performClick();
        Intent detail = Screens.started(main, CarDetailActivity.class);
        assertEquals(2, detail.getIntExtra("car_id", 0));
    }

    @Test
    public void meTabAsksToLogInThenShowsTheDealerAndOpensItsScreens() throws Exception {
        // has_show is stored before the guest's MainActivity opens.
        SharedPrefsUtil.putValue(RuntimeEnvironment.getApplication(), "has_show", true);
        MainActivity guest = Screens.open(MainActivity.class, null);
        MeFragment out = show(guest, new MeFragment());
        // A guest sees the login prompt in tv_nick, and the bidding row sends them to
        // PhoneActivity.
        assertEquals("登录/注册", ((TextView) out.getView().findViewById(R.id.tv_nick)).getText().toString());
        out.getView().findViewById(R.id.ll_bidding).performClick();
        Screens.started(guest, PhoneActivity.class);

        Dealer.certified(backend, "13700000022", 0);
        MainActivity main = Screens.open(MainActivity.class, null);
        View me = show(main, new MeFragment()).getView();
        await(() -> "张三".contentEquals(((TextView) me.findViewById(R.id.tv_nick)).getText()));
        // rl_auth is gone for a dealer who is already certified.
        assertEquals(View.GONE, me.findViewById(R.id.rl_auth).getVisibility());

        me.findViewById(R.id.ll_bindingEnd).performClick();
        // The finished-deals row opens DealActivity with position 1.
        assertEquals(1, Screens.started(main, DealActivity.class).getIntExtra("position", -1));
        me.findViewById(R.id.rl_collection).performClick();
        Screens.next(main, CollectionActivity.class);
        me.findViewById(R.id.ll_me).performClick();
        MeActivity profile = Screens.next(main, MeActivity.class);
        await(() -> "沪上车行".contentEquals(((TextView) profile.findViewById(R.id.companyView)).getText()));
    }

    /**
     * commitNow adds the tab at once into android.R.id.content, so its view exists when it is
     * returned.
     */
    private static <T extends Fragment> T show(MainActivity main, T tab) {
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        return tab;
    }
}
