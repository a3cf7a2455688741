/*
 * Pages a fixed list of BaseView objects in a ViewPager. It adds each one's rootView when its page
 * is created and removes that view, found by position, when the page is destroyed. The rootView
 * doubles as the page key, so isViewFromObject is an identity check, and the same view is
 * reattached each time a page comes back.
 */
package com.elvarix.mdcar.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.elvarix.mdcar.pager.BaseView;

import java.util.ArrayList;

public class MPagerAdapter extends PagerAdapter {
    ArrayList<BaseView> basePagers;

    public MPagerAdapter(ArrayList<BaseView> basePagers) {
        this.basePagers = basePagers;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView(basePagers.get(position).rootView);
    }

    @Override
    public int getCount() {
        return basePagers.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        container.addView(basePagers.get(position).rootView);
        return basePagers.get(position).rootView;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

}
