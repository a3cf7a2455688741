/*
 * Starts every activity declared in the app's manifest, gives the ones that need them the extras
 * they are started with, and checks that each puts a view into its content frame. After each start
 * it walks the view tree, pages through every ViewPager and collects the app's own attached
 * fragments, so a final assertion pins the exact set of pager-hosted fragments. Fragments that no
 * screen opens are then added to a MainActivity by hand. The second test shows each custom picker
 * dialog, creates two view types from every RecyclerView adapter, adds two pager pages to a
 * container, and inflates every layout file in the resource folder.
 */
package com.elvarix.mdcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.elvarix.mdcar.activity.ChooseDealerActivity;
import com.elvarix.mdcar.activity.MainActivity;
import com.elvarix.mdcar.activity.RechargeActivity;
import com.elvarix.mdcar.adapter.*;
import com.elvarix.mdcar.data.CarDetailData;
import com.elvarix.mdcar.data.DealerPriceData;
import com.elvarix.mdcar.data.HomeBannerData;
import com.elvarix.mdcar.fragment.CarDetail1Fragment;
import com.elvarix.mdcar.fragment.CarDetail2Fragment;
import com.elvarix.mdcar.fragment.HomeFragment;
import com.elvarix.mdcar.fragment.MeFragment;
import com.elvarix.mdcar.fragment.PriceFragment;
import com.elvarix.mdcar.sort.BrandAdapter;
import com.elvarix.mdcar.sort.CityGridAdapter;
import com.elvarix.mdcar.sort.CityGroupAdapter;
import com.elvarix.mdcar.view.widget.AddressPicker;
import com.elvarix.mdcar.view.widget.CustomDatePicker;
import com.elvarix.mdcar.view.widget.CustomDatePicker2;
import com.elvarix.mdcar.view.widget.FigurePicker;
import com.elvarix.mdcar.view.widget.PublishPicker;
import com.google.gson.Gson;
import com.tellevik.upbc.cashier.data.model.PayInfo;
import com.tellevik.upbc.cashier.ui.CashierFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/** Every screen, fragment, dialog and list item the app opens inflates with the resources it names. */
@RunWith(RobolectricTestRunner.class)
public class ScreensInflateTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Gson gson = new Gson();

    @Test
    public void everyActivityAndHostedFragmentInflates() throws Exception {
        // Keyed by the activity's simple class name. Each intent carries the extras that screen is
        // started with, and activities missing from the map start with an empty intent.
        Map<String, Intent> extras = new HashMap<>();
        extras.put("BigImageActivity", new Intent().putExtra("list", new ArrayList<>(Collections.singletonList("http://img.example/1.jpg"))).putExtra("type", "remote"));
        // Gson's fromJson parses leniently, so unquoted keys and single-quoted strings are
        // accepted. The parsed object goes in as an extra, which requires it to be Serializable or
        // Parcelable.
        extras.put("ChooseDealerActivity", new Intent().putExtra("hours", 4).putExtra("dealerPriceData", gson.fromJson(
                "{data:[{used_car_id:1,cust_user_id:2,name:'A',price:'10'}],delivery_time:'2024-01-01',shop_dict:{location:'L'}}", DealerPriceData.class)));
        extras.put("CollectionActivity", new Intent().putExtra("type", "collection"));
        extras.put("TeamsActivity", new Intent().putExtra("type", "team"));
        extras.put("VerifyActivity", new Intent().putExtra("phone", "138 0000 0000"));
        extras.put("H5Activity", new Intent().putExtra("url", "http://sign.example/contract"));
        extras.put("PreviewActivity", new Intent().putExtra("actionList", "{\"actionList\":\"blink,nod\"}"));

        // A TreeSet keeps the names sorted and drops repeats, so the final equality holds whatever
        // the start order and however often a fragment is seen.
        Set<String> fragments = new TreeSet<>();
        PackageManager pm = app.getPackageManager();
        // GET_ACTIVITIES fills the activities array from the manifest, so a newly declared
        // activity is covered here without editing the test.
        for (ActivityInfo info : pm.getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            if (info.name.startsWith("com.yanzhenjie.")) continue; // AndPermission's screen has no layout, it only asks (PermissionUtilsTest)
            // Takes the text after the last dot, so a name ending in .ChooseDealerActivity gives
            // the key ChooseDealerActivity.
            String key = info.name.substring(info.name.lastIndexOf('.') + 1);
            // The copy constructor leaves the map's intent unchanged. setClassName then points the
            // copy at the declared component.
            Intent intent = new Intent(extras.getOrDefault(key, new Intent())).setClassName(app, info.name);
            Activity activity = start(intent);
            ViewGroup content = activity.findViewById(android.R.id.content);
            // The activity name is the assertion message, so a failure names the screen whose
            // content frame stayed empty.
            assertTrue(info.name, content.getChildCount() > 0);
            if (activity instanceof ChooseDealerActivity) {
                activity.findViewById(R.id.back_button).performClick();
            }
            if (activity instanceof RechargeActivity) {
                // The cashier is added through the platform getFragmentManager, not the support
                // one. executePendingTransactions runs that commit at once, so getView can be
                // checked on the next line.
                CashierFragment cashier = new CashierFragment();
                cashier.setPayInfo(gson.fromJson("{amount:'100.00',payTypes:['WX','ALIPAY','CUPPAY']}", PayInfo.class));
                activity.getFragmentManager().beginTransaction().add(cashier, "cashier").commit();
                activity.getFragmentManager().executePendingTransactions();
                assertNotNull(cashier.getView());
            }
            // Only support-library activities are walked, because collect reads
            // getSupportFragmentManager.
            if (activity instanceof FragmentActivity) {
                flipPages((FragmentActivity) activity, content, fragments);
            }
        }
        // This is an exact set. A pager fragment that is added or that stops appearing fails here,
        // so this list has to change along with the screens.
        assertEquals(new TreeSet<>(Arrays.asList("AgreementFragment", "DealAllFragment", "DealEndFragment", "DealSucFragment",
                "DealingFragment", "HomeFragment2", "MeSellFragment", "PictureSlideFragment", "PublishCar1Fragment",
                "PublishCar2Fragment", "PublishCar3Fragment", "PublishFragment", "ReasonFragment", "RetailBrowserFragment",
                "RetailCollectionFragment")), fragments);

        // No screen opens these (the dealer-side home, me, car detail and bid panel); HomeFragment and MeFragment
        // take MainActivity as their host.
        MainActivity main = start(new Intent(app, MainActivity.class));
        // Arguments for the fragments below: a JSON string under result for both car detail
        // fragments, and an int car_id for PriceFragment.
        Bundle result = new Bundle();
        result.putString("result", "{data:{mile:'1',car_condition:[]}}");
        Bundle car = new Bundle();
        car.putInt("car_id", 1);
        for (Fragment f : Arrays.asList(new HomeFragment(), new MeFragment(), withArgs(new CarDetail1Fragment(), result),
                withArgs(new CarDetail2Fragment(), result), withArgs(new PriceFragment(), car))) {
            // A DialogFragment is shown through its own show call instead of being added to the
            // content frame.
            if (f instanceof DialogFragment) {
                ((DialogFragment) f).show(main.getSupportFragmentManager(), null);
            } else {
                main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
            }
            // Commits run asynchronously on the main looper. Idling it attaches the fragment and
            // builds its view before getView is checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertNotNull(f.getClass().getName(), f.getView());
        }
    }

    @Test
    public void pickersAndListItemsInflate() {
        MainActivity host = start(new Intent(app, MainActivity.class));
        ArrayList<String> options = new ArrayList<>(Arrays.asList("a", "b"));
        // Each picker is shown, then assertShown checks that the newest dialog is up and dismisses
        // it, so the next check sees the next picker's dialog.
        new CustomDatePicker(host, t -> { }, "2024-01-01 00:00", "2025-01-01 00:00").show("2024-06-01 00:00");
        assertShown();
        new CustomDatePicker2(host, t -> { }, "2020-01", "2024-01").show("2022-01");
        assertShown();
        new AddressPicker(host, t -> { }, options).show("a");
        assertShown();
        new FigurePicker(host, t -> { }, options).show("a");
        assertShown();
        new PublishPicker(host, t -> { }, options, "选择车身颜色").show("a");
        assertShown();

        // Never attached to a window; it only gives onCreateViewHolder a parent to inflate rows
        // against.
        RecyclerView parent = new RecyclerView(host);
        parent.setLayoutManager(new LinearLayoutManager(host));
        List<RecyclerView.Adapter<?>> adapters = Arrays.asList(
                new BankCardAdapter(host, new ArrayList<>()), new BankListAdapter(host, new ArrayList<>()),
                new CarDetailDescAdapter(host, new ArrayList<>()), new CarHistoryAdapter(host), new CarListAdapter(host),
                new CarListDealerAdapter(host), new CarModelAdapter(host), new CarPicAdapter(host, new ArrayList<>()),
                new CarProblemAdapter(host), new CarProblemDetailAdapter(host), new CarSeriesAdapter(host),
                new ChooseDealerAdapter(host), new CollectionAdapter(host), new CollectionPersonalAdapter(host),
                new CollectionRetailAdapter(host, "browse"), new DealAdapter(host), new DealChooseAdapter(host),
                new DealContractAdapter(host), new DealEndAdapter(host), new DealSucAdapter(host), new DealingAdapter(host),
                new FeedBackAdapter(host, new ArrayList<>()), new HistoryAdapter(host), new HotAdapter(host, new ArrayList<>()),
                new MessageAdapter(host), new MoneyDetailAdapter(host), new PayTypeAdapter(host, new ArrayList<>(), "pay"),
                new PriceAdapter(host, new ArrayList<>()), new PublishCarPicAdapter(host, new ArrayList<>()),
                new ReasonAdapter(host), new RecordAdapter(host), new RecordRollAdapter(host), new RetailCarListAdapter(host),
                new SearchAdapter(host), new SearchEndAdapter(host), new VoucherAdapter(host), new BrandAdapter(host),
                new CityGridAdapter(host, "publish"), new CityGroupAdapter(host, "publish"),
                new BannersAdapter(host, new ArrayList<>()), new BannersAdapter2(host, new ArrayList<>()),
                new BannersAdapter3(host, new ArrayList<>(), 1, 0), new CarDetailBannersAdapter2(host, new ArrayList<>()),
                new PulishCarDetailBannersAdapter(host, new ArrayList<>()));
        for (RecyclerView.Adapter<?> adapter : adapters) {
            // Asks every adapter for view types 0 and 1, so adapters with a second row kind have
            // both layouts inflated.
            for (int type = 0; type < 2; type++) {
                RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, type);
                // A null holder is mapped to a null view, so the assertion fails with the adapter
                // name and type instead of a NullPointerException.
                assertNotNull(adapter.getClass().getSimpleName() + " type " + type, holder == null ? null : holder.itemView);
            }
        }

        // Each instantiateItem call adds one page view to the container, which is why the count
        // below is two.
        FrameLayout container = new FrameLayout(host);
        new HomeTopAdapter(host, gson.fromJson("{data:[{banner_url:'http://img.example/b.jpg'}]}", HomeBannerData.class).getData())
                .instantiateItem(container, 0);
        new CarDetailBannerAdapter(host, gson.fromJson("{data:{images:[{image_url:'http://img.example/c.jpg'}]}}", CarDetailData.class)
                .getData().getImages()).instantiateItem(container, 0);
        assertEquals(2, container.getChildCount());

        // The path is resolved against the working directory, so the test has to run from the
        // module folder. Inflating every file also covers layouts that no Java code references.
        for (String file : new File("src/main/res/layout").list()) {
            int id = host.getResources().getIdentifier(file.replace(".xml", ""), "layout", host.getPackageName());
            // getIdentifier gives 0 for an unknown name, and inflate then throws. With
            // attachToRoot true the FrameLayout itself is returned, so a broken layout fails by
            // throwing, and the file name is the message.
            assertNotNull(file, LayoutInflater.from(host).inflate(id, new FrameLayout(host), true));
        }
    }

    /**
     * Returns the same fragment so it can be built inline in the list.
     */
    private static Fragment withArgs(Fragment fragment, Bundle args) {
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads the most recently shown dialog. If no dialog has been shown, this fails with a
     * NullPointerException.
     */
    private static void assertShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.dismiss();
    }

    /** Shows each page of every ViewPager on the screen; each own fragment shown has its view. */
    private static void flipPages(FragmentActivity activity, View view, Set<String> seen) {
        // A pager that has an adapter is paged instead of descended into. setCurrentItem with
        // false switches pages without animation.
        if (view instanceof ViewPager && ((ViewPager) view).getAdapter() != null) {
            for (int i = 0; i < ((ViewPager) view).getAdapter().getCount(); i++) {
                ((ViewPager) view).setCurrentItem(i, false);
                // Collects after every page, so fragments that are attached only while their page
                // is current are still recorded.
                collect(activity, seen);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                flipPages(activity, ((ViewGroup) view).getChildAt(i), seen);
            }
        }
        // Runs once more for every view visited, which catches fragments attached outside any
        // pager.
        collect(activity, seen);
    }

    private static void collect(FragmentActivity activity, Set<String> seen) {
        // Idling first runs pending fragment transactions, so getFragments reflects the page just
        // selected.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Only classes in the app's package are checked and recorded; library fragments are
            // skipped.
            if (f.getClass().getName().startsWith("com.elvarix")) {
                assertNotNull(f.getClass().getName(), f.getView());
                seen.add(f.getClass().getSimpleName());
            }
        }
    }

    /** Starts the activity, following one that forwards and finishes (SplashActivity). */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T start(Intent intent) {
        try {
            while (true) {
                Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
                // setup drives create, start, postCreate and resume, and visible attaches the
                // window, so the content frame holds the real views.
                T activity = Robolectric.buildActivity(cls, intent).setup().visible().get();
                shadowOf(Looper.getMainLooper()).idle();
                Intent next = shadowOf(activity).getNextStartedActivity();
                // Returns when the activity stays open, or when it finishes without starting
                // anything. Otherwise the started intent is built next, so a screen that forwards
                // and finishes yields its target.
                if (!activity.isFinishing() || next == null) {
                    return activity;
                }
                intent = next;
            }
        } catch (ClassNotFoundException e) {
            // A missing class becomes a test failure instead of a checked exception, so callers
            // need no throws clause.
            throw new AssertionError(e);
        }
    }
}
