package com.elvarix.mdcar.sort;

import static com.elvarix.mdcar.BackendServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvarix.mdcar.BackendServer;
import com.elvarix.mdcar.R;
import com.elvarix.mdcar.data.CityData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class BrandCitySortTest {

    @Rule
    public BackendServer backend = new BackendServer();

    @Test
    public void brandsListedByLetterUnderTheHotBrands() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SortActivity.class).putExtra("from", "publishFragment");
        SortActivity sort = Robolectric.buildActivity(SortActivity.class, intent).setup().visible().get();
        RecyclerView list = sort.findViewById(R.id.rec_brand_list);
        await(() -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 1);
        assertEquals(Arrays.asList("A", "奥迪", "B", "宝马", "奔驰", "本田", "D", "大众", "F", "丰田"), texts(list, R.id.alpha, R.id.title));

        View sideBar = sort.findViewById(R.id.sidebar);
        long t = SystemClock.uptimeMillis();
        sideBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, sideBar.getHeight() - 1, 0));

        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.brand_info_layout).performClick();
        Intent result = shadowOf(sort).getResultIntent();
        assertEquals("奥迪", result.getStringExtra("brand"));
        assertEquals(1, result.getIntExtra("brandId", 0));

        // On a list two rows high, the letter F brings its first brand into view, below the hot row.
        list.getLayoutParams().height = list.getChildAt(1).getHeight() * 2;
        list.requestLayout();
        await(() -> list.getHeight() == list.getLayoutParams().height);
        sideBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 1, sideBar.getHeight() * 6.5f / SideBar.indexLetters.length, 0));
        await(() -> !list.isLayoutRequested());
        assertTrue(texts(list, R.id.title).toString(), texts(list, R.id.title).contains("丰田"));
    }

    @Test
    public void citiesGroupedByLetterAndFoundByNameOrPinyin() {
        ActivityController<SortCityActivity> screen = Robolectric.buildActivity(SortCityActivity.class).create();
        EditText search = screen.get().findViewById(R.id.search_edit);
        // typed and cleared before the cities arrive
        search.setText("sh");
        search.setText("");
        Activity cities = screen.start().resume().visible().get();
        RecyclerView list = cities.findViewById(R.id.recyclerView);
        await(() -> list.getChildCount() > 0);
        assertEquals(Arrays.asList("B", "北京", "C", "成都", "G", "广州", "H", "杭州", "N", "南京", "S", "上海", "深圳", "苏州"),
                texts(list, R.id.city_title_name, R.id.item_city_tv));

        search.setText("sh");
        await(() -> list.getChildCount() == 1);
        assertEquals(Arrays.asList("S", "上海", "深圳"), texts(list, R.id.city_title_name, R.id.item_city_tv));
        search.setText("州");
        await(() -> texts(list, R.id.item_city_tv).size() == 3);
        assertEquals(Arrays.asList("S", "广州", "杭州", "苏州"), texts(list, R.id.city_title_name, R.id.item_city_tv));
    }

    @Test
    public void hotCitiesComeFirst() {
        List<CityData.DataBean> groups = new ArrayList<>();
        for (String word : new String[]{"B", "热", "A"}) {
            CityData.DataBean group = new CityData.DataBean();
            group.setWord(word);
            groups.add(group);
        }
        Collections.sort(groups, new CityComparator());
        assertEquals("热", groups.get(0).getWord());
        assertEquals("A", groups.get(1).getWord());
    }

    /** The shown texts of the views with these ids, in screen order. */
    private static List<String> texts(View view, int... ids) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return out;
        for (int id : ids) {
            if (view.getId() == id) out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i), ids));
            }
        }
        return out;
    }
}
