/*
 * Application whose onCreate initialises xUtils once for the process, before any activity starts.
 */
package com.elvarix.mdcar;

import android.app.Application;

import org.xutils.x;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // x.http() and x.view().inject need xUtils set up before any screen
        x.Ext.init(this);
    }
}
