/*
 * Lists deals with a successful outcome, one row per DataBean, with pages added through
 * setNewData. Rows show the same car number, description, year-and-mileage line and rounded image
 * as the finished-deal list. The record label's text, colour and right arrow depend on the row:
 * status "DEAL" gives an orange "view details" label with an arrow. Otherwise the arrow is removed
 * and the text follows the voucher status BLANK, UPLOAD or REVOKE, with any other non-empty value
 * reading as deal complete and an empty one giving no text. Row-body and record-label taps go to
 * separate listeners.
 */
package com.elvarix.mdcar.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.elvarix.mdcar.R;
import com.elvarix.mdcar.callback.ItemClickListener;
import com.elvarix.mdcar.callback.PositionClickListener;
import com.elvarix.mdcar.data.DealData2;
import com.elvarix.mdcar.utils.DensityUtils;
import com.elvarix.mdcar.utils.ValidateUtil;
import com.elvarix.mdcar.view.EllipsizxingTextView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public class DealSucAdapter extends RecyclerView.Adapter<DealSucAdapter.ViewHolder> {

    private String tag;
    private ItemClickListener onRecItemClickListener = null;
    /**
     * Receives record-label taps without a null check, so it has to be set before a record label
     * is tapped.
     */
    private PositionClickListener dealEndListener = null;
    private Activity mActivity;
    private List<DealData2.DataBean> carList;
    private DealData2 dealData2;

    public DealSucAdapter(Activity mActivity) {
        this.mActivity = mActivity;
        carList = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return carList.size();
    }

    public void setDealEndListener(PositionClickListener dealEndListener) {

        this.dealEndListener = dealEndListener;
    }


    /**
     * When isLoadMore is false the list is replaced; when it is true the page is appended. Every row is
     * redrawn afterwards.
     */
    public void setNewData(DealData2 dealData2, boolean isLoadMore) {
        this.dealData2 = dealData2;
        if (!isLoadMore) {
            carList.clear();
        }
        // Example: a page of 10 after 10 held rows gives 20 when appending, or 10 when replacing.
        // A null page list makes addAll throw.
        carList.addAll(dealData2.getData());
        notifyDataSetChanged();

    }

    public void setOnRecItemClickListener(ItemClickListener onItemClickListener) {
        this.onRecItemClickListener = onItemClickListener;
    }


    @NonNull
    @Override
    public DealSucAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_deal_suc, parent, false);


        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull DealSucAdapter.ViewHolder holder, int position) {

        // The record label's look below is rebuilt on every bind, because a reused holder may
        // carry another row's text, colour or arrow.
        DealData2.DataBean dataBean = carList.get(position);

        // Concatenating with "" makes the value a String, so setText treats it as text and not as
        // a resource id.
        holder.tv_carNumber.setText("" + dataBean.getCar_num());
        // Re-applied on each bind because holders are recycled.
        holder.tv_carDesc.setMaxLines(2);
        //描述
        holder.tv_carDesc.setText(dataBean.getCar_attrs());

        //年限
        holder.tv_carYear.setText(dataBean.getRegister_time() + " | " + ValidateUtil.getValue(dataBean.getMile()) + "万公里");
        //车型图片
        Glide.with(mActivity).asDrawable().load(dataBean.getLogo_image()).placeholder(R.drawable.car_image_placeholder).error(R.drawable.car_image_placeholder).apply(RequestOptions.bitmapTransform(new RoundedCorners(20)))
                .into(holder.iv_carPic);


        //点击
        holder.ll_car.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onRecItemClickListener != null) {
                    onRecItemClickListener.onItemClick(position);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        holder.tv_record.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dealEndListener.onPositionClick(position);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });


        // Status is compared with equals on the value itself, so a null status throws here.
        if (dataBean.getStatus().equals("DEAL")) {
            //已中标，查看详情
            holder.tv_record.setText("已中标，查看详情");
            // Reads the colour through the activity's resources, so it follows the current theme's
            // resource set.
            holder.tv_record.setTextColor(mActivity.getResources().getColor(R.color.deal_action_orange));
            Drawable drawable = mActivity.getResources().getDrawable(R.drawable.arrow_right_small);
            // setCompoundDrawables draws only within bounds that are already set. Without this
            // line the arrow would take up no space.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            // Converts 3 dp to pixels for the gap between the text and the arrow.
            holder.tv_record.setCompoundDrawablePadding(DensityUtils.dpTopx(mActivity, 3));
            holder.tv_record.setCompoundDrawables(null, null, drawable, null);

        } else {
            // Clears any arrow left from an earlier "DEAL" bind of this recycled holder.
            holder.tv_record.setCompoundDrawables(null, null, null, null);
            //凭证状态
            if (!ValidateUtil.isEmpty(dataBean.getVoucher_status())) {
                //凭证状态  空白，审核中，审核不通过，交易完成
                if (dataBean.getVoucher_status().equals("BLANK")) {
                    // BLANK: the voucher is waiting to be uploaded, shown in orange.
                    holder.tv_record.setText("待上传凭证");
                    holder.tv_record.setTextColor(mActivity.getResources().getColor(R.color.deal_action_orange));
                } else if (dataBean.getVoucher_status().equals("UPLOAD")) {
                    // UPLOAD: the voucher is under review, shown in gray.
                    holder.tv_record.setText("凭证审核中");
                    holder.tv_record.setTextColor(mActivity.getResources().getColor(R.color.deal_text_gray));
                } else if (dataBean.getVoucher_status().equals("REVOKE")) {
                    // REVOKE: the review failed and a new upload is asked for, shown in orange.
                    holder.tv_record.setText("审核不通过，重新上传凭证");
                    holder.tv_record.setTextColor(mActivity.getResources().getColor(R.color.deal_action_orange));
                } else {
                    // Any other non-empty voucher status, including unknown codes, reads as "交易完成"
                    // (deal complete) in dark text.
                    holder.tv_record.setText("交易完成");
                    holder.tv_record.setTextColor(mActivity.getResources().getColor(R.color.deal_text_dark));
                }
            } else {
                // No voucher status yet: the label is empty, as the layout has it.
                holder.tv_record.setText("");
            }

        }


    }


    /**
     * Here the car image is a plain ImageView, not the rounded view; the corners come from the
     * Glide transform.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_carNumber;
        private ImageView iv_carPic;

        private EllipsizxingTextView tv_carDesc;
        private TextView tv_carYear;
        //记录
        private TextView tv_record;
        private LinearLayout ll_car;


        /**
         * Each id must exist in item_deal_suc, or that field stays null and binding throws on it.
         */
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ll_car = itemView.findViewById(R.id.ll_car);
            tv_carNumber = itemView.findViewById(R.id.tv_carNumber);
            iv_carPic = itemView.findViewById(R.id.iv_carPic);
            tv_carDesc = itemView.findViewById(R.id.tv_carDesc);
            tv_carYear = itemView.findViewById(R.id.tv_carYear);
            tv_record = itemView.findViewById(R.id.tv_record);

        }
    }
}
