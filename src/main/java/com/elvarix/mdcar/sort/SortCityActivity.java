/*
 * An activity shown as a bottom window at 80% of screen height that lets the user pick a city.
 * onCreate injects the views, registers with EventBus, builds the list, side bar and search box,
 * then posts the city request. The reply arrives as a ResultEvent tagged with the request URL, and
 * it is parsed with Gson, sorted by CityComparator and handed to CityGroupAdapter. Typing rebuilds
 * the list as one filtered group, touching the side bar scrolls to a group, and scrolling moves
 * the side-bar highlight.
 */
package com.elvarix.mdcar.sort;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.elvarix.mdcar.R;
import com.elvarix.mdcar.callback.BrandClickListener;
import com.elvarix.mdcar.data.CityData;
import com.elvarix.mdcar.event.ResultEvent;
import com.elvarix.mdcar.utils.SharedPrefsUtil;
import com.elvarix.mdcar.utils.ValidateUtil;
import com.elvarix.mdcar.utils.httpUtil.HttpRequest;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SortCityActivity extends Activity implements BrandClickListener {

    /**
     * Used both as the request URL and as the tag that onEventMainThread matches replies against.
     */
    private static final String URL_GET_CITIES = "https://api.carapp.example/muc/customer/v1/get_city/";

    /**
     * The injected fields stay null until x.view().inject runs in onCreate.
     */
    @ViewInject(R.id.emptyListSidrbar_hint)
    private TextView sideBarHint;
    @ViewInject(R.id.sideBar)
    private SideBar sideBar;

    @ViewInject(R.id.search_edit)
    private ClearEditText searchEdit;
    @ViewInject(R.id.cancel_button)
    private TextView cancelButton;


    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;//显示列表

    @ViewInject(R.id.title_view)
    private TextView titleView;

    private CityGroupAdapter cityAdapter;
    /**
     * Holds the full sorted city data, which filterCities searches each time; parseCities replaces
     * it.
     */
    private List<CityData.DataBean> cityList = new ArrayList<>();
    private CityComparator cityComparator;
    private Gson gson;
    private String fromSource;

    private PinyinHelper pinyinHelper;
    private static final String[] PHONES_PROJECTION = new String[]{
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.DATA1,
            ContactsContract.CommonDataKinds.Phone.PHOTO_ID, ContactsContract.CommonDataKinds.Phone.CONTACT_ID};


    /**
     * Gson builds the groups, and the sort orders cityList in place before the adapter receives
     * it, replacing what is shown.
     */
    private void parseCities(String jsonData) {
        cityList = gson.fromJson(jsonData, CityData.class).getData();
        Collections.sort(cityList, cityComparator);
        cityAdapter.setNewData(cityList, false);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks for dark status-bar icons on the light background.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // Lets the window show over the lock screen, turn the screen on and keep it on while open.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_sort_city);
        // Must follow setContentView so the ids resolve, and precede initViews, which uses the
        // injected views.
        x.view().inject(this);
        // Registered before the request goes out so its reply can be delivered; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
        gson = new Gson();
        Intent intent = getIntent();
        fromSource = intent.getStringExtra("from");

        initViews();
        // Comes after initViews because handling the reply needs cityAdapter and cityComparator.
        loadCities();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN thread mode delivers the event on the UI thread, where parseCities updates the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event) {
        String jsonData = event.getResult();
        String tag = event.getTag();
        // Replies for other requests are ignored, and a "postError" result leaves the current list
        // unchanged.
        if (tag.equals(URL_GET_CITIES)) {
            if (!jsonData.equals("postError")) {
                parseCities(jsonData);
            }
        }
    }

    private void initViews() {
        //设置窗口布局
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//设置window背景，默认的背景会有Padding值，不能全屏。当然不一定要是透明，你可以设置其他背景颜色
        Display display = getWindowManager().getDefaultDisplay();//获取屏幕宽、高用
        WindowManager.LayoutParams params = getWindow().getAttributes();//获得对话框当前的参数值
        params.gravity = Gravity.BOTTOM;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;//宽度充满屏幕
        // Window height is 80% of the display, e.g. 2000 px gives 1600.
        params.height = (int) (display.getHeight() * 0.8);
        getWindow().setAttributes(params);

        titleView.setText("选择城市");

        sideBar.setTextView(sideBarHint);
        cancelButton.setOnClickListener(v -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        pinyinHelper = PinyinHelper.getInstance();
        cityComparator=new CityComparator();


        //设置右侧滑动监听
        sideBar.setOnTouchingLetterChangedListener(letter -> {
            //该字母首次出现的位置
            if (letter.equals("热")) {
                // "热" is not looked up as its own section; the touch jumps to the first group
                // whose word starts with "A" instead.
                letter = "A";
            }
            // -1 means no group starts with this letter, so the list stays put.
            int position = cityAdapter.getPositionForSection(letter.charAt(0));
            if (position != -1) {
                recyclerView.scrollToPosition(position);
            }
        });

        //设置列表显示
        LinearLayoutManager layoutManager = new LinearLayoutManager(SortCityActivity.this);
        recyclerView.setLayoutManager(layoutManager);
        cityAdapter = new CityGroupAdapter(SortCityActivity.this, fromSource);
        recyclerView.setAdapter(cityAdapter);
        cityAdapter.setBrandClickListener(this);
        // Every edit reruns filterCities on the whole new text.
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //根据输入框中的值来过滤数据并更新RecyclerView
                filterCities(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // findFirstVisibleItemPosition returns -1 when nothing is shown, which the check
                // below skips.
                int position = layoutManager.findFirstVisibleItemPosition();
                if (position >= 0) {
                    // The section is the char of the first visible group's word, used to pick the
                    // side-bar letter.
                    int section = cityAdapter.getSectionForPosition(position);
                    sideBar.setChoose(section);
                }
            }
        });


    }

    @Override
    public void onBrandClick(int position, String from) {
    }


    /**
     * An empty key shows the full cityList again. Otherwise every city whose name contains the
     * key, or whose pinyin starts with it, is gathered into one group, e.g. a key matching cities
     * in groups "B" and "S" yields a single group holding all of them.
     */
    private void filterCities(String key) {
        List<CityData.DataBean> cityData = new ArrayList<>();
        List<CityData.DataBean.CityBean> cities = new ArrayList<>();

        if (TextUtils.isEmpty(key)) {
            cityData = cityList;
        } else {
            cityData.clear();
            // The group word ends up as the word of the last group with a match, and stays "A"
            // when nothing matches.
            String word = "A";

            for (int i = 0; i < cityList.size(); i++) {
                for (int j = 0; j < cityList.get(i).getCity().size(); j++) {
                    String city = cityList.get(i).getCity().get(j).getCityName();

                    // Names that ValidateUtil.isEmpty flags are skipped before matching.
                    if (ValidateUtil.isEmpty(city)) {
                        continue;
                    }

                    if (city.contains(key) || pinyinHelper.toPinyin(city).startsWith(key)) {
                        word = cityList.get(i).getWord();
                        // Each match is copied into a new CityBean that carries only the name.
                        CityData.DataBean.CityBean data = new CityData.DataBean.CityBean();
                        data.setCityName(city);
                        cities.add(data);
                    }
                }
            }

            CityData.DataBean dataBean = new CityData.DataBean();
            dataBean.setWord(word);
            dataBean.setCity(cities);
            // The filtered result always has one group, even when no city matched.
            cityData.add(dataBean);
        }

        // 根据a-z进行排序源数据
        Collections.sort(cityData, cityComparator);
        cityAdapter.setNewData(cityData, false);

    }

    private void loadCities() {
        // The token is read from the "login_token" preference, with "" passed as the default.
        String token = SharedPrefsUtil.getValue(SortCityActivity.this, "login_token", "");
        // Nothing comes back here; the reply arrives later as a ResultEvent tagged with
        // URL_GET_CITIES.
        HttpRequest.postForJson(SortCityActivity.this, URL_GET_CITIES, "token", token, "enter", true);
    }
}
