/*
 * Base pager holding an activity and root view; the constructor stores the activity, then calls
 * the overridable initView and initData hooks in that order.
 */
package com.elvarix.mdcar.pager;

import android.app.Activity;
import android.view.View;


public class BaseView {

    public Activity activity;
    public View rootView;

    public BaseView(Activity activity) {
        this.activity = activity;
        initView();
        initData();

    }

    public void initView() {
    }

    public void initData() {
    }
}
