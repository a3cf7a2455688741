/*
 * Binds a list of PayTypeData rows to item_paytype views and marks one row as selected. Each row's
 * icon comes from a short set of bundled keys, or is loaded as a remote image. The type string
 * given at construction picks the mode: "recharge" shows a read-only checkbox, and "choose" shows
 * a tick image. The selection lives in selectPosition, which the caller sets; each row compares
 * its adapter position against it in bind(). Taps on a row are reported through the item click
 * listener.
 */
package com.elvarix.mdcar.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.elvarix.mdcar.R;
import com.elvarix.mdcar.callback.CollectionClickListener;
import com.elvarix.mdcar.callback.ItemClickListener;
import com.elvarix.mdcar.data.PayTypeData;
import com.elvarix.mdcar.utils.ValidateUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

/**
 * 支付方式适配器
 */
public class PayTypeAdapter extends RecyclerView.Adapter<PayTypeAdapter.ViewHolder> {

    private Activity mActivity;
    private List<PayTypeData> datas;
    private ItemClickListener onRecItemClickListener = null;
    private CollectionClickListener collectionListener = null;
    /**
     * Index of the highlighted row. As an int field it starts at 0, so the first row shows as
     * selected until the caller sets another value.
     */
    private int selectPosition;
    private String type;//判断是选择还是充值进来

    public PayTypeAdapter(Activity mActivity, List<PayTypeData> datas, String type) {
        this.mActivity = mActivity;
        this.datas = datas;
        this.type = type;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_paytype, viewGroup, false);
        return new ViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        PayTypeData payTypeData = datas.get(position);

        String typeIcon = payTypeData.getTypeIcon();
        // An empty icon key leaves iv_type as it is. The keys vx, zhi, yue and bank map to bundled
        // drawables. Any other value is handed to Glide as an image source, with pay_bank shown if
        // that load fails.
        if (!ValidateUtil.isEmpty(typeIcon)) {
            if (typeIcon.equals("vx")) {
                viewHolder.iv_type.setImageResource(R.drawable.pay_vx);
            } else if (typeIcon.equals("zhi")) {
                viewHolder.iv_type.setImageResource(R.drawable.pay_zhi);
            } else if (typeIcon.equals("yue")) {
                viewHolder.iv_type.setImageResource(R.drawable.pay_balance);
            } else if (typeIcon.equals("bank")) {
                viewHolder.iv_type.setImageResource(R.drawable.pay_bank);
            } else {
                Glide.with(mActivity).load(payTypeData.getTypeIcon()).error(R.drawable.pay_bank).into(viewHolder.iv_type);//获取网络图片
            }
        }

        viewHolder.tv_type.setText(payTypeData.getTypeName());

        // In recharge mode the checkbox is only an indicator: it is disabled, not clickable and
        // not focusable, so its checked state changes only through bind(). The tick image stays
        // hidden in this mode.
        if (type.equals("recharge")) {
            viewHolder.cb_delete.setVisibility(View.VISIBLE);
            viewHolder.cb_delete.setEnabled(false);
            viewHolder.cb_delete.setClickable(false);
            viewHolder.cb_delete.setFocusable(false);
            viewHolder.iv_choose.setVisibility(View.GONE);
        } else {//选择
            // Here the row's icon key is tested against "choose". For a matching row the tick
            // starts hidden, and a tap on rl_type shows it without changing selectPosition.
            if ("choose".equals(typeIcon)) {
                viewHolder.iv_choose.setVisibility(View.GONE);
                viewHolder.rl_type.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        viewHolder.iv_choose.setVisibility(View.VISIBLE);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }
        }
        // bind() runs last so its selection check overrides the tick visibility set above. In
        // choose mode, a row at selectPosition shows the tick even if the branch above just hid
        // it.
        viewHolder.bind();
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rl_type;
        private ImageView iv_type;
        private TextView tv_type;
        private ImageView iv_choose;
        private CheckBox cb_delete;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            rl_type = itemView.findViewById(R.id.rl_type);
            iv_type = itemView.findViewById(R.id.iv_type);
            tv_type = itemView.findViewById(R.id.tv_type);
            iv_choose = itemView.findViewById(R.id.iv_choose);
            cb_delete = itemView.findViewById(R.id.cb_delete);

            // Reports the row's current adapter position rather than the one at bind time, so
            // moves after binding are reflected. RecyclerView returns NO_POSITION (-1) while the
            // row has pending changes. Setting a listener is optional, since it is null-checked.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    if (null != onRecItemClickListener) {
                        onRecItemClickListener.onItemClick(getAdapterPosition());
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

        }

        /**
         * Marks this row from selectPosition: in recharge mode the checkbox is checked when the
         * positions match, and in choose mode the tick is shown when they match; any other type
         * changes nothing. Example: with selectPosition 2, row 2 is checked and rows 0, 1 and 3
         * are cleared.
         */
        public void bind() {
            if (type.equals("recharge")) {
                if (getAdapterPosition() == getSelectPosition()) {
                    cb_delete.setChecked(true);
                } else {
                    cb_delete.setChecked(false);
                }
            } else {
                if (type.equals("choose")) {
                    if (getAdapterPosition() == getSelectPosition()) {//选择
                        iv_choose.setVisibility(View.VISIBLE);
                    } else {
                        iv_choose.setVisibility(View.GONE);
                    }
                }
            }
        }
    }


    //设置一个外部访问当前点击位置的方法
    public int getSelectPosition() {
        // Read by every ViewHolder during bind() to decide its marking.
        return selectPosition;
    }

    // 自定义点击事件接口
    public void setOnRecItemClickListener(ItemClickListener listener) {
        this.onRecItemClickListener = listener;
    }

    public void setSelectPosition(int selectPosition) {
        // Only stores the index. Rows already on screen keep their old marking until the caller
        // notifies the adapter and they rebind.
        this.selectPosition = selectPosition;
    }
}
