/*
 * Lists banks in a RecyclerView, one row per entry showing the bank's logo and alias. Row
 * backgrounds alternate between two colours by row position. The row count follows the size of the
 * supplied list, which is stored as passed.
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

import com.bumptech.glide.Glide;
import com.elvarix.mdcar.R;
import com.elvarix.mdcar.data.BankListData;
import com.elvarix.mdcar.view.RoundImageView;

import java.util.List;

public class BankListAdapter extends RecyclerView.Adapter<BankListAdapter.ViewHolder> {

    private Activity mActivity;
    private List<BankListData.DataBean> dataBeans;

    public BankListAdapter(Activity activity,List<BankListData.DataBean> list) {
        this.mActivity = activity;
        this.dataBeans = list;
    }

    @Override
    public int getItemCount() {
        return dataBeans.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        BankListData.DataBean dataBean = dataBeans.get(position);

        // The logo load is bound to the activity's lifecycle through Glide.with(mActivity).
        Glide.with(mActivity).load(dataBean.getCard_logo_url()).into(holder.iv_bank_icon);
        holder.tv_bank_name.setText(dataBean.getCard_alias());

        // Even positions get appBg and odd positions get white, so rows 0, 1 and 2 show appBg,
        // white and appBg. Both branches set a colour, which overwrites any colour left on a
        // recycled row.
        if (position % 2 == 0) {
            holder.ll_bank.setBackgroundColor(mActivity.getResources().getColor(R.color.appBg));
        }else{
            holder.ll_bank.setBackgroundColor(mActivity.getResources().getColor(R.color.colorWhite));
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bank, parent, false);
        return new ViewHolder(inflate);
    }

    /**
     * Caches the name, logo and row container of one bank item for reuse across binds.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_bank_name;
        private RoundImageView iv_bank_icon;
        private LinearLayout ll_bank;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_bank_name = itemView.findViewById(R.id.tv_bank_name);
            iv_bank_icon = itemView.findViewById(R.id.iv_bank_icon);
            ll_bank = itemView.findViewById(R.id.ll_bank);
        }
    }

}
