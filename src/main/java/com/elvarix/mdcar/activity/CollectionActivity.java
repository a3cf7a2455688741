/*
 * Shows two swipeable pages, browse history at index 0 and saved cars at index 1, with a tab
 * header above them. The "type" extra picks the starting page, and selectTab restyles the header
 * whenever a page is selected, whether by swipe or by a tab tap. The pager listener and the tab
 * clicks both call selectTab, so the header stays in step with the visible page.
 */
package com.elvarix.mdcar.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.elvarix.mdcar.R;
import com.elvarix.mdcar.adapter.FragmentAdapter;
import com.elvarix.mdcar.fragment.BaseFragment;
import com.elvarix.mdcar.fragment.RetailBrowserFragment;
import com.elvarix.mdcar.fragment.RetailCollectionFragment;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 我的收藏
 */
public class CollectionActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 收藏tab
     */
    @ViewInject(R.id.collection_tab)
    private LinearLayout collectionTab;
    @ViewInject(R.id.collection_label)
    private TextView collectionLabel;
    @ViewInject(R.id.collection_indicator)
    private ImageView collectionIndicator;
    /**
     * 浏览记录tab
     */
    @ViewInject(R.id.browse_tab)
    private LinearLayout browseTab;
    @ViewInject(R.id.browse_label)
    private TextView browseLabel;
    @ViewInject(R.id.browse_indicator)
    private ImageView browseIndicator;

    @ViewInject(R.id.back_button)
    private TextView backButton;
    @ViewInject(R.id.title_view)
    private TextView titleView;
    @ViewInject(R.id.view_pager)
    private ViewPager viewPager;

    /**
     * 传值过来的类型
     */
    private String type;
    private ArrayList<BaseFragment> fragments; //fragment集合


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_collection);
        x.view().inject(this);
        type = getIntent().getStringExtra("type");
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        titleView.setText("收藏车辆");
        backButton.setOnClickListener(this);
        collectionTab.setOnClickListener(this);
        browseTab.setOnClickListener(this);


        // Marks the browse label as selected from the start. If the pager stays on page 0, no
        // page-change event fires, so this line alone sets the initial bold style.
        browseLabel.setTypeface(Typeface.DEFAULT_BOLD);


        // 滑动监听
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Covers swipes, and also setCurrentItem calls that actually move to another page.
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    private void initData() {
        fragments = new ArrayList<>();
        fragments.clear();
        // The order added here fixes the indexes: 0 is browse and 1 is saved, matching selectTab
        // and the tab clicks.
        RetailBrowserFragment browserFragment = new RetailBrowserFragment(); //浏览
        RetailCollectionFragment collectionFragment = new RetailCollectionFragment(); // 收藏
        fragments.add(browserFragment);
        fragments.add(collectionFragment);
        // With only two pages, a limit of 1 keeps both fragments alive when switching.
        viewPager.setOffscreenPageLimit(1);
        // The flag passed lets only the visible fragment reach the resumed state.
        FragmentAdapter fragmentAdapter = new FragmentAdapter(fragments, getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        viewPager.setAdapter(fragmentAdapter);
        // Moving from the default page 0 to page 1 fires onPageSelected, which styles the saved
        // tab. Staying on 0 fires nothing.
        if (type.equals("browse")) {
            viewPager.setCurrentItem(0, true);
        } else {
            viewPager.setCurrentItem(1, true);
        }
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                finish();
                break;
            case R.id.collection_tab:
                viewPager.setCurrentItem(1, true);
                // Called directly as well, because tapping the already visible tab does not fire
                // onPageSelected.
                selectTab(1);
                break;
            case R.id.browse_tab:
                viewPager.setCurrentItem(0, true);
                selectTab(0);
                break;


        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Gives the selected tab the theme color, bold text and a visible indicator, and gives the
     * other tab title_black, normal text and a hidden indicator. Both labels keep the same size,
     * and positions other than 0 or 1 change nothing.
     */
    private void selectTab(int position) {
        if (position == 1) {
            collectionLabel.setTextColor(getResources().getColor(R.color.theme));
            collectionLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lx46));
            collectionLabel.setTypeface(Typeface.DEFAULT_BOLD);
            collectionIndicator.setVisibility(View.VISIBLE);


            browseLabel.setTextColor(getResources().getColor(R.color.title_black));
            browseLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lx46));
            browseLabel.setTypeface(Typeface.DEFAULT);
            browseIndicator.setVisibility(View.GONE);
        } else if (position == 0) {
            collectionLabel.setTextColor(getResources().getColor(R.color.title_black));
            collectionLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lx46));
            collectionLabel.setTypeface(Typeface.DEFAULT);
            collectionIndicator.setVisibility(View.GONE);


            browseLabel.setTextColor(getResources().getColor(R.color.theme));
            browseLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lx46));
            browseLabel.setTypeface(Typeface.DEFAULT_BOLD);
            browseIndicator.setVisibility(View.VISIBLE);
        }

    }

}
