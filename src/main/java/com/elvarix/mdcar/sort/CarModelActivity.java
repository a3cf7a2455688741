/*
 * Lists the car models of one series and lets the user pick one. The series id comes from the
 * "seriesId" extra; onCreate posts the models_list request through HttpRequest, and each edit of
 * the search field posts the same request with a keyword. Responses come back as ResultEvents on
 * the main thread, matched by endpoint tag; the parsed list replaces the adapter data and is kept
 * so a click can look up the name. Choosing a model posts its name on EventBus with tag
 * "car_model" and closes the screen.
 */
package com.elvarix.mdcar.sort;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.elvarix.mdcar.activity.BaseActivity;
import com.elvarix.mdcar.adapter.CarModelAdapter;
import com.elvarix.mdcar.callback.ItemClickListener;
import com.elvarix.mdcar.data.CarModelData;
import com.elvarix.mdcar.event.MsgEvent;
import com.elvarix.mdcar.event.ResultEvent;
import com.elvarix.mdcar.utils.SharedPrefsUtil;
import com.elvarix.mdcar.utils.httpUtil.HttpRequest;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.elvarix.mdcar.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class CarModelActivity extends BaseActivity implements ItemClickListener {

    @ViewInject(R.id.button_backward)
    private TextView backButton;
    @ViewInject(R.id.book_search)
    private ClearEditText searchEdit;
    @ViewInject(R.id.rec_book_list)
    private RecyclerView recyclerView;

    /**
     * Same list handed to the adapter, so onItemClick positions index into it; null until the
     * first response is handled.
     */
    private List<CarModelData.ResBean.ResultBean> models;
    private Gson gson;
    /**
     * Defaults to 0 when the starting intent has no "seriesId" extra.
     */
    private int seriesId;
    private CarModelAdapter adapter;

    private void initView() {
        backButton.setOnClickListener(view -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new CarModelAdapter(this);
        recyclerView.setAdapter(adapter);
        adapter.setOnRecItemClickListener(this);

        // A request is sent on every text change, including clearing the field, and whichever
        // response is handled last sets the shown list.
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                searchModels(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_search);
        // Injection must run before initView, because the @ViewInject fields stay null until then;
        // the register call is paired with unregister in onDestroy.
        x.view().inject(this);
        EventBus.getDefault().register(this);

        gson = new Gson();
        seriesId = getIntent().getIntExtra("seriesId", 0);

        initView();

        HttpRequest.post(this, "https://api.carapp.example/muc/customer/android/v1/models_list/", "token", SharedPrefsUtil.getValue(this, "login_token", ""), "series_id", seriesId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent resultEvent) {
        String tag = resultEvent.getTag();
        String data = resultEvent.getResult();

        // The tag is the endpoint string given to HttpRequest.post, so responses for other
        // requests are ignored; "postError" marks a failed request and leaves the current list in
        // place.
        if (tag.equals("https://api.carapp.example/muc/customer/android/v1/models_list/") && !data.equals("postError")) {
            models = gson.fromJson(data, CarModelData.class).getRes().getResult();
            adapter.setNewData(models);
        }
    }

    @Override
    public void onItemClick(int position) {
        String modelName = models.get(position).getName();
        // The chosen name is delivered only through EventBus with tag "car_model"; no result
        // intent is set.
        EventBus.getDefault().post(new MsgEvent(modelName, "car_model"));
        finish();
    }

    private void searchModels(String keyword) {
        HttpRequest.post(this, "https://api.carapp.example/muc/customer/android/v1/models_list/", "token", SharedPrefsUtil.getValue(this, "login_token", ""), "series_id", seriesId, "keyword", keyword);
    }
}
