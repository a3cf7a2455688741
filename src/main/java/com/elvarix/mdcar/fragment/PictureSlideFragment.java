/*
 * Shows one picture in a zoomable PhotoView with a caption underneath. newInstance stores the url
 * and type as arguments, onCreate reads them back, and initViews loads the picture with Glide. A
 * tap on a loaded picture posts a "picClick" MsgEvent over EventBus for whatever host listens. The
 * lifecycle overrides at the end only forward to Sensors analytics tracking.
 */
package com.elvarix.mdcar.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.elvarix.mdcar.R;
import com.elvarix.mdcar.event.MsgEvent;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import org.greenrobot.eventbus.EventBus;

public class PictureSlideFragment extends Fragment {
    private PhotoView photoView = null;

    private String imageUrl = "";
    private String pictureType = "";

    private View rootView;
    private TextView titleText;

    /**
     * Values go into the arguments Bundle, which the framework restores when it recreates the
     * fragment; fields set by a constructor would be lost.
     */
    public static PictureSlideFragment newInstance(String url, String type) {
        PictureSlideFragment fragment = new PictureSlideFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When there are no arguments at all, a fixed remote image and an empty caption are used.
        imageUrl = getArguments() != null ? getArguments().getString("url") : "http://www.zhagame.com/wp-content/uploads/2016/01/JarvanIV_6.jpg";
        pictureType = getArguments() != null ? getArguments().getString("type") : "";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_picture_default, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void initViews() {
        titleText = rootView.findViewById(R.id.titleText);
        photoView = rootView.findViewById(R.id.photoView);

        // The type string is shown directly as the caption.
        titleText.setText(pictureType);

        // An empty url shows the default logo and adds no click listener, so taps on the
        // placeholder post nothing.
        if(imageUrl.equals("")){
            photoView.setImageResource(R.drawable.icon_car_logo_default);
        }else{
            Glide.with(this).load(imageUrl).placeholder(R.drawable.icon_car_logo_default).error(R.drawable.icon_car_logo_default).into(photoView);

            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    EventBus.getDefault().post(new MsgEvent("picClick", "click"));
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
        }
    }

    /**
     * This and the overrides below only call the base method and then report the fragment's
     * visibility to Sensors analytics, so page-view tracking covers show, hide, resume and pager
     * visibility changes.
     */
    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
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
