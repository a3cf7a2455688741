/*
 * Shows the other auction offers of a deal, one item_price row each, with the bidder name, the pre
 * service charge and the price. Rows whose name contains the character 我 are drawn in
 * color_F69538, and all others in color_9664E6.
 */
package com.elvarix.mdcar.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elvarix.mdcar.R;
import com.elvarix.mdcar.data.DealData2;
import com.elvarix.mdcar.data.MessageData;
import com.elvarix.mdcar.utils.ValidateUtil;

import java.util.List;

/**
 * 交易详情报价
 */
public class PriceAdapter extends RecyclerView.Adapter<PriceAdapter.ViewHolder> {

    private Activity mActivity;
    private List<DealData2.DataBean.OtherAuctionsBean> otherAuctionsBeans;
    private MessageData messageData;

    public PriceAdapter(Activity mActivity, List<DealData2.DataBean.OtherAuctionsBean> otherAuctionsBeans) {
        this.mActivity = mActivity;
        this.otherAuctionsBeans = otherAuctionsBeans;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_price, viewGroup, false);
        return new ViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        DealData2.DataBean.OtherAuctionsBean otherAuctionsBean = otherAuctionsBeans.get(position);
        viewHolder.tv_name.setText(otherAuctionsBean.getName());
        // Appending "" converts whatever the getter returns into a String before it reaches
        // setText.
        viewHolder.tv_degist.setText(otherAuctionsBean.getPre_service_charge() + "");
        viewHolder.tv_price.setText(ValidateUtil.getValue(otherAuctionsBean.getPrice()));
        // Both branches set all three text colors. A recycled view therefore never keeps the color
        // of the row it showed before.
        if (otherAuctionsBean.getName().contains("我")) {
            viewHolder.tv_name.setTextColor(mActivity.getResources().getColor(R.color.color_F69538));
            viewHolder.tv_degist.setTextColor(mActivity.getResources().getColor(R.color.color_F69538));
            viewHolder.tv_price.setTextColor(mActivity.getResources().getColor(R.color.color_F69538));
        } else {
            viewHolder.tv_name.setTextColor(mActivity.getResources().getColor(R.color.color_9664E6));
            viewHolder.tv_degist.setTextColor(mActivity.getResources().getColor(R.color.color_9664E6));
            viewHolder.tv_price.setTextColor(mActivity.getResources().getColor(R.color.color_9664E6));
        }
    }

    @Override
    public int getItemCount() {
        return otherAuctionsBeans.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_name;
        private TextView tv_price;
        private TextView tv_degist;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            tv_name = itemView.findViewById(R.id.tv_name);
            tv_price = itemView.findViewById(R.id.tv_price);
            tv_degist = itemView.findViewById(R.id.tv_degist);

        }

    }

}
