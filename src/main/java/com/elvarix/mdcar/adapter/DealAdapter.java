/*
 * Lists the user's car deals in a RecyclerView, with one row per entry in carList and no header.
 * setNewData replaces or appends a page and rebinds all rows. onBindViewHolder fills in the car
 * number, attributes, mileage and a rounded thumbnail. It then picks labels, prices, status-tag
 * colours and an action line from the deal status and, for CONFIRM deals, from the voucher status.
 * Row taps go to the item click listener, while the action line opens VoucherUpdateActivity only
 * for confirmed deals whose voucher is BLANK or REVOKE.
 */
package com.elvarix.mdcar.adapter;

import android.app.Activity;
import android.content.Intent;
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
import com.elvarix.mdcar.activity.VoucherUpdateActivity;
import com.elvarix.mdcar.callback.ItemClickListener;
import com.elvarix.mdcar.callback.PositionClickListener;
import com.elvarix.mdcar.data.DealData2;
import com.elvarix.mdcar.utils.ValidateUtil;
import com.elvarix.mdcar.view.EllipsizxingTextView;
import com.elvarix.mdcar.view.RoundCornerImageView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public class DealAdapter extends RecyclerView.Adapter<DealAdapter.ViewHolder> {

    /**
     * Backing rows; the adapter position equals the list index.
     */
    private List<DealData2.DataBean> carList;
    private DealData2 dealData2;
    private ItemClickListener onRecItemClickListener = null;
    private PositionClickListener dealEndListener = null;
    private Activity mActivity;
    private String tag;

    public DealAdapter( Activity activity) {
        this.mActivity = activity;
        carList = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return carList.size();
    }

    public void setDealEndListener(PositionClickListener mListener) {
        this.dealEndListener = mListener;

    }

    /**
     * Clears the list first unless loading more, so a refresh replaces it and paging appends;
     * data.getData() must not be null.
     */
    public void setNewData(DealData2 data, boolean isLoadMore) {
        this.dealData2 = data;
        if (!isLoadMore) {
            carList.clear();
        }
        carList.addAll(data.getData());
        notifyDataSetChanged();
    }

    public void setOnRecItemClickListener(ItemClickListener myListener) {
        this.onRecItemClickListener = myListener;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int pos) {

        DealData2.DataBean dataBean = carList.get(pos);

        // Concatenating with "" makes a String whatever type getCar_num returns, so setText takes
        // it as text rather than as a resource id.
        viewHolder.tv_carNumber.setText(dataBean.getCar_num() + "");
        viewHolder.tv_carDesc.setMaxLines(2);
        viewHolder.tv_carDesc.setText(dataBean.getCar_attrs());

        // The line reads "register time | mileage万公里"; unlike the retail list, it has no emission
        // part.
        StringBuilder cache = new StringBuilder();
        viewHolder.tv_carYear.setText(
                cache.append(dataBean.getRegister_time())
                        .append(" | ")
                        .append(ValidateUtil.getValue(dataBean.getMile()))
                        .append("万公里")

        );
        // RoundedCorners(20) rounds the bitmap corners with a radius of 20 pixels; the placeholder
        // shows while loading and on error.
        Glide.with(mActivity).asDrawable().load(dataBean.getLogo_image()).placeholder(R.drawable.car_image_placeholder).error(R.drawable.car_image_placeholder)
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(20))).into(viewHolder.iv_carPic);

        // state and voucher are locals captured by the upload click listener below, so each bound
        // row keeps the values it was drawn with.
        String state = dataBean.getStatus();
        String voucher = dataBean.getVoucher_status();
        // Uses contains rather than equals for PUBLISH, so any status with PUBLISH in it, as well
        // as exactly CANDIDATE, is shown as 待确定 with the bid and estimated fee.
        if (state.contains("PUBLISH") || state.equals("CANDIDATE")) {
            viewHolder.tv_price_text.setText("出价：");
            viewHolder.tv_rule.setText("预估服务费：");
            viewHolder.tv_car_state.setText("待确定");
            viewHolder.tv_deposit.setText(dataBean.getPre_service_charge() + "元");
            viewHolder.tv_price.setText(ValidateUtil.getValue(dataBean.getPrice()) + "万元");
            viewHolder.tv_car_state.setBackground(mActivity.getResources().getDrawable(R.drawable.tag_pending_bg));
            viewHolder.tv_car_state.setTextColor(mActivity.getResources().getColor(R.color.deal_text_gray));

            // Pending rows show a grey waiting notice and hide the upload arrow.
            viewHolder.tv_upload.setText("等待客户选择中标");
            viewHolder.tv_upload.setTextColor(mActivity.getResources().getColor(R.color.deal_text_gray));
            viewHolder.tv_upload.setVisibility(View.VISIBLE);
            viewHolder.iv_upload.setVisibility(View.GONE);
        } else if (state.equals("DEAL")) {
            viewHolder.tv_price_text.setText("出价：");
            viewHolder.tv_rule.setText("预估服务费：");
            viewHolder.tv_car_state.setText("待成交");

            viewHolder.tv_deposit.setText(dataBean.getPre_service_charge() + "元");
            viewHolder.tv_price.setText(ValidateUtil.getValue(dataBean.getPrice()) + "万元");
            viewHolder.tv_car_state.setBackground(mActivity.getResources().getDrawable(R.drawable.tag_deal_bg));
            viewHolder.tv_car_state.setTextColor(mActivity.getResources().getColor(R.color.deal_tag_text_white));
            // The contract line appears only when a delivery time is set; a delivery time T gives
            // "T到现场签订合同".
            if (!ValidateUtil.isEmpty(dataBean.getDelivery_time())) {
                viewHolder.tv_upload.setVisibility(View.VISIBLE);
                viewHolder.tv_upload.setText(dataBean.getDelivery_time() + "到现场签订合同");
            } else {
                viewHolder.tv_upload.setVisibility(View.GONE);
            }
            viewHolder.tv_upload.setTextColor(mActivity.getResources().getColor(R.color.deal_action_orange));
            viewHolder.iv_upload.setVisibility(View.GONE);


        } else if (state.equals("CONFIRM")) {
            // Confirmed deals switch from the bid and estimated fee to the final price and the
            // actual service charge; the tag and action line then depend on the voucher status.
            viewHolder.tv_rule.setText("服务费：");
            viewHolder.tv_price_text.setText("成交价：");
            viewHolder.tv_deposit.setText(dataBean.getService_charge() + "元");
            viewHolder.tv_price.setText(ValidateUtil.getValue(dataBean.getFinal_price()) + "万元");
            // BLANK and REVOKE show a blue upload prompt with the arrow, and these are the only
            // two voucher states the action click accepts.
            if (voucher.equals("BLANK")) {
                viewHolder.tv_car_state.setText("待上传交易凭证");
                viewHolder.tv_car_state.setBackground(mActivity.getResources().getDrawable(R.drawable.tag_voucher_bg));
                viewHolder.tv_car_state.setTextColor(mActivity.getResources().getColor(R.color.deal_tag_text_white));
                viewHolder.tv_upload.setText("立即上传");
                viewHolder.tv_upload.setVisibility(View.VISIBLE);
                viewHolder.tv_upload.setTextColor(mActivity.getResources().getColor(R.color.deal_upload_blue));
                viewHolder.iv_upload.setVisibility(View.VISIBLE);
            } else if (voucher.equals("UPLOAD")) {
                viewHolder.tv_car_state.setText("交易凭证审核中");
                viewHolder.tv_car_state.setBackground(mActivity.getResources().getDrawable(R.drawable.tag_voucher_bg));
                viewHolder.tv_car_state.setTextColor(mActivity.getResources().getColor(R.color.deal_tag_text_white));
                viewHolder.tv_upload.setVisibility(View.GONE);
                viewHolder.iv_upload.setVisibility(View.GONE);
            } else if (voucher.equals("REVOKE")) {
                viewHolder.tv_car_state.setText("交易凭证有误");
                viewHolder.tv_car_state.setBackground(mActivity.getResources().getDrawable(R.drawable.tag_voucher_bg));
                viewHolder.tv_car_state.setTextColor(mActivity.getResources().getColor(R.color.deal_tag_text_white));
                viewHolder.tv_upload.setText("重新上传");
                viewHolder.tv_upload.setVisibility(View.VISIBLE);
                viewHolder.tv_upload.setTextColor(mActivity.getResources().getColor(R.color.deal_upload_blue));
                viewHolder.iv_upload.setVisibility(View.VISIBLE);
            } else if (voucher.equals("AUDIT")) {
                // AUDIT marks the deal as done: the tag loses its background, and the action line
                // shows final_price followed by 元, without the ValidateUtil formatting used for
                // the price above.
                viewHolder.tv_car_state.setText("已成交");
                viewHolder.tv_car_state.setBackground(null);
                viewHolder.tv_car_state.setTextColor(mActivity.getResources().getColor(R.color.deal_text_gray));
                viewHolder.tv_upload.setText("成交金额" + dataBean.getFinal_price() + "元");
                viewHolder.tv_upload.setTextColor(mActivity.getResources().getColor(R.color.deal_text_dark));
                viewHolder.tv_upload.setVisibility(View.VISIBLE);
                viewHolder.iv_upload.setVisibility(View.GONE);
            }
        } else if (state.equals("FAIL")) {
            // Failed deals show the bid and estimated fee like pending ones, with a plain grey
            // cancelled tag and no action line.
            viewHolder.tv_price_text.setText("出价：");
            viewHolder.tv_rule.setText("预估服务费：");
            viewHolder.tv_car_state.setText("交易取消");
            viewHolder.tv_deposit.setText(dataBean.getPre_service_charge() + "元");
            viewHolder.tv_price.setText(ValidateUtil.getValue(dataBean.getPrice()) + "万元");
            viewHolder.tv_car_state.setBackground(null);
            viewHolder.tv_car_state.setTextColor(mActivity.getResources().getColor(R.color.deal_text_gray));
            viewHolder.tv_upload.setVisibility(View.GONE);
            viewHolder.iv_upload.setVisibility(View.GONE);

        }

        viewHolder.ll_car.setOnClickListener(
                v -> {
                    // pos is captured at bind time; setNewData rebinds every row, so the captured
                    // position is refreshed after each reload.
                    if (onRecItemClickListener != null) {
                        onRecItemClickListener.onItemClick(pos);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
        );


        // The listener captures state, voucher and dataBean from this bind, so a recycled view
        // acts on the deal it last showed.
        viewHolder.tv_upload.setOnClickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Mirrors the display rule: only CONFIRM with BLANK or REVOKE opens the upload
                // screen, and taps on other rows are only tracked. For example, CONFIRM with
                // REVOKE shows 重新上传, and a tap starts VoucherUpdateActivity with carDesc and
                // car_id extras.
                if (state.equals("CONFIRM") && (voucher.equals("BLANK") || voucher.equals("REVOKE"))) {
                    Intent intent = new Intent(mActivity, VoucherUpdateActivity.class);
                    intent.putExtra("carDesc", dataBean.getCar_attrs());
                    intent.putExtra("car_id", dataBean.getId());
                    mActivity.startActivity(intent);
                }


                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }


    /**
     * Holds the trade row's views, looked up once when the layout is inflated.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_carNumber;
        private RoundCornerImageView iv_carPic;
        private EllipsizxingTextView tv_carDesc;
        private TextView tv_carYear;
        private LinearLayout ll_car;
        private TextView tv_car_state;
        private TextView tv_upload;
        private TextView tv_price;
        private TextView tv_deposit;
        private TextView tv_rule;
        private ImageView iv_upload;
        private TextView tv_price_text;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ll_car = itemView.findViewById(R.id.ll_car);
            tv_carNumber = itemView.findViewById(R.id.tv_carNumber);
            iv_carPic = itemView.findViewById(R.id.iv_carPic);
            tv_carDesc = itemView.findViewById(R.id.tv_carDesc);
            tv_carYear = itemView.findViewById(R.id.tv_carYear);
            tv_car_state = itemView.findViewById(R.id.tv_car_state);
            tv_upload = itemView.findViewById(R.id.tv_upload);
            tv_price = itemView.findViewById(R.id.tv_price);
            tv_deposit = itemView.findViewById(R.id.tv_deposit);
            tv_rule = itemView.findViewById(R.id.tv_rule);
            iv_upload = itemView.findViewById(R.id.iv_upload);
            tv_price_text = itemView.findViewById(R.id.tv_price_text);

        }
    }


    /**
     * There is only one view type, so viewType is not read.
     */
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recyclerview_curr_trade, viewGroup, false);
        return new ViewHolder(view);
    }
}
