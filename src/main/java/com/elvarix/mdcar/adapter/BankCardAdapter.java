/*
 * Feeds a RecyclerView that shows exactly one row for the user's bank cards. When the card list is
 * empty, that row is a footer whose tap opens AddBankCardActivity; otherwise it is the first card
 * in the list. getItemCount fixes the row count at one, getItemViewType picks the row type from
 * the list size, onCreateViewHolder inflates the matching layout and onBindViewHolder fills it.
 * The list is stored as passed, so its size is read again at each layout pass.
 */
package com.elvarix.mdcar.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.elvarix.mdcar.R;
import com.elvarix.mdcar.activity.AddBankCardActivity;
import com.elvarix.mdcar.data.BankCarData;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class BankCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Card list supplied by the caller. Only its size and the element at position 0 are read,
     * since the row count is fixed at one.
     */
    private List<BankCarData.DataBean> datas;
    private Activity mActivity;
    /**
     * View-type codes returned by getItemViewType and matched in onCreateViewHolder.
     */
    static final int TYPE_ITEM = 0;
    static final int TYPE_FOOTER = 1;

    public BankCardAdapter(Activity activity, List<BankCarData.DataBean> datas) {
        this.mActivity = activity;
        this.datas = datas;
    }

    /**
     * The type depends on the whole list, not on position: an empty list gives TYPE_FOOTER and any
     * non-empty list gives TYPE_ITEM. For example, with two cards, position 0 is TYPE_ITEM and
     * shows the first card.
     */
    @Override
    public int getItemViewType(int position) {
        if (datas.size() < 1) {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof ViewHolder) {
            // Reached only when the list has at least one card, so position 0 is a valid index.
            BankCarData.DataBean dataBean = datas.get(position);
            ((ViewHolder) holder).card_type.setText(dataBean.getCard_type());
            ((ViewHolder) holder).bank_type.setText(dataBean.getCard_alias());
            ((ViewHolder) holder).tv_card_number.setText(dataBean.getCard_no());
            // Glide is tied to the activity, so the logo request follows that activity's
            // lifecycle.
            Glide.with(mActivity).load(dataBean.getCard_logo_url()).into(((ViewHolder) holder).iv_bankIcon);
        } else if (holder instanceof FootViewHolder) {
            ((FootViewHolder) holder).rl_addBank.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // The tap is reported to Umeng first, then the add-card screen is opened, then
                    // the click is reported to Sensors. The listener is replaced on every bind, so
                    // a recycled footer holds only one listener.
                    MobclickAgent.onEvent(mActivity,"b_acct_bank_click");
                    Intent intent = new Intent(mActivity, AddBankCardActivity.class);
                    mActivity.startActivity(intent);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // viewType comes from getItemViewType, which returns only TYPE_ITEM or TYPE_FOOTER, so one
        // of these two branches is taken.
        if (viewType == TYPE_ITEM) {
            View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_bank_card_item, parent, false);
            return new ViewHolder(item);
        } else if (viewType == TYPE_FOOTER) {
            View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_bank_card_footer, parent, false);
            return new FootViewHolder(item);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        // The adapter always presents a single row, however many cards the list holds.
        return 1;
    }

    /**
     * Holds the views of one card row, looked up once at creation so binding does not search the
     * layout again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView bank_type;
        private TextView card_type;
        private TextView tv_card_number;
        private ImageView iv_bankIcon;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_bankIcon = itemView.findViewById(R.id.iv_bankIcon);
            bank_type = itemView.findViewById(R.id.bank_type);
            card_type = itemView.findViewById(R.id.card_type);
            tv_card_number = itemView.findViewById(R.id.tv_card_number);
        }
    }

    /**
     * Holds the add-card area of the footer row, which gets its click listener in
     * onBindViewHolder.
     */
    class FootViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout rl_addBank;

        public FootViewHolder(@NonNull View itemView) {
            super(itemView);
            rl_addBank = itemView.findViewById(R.id.rl_addBank);
        }
    }
}
