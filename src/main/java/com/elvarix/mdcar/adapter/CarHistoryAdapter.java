/*
 * Shows a user's car records in a RecyclerView, appending pages to one backing list or replacing
 * it. onBindViewHolder fills each row with the plate number, model text, registration and mileage,
 * a logo loaded by Glide, and a status line. The status string is first mapped to a small integer,
 * and that integer picks the status text and colour. The same string decides what a tap on the
 * status line does. Row taps go to the listener set through setOnRecItemClickListener, and every
 * click is reported to the Sensors Data tracker.
 */
package com.elvarix.mdcar.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.elvarix.mdcar.R;
import com.elvarix.mdcar.activity.DeliveryCarActivity;
import com.elvarix.mdcar.callback.ItemClickListener;
import com.elvarix.mdcar.data.CarHistoryData;
import com.elvarix.mdcar.utils.ValidateUtil;
import com.elvarix.mdcar.view.EllipsizxingTextView;
import com.elvarix.mdcar.view.RoundCornerImageView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

public class CarHistoryAdapter extends RecyclerView.Adapter<CarHistoryAdapter.ViewHolder> {

    private Activity mActivity;
    /**
     * Grows across pages. It is cleared only when setNewData gets isNextPage false.
     */
    private List<CarHistoryData.DataBean> datas;
    private ItemClickListener onRecItemClickListener = null;

