/*
 * Shows a car's images as item_pulish_pic thumbnails and opens BigImageActivity on the one tapped.
 * Each bind loads the image URL with an image-processing query appended, and shows image_bg while
 * loading and on failure. A tap builds the full URL list from imagesBeans and passes it along with
 * the tapped index, so the viewer can page through every image.
 */
package com.elvarix.mdcar.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.elvarix.mdcar.R;
import com.elvarix.mdcar.activity.BigImageActivity;
import com.elvarix.mdcar.data.EditCarData;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片展示适配器 普通
 */
public class PublishCarPicAdapter extends RecyclerView.Adapter<PublishCarPicAdapter.ViewHolder> {

    private Activity mActivity;
    private List<EditCarData.DataBean.ImagesBean> imagesBeans;

    public PublishCarPicAdapter(Activity mActivity, List<EditCarData.DataBean.ImagesBean> imagesBeans) {
        this.mActivity = mActivity;
        this.imagesBeans = imagesBeans;
    }

    /**
     * Collects every image_url in list order and starts the viewer. The URLs go under "list", the
     * start index under "position", and "remote" as the type. Example: with three images, a tap on
     * the second gives a list of three URLs and position 1.
     */
    private void goNext(int position) {
        ArrayList<String> imagePaths = new ArrayList<>();
        for (int i = 0; i < imagesBeans.size(); i++) {
            imagePaths.add(imagesBeans.get(i).getImage_url());
        }

        Intent intent = new Intent(mActivity, BigImageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("list", imagePaths);
        bundle.putInt("position", position);
        intent.putExtra("type", "remote");
        intent.putExtras(bundle);
        mActivity.startActivity(intent);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_pulish_pic, viewGroup, false);
        return new ViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        RequestBuilder<Drawable> requestBuilder = Glide.with(mActivity).asDrawable();
        // The suffix begins with "?", so it forms a valid query only when image_url carries no
        // query part of its own.
        requestBuilder.load(imagesBeans.get(position).getImage_url() + "?x-oss-process=image/resize,p_40");//获取网络图片
        // Placeholder and error use the same image_bg, so a failed load looks the same as one
        // still in progress.
        requestBuilder.placeholder(R.mipmap.image_bg)//加载图片占位
                .error(R.mipmap.image_bg)//加载失败显示图片
                .into(viewHolder.iv_pic);

        viewHolder.iv_pic.setOnClickListener(view -> {
            // The position is the one at bind time. If items move without a rebind, the viewer opens at
            // the old index.
            goNext(position);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });

    }

    @Override
    public int getItemCount() {
        return imagesBeans.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_pic;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_pic = itemView.findViewById(R.id.iv_pic);

        }

    }


}
