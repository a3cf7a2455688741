/*
 * Shows the user's message list. onCreate injects views, registers with the event bus, reads the
 * login token and posts the message-list request. The reply comes back as a ResultEvent; it is
 * cached raw under "message_cache" and then rendered. Tapping a row marks it through the adapter
 * and opens MessageDetailActivity with that row's title, time and content. Registration lasts from
 * onCreate to onDestroy, so the reply is handled even while the screen is in the background.
 */
package com.elvarix.mdcar.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.elvarix.mdcar.adapter.MessageAdapter;
import com.elvarix.mdcar.callback.ItemClickListener;
import com.elvarix.mdcar.data.MessageData;
import com.elvarix.mdcar.event.ResultEvent;
import com.elvarix.mdcar.utils.SharedPrefsUtil;
import com.elvarix.mdcar.utils.httpUtil.HttpRequest;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.elvarix.mdcar.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MessageActivity extends BaseActivity implements View.OnClickListener, ItemClickListener {

    @ViewInject(R.id.empty_layout)
    private RelativeLayout emptyLayout;
    @ViewInject(R.id.back_btn)
    private TextView backButton;
    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;
    @ViewInject(R.id.read_all_btn)
    private TextView readAllButton;

    private MessageAdapter messageAdapter;
    /**
     * Maps message id to read flag. New ids start as false, and ids already present keep their
     * value across reloads.
     */
    private Map<Integer, Boolean> readStatusMap = new HashMap<>();
    private Gson gson;
    /**
     * Set by showMessages and indexed by onItemClick, so adapter rows must be in the same order as
     * this list.
     */
    private List<MessageData.DataBean> dataBeanList;
    private String token;

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //状态栏使用深色图标
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decorView.setSystemUiVisibility(uiOptions);
        setContentView(R.layout.activity_mailbox);
        x.view().inject(this);
        EventBus.getDefault().register(this);
        gson = new Gson();
        // Falls back to an empty string when no token is stored, and that empty string is what the
        // request sends.
        token = SharedPrefsUtil.getValue(MessageActivity.this, "login_token", "");
        initView();
        initData();
    }

    private void initData() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        messageAdapter = new MessageAdapter(this);
        recyclerView.setAdapter(messageAdapter);
        messageAdapter.setOnRecItemClickListener(this);
        HttpRequest.post(this, "https://api.autoapp.example/muc/cardealers/android/v1/message_list/",
                "token", token);
    }

    private void initView() {
        readAllButton.setText("全部已读");
        // Stays hidden until showMessages finds at least one message.
        readAllButton.setVisibility(View.GONE);
        readAllButton.setTextColor(getResources().getColor(R.color.ori_999side));
        backButton.setOnClickListener(this);
        readAllButton.setOnClickListener(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn://返回键
                finish();
                break;
            case R.id.read_all_btn://全部已读
                // This is the adapter's one-argument notifyAll with "clear", not
                // Object.notifyAll().
                messageAdapter.notifyAll("clear");
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event) {
        String url = event.getTag();
        String result = event.getResult();
        if (url.equals("https://api.autoapp.example/muc/cardealers/android/v1/message_list/")) {
            // A failed request leaves the current list and the cache unchanged.
            if (!result.equals("postError")) {
                SharedPrefsUtil.putValue(this, "message_cache", result);
                showMessages(result);
            }
        }
    }

    private void showMessages(String result) {
        MessageData messageData = gson.fromJson(result, MessageData.class);
        dataBeanList = messageData.getData();
        // An empty list shows the empty view and hides "read all"; a non-empty list does the
        // reverse.
        if (dataBeanList.size() < 1) {
            emptyLayout.setVisibility(View.VISIBLE);
            readAllButton.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            readAllButton.setVisibility(View.VISIBLE);
        }
        messageAdapter.setNewData(messageData, false);
        for (int i = 0; i < dataBeanList.size(); i++) {
            // Only ids not yet tracked are added, so flags already recorded survive a reload.
            if (!readStatusMap.containsKey(dataBeanList.get(i).getId())) {
                readStatusMap.put(dataBeanList.get(i).getId(), false);
            }
        }
    }

    @Override
    public void onItemClick(int position) {
        // The row is marked in the adapter before the detail screen opens.
        messageAdapter.notifyPos(position);
        Intent intent = new Intent(MessageActivity.this, MessageDetailActivity.class);
        intent.putExtra("title", dataBeanList.get(position).getTitle());
        intent.putExtra("time", dataBeanList.get(position).getCreate_time());
        intent.putExtra("content", dataBeanList.get(position).getContent());
        startActivity(intent);
    }
}
