/*
 * Shows a scrolling strip of recent sales as item_record_roll rows. Each row has a line naming the
 * brand, the series if there is one and the date note, plus the price. The data is held in the
 * adapter's own list and is replaced or extended through setNewData.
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
import com.elvarix.mdcar.data.SellDetailData;
import com.elvarix.mdcar.utils.ValidateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 近期成交滚动
 */
public class RecordRollAdapter extends RecyclerView.Adapter<RecordRollAdapter.ViewHolder> {
    private Activity mActivity;
    private List<SellDetailData.DataBean> datas;

    public RecordRollAdapter(Activity mActivity) {
        this.mActivity = mActivity;
        this.datas = new ArrayList<>();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_record_roll, viewGroup, false);
        return new ViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        SellDetailData.DataBean record = datas.get(position);
        // A new builder is made for every bind, so text from another row never carries over
        // through it.
        StringBuilder sb = new StringBuilder();
        // Without a brand the line is not set at all, so a recycled view keeps whatever text it
        // showed before. With a brand B, no series and date note D, the line is "B D卖出了"; with
        // series S it becomes "B S D卖出了".
        if (!ValidateUtil.isEmpty(record.getBrand())) {
            if (ValidateUtil.isEmpty(record.getCar_series())) {
                viewHolder.tv_brand.setText(sb.append(record.getBrand()).append(" ").append(record.getDate_note()).append("卖出了"));
            } else {
                viewHolder.tv_brand.setText(sb.append(record.getBrand()).append(" ").append(record.getCar_series()).append(" ").append(record.getDate_note()).append("卖出了"));
            }
        }

        // The price is set on every bind, even when the brand line is skipped.
        viewHolder.tv_price.setText("¥" + record.getFinal_price());
    }

    /**
     * is_more true appends, false clears first; both notify the whole record.
     */
    public void setNewData(List<SellDetailData.DataBean> datas, boolean is_more) {
        if (!is_more) {
            this.datas.clear();
        }
        this.datas.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_price;
        TextView tv_brand;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_brand = itemView.findViewById(R.id.tv_brand);
            tv_price = itemView.findViewById(R.id.tv_price);

        }
    }
}
