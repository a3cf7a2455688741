/*
 * Shows recent sales as item_record rows, each with a description, price, region and date note.
 * The data lives in the adapter's own list. setNewData either replaces that list or appends a page
 * to it, then redraws every row.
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

import java.util.ArrayList;
import java.util.List;

/**
 * 近期成交列表
 */
public class RecordAdapter extends RecyclerView.Adapter<RecordAdapter.ViewHolder> {

    private Activity mActivity;
    private List<SellDetailData.DataBean> datas;


    public RecordAdapter(Activity mActivity) {
        this.mActivity = mActivity;
        this.datas = new ArrayList<>();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_record, viewGroup, false);
        return new ViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        SellDetailData.DataBean record = datas.get(position);

        // Joins brand, series and model with single spaces; for example, brand B, series S and
        // model M give "B S M".
        viewHolder.tv_desc.setText(record.getBrand() + " " + record.getCar_series() + " " + record.getCar_model());

        // The final price gets a ¥ prefix with no formatting, so it shows exactly as the getter's
        // value converts to text.
        viewHolder.tv_price.setText("¥" + record.getFinal_price());
        viewHolder.tv_region.setText(record.getRegion());
        viewHolder.tv_time.setText(record.getDate_note());

    }

    /**
     * With is_more false the list is cleared first, for a fresh load; with true the items are
     * appended, for the next page. Example: with 10 rows loaded, a call with 10 more and is_more
     * true gives 20 rows.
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
        TextView tv_desc;
        TextView tv_region;
        TextView tv_time;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_price = itemView.findViewById(R.id.tv_price);

            tv_desc = itemView.findViewById(R.id.tv_desc);

            tv_region = itemView.findViewById(R.id.tv_region);
            tv_time = itemView.findViewById(R.id.tv_time);
        }

    }
}
