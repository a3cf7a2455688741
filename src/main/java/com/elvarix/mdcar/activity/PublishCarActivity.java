/*
 * Hosts a three-page publishing flow in a pager the user cannot swipe. The on-screen back button
 * and the hardware Back key both go through navigateBack, which moves back one page at a time and
 * closes the activity only from the first page. The car id from the launching intent is kept in a
 * static field, so other code can read it through getCarId without a reference to this activity.
 * That field holds the value from the most recent onCreate.
 */
package com.elvarix.mdcar.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.FragmentPagerAdapter;

import com.elvarix.mdcar.R;
import com.elvarix.mdcar.adapter.FragmentAdapter;
import com.elvarix.mdcar.event.ResultEvent;
import com.elvarix.mdcar.fragment.BaseFragment;
import com.elvarix.mdcar.fragment.PublishCar1Fragment;
import com.elvarix.mdcar.fragment.PublishCar2Fragment;
import com.elvarix.mdcar.fragment.PublishCar3Fragment;
import com.elvarix.mdcar.view.NoScrollViewPager;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class PublishCarActivity extends BaseActivity {
    @ViewInject(R.id.viewPager)
    private NoScrollViewPager viewPager;
    @ViewInject(R.id.backButton)
    private TextView backButton; //返回按钮

    
    /**
     * Static, so every instance shares one value and it stays readable after this activity is
     * gone. It is 0 when the intent has no car_id extra.
     */
    private static int carId; //汽车的id

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //状态栏使用深色字体
        Window window = getWindow();
        View decor = window.getDecorView();
        // Asks for dark status-bar icons. This flag needs API 23, which is why onCreate carries
        // @RequiresApi(M).
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        setContentView(R.layout.activity_publish_car);
        // Injection must come after setContentView, because the annotated fields are looked up in
        // the inflated layout. initView and initData below depend on those fields being set.
        x.view().inject(this);
        EventBus.getDefault().register(this);

        Intent intent = getIntent();
        carId = intent.getIntExtra("car_id",0);

        //初始化界面
        initView();
        //初始化数据
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event){
    }

    //初始化数据
    private void initData() {
        ArrayList<BaseFragment> fragments = new ArrayList<>();
        fragments.add(new PublishCar1Fragment());
        fragments.add(new PublishCar2Fragment());
        fragments.add(new PublishCar3Fragment());

        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT keeps every page except the visible one below
        // RESUMED, so only the page on screen gets onResume.
        FragmentAdapter fragmentAdapter=new FragmentAdapter(fragments,getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        viewPager.setAdapter(fragmentAdapter);
    }

    //初始化界面
    private void initView() {
        backButton.setOnClickListener(view -> {
            navigateBack();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
    }

    //返回上一步，第一页时关闭页面
    private void navigateBack() {
        // Page 2 goes to 1, page 1 goes to 0, and page 0 finishes the activity. Any other index
        // does nothing. Passing true animates the page change.
        if (viewPager.getCurrentItem() == 0){
            finish();
        } else if (viewPager.getCurrentItem() == 1) {
            viewPager.setCurrentItem(0,true);
        } else if (viewPager.getCurrentItem() == 2) {
            viewPager.setCurrentItem(1,true);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed by returning true, so the default handling, which would finish the
        // activity from any page, never runs. Other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            navigateBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public static int getCarId() {
        return carId;
    }
}