    public CarHistoryAdapter(Activity mActivity) {
        this.mActivity = mActivity;
        datas = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * With isNextPage false the list is replaced, otherwise the page is appended. Either way every
     * row is redrawn. data.getData() must be non-null, since addAll of null throws.
     */
    public void setNewData(CarHistoryData data, boolean isNextPage) {
        if (!isNextPage) {
            datas.clear();
        }
        datas.addAll(data.getData());
        notifyDataSetChanged();
    }

    public void setOnRecItemClickListener(ItemClickListener onRecItemClickListener) {
        this.onRecItemClickListener = onRecItemClickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        CarHistoryData.DataBean data = datas.get(position);
        // Concatenating with an empty string turns the number into text, so a null number shows as
        // "null".
        holder.tv_carNumber.setText(data.getCar_num() + "");
        holder.tv_carDesc.setMaxLines(2);
        // An empty brand shows a prompt asking the user to complete the model. A brand without a
        // series shows the brand alone. A brand with a series also appends the model.
        if (!ValidateUtil.isEmpty(data.getBrand())) {
            if (!ValidateUtil.isEmpty(data.getCar_series())) {
                holder.tv_carDesc.setText(data.getBrand() + " " + data.getCar_series() + " " + data.getCar_model());
            } else {
                holder.tv_carDesc.setText(data.getBrand());
            }
        } else {
            holder.tv_carDesc.setText("请完善车型");
        }

        // 车辆发布信息
        holder.tv_carYear.setText(data.getRegister_time() + " | "
                + (ValidateUtil.isEmpty(data.getMile()) ? 0 : ValidateUtil.getValue(data.getMile())) + "万公里");

        // The request is tied to the activity's lifecycle. The placeholder drawable is shown while
        // loading and also if loading fails.
        RequestBuilder<Drawable> requestBuilder = Glide.with(mActivity).asDrawable();
        requestBuilder.load(data.getLogo_image());
        requestBuilder.placeholder(R.drawable.car_image_placeholder).error(R.drawable.car_image_placeholder).into(holder.iv_carPic);
        // Also captured by the status-line click listener below, so a tap acts on the status this
        // row had at bind time.
        String status = data.getStatus();

        int statusType;
        // Switching on a String throws NullPointerException when status is null. Any value not
        // listed maps to -1.
        switch (status) {
            case "PUBLISH-1":
                statusType = 0;
                break;
            case "CANDIDATE":
                statusType = 1;
                break;
            case "PUBLISH-2":
                statusType = 2;
                break;
            case "DEAL":
                statusType = 3;
                break;
            case "CONFIRM":
                statusType = 4;
                break;
            case "FAIL":
                statusType = 5;
                break;
            case "DRAFT":
                statusType = 6;
                break;
            default:
                statusType = -1;
                break;
        }

        // For -1 no case matches, so tv_record keeps whatever text and colour this recycled holder
        // last had.
        switch (statusType) {
            case 0:
            case 1:
                // 车辆状态描述
                holder.tv_record.setText("竞价中");
                holder.tv_record.setTextColor(mActivity.getResources().getColor(R.color.deal_status_gray));
                break;
            case 2:
                // 车辆状态描述
                SpannableString endedText = new SpannableString("交易结束，选择洽谈车商");
                // The span indices count characters. In the 11-character text, 0..5 covers the
                // first four characters plus the full-width comma in gray, and 5..11 covers the
                // rest in orange.
                endedText.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(R.color.deal_status_gray)), 0, 5, 0);
                endedText.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(R.color.deal_action_orange)),
                        5, endedText.length(), 0);
                holder.tv_record.setText(endedText);
                break;
            case 3:
                // 车辆状态描述
                holder.tv_record.setText("查看交车信息");
                holder.tv_record.setTextColor(mActivity.getResources().getColor(R.color.deal_action_orange));
                break;
            case 4:
                // 车辆状态描述
                if (!data.isIs_evaluation()) {
                    holder.tv_record.setText("交易成功,已评价");
                    holder.tv_record.setTextColor(mActivity.getResources().getColor(R.color.deal_status_gray));
                } else {
                    SpannableString toReviewText = new SpannableString("交易成功,待评价");
                    toReviewText.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(R.color.deal_status_gray)), 0, 5, 0);
                    toReviewText.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(R.color.deal_action_orange)),
                            5, toReviewText.length(), 0);
                    holder.tv_record.setText(toReviewText);
                }
                break;
            case 5:
                // 车辆状态描述
                holder.tv_record.setText("交易结束");
                holder.tv_record.setTextColor(mActivity.getResources().getColor(R.color.deal_status_gray));
                break;
            case 6:
                // 车辆状态描述
                if (data.getAudit_status() == 0) {
                    holder.tv_record.setText("完善车辆信息");
                } else if (data.getAudit_status() == 1) {
                    holder.tv_record.setText("审核中");
                } else if (data.getAudit_status() == 3) {
                    holder.tv_record.setText("审核未通过，重新提交资料");
                }
                holder.tv_record.setTextColor(Color.parseColor("#FFA320"));
                break;
        }

        // Listeners are reassigned on every bind, so each one reports the position from its latest
        // bind.
        holder.ll_car.setOnClickListener(v -> {
            if (onRecItemClickListener != null)
                onRecItemClickListener.onItemClick(position);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        holder.tv_record.setOnClickListener(v -> {
            // Only "DEAL", or "CONFIRM" with isIs_evaluation() false, opens DeliveryCarActivity,
            // passing the record id as "used_car_id". Every tap is still tracked.
            if (status.equals("PUBLISH-1") || status.equals("PUBLISH-2")) {

            } else if (status.equals("DEAL")) {
                Intent intent = new Intent(mActivity, DeliveryCarActivity.class);
                intent.putExtra("used_car_id", data.getId());
                mActivity.startActivity(intent);
            } else if (status.equals("CONFIRM")) {
                if (!data.isIs_evaluation()) {
                    Intent intent = new Intent(mActivity, DeliveryCarActivity.class);
                    intent.putExtra("used_car_id", data.getId());
                    mActivity.startActivity(intent);
                } else {

                }
            } else if (status.equals("FAIL")) {

            } else if (status.equals("DRAFT")) {

            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating against parent with attach false gives the row RecyclerView layout params
        // without adding it to the parent.
        View view = LayoutInflater.from(mActivity).inflate(R.layout.item_car_history, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Looks up each row view once per inflated item, so binding does no further findViewById
     * calls.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout ll_car;
        private TextView tv_carNumber;
        private RoundCornerImageView iv_carPic;
        private EllipsizxingTextView tv_carDesc;
        private TextView tv_carYear;
        private TextView tv_record;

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
