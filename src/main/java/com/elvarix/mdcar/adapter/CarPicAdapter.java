/*
 * Shows a car's photos as thumbnails and opens a full-screen viewer on tap. Thumbnails are loaded
 * with Glide from a resized variant of each URL. goNext passes the plain URLs of all photos,
 * together with the tapped index, to BigImageActivity.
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
import com.elvarix.mdcar.data.RetailCarDetailData;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

public class CarPicAdapter extends RecyclerView.Adapter<CarPicAdapter.ViewHolder> {

    private Activity mActivity;//上下文

    private List<RetailCarDetailData.DataBean.CarImgBean> imagesBeans;

    public CarPicAdapter(Activity mActivity, List<RetailCarDetailData.DataBean.CarImgBean> images) {
        this.mActivity = mActivity;
        // The caller's list is kept as is, not copied, so later changes to it show up here after a
        // notify call.
        this.imagesBeans = images;
    }

    /**
     * 自定义的ViewHolder，持有每个Item的的所有界面元素
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView iv_pic;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            iv_pic = itemView.findViewById(R.id.iv_pic);

        }
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

        RequestBuilder<Drawable> requestBuilder = Glide.with(mActivity).asDrawable();

        // The query string asks the image host for a scaled-down copy for the thumbnail, while the
        // full-screen view uses the URL without it.
        requestBuilder.load(imagesBeans.get(position).getUrl() + "?x-oss-process=image/resize,p_40");

        // The same default car image covers both loading and failed loads.
        requestBuilder.placeholder(R.drawable.car_default_image)
                .error(R.drawable.car_default_image)
                .into(holder.iv_pic);

        holder.iv_pic.setOnClickListener(v -> {
            goNext(position);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

    }

    @NonNull
    @Override
    public CarPicAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_car_pic_item, viewGroup, false);

        return new ViewHolder(view);

    }

    @Override
    public int getItemCount() {
        return imagesBeans.size();
    }

    private void goNext(int position) {

        // Collects every photo URL, not only the tapped one, so the viewer can page through all of
        // them starting at the tapped position.
        ArrayList<String> lists = new ArrayList<>();

        for (int i = 0; i < imagesBeans.size(); i++) {
            lists.add(imagesBeans.get(i).getUrl());
        }

        Intent intent = new Intent(mActivity, BigImageActivity.class);

        Bundle bundle = new Bundle();

        bundle.putSerializable("list", lists);

        bundle.putInt("position", position);

        // The viewer gets the URL list under "list", the start index under "position", and the
        // type value "remote".
        intent.putExtra("type", "remote");

        intent.putExtras(bundle);

        mActivity.startActivity(intent);

    }
}
