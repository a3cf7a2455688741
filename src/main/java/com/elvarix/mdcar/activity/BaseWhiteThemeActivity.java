/*
 * Sets the light-status-bar flag after the base onCreate; setSystemUiVisibility replaces every
 * other system UI flag.
 */
package com.elvarix.mdcar.activity;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * 白色主题页面：状态栏图标和文字用深色，配白色页面
 */
public class BaseWhiteThemeActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
