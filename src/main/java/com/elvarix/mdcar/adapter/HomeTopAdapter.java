/*
 * Feeds a ViewPager banner in which each page inflates home_top, loads the banner's image URL with
 * Glide and adds the view to the container. destroyItem later removes that view again. The page
 * view itself is the key object returned to the pager, so isViewFromObject is a plain identity
 * check.
 */
package com.elvarix.mdcar.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.elvarix.mdcar.R;
import com.elvarix.mdcar.data.HomeBannerData;
import com.elvarix.mdcar.view.RoundCornerImageView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.List;

public class HomeTopAdapter extends PagerAdapter {

    private List<HomeBannerData.DataBean> datas;
    private AppCompatActivity mActivity;
    /**
     * Holds only the most recently inflated page; each page is also kept by the container and
     * serves as its own key.
     */
    private View view;


    public HomeTopAdapter(AppCompatActivity mActivity, List<HomeBannerData.DataBean> datas) {
        this.mActivity = mActivity;
        this.datas = datas;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {

        view = View.inflate(mActivity, R.layout.home_top, null);
        RoundCornerImageView iv_top = view.findViewById(R.id.iv_top);
        // banner_default is shown while the image loads and also when the load fails.
        Glide.with(mActivity).load(datas.get(position).getBanner_url()).placeholder(R.drawable.banner_default).error(R.drawable.banner_default).into(iv_top);

        iv_top.setOnClickListener(v -> {
            goNext(position);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        container.addView(view);
        return view;
    }

    private void goNext(int position) {
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
