/*
 * Lists finished deals, one row per DataBean, with pages added through setNewData. Each row shows
 * the car number, a description of at most two lines, the register time with mileage in units of
 * ten thousand km, and a rounded car image that keeps a placeholder while loading and on failure.
 * Taps go two ways: the row body goes to the ItemClickListener when one is set, and the record
 * label goes to the PositionClickListener from setDealEndListener. Both pass the bound position
 * and are reported to the analytics helper.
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
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.elvarix.mdcar.R;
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

public class DealEndAdapter extends RecyclerView.Adapter<DealEndAdapter.ViewHolder> {

    private String tag;
    private ItemClickListener onRecItemClickListener = null;
    /**
     * Receives record-label taps. It is called without a null check, so it has to be set before
     * any record label can be tapped.
     */
    private PositionClickListener dealEndListener = null;
    private Activity mActivity;
    /**
     * Rows in display order; it starts empty, so the list shows nothing before the first
     * setNewData.
     */
    private List<DealData2.DataBean> carList;
    private DealData2 dealData2;

    public DealEndAdapter(Activity mActivity) {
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
     * When isLoadMore is false the list is replaced; when it is true the page is appended. Either way
     * every row is redrawn.
     */
    public void setNewData(DealData2 dealData2, boolean isLoadMore) {
        this.dealData2 = dealData2;
        if (!isLoadMore) {
            carList.clear();
        }
        // Example: 20 rows held and a page of 10 gives 30 when appending, or 10 when replacing. A
        // null page list makes addAll throw.
        carList.addAll(dealData2.getData());
        notifyDataSetChanged();

    }

    public void setOnRecItemClickListener(ItemClickListener onItemClickListener) {
        this.onRecItemClickListener = onItemClickListener;
    }


    @NonNull
    @Override
    public DealEndAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_deal_end, parent, false);


        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull DealEndAdapter.ViewHolder holder, int position) {

        DealData2.DataBean dataBean = carList.get(position);

        // Concatenating with "" turns the value into a String, so setText treats it as text; a
        // null value shows as "null".
        holder.tv_carNumber.setText("" + dataBean.getCar_num());
        // Set on each bind because holders are reused across rows.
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

        // The record label has its own listener, so its taps are not handled as row-body taps.
        holder.tv_record.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dealEndListener.onPositionClick(position);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

    }


    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_carNumber;
        private RoundCornerImageView iv_carPic;

        private EllipsizxingTextView tv_carDesc;
        private TextView tv_carYear;
        //记录
        private TextView tv_record;
        private LinearLayout ll_car;


        /**
         * Each id must exist in item_deal_end, or that field stays null and binding throws on it.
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
