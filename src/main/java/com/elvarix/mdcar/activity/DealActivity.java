/*
 * Bid-record screen with four pages in a ViewPager, each tied by index to one RadioButton of
 * tabGroup. Checking a tab moves the pager, and swiping checks the matching tab, so the pages and
 * the buttons must stay in the same order. The starting tab comes from the "position" extra.
 */
package com.elvarix.mdcar.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.elvarix.mdcar.R;
import com.elvarix.mdcar.adapter.FragmentAdapter;
import com.elvarix.mdcar.fragment.BaseFragment;
import com.elvarix.mdcar.fragment.DealAllFragment;
import com.elvarix.mdcar.fragment.DealEndFragment;
import com.elvarix.mdcar.fragment.DealSucFragment;
import com.elvarix.mdcar.fragment.DealingFragment;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import java.util.ArrayList;

/**
 * 竞价记录：全部 / 待确认 / 待成交 / 待上传凭证
 * position（MeFragment传入）：0 竞价中 → 待确认，1 竞价结束 → 待成交，2 过户完结 → 待上传凭证
 */
public class DealActivity extends BaseActivity {

    @ViewInject(R.id.back_button)
    private TextView backButton;
    @ViewInject(R.id.deal_tab_group)
    private RadioGroup tabGroup;
    @ViewInject(R.id.view_pager)
    private ViewPager viewPager;

    /**
     * Index i is the page for the i-th child of tabGroup.
     */
    private ArrayList<BaseFragment> fragments; //fragment集合

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_deal);
        x.view().inject(this);
        initView();
        initData();
    }

    private void initView() {
        backButton.setOnClickListener(v -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        // 点击tab切换页面
        tabGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // Finds the index of the checked button; moving the pager then checks the same button
            // again, which changes nothing and fires no second event.
            for (int i = 0; i < group.getChildCount(); i++) {
                if (group.getChildAt(i).getId() == checkedId) {
                    viewPager.setCurrentItem(i, true);
                }
            }
        });
        // 滑动时选中对应tab
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            // Every child of tabGroup must be a RadioButton, since the child at the page index is
            // cast to one.
            @Override
            public void onPageSelected(int i) {
                ((RadioButton) tabGroup.getChildAt(i)).setChecked(true);
            }
        });
    }

    private void initData() {
        fragments = new ArrayList<>();
        fragments.add(new DealAllFragment());   // 全部
        fragments.add(new DealingFragment());   // 待确认
        fragments.add(new DealSucFragment());   // 待成交
        fragments.add(new DealEndFragment());   // 待上传凭证
        // A limit of 3 keeps all four pages alive; with BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only
        // the page on screen is resumed.
        viewPager.setOffscreenPageLimit(fragments.size() - 1);
        FragmentAdapter fragmentAdapter = new FragmentAdapter(fragments, getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        viewPager.setAdapter(fragmentAdapter);
        // The extra defaults to 0 and must be 0 to 2, because the +1 skips the All tab: position 2
        // checks child 3, the awaiting-voucher page. The adapter is set first because checking the
        // button moves the pager.
        int position = getIntent().getIntExtra("position", 0);
        ((RadioButton) tabGroup.getChildAt(position + 1)).setChecked(true);
    }
}
