/*
 * Shows a small loading dialog that displays a message. Each call builds a new dialog and stores
 * it in the public static progressDialog, replacing any earlier reference, so other code can
 * dismiss the latest one.
 */
package com.elvarix.mdcar.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.elvarix.mdcar.R;

/**
 * 注释：加载Dialog Utils
 */

public class ProgressUtils {
    private String type;
    private AppCompatActivity activity;

    /**
     * Holds only the most recently created dialog; earlier dialogs are not dismissed here.
     */
    public static AlertDialog progressDialog;

    /**
     * 显示进度条
     *
     * @param context       上下文
     * @param dialogMessage 显示信息
     */
    public static void setProgress(Activity context, String dialogMessage) {
        View v = View.inflate(context, R.layout.progress_dialog,null);
        TextView tv_loading = v.findViewById(R.id.tv_loading);
        tv_loading.setText(dialogMessage);
        progressDialog = new AlertDialog.Builder(context).create();
        progressDialog.setView(v);
        // A freshly created dialog is not yet showing, so this check always passes.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        // Cancelable, so the back key closes the loader.
        progressDialog.setCancelable(true);
        // 设置宽度
        Display display = context.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = progressDialog.getWindow().getAttributes();
        // 30% of display width, for example 1080 px gives (int)(1080 * 0.3) = 324 px.
        lp.width = (int) (display.getWidth() * 0.3);
        progressDialog.getWindow().setAttributes(lp);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

}
