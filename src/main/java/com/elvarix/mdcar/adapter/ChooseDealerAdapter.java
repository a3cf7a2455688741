/*
 * Lists dealers with name and price and marks one of them as chosen. The chosen index lives in
 * selectPosition, which the caller sets through setSelectPosition and reads back through
 * getSelectPosition. Each bind calls ViewHolder.bind to paint the chosen row with the red
 * background and checked icon, and every other row gray. Taps go to the listener by position.
 */
package com.elvarix.mdcar.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvarix.mdcar.R;
import com.elvarix.mdcar.callback.ItemClickListener;
import com.elvarix.mdcar.data.DealerPriceData;
import com.elvarix.mdcar.utils.ValidateUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

public class ChooseDealerAdapter extends RecyclerView
        .Adapter<ChooseDealerAdapter.ViewHolder> {

    private Activity mActivity;
    private List<DealerPriceData.DataBean> datas;
    private ItemClickListener onRecItemClickListener = null;
    /**
     * -1 means no dealer is chosen, so no row matches and all rows show as unselected.
     */
    private int selectPosition = -1;

    public ChooseDealerAdapter(Activity activity) {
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

    public void setNewData(List<DealerPriceData.DataBean> datas) {
        this.datas.clear();
        this.datas.addAll(datas);
        notifyDataSetChanged();
    }


    /**
     * 点击回调
     */

    public void setOnRecItemClickListener(ItemClickListener listener) {
        onRecItemClickListener = listener;
    }

    /**
     * Only stores the index and triggers no redraw, so rows change their look on their next bind,
     * for example after the caller notifies the adapter.
     */
    public void setSelectPosition(int currentPosition) {
        selectPosition = currentPosition;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DealerPriceData.DataBean dataBean = datas.get(position);

        // The price goes through ValidateUtil.getValue before display, while the name is set as
        // is.
        holder.tv_price.setText(ValidateUtil.getValue(dataBean.getPrice()));
        holder.tv_name.setText(dataBean.getName());

        holder.bind();
        // The listener is called without a null check, so it must be set before rows can be
        // tapped.
        holder.ll_choose.setOnClickListener(v -> {
            onRecItemClickListener.onItemClick(position);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_choose_dealer, parent, false);

        return new ViewHolder(v);
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_price;
        TextView tv_name;
        ImageView iv_check;
        LinearLayout ll_choose;

        public ViewHolder(View itemView) {
            super(itemView);
            ll_choose = itemView.findViewById(R.id.ll_choose);
            tv_price = itemView.findViewById(R.id.tv_price);
            tv_name = itemView.findViewById(R.id.tv_name);
            iv_check = itemView.findViewById(R.id.iv_check);
        }

        public void bind() {
            // Compares the holder's adapter position with the stored selection; with
            // selectPosition 2, only the third row gets shape_red_10 and icon_zhiding. Both
            // branches set both views, so a recycled row never keeps an old highlight.
            if (getAdapterPosition() == getSelectPosition()) {
                ll_choose.setBackground(mActivity.getResources().getDrawable(R.drawable.shape_red_10));
                iv_check.setImageResource(R.drawable.icon_zhiding);
            } else {
                ll_choose.setBackground(mActivity.getResources().getDrawable(R.drawable.shape_gray));
                iv_check.setImageResource(R.drawable.icon_no_zhiding);
            }
        }

    }
}
