/*
 * Lists balance and deposit records, each showing type, time, signed amount, status and an
 * optional car number. Rows come from MoneyDetailData pages through setNewData, which replaces or
 * appends them. onBindViewHolder picks the sign and color of the amount from record_mode, or from
 * the status text when there is no mode. It then colors the status and adds an icon by matching
 * phrases in it. Taps pass the row position to the ItemClickListener, which must be set before any
 * row is tapped.
 */
package com.elvarix.mdcar.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elvarix.mdcar.R;
import com.elvarix.mdcar.callback.ItemClickListener;
import com.elvarix.mdcar.data.MoneyDetailData;
import com.elvarix.mdcar.utils.ValidateUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

public class MoneyDetailAdapter extends RecyclerView.Adapter<MoneyDetailAdapter.ViewHolder> {

    private Activity mActivity;
    private List<MoneyDetailData.DataBean> datas;
    /**
     * The last page given to setNewData; rows are read from datas, which builds up across pages.
     */
    private MoneyDetailData moneyDetailData;
    private ItemClickListener onRecItemClickListener;

    public MoneyDetailAdapter(Activity mActivity) {
        this.mActivity = mActivity;

        datas = new ArrayList<>();

    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * When isLoadMore is true, rows are appended to the current list; when false, the list is cleared
     * first. moneyDetailData.getData() must not be null.
     */
    public void setNewData(MoneyDetailData moneyDetailData, boolean isLoadMore) {
        this.moneyDetailData = moneyDetailData;
        if (!isLoadMore)
            datas.clear();
        // A fresh load of 10 rows followed by one load-more page of 5 leaves 15 rows.
        datas.addAll(moneyDetailData.getData());

        notifyDataSetChanged();
    }

    public void setOnRecItemClickListener(ItemClickListener onRecItemClickListener) {
        this.onRecItemClickListener = onRecItemClickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        String recordStatus = datas.get(position).getStatus();

        holder.tv_type.setText(datas.get(position).getRecord_type());
        holder.tv_time.setText(datas.get(position).getCreate_time());

        // With no mode, the amount is shown unsigned unless the status contains "定金被扣除" (deposit
        // deducted), where amount "50" shows as "-50"; both cases use remain_money_color.
        if (ValidateUtil.isEmpty(datas.get(position).getRecord_mode())) {
            holder.tv_money.setTextColor(mActivity.getResources().getColor(R.color.remain_money_color));
            if (ValidateUtil.isEmpty(recordStatus)) {
                holder.tv_money.setText(datas.get(position).getAmount());
            } else {
                if (recordStatus.contains("定金被扣除"))
                    holder.tv_money.setText("-" + datas.get(position).getAmount());
                else
                    holder.tv_money.setText(datas.get(position).getAmount());
            }

        } else {
            // Mode "增加" (increase) prefixes "+" and uses a fixed hex color, while "减少" (decrease)
            // prefixes "-" with remain_money_color, so amount "20" reads "+20" or "-20".
            if (datas.get(position).getRecord_mode().equals("增加")) {
                holder.tv_money.setText("+" + datas.get(position).getAmount());
                holder.tv_money.setTextColor(Color.parseColor("#FBAF3C"));
            } else if (datas.get(position).getRecord_mode().equals("减少")) {
                holder.tv_money.setText("-" + datas.get(position).getAmount());
                holder.tv_money.setTextColor(mActivity.getResources().getColor(R.color.remain_money_color));
            }
        }

        holder.tv_state.setText(recordStatus);

        // Phrases are checked in order, so a status matching more than one takes the first branch.
        // Each of these four branches sets both text color and compound drawables, because
        // recycled holders keep the previous row's settings.
        if (!ValidateUtil.isEmpty(recordStatus)) {
            if (recordStatus.contains("审核中")) {
                holder.tv_state.setTextColor(mActivity.getResources().getColor(R.color.find_loading));
                holder.tv_state.setCompoundDrawables(null, null, null, null);
            } else if (recordStatus.contains("已全额退款")) {
                holder.tv_state.setTextColor(Color.parseColor("#ed704e"));
                holder.tv_state.setCompoundDrawables(null, null, null, null);
            } else if (recordStatus.contains("未退回定金") || recordStatus.contains("定金被提取")) {
                holder.tv_state.setTextColor(Color.parseColor("#ed704e"));
                Drawable drawable = mActivity.getResources().getDrawable(R.drawable.more1);
                // setCompoundDrawables draws a drawable at its bounds, so they are set to its
                // minimum size before it is attached.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                holder.tv_state.setCompoundDrawables(drawable, null, null, null);
            } else {
                holder.tv_state.setTextColor(Color.parseColor("#ed704e"));
                holder.tv_state.setCompoundDrawables(null, null, null, null);
            }

        } else {
            holder.tv_state.setCompoundDrawables(null, null, null, null);
        }

        String recordOrderId = datas.get(position).getCar_num();
        // Visibility is set in both branches since holders are reused; car number "A123" is shown
        // as "[#A123]".
        if (!ValidateUtil.isEmpty(recordOrderId)) {
            holder.tv_carId.setVisibility(View.VISIBLE);
            holder.tv_carId.setText("[#" + recordOrderId + "]");
        } else {
            holder.tv_carId.setVisibility(View.GONE);
        }

        holder.ll_money_detail.setOnClickListener(v -> {
            onRecItemClickListener.onItemClick(position);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_moneydetail, parent, false);
        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_type, tv_time, tv_money, tv_state, tv_carId;
        LinearLayout ll_money_detail;

        public ViewHolder(View itemView) {
            super(itemView);

            tv_type = itemView.findViewById(R.id.tv_type);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_money = itemView.findViewById(R.id.tv_money);
            tv_state = itemView.findViewById(R.id.tv_state);
            tv_carId = itemView.findViewById(R.id.tv_carId);
            ll_money_detail = itemView.findViewById(R.id.ll_money_detail);
        }
    }
}
