/*
 * Lists cars from VoucherData pages in a RecyclerView and reports row taps by adapter position
 * through ItemClickListener. Pages go into one list, either replacing it or extending it. A
 * separate set of car ids remembers which cars had a voucher sent during this adapter's life.
 * Binding reads that set to choose the row's status text and color, so notifyStatus only records
 * the id and redraws the matching rows.
 */
package com.elvarix.mdcar.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elvarix.mdcar.R;
import com.elvarix.mdcar.callback.ItemClickListener;
import com.elvarix.mdcar.data.VoucherData;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The dealer's cars that need a deposit-refund voucher. Tapping a row opens the upload screen;
 * once a voucher was sent for a car (notifyStatus with its id) its row reads "待审核".
 */
public class VoucherAdapter extends RecyclerView.Adapter<VoucherAdapter.ViewHolder> {

    private List<VoucherData.CarsBean> cars;
    /**
     * Holds only ids passed to notifyStatus. setNewData never clears it, so a car stays marked
     * across reloads for the life of this adapter.
     */
    private Set<Integer> submittedIds;
    private ItemClickListener onRecItemClickListener = null;

    public VoucherAdapter(Activity activity) {
        cars = new ArrayList<>();
        submittedIds = new HashSet<>();
    }

    /**
     * isLoad false replaces the list, true appends.
     */
    public void setNewData(VoucherData voucherData, boolean isLoad) {
        if (!isLoad) {
            cars.clear();
        }
        cars.addAll(voucherData.getCars());
        // A full refresh, because appended and replaced ranges are not tracked separately.
        notifyDataSetChanged();
    }

    /**
     * Marks the car with this id as having its voucher sent.
     */
    public void notifyStatus(Integer carId) {
        submittedIds.add(carId);
        // Scans every row instead of stopping at the first match, so each row with that id is
        // redrawn; for id 7 at positions 2 and 5, both are notified.
        for (int i = 0; i < cars.size(); i++) {
            if (cars.get(i).getId() == carId) {
                notifyItemChanged(i);
            }
        }
    }

    public void setOnRecItemClickListener(ItemClickListener onRecItemClickListener) {
        this.onRecItemClickListener = onRecItemClickListener;
    }

    @Override
    public int getItemCount() {
        return cars.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_voucher_car, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        VoucherData.CarsBean car = cars.get(position);
        holder.tv_carDesc.setText(car.getCar_attrs());
        // The status comes only from submittedIds, never from the car data, so a row reads 待审核
        // only after notifyStatus in this session.
        if (submittedIds.contains(car.getId())) {
            holder.tv_status.setText("待审核");
            holder.tv_status.setTextColor(Color.GRAY);
        } else {
            holder.tv_status.setText("上传凭证");
            holder.tv_status.setTextColor(Color.parseColor("#648efe"));
        }
        holder.ll_voucher.setOnClickListener(v -> {
            if (onRecItemClickListener != null) {
                // getAdapterPosition is read at tap time rather than captured at bind time, so the
                // index stays right after rows have moved.
                onRecItemClickListener.onItemClick(holder.getAdapterPosition());
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout ll_voucher;
        private TextView tv_carDesc, tv_status;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ll_voucher = itemView.findViewById(R.id.ll_voucher);
            tv_carDesc = itemView.findViewById(R.id.tv_carDesc);
            tv_status = itemView.findViewById(R.id.tv_status);
        }
    }
}
