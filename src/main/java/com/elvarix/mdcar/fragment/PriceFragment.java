/*
 * Shows a bottom-anchored, transparent, undimmed dialog holding three pages (offer panel, auction
 * offer view, pay-type view) that the user cannot swipe between; EventBus messages switch the page
 * or close the dialog. Bank balance data arrives in two steps in onStart: a cached JSON string
 * from shared preferences is applied at once, then a POST is sent whose reply comes back as a
 * ResultEvent tagged with the request URL. Each parsed reply overwrites the static balance and
 * frozen amount, exposed through static getters, and then AuctionOfferView.refreshBalance() is
 * called. EventBus registration in onCreate is paired with unregistration in onDestroy.
 */
package com.elvarix.mdcar.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import cn.jiguang.analytics.android.api.JAnalyticsInterface;

import com.google.gson.Gson;
import com.elvarix.mdcar.R;
import com.elvarix.mdcar.adapter.MPagerAdapter;
import com.elvarix.mdcar.pager.AuctionOfferView;
import com.elvarix.mdcar.pager.BaseView;
import com.elvarix.mdcar.pager.OfferDialog;
import com.elvarix.mdcar.pager.PayTypeView;
import com.elvarix.mdcar.data.BankCarData;
import com.elvarix.mdcar.event.MsgEvent;
import com.elvarix.mdcar.event.ResultEvent;
import com.elvarix.mdcar.utils.SharedPrefsUtil;
import com.elvarix.mdcar.utils.ValidateUtil;
import com.elvarix.mdcar.utils.httpUtil.HttpRequest;
import com.elvarix.mdcar.view.WrapContentViewPager2;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PriceFragment extends DialogFragment {
    /**
     * The URL also serves as the tag that onEventMainThread matches to pick out this request's
     * reply from other ResultEvents on the bus.
     */
    private static final String URL_BANK_CAR_LIST = "https://api.carmarket.example/muc/cardealers/android/v2/cust_bank_card_list/";

    /**
     * Static, so other classes can read the car id and amounts without an instance; each new
     * instance overwrites them, and they keep their last values after dismissal.
     */
    private static int carId;
    private Activity activity;
    private ArrayList<BaseView> pages;
    private WrapContentViewPager2 viewPager;
    private Gson gson;
    private static String balance;
    private static String frozenAmount;

    public static int getCarId() {
        return carId;
    }

    public static String getFrozenAmount() {
        return frozenAmount;
    }

    public static String getBalance() {
        return balance;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventBus.getDefault().register(this);

        gson = new Gson();

        JAnalyticsInterface.onPageStart(activity, PriceFragment.class.getCanonicalName());
        MobclickAgent.onPageStart(PriceFragment.class.getCanonicalName());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_price, container, false);

        // 传递过来的车源ID
        Bundle arguments = getArguments();
        // Arguments must be set before the dialog is shown; getInt returns 0 when "car_id" is
        // absent.
        carId = arguments.getInt("car_id");

        // Taken before initViewPager because every page is constructed with this activity.
        activity = getActivity();

        initViewPager(view);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        JAnalyticsInterface.onPageEnd(activity, PriceFragment.class.getCanonicalName());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event) {
        String tag = event.getTag();
        String result = event.getResult();

        if (tag.equals(URL_BANK_CAR_LIST)) {
            // A "postError" result skips both the cache write and the update, so the previously
            // cached balance stays in place.
            if (!result.equals("postError")){
                // Cached so the next onStart can show a balance immediately, before the network
                // reply arrives.
                SharedPrefsUtil.putValue(activity, "bank_money", result);
                updateBankData(result);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg(MsgEvent event) {
        String tag = event.getTag();
        if (tag.equals("dismissDialog")){
            Map<String, String> map = new HashMap<>();
            map.put("car_id", carId + "");
            MobclickAgent.onEvent(activity, "b_bid_exit", map);

            // Calls backgroundAlpha on the activity with 1 before the dialog closes.
            ValidateUtil.backgroundAlpha(activity, 1);
            dismiss();
        }else if (tag.equals("change_pager")){
            // The message is an index into pages: 0 offer panel, 1 auction offer, 2 pay
            // type.
            int index = (int) event.getMsg();
            viewPager.setCurrentItem(index, true);
            viewPager.resetHeight(index);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // 设置参数
        Window window = getDialog().getWindow();
        // A transparent window background together with dimAmount 0 means only the page content is
        // drawn, pinned to the bottom at full width, with nothing darkened behind it.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.dimAmount = 0f;
        window.setAttributes(params);

        String money = SharedPrefsUtil.getValue(activity, "bank_money", "");
        // Applying the cached value first avoids an empty balance while the request is in flight.
        if (!ValidateUtil.isEmpty(money)){
            updateBankData(money);
        }

        // If no login token is saved, an empty token is sent.
        HttpRequest.post(activity, URL_BANK_CAR_LIST, "token", SharedPrefsUtil.getValue(activity, "login_token", ""));
    }

    private void initViewPager(View view) {
        viewPager = view.findViewById(R.id.tipViewPager);
        pages = new ArrayList<>();
        pages.add(new OfferDialog(activity)); // 当前报价面板
        pages.add(new AuctionOfferView(activity));

        pages.add(new PayTypeView(activity));

        // With three pages, a limit of 2 keeps every page alive, so switching by index neither
        // rebuilds a page nor loses its state.
        viewPager.setOffscreenPageLimit(2);

        MPagerAdapter adapter = new MPagerAdapter(pages);
        viewPager.setAdapter(adapter);
        // Swiping is disabled, so pages change only through "change_pager" messages.
        viewPager.setScrollble(false);
    }

    private void updateBankData(String result) {
        BankCarData bankCardBean = gson.fromJson(result, BankCarData.class);
        balance = bankCardBean.getBalance();
        frozenAmount = bankCardBean.getFrozen_amount();
        // Both fields are assigned before the refresh, so the auction view sees the new values
        // when it reads the getters.
        AuctionOfferView.refreshBalance();
    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each Sensors Data hook below forwards its lifecycle change to the auto-track helper
        // after the super call.
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
