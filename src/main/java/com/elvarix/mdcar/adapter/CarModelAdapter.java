/*
 * Lists the car models of a series as one flat list and shows a year header above the first model
 * of each year. setNewData replaces the list and refreshes it. onBindViewHolder decides for each
 * row whether it starts a year group by comparing its index with the first index that holds the
 * same year. Row taps are passed by index to the listener set through setOnRecItemClickListener.
 */
package com.elvarix.mdcar.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elvarix.mdcar.R;
import com.elvarix.mdcar.callback.ItemClickListener;
import com.elvarix.mdcar.data.CarModelData;
import com.elvarix.mdcar.data.MessageData;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

public class CarModelAdapter extends RecyclerView.Adapter<CarModelAdapter.ViewHolder> {

    private ItemClickListener onRecItemClickListener;

    private Activity mActivity;//上下文

    private List<CarModelData.ResBean.ResultBean> resultBeans;//车系实体

    private MessageData messageData;

    public CarModelAdapter(Activity mActivity) {
        this.mActivity = mActivity;
        resultBeans = new ArrayList<>();
    }

    /**
     * 自定义的ViewHolder，持有每个Item的的所有界面元素
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_cate;
        private TextView tv_series;
        private LinearLayout ll_model;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_cate = itemView.findViewById(R.id.tv_cate);
            tv_series = itemView.findViewById(R.id.tv_series);
            ll_model = itemView.findViewById(R.id.ll_model);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        CarModelData.ResBean.ResultBean resBean = resultBeans.get(position);

        holder.tv_series.setText(resBean.getName());

        // The listener is called without a null check, so setOnRecItemClickListener must be called
        // before any row can be tapped.
        holder.ll_model.setOnClickListener(v -> {
            onRecItemClickListener.onItemClick(position);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        // A row gets the header only if it is the first with its year; for example, years 2021,
        // 2021, 2020 give headers at rows 0 and 2. Rows must be grouped by year, because a year
        // that comes back later in the list gets no second header.
        if (position == getPositionToYear(getYear(position))) {
            holder.tv_cate.setVisibility(View.VISIBLE);
            holder.tv_cate.setText(resBean.getYear() + "款");
        } else {
            // GONE is set explicitly because a recycled holder may still show a header from an
            // earlier row.
            holder.tv_cate.setVisibility(View.GONE);
        }

    }

    @NonNull
    @Override
    public CarModelAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_series_model_item, viewGroup, false);

        return new ViewHolder(view);

    }

    @Override
    public int getItemCount() {
        return resultBeans.size();
    }

    /**
     * 设置请求到的数据
     *
     * @param newResultBeans
     */
    public void setNewData(List<CarModelData.ResBean.ResultBean> newResultBeans) {
        resultBeans.clear();
        resultBeans.addAll(newResultBeans);
        notifyDataSetChanged();
    }

    /**
     * 设置Item监听
     *
     * @param onRecItemClickListener
     */
    public void setOnRecItemClickListener(ItemClickListener onRecItemClickListener) {
        this.onRecItemClickListener = onRecItemClickListener;
    }

    //返回该年份第一次出现的位置,没有则返回-1
    private int getPositionToYear(String year) {
        // A linear scan on every bind, so each bind takes time that grows with the length of the
        // list.
        for (int i = 0; i < resultBeans.size(); i++) {
            if (resultBeans.get(i).getYear().equals(year)) {
                return i;
            }
        }
        return -1;
    }

    //获取当前item的年份
    private String getYear(int position) {
        return resultBeans.get(position).getYear();
    }
}
