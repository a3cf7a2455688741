/*
 * Shows the list of supported banks. It first draws the JSON cached under "bank_list", then
 * requests a fresh list, and a successful response both replaces the cache and redraws the list.
 * The response comes back through EventBus, matched by the request URL as its tag, so the activity
 * registers in onCreate and unregisters in onDestroy.
 */
package com.elvarix.mdcar.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.elvarix.mdcar.R;
import com.elvarix.mdcar.adapter.BankListAdapter;
import com.elvarix.mdcar.data.BankListData;
import com.elvarix.mdcar.event.ResultEvent;
import com.elvarix.mdcar.utils.SharedPrefsUtil;
import com.elvarix.mdcar.utils.ValidateUtil;
import com.elvarix.mdcar.utils.httpUtil.HttpRequest;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class BankListActivity extends BaseActivity{

    @ViewInject(R.id.back_button)
    private TextView backButton;
    @ViewInject(R.id.bank_list)
    private RecyclerView bankListView;
    private Gson gson;

    private void initData() {
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this);
        bankListView.setLayoutManager(linearLayoutManager);
        // With an empty cache, as on first use, the list stays blank until the server answers.
        String result = SharedPrefsUtil.getValue(this, "bank_list", "");
        if (!ValidateUtil.isEmpty(result)) {
            showBankList(result);
        }
        HttpRequest.post(this,"https://api.cardealer.example/muc/cardealers/android/v2/card_bank_list/","token",SharedPrefsUtil.getValue(this,"login_token",""));
    }

    private void initView() {
        backButton.setOnClickListener(v -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //实现状态栏图标和文字颜色的变化
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_bank_list);
        x.view().inject(this);
        EventBus.getDefault().register(this);
        // Must exist before initData, because a cached render already parses with it.
        gson=new Gson();
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event) {
        String tag = event.getTag();
        String result = event.getResult();
        // A failed request leaves both the cache and the list as they were.
        if (tag.equals("https://api.cardealer.example/muc/cardealers/android/v2/card_bank_list/") && !result.equals("postError")) {
            SharedPrefsUtil.putValue(this, "bank_list", result);
            showBankList(result);
        }
    }

    private void showBankList(String result) {
        // Each call builds a new adapter from the parsed data, so the server result fully replaces
        // the cached rows.
        BankListData bankListData = gson.fromJson(result, BankListData.class);
        List<BankListData.DataBean> dataBeans = bankListData.getData();
        BankListAdapter bankListAdapter=new BankListAdapter(this,dataBeans);
        bankListView.setAdapter(bankListAdapter);
    }
}
