/*
 * Lists reason strings as tappable item_reason rows and highlights one of them. The adapter keeps
 * its own list, which setNewData refills. A tap reports the row's bind-time index to the item
 * click listener. The highlight follows selectPosition, which is stored through setSelectPosition
 * and read by each row in bind().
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
import com.elvarix.mdcar.callback.ItemClickListener;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 原因
 */
public class ReasonAdapter extends RecyclerView.Adapter<ReasonAdapter.ViewHolder> {

    private Activity mActivity;
    private List<String> datas;
    private ItemClickListener onRecItemClickListener;
    /**
     * -1 matches no row, so no reason is highlighted until a selection is set.
     */
    private int selectPosition = -1;


    public ReasonAdapter(Activity mActivity) {
        this.mActivity = mActivity;
        // Starts empty, so getItemCount() is 0 until setNewData fills it.
        this.datas = new ArrayList<>();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_reason, viewGroup, false);
        return new ViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        String reason = datas.get(position);
        viewHolder.tv_reason.setText(reason);
        // bind() gives bg_radius21_reason to the row at selectPosition and
        // bg_radius21_reason_reverse to every other row. Every rebind therefore resets the
        // background.
        viewHolder.bind();

        // The captured position is the index at bind time. If rows move without a rebind, the old
        // index is reported.
        viewHolder.tv_reason.setOnClickListener(view -> {
            onRecItemClickListener.onItemClick(position);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });

    }

    /**
     * Clears the adapter's own list and copies the given items into it, then redraws all rows.
     * Later changes to the caller's list therefore do not show here, and selectPosition is not
     * reset.
     */
    public void setNewData(List<String> datas) {
        this.datas.clear();
        this.datas.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    //设置一个外部访问当前点击位置的方法
    public int getSelectPosition() {
        return selectPosition;
    }

    public void setOnRecItemClickListener(ItemClickListener listener) {
        this.onRecItemClickListener = listener;
    }

    public void setSelectPosition(int selectPosition) {
        // Stores the index only. A notify call is needed afterwards so the rows rebind and their
        // backgrounds change.
        this.selectPosition = selectPosition;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_reason;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_reason = itemView.findViewById(R.id.tv_reason);
        }

        public void bind() {

            if (getAdapterPosition() == getSelectPosition()) {
                tv_reason.setBackground(mActivity.getResources().getDrawable(R.drawable.bg_radius21_reason));
            } else {
                tv_reason.setBackground(mActivity.getResources().getDrawable(R.drawable.bg_radius21_reason_reverse));
            }
        }
    }


}
