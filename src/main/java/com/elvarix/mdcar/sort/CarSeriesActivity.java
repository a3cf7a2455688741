/*
 * Lists the car series of one brand and leads on to the model picker. onCreate reads "brandId",
 * posts the series_list request, and each search edit sends the request again with a keyword. The
 * ResultEvent handler filters by endpoint tag, parses the body with Gson and swaps both the stored
 * list and the adapter data. A click posts the series name on EventBus with tag "car_series",
 * starts CarModelActivity with the series name and id, and finishes this screen.
 */
package com.elvarix.mdcar.sort;

import android.content.Intent;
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
import com.elvarix.mdcar.adapter.CarSeriesAdapter;
import com.elvarix.mdcar.callback.ItemClickListener;
import com.elvarix.mdcar.data.CarSeriesData;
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

public class CarSeriesActivity extends BaseActivity implements ItemClickListener {

    @ViewInject(R.id.button_backward)
    private TextView backButton;
    @ViewInject(R.id.book_search)
    private ClearEditText searchEdit;
    @ViewInject(R.id.rec_book_list)
    private RecyclerView recyclerView;

    /**
     * Same list handed to the adapter; onItemClick reads the name and id from it by position, and
     * it is null until a response is parsed.
     */
    private List<CarSeriesData.ResBean.ResultBean> series;
    private Gson gson;
    /**
     * Defaults to 0 when the intent has no "brandId" extra.
     */
    private int brandId;
    private CarSeriesAdapter adapter;

    private void initView() {
        backButton.setOnClickListener(view -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new CarSeriesAdapter(this);
        recyclerView.setAdapter(adapter);
        adapter.setOnRecItemClickListener(this);

        // Every text change posts a full series_list request filtered by keyword; the last
        // response handled replaces the list.
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                searchSeries(charSequence.toString());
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
        setContentView(R.layout.activity_search2);
        // Views are bound here, before initView, since initView uses the injected fields.
        x.view().inject(this);
        EventBus.getDefault().register(this);

        gson = new Gson();
        brandId = getIntent().getIntExtra("brandId", 0);

        initView();

        // The request parameter key is "brandid" while the intent extra is "brandId"; the two
        // names are separate and each must stay as written.
        HttpRequest.post(this, "https://api.carapp.example/muc/customer/android/v1/series_list/", "token", SharedPrefsUtil.getValue(this, "login_token", ""), "brandid", brandId);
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

        // Matching the endpoint string skips results meant for other subscribers; "postError"
        // marks a failed request and keeps the current list.
        if (tag.equals("https://api.carapp.example/muc/customer/android/v1/series_list/") && !data.equals("postError")) {
            series = gson.fromJson(data, CarSeriesData.class).getRes().getResult();
            adapter.setNewData(series);
        }
    }

    @Override
    public void onItemClick(int position) {
        String seriesName = series.get(position).getName();
        int seriesId = series.get(position).getId();
        // The series pick is broadcast before the model list opens, so an EventBus listener gets
        // it even if no model is chosen afterwards.
        EventBus.getDefault().post(new MsgEvent(seriesName, "car_series"));
        Intent intent = new Intent(this, CarModelActivity.class);
        intent.putExtra("series", seriesName);
        intent.putExtra("seriesId", seriesId);
        startActivity(intent);
        // Finishing here removes this screen from the back stack, so leaving CarModelActivity goes
        // back past it.
        finish();
    }

    private void searchSeries(String keyword) {
        HttpRequest.post(this, "https://api.carapp.example/muc/customer/android/v1/series_list/", "token", SharedPrefsUtil.getValue(this, "login_token", ""), "brandid", brandId, "keyword", keyword);
    }
}
