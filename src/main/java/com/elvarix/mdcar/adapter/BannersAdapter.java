/*
 * Supplies pages to a banner carousel from the youth banner library. Each page is an image loaded
 * from a home-banner entry's URL. onCreateHolder inflates the shared banner layout and onBindView
 * loads the entry's image into it. No click handling is attached here.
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
import com.elvarix.mdcar.data.HomeBannerData;
import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

public class BannersAdapter extends BannerAdapter<HomeBannerData.DataBean, BannersAdapter.BannerViewHolder> {

    private AppCompatActivity mActivity;
    /**
     * Keeps only the most recently inflated page view, because each onCreateHolder call overwrites
     * it.
     */
    private View view;

    public BannersAdapter(AppCompatActivity activity, List<HomeBannerData.DataBean> datas) {

        super(datas);
        mActivity = activity;
    }

    @Override
    public void onBindView(BannerViewHolder holder, HomeBannerData.DataBean data, int position, int size) {
        // Glide is scoped to the page's own view, so the request follows that view rather than the
        // activity.
        Glide.with(holder.itemView).load(data.getBanner_url()).into(holder.imageView);
    }


    @Override
    public BannersAdapter.BannerViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        view = LayoutInflater.from(mActivity).inflate(R.layout.layout_home_banner, parent, false);
        return new BannersAdapter.BannerViewHolder(view);
    }

    class BannerViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;

        public BannerViewHolder(@NonNull View view) {
            super(view);
            imageView = view.findViewById(R.id.iv_banner);
        }
    }

}
