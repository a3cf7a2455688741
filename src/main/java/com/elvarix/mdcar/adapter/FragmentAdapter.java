/*
 * Feeds a ViewPager a fixed list of fragments by index. The page count always equals the list
 * size, and page i is always the i-th fragment.
 */
package com.elvarix.mdcar.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.elvarix.mdcar.fragment.BaseFragment;

import java.util.ArrayList;

/**
 * Pages over a fixed list of fragments (main tabs, publish steps, collection tabs). behavior is
 * FragmentPagerAdapter's, e.g. BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT (1).
 */
public class FragmentAdapter extends FragmentPagerAdapter {

    /**
     * The caller's list is stored as given, not copied, so later changes to it show up in getCount
     * and getItem.
     */
    private final ArrayList<BaseFragment> fragments;

    public FragmentAdapter(ArrayList<BaseFragment> fragments, FragmentManager fm, int behavior) {
        super(fm, behavior);
        this.fragments = fragments;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // position runs from 0 to getCount() - 1, the range the pager asks for.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
