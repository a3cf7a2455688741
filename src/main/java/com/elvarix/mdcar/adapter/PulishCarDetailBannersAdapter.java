/*
 * Feeds a car's images into a banner carousel, one item_pulish_pic_detail page per ImagesBean, and
 * opens BigImageActivity on the page tapped. The banner library calls onCreateHolder and
 * onBindView. Each bind loads the image with an image-processing query appended. It also sets a
 * click handler that hands the whole URL list and that page's index to the viewer.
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
import com.elvarix.mdcar.data.EditCarData;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.youth.banner.adapter.BannerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片展示适配器
 */
public class PulishCarDetailBannersAdapter extends BannerAdapter<EditCarData.DataBean.ImagesBean, PulishCarDetailBannersAdapter.BannerViewHolder> {


    private AppCompatActivity mActivity;
    /**
     * Holds only the most recently created view, because each onCreateHolder call overwrites it.
     */
    private View view;
    /**
     * Rebuilt from mDatas on every tap, so it reflects the list as it is at that moment.
     */
    private ArrayList<String> imagePaths;
    /**
     * Kept here so goNext can read the URL of every item, not just the page tapped.
     */
    private List<EditCarData.DataBean.ImagesBean> mDatas;

    public PulishCarDetailBannersAdapter(AppCompatActivity mActivity, List<EditCarData.DataBean.ImagesBean> mDatas) {
        super(mDatas);
        this.mActivity = mActivity;
        this.mDatas = mDatas;
    }

    /**
     * Puts all URLs in list order under "list", the tapped index under "position" and "remote" as
     * the type, then starts the viewer. Example: a tap on page 0 of four opens the viewer at the
     * first of four URLs.
     */
    private void goNext(int position) {
        imagePaths = new ArrayList<>();
        for (int i = 0; i < mDatas.size(); i++) {
            imagePaths.add(mDatas.get(i).getImage_url());
        }

        Intent intent = new Intent(mActivity, BigImageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("list", imagePaths);
        bundle.putInt("position", position);
        intent.putExtra("type", "remote");
        intent.putExtras(bundle);
        mActivity.startActivity(intent);
    }

    @Override
    public BannerViewHolder onCreateHolder(ViewGroup viewGroup, int viewType) {
        view = LayoutInflater.from(mActivity).inflate(R.layout.item_pulish_pic_detail, viewGroup, false);
        return new BannerViewHolder(view);
    }

    @Override
    public void onBindView(BannerViewHolder bannerViewHolder, EditCarData.DataBean.ImagesBean imagesBean, int position, int size) {
        // Glide is bound to the page's own view. Unlike the thumbnail grid, no placeholder or
        // error image is set here.
        Glide.with(bannerViewHolder.itemView).load(imagesBean.getImage_url() + "?x-oss-process=image/resize,p_40").into(bannerViewHolder.imageView);

        bannerViewHolder.imageView.setOnClickListener(view -> {
            // position is the data index the banner passes for this page, used as the viewer's starting
            // position.
            goNext(position);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });

    }

    class BannerViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public BannerViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_pic);
        }
    }


}
