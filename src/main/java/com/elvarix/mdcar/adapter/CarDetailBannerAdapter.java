/*
 * Backs a ViewPager with one page per car-detail image, and opens a full-screen viewer over all
 * the images when one is tapped. instantiateItem inflates a page, starts its image load, adds it
 * to the container and returns the page view itself as the key. isViewFromObject matches keys by
 * identity, and destroyItem removes that same view. The page count follows the list's size each
 * time it is read.
 */
package com.elvarix.mdcar.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.elvarix.mdcar.R;
import com.elvarix.mdcar.activity.BigImageActivity;
import com.elvarix.mdcar.data.CarDetailData;
import com.elvarix.mdcar.view.RoundCornerImageView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

public class CarDetailBannerAdapter extends PagerAdapter {

    private AppCompatActivity mActivity;
    private View view;
    private List<CarDetailData.DataBean.ImagesBean> datas;
    /**
     * Rebuilt on every tap, so it reflects the list's current contents.
     */
    private ArrayList<String> imagePaths;

    public CarDetailBannerAdapter(AppCompatActivity activity, List<CarDetailData.DataBean.ImagesBean> list) {

        this.mActivity = activity;
        this.datas = list;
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
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        view = LayoutInflater.from(container.getContext()).inflate(R.layout.layout_item_car_detail_banner, container, false);
        RoundCornerImageView imageView = view.findViewById(R.id.iv_banner);

        // default_image is shown while the image loads and also when the load fails.
        Glide.with(mActivity).load(datas.get(position).getImage_url()).placeholder(R.drawable.default_image).error(R.drawable.default_image).into(imageView);

        imageView.setOnClickListener(v -> {
            goNext(position);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        container.addView(view);
        return view;
    }

    private void goNext(int index) {

        imagePaths = new ArrayList<>();

        // Copies every image URL in list order, so the index passed along still points at the
        // tapped image. For example, tapping page 2 of five sends all five URLs and position 2.
        for (int i = 0; i < datas.size(); i++) {
            imagePaths.add(datas.get(i).getImage_url());
        }
        Intent intent = new Intent(mActivity, BigImageActivity.class);
        Bundle bundle = new Bundle();
        // The URLs go into a Bundle as a Serializable ArrayList, together with the tapped index
        // and a type extra of remote.
        bundle.putSerializable("list", imagePaths);
        bundle.putInt("position", index);
        intent.putExtra("type", "remote");
        intent.putExtras(bundle);
        mActivity.startActivity(intent);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

}
