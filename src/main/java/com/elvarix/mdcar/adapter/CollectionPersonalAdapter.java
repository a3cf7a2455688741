/*
 * Shows a list of collected used cars, each row with its owner price and a collect icon, and lets
 * the user drop a car by tapping that icon. setNewData fills or extends the list. A tap on the row
 * body goes to an ItemClickListener. A tap on the icon goes to a CollectionClickListener with the
 * row position and the car id, and getDeleteId holds that id during the callback. notifyColl
 * removes a row by position and redraws the rest.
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
import com.bumptech.glide.RequestBuilder;
import com.elvarix.mdcar.R;
import com.elvarix.mdcar.callback.CollectionClickListener;
import com.elvarix.mdcar.callback.ItemClickListener;
import com.elvarix.mdcar.data.CollectionPersonalData;
import com.elvarix.mdcar.utils.ValidateUtil;
import com.elvarix.mdcar.view.EllipsizxingTextView;
import com.elvarix.mdcar.view.RoundCornerImageView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

public class CollectionPersonalAdapter extends RecyclerView
        .Adapter<CollectionPersonalAdapter.ViewHolder> {

    private Activity mActivity;
    //数据集
    private List<CollectionPersonalData.DataBean> carList;

    //条目点击事件
    private ItemClickListener onRecItemClickListener = null;
    /**
     * Holds the tapped car's id only while onCollectionClick runs, and is emptied again right
     * after.
     */
    private ArrayList<String> deleteId;

    private CollectionPersonalData collectionPersonalData;
    private CollectionClickListener collectionListener = null;

    public CollectionPersonalAdapter(Activity activity) {
        mActivity = activity;
        carList = new ArrayList<>();
        deleteId = new ArrayList<>();
    }

    public ArrayList<String> getDeleteId() {
        return deleteId;
    }

    @Override
    public int getItemCount() {
        return carList.size();
    }

    /**
     * notifyDataSetChanged rebinds every row, which refreshes the positions captured by the click
     * handlers; an item-removed notice alone would leave later rows with their old positions.
     */
    public void notifyColl(int position) {
        carList.remove(position);
        notifyDataSetChanged();
    }

    public void setCollectionListener(CollectionClickListener collectionListener) {
        this.collectionListener = collectionListener;
    }

    /**
     * Appends for load-more and replaces the list otherwise; the response itself is kept in
     * collectionPersonalData.
     */
    public void setNewData(CollectionPersonalData collectionPersonalData, boolean isLoadMore) {
        this.collectionPersonalData = collectionPersonalData;

        if (!isLoadMore) {
            carList.clear();
        }
        carList.addAll(collectionPersonalData.getData());
        notifyDataSetChanged();
    }


    /**
     * 点击回调
     */

    public void setOnRecItemClickListener(ItemClickListener listener) {
        onRecItemClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_collection_personal, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CollectionPersonalData.DataBean dataBean = carList.get(position);

        holder.tv_carNumber.setText(dataBean.getUsed_car().getCar_num() + "");

        holder.tv_carDesc.setMaxLines(2);
        holder.tv_carDesc.setText(dataBean.getUsed_car().getCar_attrs());


        // Joins register time, mileage in 万公里 and car location with " | ".
        holder.tv_carYear.setText(dataBean.getUsed_car().getRegister_time() + " | " +
                ValidateUtil.getValue(dataBean.getUsed_car().getMile()) + "万公里" + " | " +
                dataBean.getUsed_car().getCar_no_location());


        // The icon is set the same way on every bind and is never switched here; a tap passes the
        // car to the collection listener instead of toggling the icon.
        holder.iv_collection.setImageResource(R.drawable.icon_list_collect);

        RequestBuilder<Drawable> requestBuilder = Glide.with(mActivity).asDrawable();
        requestBuilder.load(dataBean.getUsed_car().getLogo_image());
        requestBuilder.placeholder(R.drawable.bg_logo).error(R.drawable.bg_logo).into(holder.iv_carPic);

        holder.ll_car.setOnClickListener(v -> {
            if (onRecItemClickListener != null) {
                // Uses the position from bind time, which stays current because notifyColl rebinds
                // all rows.
                onRecItemClickListener.onItemClick(position);

            }

            SensorsDataAutoTrackHelper.trackViewOnClick(v);

        });


        // An empty expected price shows "暂无定价" in the main_text5 color and hides the price.
        // Otherwise the label turns main_red and the price is formatted by ValidateUtil.getPrice.
        // Both branches set text, color and visibility, so a recycled row keeps nothing from its
        // last car.
        if (ValidateUtil.isEmpty(dataBean.getUsed_car().getExpected_price())) {
            holder.tv_detail.setText("暂无定价");
            holder.tv_detail.setTextColor(mActivity.getResources().getColor(R.color.main_text5));
            holder.tv_price.setVisibility(View.GONE);
        } else {
            holder.tv_detail.setText("车主定价: ");
            holder.tv_detail.setTextColor(mActivity.getResources().getColor(R.color.main_red));
            holder.tv_price.setVisibility(View.VISIBLE);
            holder.tv_price.setText(ValidateUtil.getPrice(dataBean.getUsed_car().getExpected_price()));
        }

        holder.iv_collection.setOnClickListener(v -> {
            deleteId.add(dataBean.getUsed_car().getId() + "");
            // collectionListener is called without a null check, so setCollectionListener must run
            // first. The listener receives the bind-time position, the car id and true, and
            // deleteId is cleared as soon as the call returns.
            collectionListener.onCollectionClick(position, dataBean.getUsed_car().getId(), true);
            deleteId.clear();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);

        });
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_carNumber;
        private RoundCornerImageView iv_carPic;
        private EllipsizxingTextView tv_carDesc;
        private TextView tv_carYear;
        private ImageView iv_collection;
        private LinearLayout ll_car;
        private TextView tv_detail;
        private TextView tv_price;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ll_car = itemView.findViewById(R.id.ll_car);
            tv_carNumber = itemView.findViewById(R.id.tv_carNumber);
            iv_carPic = itemView.findViewById(R.id.iv_carPic);
            tv_carDesc = itemView.findViewById(R.id.tv_carDesc);
            tv_carYear = itemView.findViewById(R.id.tv_carYear);
            iv_collection = itemView.findViewById(R.id.iv_collection);
            tv_detail = itemView.findViewById(R.id.tv_detail);
            tv_price = itemView.findViewById(R.id.tv_price);
        }
    }


}
