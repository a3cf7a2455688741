/*
 * Shows a list of car series names, one row per series, and reports a tap on a row to a listener
 * by its position. setNewData replaces the whole list and redraws it. onCreateViewHolder inflates
 * item_car_series, and onBindViewHolder puts the name into the row and wires its click.
 */
package com.elvarix.mdcar.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elvarix.mdcar.R;
import com.elvarix.mdcar.callback.ItemClickListener;
import com.elvarix.mdcar.data.CarSeriesData;
import com.elvarix.mdcar.data.MessageData;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

public class CarSeriesAdapter extends RecyclerView
        .Adapter<CarSeriesAdapter.ViewHolder> {
    private MessageData messageData;
    private Activity mActivity;
    /**
     * The adapter owns this list; setNewData copies entries into it, so later changes to the
     * caller's list do not show here.
     */
    private List<CarSeriesData.ResBean.ResultBean> resultBeans;
    //条目点击事件
    private ItemClickListener onRecItemClickListener = null;

    public CarSeriesAdapter(Activity activity) {
        this.mActivity = activity;
        resultBeans = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return resultBeans.size();
    }

    /**
     * Clears first, then adds, so passing an empty list empties the view. A full
     * notifyDataSetChanged follows because rows may differ anywhere.
     */
    public void setNewData(List<CarSeriesData.ResBean.ResultBean> resultBeans) {
        this.resultBeans.clear();
        this.resultBeans.addAll(resultBeans);
        notifyDataSetChanged();
    }

    /**
     * 点击回调
     *
     */
    public void setOnRecItemClickListener(ItemClickListener listener) {
        onRecItemClickListener = listener;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CarSeriesData.ResBean.ResultBean resultBean = resultBeans.get(position);
        holder.tv_series.setText(resultBean.getName());

        // The captured position is the one at bind time. The listener is called without a null
        // check, so setOnRecItemClickListener must run before any row can be tapped.
        holder.rl_series.setOnClickListener(v -> {
            onRecItemClickListener.onItemClick(position);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_car_series, parent, false);

        return new ViewHolder(v);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_series;
        private RelativeLayout rl_series;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_series = itemView.findViewById(R.id.tv_series);
            rl_series = itemView.findViewById(R.id.rl_series);
        }
    }
}
