/*
 * Shows car brands sorted by letter with a hot-brands section, a letter side bar and a keyword
 * search, and hands back the chosen brand in a way that depends on the "from" extra. initData
 * first renders the cached response, if any, then posts the brand_list request; each response for
 * that endpoint is cached, parsed, sorted with CarBrandComparator and pushed into BrandAdapter
 * along with the hot list. Side bar touches scroll the list to a letter's first row, and list
 * scrolling moves the side bar highlight back. Clicks either return a result, open
 * CarSeriesActivity after an EventBus post, or only show a toast.
 */
package com.elvarix.mdcar.sort;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.elvarix.mdcar.activity.BaseActivity;
import com.elvarix.mdcar.callback.BrandClickListener;
import com.elvarix.mdcar.data.CarBrandData;
import com.elvarix.mdcar.event.MsgEvent;
import com.elvarix.mdcar.event.ResultEvent;
import com.elvarix.mdcar.utils.SharedPrefsUtil;
import com.elvarix.mdcar.utils.UIUtils;
import com.elvarix.mdcar.utils.ValidateUtil;
import com.elvarix.mdcar.utils.httpUtil.HttpRequest;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.elvarix.mdcar.R;

import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SortActivity extends BaseActivity implements BrandClickListener {

    @ViewInject(R.id.rec_brand_list)
    private RecyclerView recyclerView;
    @ViewInject(R.id.sidebar)
    private SideBar sideBar;
    @ViewInject(R.id.desc)
    private TextView letterHint;
    @ViewInject(R.id.book_search)
    private ClearEditText searchEdit;
    @ViewInject(R.id.button_backward)   //这个注解 搜索这个ID然后 下面的就是这个对象的属性名
    private TextView backButton;

    /**
     * Created in initViews before initData runs, which parseBrands relies on when it sorts the
     * cached data.
     */
    private CarBrandComparator comparator;
    /**
     * Sorted in place by parseBrands and handed to the adapter; click positions whose type is not
     * "hot" index into it.
     */
    private List<CarBrandData.ResBean.ResultBean> brands;
    private List<CarBrandData.HotsBean> hotBrands;
    private Gson gson;
    private BrandAdapter adapter;
    /**
     * Selects the click behaviour in onBrandClick; null when the screen was opened without a
     * "from" extra.
     */
    private String from;

    private void initViews() {
        sideBar.setTextView(letterHint);
        backButton.setOnClickListener(view -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });

        PinyinHelper.preload();
        comparator = new CarBrandComparator();

        // The hot marker has no letter section of its own, so it is looked up as "A".
        sideBar.setOnTouchingLetterChangedListener(letter -> {
            if (letter.equals("热")) {
                letter = "A";
            }
            // -1 from the adapter means no brand starts with that letter, and the list stays where
            // it is.
            int position = adapter.getPositionForSection(letter.charAt(0));
            if (position != -1) {
                // When the adapter holds more rows than there are brands, one extra row is taken
                // to precede them, so the target shifts by one; e.g. with 50 brands and 51 rows,
                // section position 10 scrolls to row 11.
                recyclerView.scrollToPosition(adapter.getItemCount() > brands.size() ? position + 1 : position);
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);    //设置为线性布局管理器

        adapter = new BrandAdapter(this);

        recyclerView.setAdapter(adapter);

        adapter.setBrandClickListener(this);

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                searchBrands(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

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
                //划动过程中展示选中的字母索引位置
                int position = linearLayoutManager.findFirstVisibleItemPosition();
                // findFirstVisibleItemPosition returns a negative value when no row is laid out,
                // such as while the list is still empty.
                if (position < 0) return;
                // The section value is passed to SideBar.setChoose, which matches it against each
                // letter's character code.
                int section = adapter.getSectionForPosition(position);
                sideBar.setChoose(section);
            }
        });
    }

    /**
     * The cached body lets the list appear before the network replies; the later response replaces
     * it, and an empty cache is skipped.
     */
    private void initData() {
        String cache = SharedPrefsUtil.getValue(this, "car_brand_cache", "");
        if (!ValidateUtil.isEmpty(cache)) {
            parseBrands(cache);
        }
        // Search requests use the same endpoint, so their responses also reach onEventMainThread
        // and are written to the cache as well.
        HttpRequest.post(this, "https://api.carapp.example/muc/customer/android/v1/brand_list/", "token", SharedPrefsUtil.getValue(this, "login_token", ""));
    }


    @Override
    public void onBrandClick(int position, String type) {
        if (!ValidateUtil.isEmpty(from)) {
            // These two callers get the brand name and id back through setResult.
            if (from.equals("recordActivity") || from.equals("publishFragment")) {
                if (type.equals("hot")) {
                    Intent intent = new Intent();
                    intent.putExtra("brand", hotBrands.get(position).getBrand_name());
                    intent.putExtra("brandId", hotBrands.get(position).getId());
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("brand", brands.get(position).getBrand_name());
                    intent.putExtra("brandId", brands.get(position).getId());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            } else if (from.equals("PublishCar2Fragment")) {
                if (type.equals("hot")) {
                    String brandName = hotBrands.get(position).getBrand_name();
                    int brandId = hotBrands.get(position).getId();
                    EventBus.getDefault().post(new MsgEvent(brandName, "car_brand"));

                    Intent intent = new Intent(this, CarSeriesActivity.class);
                    intent.putExtra("brand", brandName);
                    intent.putExtra("brandId", brandId);
                    startActivity(intent);
                } else {
                    String brandName = brands.get(position).getBrand_name();
                    int brandId = brands.get(position).getId();
                    EventBus.getDefault().post(new MsgEvent(brandName, "car_brand"));

                    Intent intent = new Intent(this, CarSeriesActivity.class);
                    intent.putExtra("brand", brandName);
                    intent.putExtra("brandId", brandId);
                    startActivity(intent);
                }
                finish();
            }
        } else {
            // With no "from" extra a click only toasts the brand name; a "from" value not matched
            // above does nothing.
            if (type.equals("hot")) {
                UIUtils.showToast2(SortActivity.this, hotBrands.get(position).getBrand_name());
            } else {
                UIUtils.showToast2(SortActivity.this, brands.get(position).getBrand_name());
            }
        }
    }

    //Gson中提供了fromJson（）方法将Json转化为javaBean对象
    @Override  //onCreate是一个activity被创建的时候调用的方法
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_sort);
        x.view().inject(this);
        EventBus.getDefault().register(this);

        gson = new Gson(); // 创建一个Gson对象
        from = getIntent().getStringExtra("from");

        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent resultEvent) {
        String data = resultEvent.getResult();
        String tag = resultEvent.getTag();
        // "postError" marks a failed request; the cache and the shown list stay as they were.
        if (tag.equals("https://api.carapp.example/muc/customer/android/v1/brand_list/") && !data.equals("postError")) {
            SharedPrefsUtil.putValue(this, "car_brand_cache", data);
            parseBrands(data);
        }
    }

    private void searchBrands(String keyword) {
        HttpRequest.post(this, "https://api.carapp.example/muc/customer/android/v1/brand_list/", "token", SharedPrefsUtil.getValue(this, "login_token", ""), "keyword", keyword);
    }

    /**
     * Sorting happens in place before the list reaches the adapter, so adapter positions and
     * indexes into brands refer to the same order.
     */
    private void parseBrands(String data) {
        CarBrandData carBrandData = gson.fromJson(data, CarBrandData.class);
        brands = carBrandData.getRes().getResult();
        hotBrands = carBrandData.getHots();
        Collections.sort(brands, comparator);
        adapter.setNewData(brands, hotBrands, false);
    }
}
