/*
 * Works like the home banner carousel adapter, except that each item is already an image URL
 * string. Binding passes that string straight to Glide. Pages use layout_home_banner and carry no
 * click handling.
 */
package com.elvarix.mdcar.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.elvarix.mdcar.R;
import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

public class BannersAdapter2 extends BannerAdapter<String, BannersAdapter2.BannerViewHolder> {

    private AppCompatActivity mActivity;
    /**
     * Overwritten by each newly inflated page, so it holds only the latest one.
     */
    private View view;

    public BannersAdapter2(AppCompatActivity activity, List<String> datas) {

        super(datas);
        mActivity = activity;
    }

    @Override
    public void onBindView(BannerViewHolder holder, String data, int position, int size) {
        // Each string is loaded as-is. No placeholder or error image is set for these pages.
        Glide.with(holder.itemView).load(data).into(holder.imageView);

    }


    @Override
    public BannersAdapter2.BannerViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        view = LayoutInflater.from(mActivity).inflate(R.layout.layout_home_banner, parent, false);
        return new BannersAdapter2.BannerViewHolder(view);
    }

    class BannerViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;

        public BannerViewHolder(@NonNull View view) {
            super(view);
            imageView = view.findViewById(R.id.iv_banner);
        }
    }

}
