package com.elvarix.mdcar.pager;

import android.app.Activity;
import android.view.View;

import com.google.gson.d_2;

public class BaseView {

    public static Activity activity;
    public View rootView;

    public BaseView(Activity activity) {
        this.activity = activity;
        new d_2();
        // Runs inside the constructor, before subclass field initializers and constructor bodies.
        initView();
        initData();

    }

    public void initView() {
    }

    public void initData() {
    }
}
