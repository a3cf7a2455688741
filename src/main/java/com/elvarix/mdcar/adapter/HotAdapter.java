/*
 * Binds the hot car brands list, where each row shows a brand name and a logo loaded with Glide
 * from its URL. A tap hands the row position and the literal source "hot" to a BrandClickListener.
 * That position indexes the same list given to the constructor. setBrandClickListener must be
 * called before rows can be tapped, since the handler calls the listener directly.
 */
package com.elvarix.mdcar.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.elvarix.mdcar.R;
import com.elvarix.mdcar.callback.BrandClickListener;
import com.elvarix.mdcar.data.CarBrandData;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.List;

public class HotAdapter extends RecyclerView.Adapter<HotAdapter.ViewHolder> {

    private Activity mActivity;
    /**
     * The caller's list by reference; positions reported on click index into it.
     */
    private List<CarBrandData.HotsBean> datas;
    private BrandClickListener brandClickListener;

    public HotAdapter(Activity mActivity, List<CarBrandData.HotsBean> datas) {
        this.mActivity = mActivity;
        this.datas = datas;

    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    public void setBrandClickListener(BrandClickListener brandClickListener) {
        this.brandClickListener = brandClickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

        final CarBrandData.HotsBean hotsBean = datas.get(position);
        holder.tv_brand.setText(hotsBean.getBrand_name());

        Glide.with(mActivity).load(hotsBean.getBrand_logo()).into(holder.iv_icon);

        holder.ll_hot.setOnClickListener(v -> {
            // Sends "hot" alongside the position so a listener serving more than one brand list
            // can tell which list the index belongs to.
            brandClickListener.onBrandClick(position, "hot");
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bradn, parent, false);
        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout ll_hot;
        TextView tv_brand;
        ImageView iv_icon;

        public ViewHolder(View itemView) {
            super(itemView);
            ll_hot = itemView.findViewById(R.id.ll_hot);
            tv_brand = itemView.findViewById(R.id.tv_brand);
            iv_icon = itemView.findViewById(R.id.iv_icon);
        }
    }
}
