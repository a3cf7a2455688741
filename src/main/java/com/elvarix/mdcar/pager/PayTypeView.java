/*
 * Shows the payment-type chooser pager. initData builds four fixed options (balance, vx, zhi,
 * bank) and binds them to a PayTypeAdapter in choose mode. Tapping a row selects it, pushes the
 * matching method into AuctionOfferView's static views, and posts change_pager with index 1. The
 * back button posts the same event without changing the method, and the add-card row opens
 * AddBankCardActivity.
 */
package com.elvarix.mdcar.pager;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvarix.mdcar.R;
import com.elvarix.mdcar.activity.AddBankCardActivity;
import com.elvarix.mdcar.adapter.PayTypeAdapter;
import com.elvarix.mdcar.callback.ItemClickListener;
import com.elvarix.mdcar.data.PayTypeData;
import com.elvarix.mdcar.event.MsgEvent;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PayTypeView extends BaseView implements View.OnClickListener {

    private ImageView backButton;
    private RecyclerView payTypeList;
    private List<PayTypeData> payTypes;
    private RelativeLayout addBankCardLayout;

    public PayTypeView(Activity activity) {
        super(activity);
    }

    @Override
    public void initData() {
        super.initData();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        payTypeList.setLayoutManager(linearLayoutManager);
        // The order of this list is the position mapping used below: 0 balance, 1 vx, 2 zhi, 3
        // bank.
        payTypes = new ArrayList<>();
        PayTypeData payTypeData = new PayTypeData();
        payTypeData.setTypeIcon("yue");
        payTypeData.setTypeName("账户余额");
        payTypes.add(payTypeData);
        PayTypeData payTypeData2 = new PayTypeData();
        payTypeData2.setTypeIcon("vx");
        payTypeData2.setTypeName("微信支付");
        payTypes.add(payTypeData2);
        PayTypeData payTypeData3 = new PayTypeData();
        payTypeData3.setTypeIcon("zhi");
        payTypeData3.setTypeName("支付宝支付");
        payTypes.add(payTypeData3);
        PayTypeData payTypeData4 = new PayTypeData();
        payTypeData4.setTypeIcon("bank");
        payTypeData4.setTypeName("银行卡支付");
        payTypes.add(payTypeData4);
        PayTypeAdapter adapter = new PayTypeAdapter(activity, payTypes,"choose");
        payTypeList.setAdapter(adapter);
        adapter.setOnRecItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The highlight is redrawn before the method is pushed; a position outside 0–3
                // changes only the highlight.
                adapter.setSelectPosition(position);
                adapter.notifyDataSetChanged();
                if (position == 0) {
                    AuctionOfferView.updatePayMethod("yuePay");
                } else if (position == 1) {
                    AuctionOfferView.updatePayMethod("wxPay");
                } else if (position == 2) {
                    AuctionOfferView.updatePayMethod("zhiPay");
                } else if (position == 3) {
                    AuctionOfferView.updatePayMethod("bankPay");
                }
                // Any tapped row returns through change_pager index 1, the same event the back
                // button sends.
                EventBus.getDefault().post(new MsgEvent(1,"change_pager"));
            }
        });
    }

    @Override
    public void initView() {
        super.initView();
        rootView = View.inflate(activity, R.layout.activity_pay_type, null);
        backButton = rootView.findViewById(R.id.back_bt);
        payTypeList = rootView.findViewById(R.id.pay_type_list);
        addBankCardLayout = rootView.findViewById(R.id.add_bank_card_layout);
        backButton.setOnClickListener(this);
        addBankCardLayout.setOnClickListener(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_bt:
                EventBus.getDefault().post(new MsgEvent(1,"change_pager"));
                break;
            case R.id.add_bank_card_layout:
                // Opens the add-card screen without changing the pager or the payment method.
                Intent intent = new Intent(activity,AddBankCardActivity.class);
                activity.startActivity(intent);
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
