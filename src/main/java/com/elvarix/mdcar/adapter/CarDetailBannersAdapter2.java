/*
 * Shows retail-car detail photos in a banner carousel and, on a tap, opens BigImageActivity with
 * every photo URL and the tapped index. Carousel pages load a processed variant of each URL, while
 * the viewer receives the unmodified URLs from mDatas. mDatas is the same list that is handed to
 * the banner superclass.
 */
package com.elvarix.mdcar.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.elvarix.mdcar.R;
import com.elvarix.mdcar.activity.BigImageActivity;
import com.elvarix.mdcar.data.RetailCarDetailData;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.youth.banner.adapter.BannerAdapter;

import java.util.ArrayList;
import java.util.List;

public class CarDetailBannersAdapter2 extends BannerAdapter<RetailCarDetailData.DataBean.CarImgBean, CarDetailBannersAdapter2.BannerViewHolder> {

    private AppCompatActivity mActivity;
    private View view;
    /**
     * Kept so goNext can build the full URL list, not just the item bound to one page.
     */
    List<RetailCarDetailData.DataBean.CarImgBean> mDatas;
    private ArrayList<String> imagePaths;


    public CarDetailBannersAdapter2(AppCompatActivity activity, List<RetailCarDetailData.DataBean.CarImgBean> datas) {

        super(datas);
        mActivity = activity;
        mDatas = datas;
    }

    private void goNext(int index) {

        // A fresh list is built on each tap, filled in the same order as the banner items so the
        // index lines up.
        imagePaths = new ArrayList<>();

        for (int i = 0; i < mDatas.size(); i++) {
            imagePaths.add(mDatas.get(i).getUrl());
        }
        Intent intent = new Intent(mActivity, BigImageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("list", imagePaths);
        bundle.putInt("position", index);
        intent.putExtra("type", "remote");
        intent.putExtras(bundle);
        mActivity.startActivity(intent);
    }

    @Override
    public void onBindView(BannerViewHolder holder, RetailCarDetailData.DataBean.CarImgBean data, int position, int size) {
        // An image-processing query is appended to the stored URL for the carousel page only. The
        // full-screen viewer is given the plain URL.
        Glide.with(holder.itemView).load(data.getUrl()+"?x-oss-process=image/resize,p_40").into(holder.imageView);
        // The listener is set again on each bind and captures this page's position, so a reused
        // holder opens the viewer at the page it currently shows.
        holder.imageView.setOnClickListener(v -> {
            goNext(position);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }


    @Override
    public CarDetailBannersAdapter2.BannerViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        view = LayoutInflater.from(mActivity).inflate(R.layout.layout_item_car_detail_banner, parent, false);
        return new CarDetailBannersAdapter2.BannerViewHolder(view);
    }

    class BannerViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;

        public BannerViewHolder(@NonNull View view) {
            super(view);
            imageView = view.findViewById(R.id.iv_banner);
        }
    }

}
