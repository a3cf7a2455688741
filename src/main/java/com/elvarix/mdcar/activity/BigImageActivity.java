/*
 * Full-screen image viewer. It pages through a list of image URLs passed in the intent, starting
 * at a given index. Each page is a PictureSlideFragment built from one URL plus the "type" extra,
 * and a text view shows the current page as "n/total". Picture taps arrive as MsgEvent on the
 * EventBus and toggle the back button and counter between hidden and shown with a fade-and-slide
 * animation. Tapping either control finishes the activity.
 */
package com.elvarix.mdcar.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.elvarix.mdcar.R;
import com.elvarix.mdcar.event.MsgEvent;
import com.elvarix.mdcar.fragment.PictureSlideFragment;
import com.elvarix.mdcar.view.HackyViewPager;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class BigImageActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.viewPager)
    private HackyViewPager viewPager;
    @ViewInject(R.id.back_text)
    private TextView pageIndexText;
    @ViewInject(R.id.back_button)
    private ImageView backButton;

    /**
     * Zero-based start index from the "position" extra, defaulting to 0.
     */
    private int position;//显示第几张图片的index
    private ArrayList<String> imageUrls;//图片的url
    /**
     * Tracks whether the back button and counter are currently shown, so that each picture tap
     * flips them.
     */
    private boolean isBarVisible = true;
    /**
     * Overwritten in onCreate by the "type" extra, which is null when the intent lacks it.
     */
    private String type = "default";


    /**
     * Must run after view injection in onCreate, because it uses the injected views directly.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        pageIndexText.setOnClickListener(this);
        backButton.setOnClickListener(this);

        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page's fragment reaches the
        // resumed state. The start index is applied after the adapter is set.
        viewPager.setAdapter(new ImagePagerAdapter(this.getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT));
        viewPager.setCurrentItem(position);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {


            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                // Shows the one-based index over the list size. For example, page index 2 of a
                // five-image list shows "3/5".
                pageIndexText.setText((position + 1) + "/" + imageUrls.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {

            }
        });
    }



    /**
     * Creates fragments on demand from imageUrls; the state adapter keeps only nearby pages'
     * fragments alive.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter
    {
        public ImagePagerAdapter(FragmentManager fm, int behavior)
        {
            super(fm, behavior);
        }

        @Override
        public int getCount()
        {
            // Requires the "list" extra to be present, since the count comes straight from
            // imageUrls.
            return imageUrls.size();
        }

        @Override
        public Fragment getItem(int position)
        {
            return PictureSlideFragment.newInstance(imageUrls.get(position),type);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
            // Both the back arrow and the page counter text close the viewer.
            case R.id.back_text:
                finish();
                break;
            default:
                break;
        }
        // The click is tracked for every view, including ids that fall through to default.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_image);
        // Hides the status bar for full-screen viewing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Registered here and unregistered in onDestroy, so picture-tap events reach only a live
        // viewer.
        EventBus.getDefault().register(this);
        x.view().inject(this);

        position = getIntent().getIntExtra("position", 0);
        // The "list" extra must hold an ArrayList of String URLs for this cast and the adapter to
        // work.
        imageUrls = (ArrayList<String>) getIntent().getSerializableExtra("list");
        type = getIntent().getStringExtra("type");
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread because it starts view animations.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent message) {
        String tag = message.getTag();
        String msg = (String) message.getMsg();
        // Only a "click" tag with the message "picClick" toggles the bars; any other event is
        // ignored. The message is cast to String, so it must be one.
        if (tag.equals("click")) {
            if (msg.equals("picClick")) {
                if (isBarVisible) {

                    // Fades from opaque to clear over 500 ms while moving up 70 px. fillAfter
                    // keeps the end frame drawn, and the same set is started on both views.
                    AnimationSet animationSet = new AnimationSet(true);
                    AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
                    alpha.setDuration(500);
                    animationSet.addAnimation(alpha);
                    TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, -70);
                    translateAnimation.setDuration(500);
                    animationSet.addAnimation(translateAnimation);
                    animationSet.setFillAfter(true);
                    backButton.startAnimation(animationSet);
                    pageIndexText.startAnimation(animationSet);
                    isBarVisible = false;
                } else {
                    // Reverse of the hide animation: it slides back down from -70 px to 0 while
                    // fading in.
                    AnimationSet animationSet = new AnimationSet(true);
                    AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
                    alpha.setDuration(500);
                    animationSet.addAnimation(alpha);
                    TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, -70, 0);
                    translateAnimation.setDuration(500);
                    animationSet.addAnimation(translateAnimation);
                    animationSet.setFillAfter(true);
                    backButton.startAnimation(animationSet);
                    pageIndexText.startAnimation(animationSet);
                    isBarVisible = true;
                }
            }
        }
    }

}
