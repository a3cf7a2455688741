/*
 * Forwards straight to MainActivity and closes itself, so every launch or restart lands on the
 * main screen.
 */
package com.elvarix.mdcar.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

/**
 * Launcher, and where the app restarts after logout, account deletion and an expired token:
 * it forwards to MainActivity.
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, MainActivity.class));
        // finish() removes the splash from the back stack, so pressing Back on MainActivity leaves
        // the app instead of coming back here.
        finish();
    }
}
