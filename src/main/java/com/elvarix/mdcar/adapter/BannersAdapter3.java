/*
 * Shows a retail car's photos in a banner carousel. A tap on any photo opens CarDetailActivity for
 * that car at the tapped photo, or starts the login flow through the activity when the stored
 * login flag is false. The car id is fixed when the adapter is built and is sent with every tap.
 */
package com.elvarix.mdcar.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.elvarix.mdcar.R;
import com.elvarix.mdcar.activity.BaseActivity;
import com.elvarix.mdcar.activity.CarDetailActivity;
import com.elvarix.mdcar.data.RetailCarData;
import com.elvarix.mdcar.utils.SharedPrefsUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

public class BannersAdapter3 extends BannerAdapter<RetailCarData.DataBean.CarImgBean, BannersAdapter3.BannerViewHolder> {

    private BaseActivity mActivity;
    private View view;
    /**
     * car_id is put into every detail intent.
     */
    private int car_id,position;

    public BannersAdapter3(BaseActivity activity, List<RetailCarData.DataBean.CarImgBean> datas, int car_id,int position) {

        super(datas);
        mActivity = activity;
        this.position = position;
        this.car_id = car_id;
    }

    private void goNext(int index) {

        // The login state is read from shared preferences under isLogin on each tap. It defaults
        // to false when the key is absent, so a user with no stored flag is sent to login.
        if(SharedPrefsUtil.getBooleanValue(mActivity,"isLogin",false)){
            Intent intent = new Intent(mActivity, CarDetailActivity.class);
            intent.putExtra("car_id",car_id);
            // index is the page position from onBindView, so the detail screen can open at the
            // same photo.
            intent.putExtra("position",index);
            mActivity.startActivity(intent);
        }else{
            if(mActivity != null){
                mActivity.loginWithJg();
            }
        }

    }

    @Override
    public void onBindView(BannerViewHolder holder, RetailCarData.DataBean.CarImgBean data, int position, int size) {
        Glide.with(holder.itemView).load(data.getUrl()).into(holder.imageView);
        // The lambda captures this bind's position parameter, which shadows the field of the same
        // name, so each page reports its own index.
        holder.imageView.setOnClickListener(v -> {
            goNext(position);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }


    @Override
    public BannersAdapter3.BannerViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        view = LayoutInflater.from(mActivity).inflate(R.layout.layout_home_banner_2, parent, false);
        return new BannersAdapter3.BannerViewHolder(view);
    }

    class BannerViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;

        public BannerViewHolder(@NonNull View view) {
            super(view);
            imageView = view.findViewById(R.id.iv_banner);
        }
    }

}
