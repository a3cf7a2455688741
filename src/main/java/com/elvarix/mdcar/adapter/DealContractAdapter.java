/*
 * Shows rows of cars whose contracts are signed, one row per DataBean, filled from pages handed to
 * setNewData. Each bound row shows the car image loaded with Glide, the signing time, description,
 * plate, final price and the payee account and bank. Tapping the contract label posts a JSON
 * request carrying the stored login token and the row's used car id. Tapping the row body hands
 * the position to the listener from setOnRecItemClickListener, when one is set. Both taps are
 * reported to the analytics helper.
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
import com.elvarix.mdcar.callback.ItemClickListener;
import com.elvarix.mdcar.data.DealContractData;
import com.elvarix.mdcar.utils.SharedPrefsUtil;
import com.elvarix.mdcar.utils.httpUtil.HttpRequest;
import com.elvarix.mdcar.view.EllipsizxingTextView;
import com.elvarix.mdcar.view.RoundCornerImageView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

public class DealContractAdapter extends RecyclerView.Adapter<DealContractAdapter.ViewHolder> {


    /**
     * Null until setOnRecItemClickListener is called; row-body taps only reach a listener once it
     * is set.
     */
    private ItemClickListener onRecItemClickListener = null;

    /**
     * Owner of the Glide requests and the context for the contract request and the
     * shared-preferences token lookup.
     */
    private Activity mActivity;
    /**
     * Rows in display order; getItemCount and onBindViewHolder read only this list, so each change
     * to it is followed by notifyDataSetChanged.
     */
    private List<DealContractData.DataBean> dataBeans;
    private DealContractData dealContractData;

    public DealContractAdapter(Activity mActivity) {
        this.mActivity = mActivity;
        // Starts empty, so getItemCount returns 0 until the first setNewData.
        dataBeans = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return dataBeans.size();
    }

    /**
     * When isLoadMore is false the list is replaced; when it is true the new page is appended after the
     * rows already held. The whole list is redrawn either way.
     */
    public void setNewData(DealContractData dealContractData, boolean isLoadMore) {
        this.dealContractData = dealContractData;
        if (!isLoadMore) {
            dataBeans.clear();
        }
        // Example: 10 rows held and a page of 10 gives 20 rows when appending, or 10 when
        // replacing. A null page list makes addAll throw.
        dataBeans.addAll(dealContractData.getData());
        notifyDataSetChanged();

    }

    public void setOnRecItemClickListener(ItemClickListener onItemClickListener) {
        this.onRecItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public DealContractAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the layout params are honoured.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_deal_contract, parent, false);


        return new DealContractAdapter.ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull DealContractAdapter.ViewHolder holder, int position) {

        DealContractData.DataBean dataBean = dataBeans.get(position);

        //车型图片
        Glide.with(mActivity).load(dataBean.getCar_logo()).into(holder.iv_carPic);

        // Appends "完成签约" ("signing completed") to the upload time; a null time reads "null完成签约"
        // because string concatenation prints null.
        String time = dataBean.getContracts_upload_time() + "完成签约";

        holder.tv_time.setText(time);
        // Example: a price of 85000 shows as "85000元".
        String lastPriceStr = dataBean.getPrice() + "元";
        //描述
        holder.tv_carDesc.setText(dataBean.getCar_attrs());
        //车牌号
        holder.tv_carLicense.setText(dataBean.getCar_no());
        holder.tv_final_price.setText(lastPriceStr);
        //收款账号
        holder.tv_bankId.setText(dataBean.getCredited_account());
        //开户行名称
        holder.tv_bankName.setText(dataBean.getCredited_bank_name());


        holder.tv_look_contract.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After the URL, the arguments alternate key and value: the token comes from
                // shared preferences under "login_token", or "" if none is stored, followed by
                // this row's used car id.
                HttpRequest.postForJson(mActivity, "https://api.carapp.example/muc/customer/android/v1/get_e_contract/", "token", SharedPrefsUtil.getValue(mActivity, "login_token", ""), "used_car_id", dataBean.getUsed_car_id());
                // Reports the tap to the analytics helper after the request has been started.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        //点击
        holder.ll_car.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onRecItemClickListener != null) {
                    // Passes the position this row was bound with.
                    onRecItemClickListener.onItemClick(position);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

    }


    /**
     * Looks up the row's views once when it is inflated, so each bind only sets values.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_time;
        private RoundCornerImageView iv_carPic;

        private EllipsizxingTextView tv_carDesc;
        private TextView tv_carLicense;
        private TextView tv_final_price;
        //收款账号
        private TextView tv_bankId;
        //开户行名称
        private TextView tv_bankName;
        //查看合同
        private TextView tv_look_contract;
        private LinearLayout ll_car;


        /**
         * Each id must exist in item_deal_contract; a missing id leaves its field null, and the
         * next bind that uses it throws.
         */
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_time = itemView.findViewById(R.id.tv_time);
            iv_carPic = itemView.findViewById(R.id.iv_carPic);
            tv_carDesc = itemView.findViewById(R.id.tv_carDesc);
            tv_carLicense = itemView.findViewById(R.id.tv_carLicense);
            tv_final_price = itemView.findViewById(R.id.tv_final_price);
            tv_bankId = itemView.findViewById(R.id.tv_bankId);
            tv_bankName = itemView.findViewById(R.id.tv_bankName);
            tv_look_contract = itemView.findViewById(R.id.tv_look_contract);
            ll_car = itemView.findViewById(R.id.ll_car);
        }
    }
}
