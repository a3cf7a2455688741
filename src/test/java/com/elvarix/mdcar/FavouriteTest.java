/*
 * Follows one favourite across two screens. Hearting the first home-list car turns its icon on,
 * and the car's detail then opens already collected. Unfavouriting on the detail screen flips the
 * detail icon, and the list row goes back to off without being touched again.
 */
package com.elvarix.mdcar;

import static com.elvarix.mdcar.BackendServer.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvarix.mdcar.activity.CarDetailActivity;
import com.elvarix.mdcar.activity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FavouriteTest {

    @Rule
    public BackendServer backend = new BackendServer();

    @Test
    public void heartInTheListThenUnfavouriteInTheDetailUpdatesBoth() {
        CodeLogin.logIn(backend, "13800000004");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        RecyclerView list = main.findViewById(R.id.rec_view);
        await(() -> list.getChildCount() > 0);
        // Icons are compared as R.drawable ids through icon, so the state is read from the
        // resource and not from pixels.
        assertEquals(R.drawable.retail_list_collect_off, icon(list.getChildAt(0).findViewById(R.id.iv_collection)));

        list.getChildAt(0).findViewById(R.id.iv_collection).performClick();
        await(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.retail_list_collect_on, icon(list.getChildAt(0).findViewById(R.id.iv_collection)));

        list.getChildAt(0).findViewById(R.id.ll_car).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        // The detail is built from the intent the list row started, so it shows the same car.
        CarDetailActivity detail = Robolectric.buildActivity(CarDetailActivity.class, open).setup().visible().get();
        await(() -> detail.findViewById(R.id.title_text) != null);
        ImageView collectIcon = detail.findViewById(R.id.collect_icon);
        assertEquals(R.drawable.icon_collect3, icon(collectIcon));

        detail.findViewById(R.id.collect_layout).performClick();
        // collect_layout being enabled again marks the end of the request; only then are both
        // icons checked.
        await(() -> detail.findViewById(R.id.collect_layout).isEnabled());
        assertEquals(R.drawable.icon_collect2, icon(collectIcon));
        // The list row is read afresh and must show off, so the change made in the detail has
        // reached the list.
        assertEquals(R.drawable.retail_list_collect_off, icon(list.getChildAt(0).findViewById(R.id.iv_collection)));
    }

    /**
     * Returns the resource id the view's drawable was created from.
     */
    private static int icon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }
}
