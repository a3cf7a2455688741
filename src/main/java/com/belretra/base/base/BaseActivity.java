/*
 * Runs a fixed start-up order for each screen: the base onCreate, then setNoTitle, then the layout
 * from layoutId, then initView, initData and start, each supplied by the subclass.
 */
package com.belretra.base.base;

import android.app.Activity;
import android.os.Bundle;

/**
 * Template for the SDK's screens: the window feature is set first, then the layout, then the
 * subclass fills in its views and data and starts its work.
 */
public abstract class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before the content view is set.
        setNoTitle();
        setContentView(layoutId());
        // initView runs after setContentView so findViewById can reach the layout's views;
        // initData and start may then use them.
        initView();
        initData();
        start();
    }

    protected abstract int layoutId();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void start();

    protected abstract void setNoTitle();
}
