/*
 * Shows a list of text options as tappable chips and highlights the option whose text equals
 * choose. setNewData replaces the options and the chosen value together and rebinds all rows, and
 * a tap reports the row position to the item click listener. Each row is styled twice per bind:
 * first by bind(), which compares its adapter position with selectPosition, then by the choose
 * comparison in onBindViewHolder.
 */
package com.elvarix.mdcar.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elvarix.mdcar.R;
import com.elvarix.mdcar.callback.ItemClickListener;
import com.elvarix.mdcar.utils.ValidateUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

public class DealChooseAdapter extends RecyclerView.Adapter<DealChooseAdapter.ViewHolder> {

    private List<String> datas;
    /**
     * Read by bind() through getSelectPosition and changed only by setSelectPosition.
     */
    private int selectPosition = -1; // 默认-1，不会匹配到自然数的
    private Activity mActivity;
    private ItemClickListener onRecItemClickListener;
    private String choose; // 用于传值

    public DealChooseAdapter(Activity activity) {
        mActivity = activity;
        datas = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    /**
     * choose is set before notifyDataSetChanged, so the rebind already uses the new highlight.
     */
    public void setNewData(List<String> all, String choose) {
        this.choose = choose;
        datas.clear();
        datas.addAll(all);
        notifyDataSetChanged();
    }

    public void setOnRecItemClickListener(ItemClickListener myListener) {
        this.onRecItemClickListener = myListener;
    }

    @Override
    public void onBindViewHolder(@NonNull DealChooseAdapter.ViewHolder holder, int position) {
        String data = datas.get(position);
        holder.tv_choose.setText(data);
        holder.bind();
        holder.tv_choose.setOnClickListener(v -> {
            // setOnRecItemClickListener must have been called before a chip is tapped; the
            // listener receives the position captured at bind time.
            onRecItemClickListener.onItemClick(position);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });


        // Runs after bind(), so this string match sets the final background and text colour; with
        // an empty choose, every chip gets the plain style.
        if (!ValidateUtil.isEmpty(choose)) {

            if (choose.equals(datas.get(position))) {
                holder.tv_choose.setBackground(mActivity.getResources().getDrawable(R.drawable.choose_option_selected_bg));
                holder.tv_choose.setTextColor(Color.parseColor("#FE7C2E"));
            } else {
                holder.tv_choose.setBackground(mActivity.getResources().getDrawable(R.drawable.choose_option_bg));
                holder.tv_choose.setTextColor(mActivity.getResources().getColor(R.color.deal_text_dark));
            }

        } else {
            holder.tv_choose.setBackground(mActivity.getResources().getDrawable(R.drawable.choose_option_bg));
            holder.tv_choose.setTextColor(mActivity.getResources().getColor(R.color.deal_text_dark));

        }

    }

    @NonNull
    @Override
    public DealChooseAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recyclerview_choose_item, viewGroup, false);
        return new DealChooseAdapter.ViewHolder(view);
    }


    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_choose;

        public ViewHolder(View itemView) {
            super(itemView);

            tv_choose = itemView.findViewById(R.id.tv_choose);

        }

        /**
         * Highlights the row when its current adapter position equals selectPosition;
         * setSelectPosition changes that value without triggering a rebind.
         */
        public void bind() {
            if (getAdapterPosition() == getSelectPosition()) {
                tv_choose.setBackground(mActivity.getResources().getDrawable(R.drawable.choose_option_selected_bg));
                tv_choose.setTextColor(Color.parseColor("#FE7C2E"));
            } else {
                tv_choose.setBackground(mActivity.getResources().getDrawable(R.drawable.choose_option_bg));
                tv_choose.setTextColor(mActivity.getResources().getColor(R.color.deal_text_dark));
            }

        }
    }
}
