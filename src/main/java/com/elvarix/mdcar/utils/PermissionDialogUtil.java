/*
 * Shows a custom permission prompt and links the user's choice back to AndPermission's callbacks.
 * A dialog is built from the common_dialog layout, shown, then widened to 90% of the display with
 * a transparent window background. Its message and button texts depend on the type string. The OK
 * button resumes a pending rationale or runs a settings service, and Cancel cancels whichever of
 * the two was given. Both buttons dismiss the dialog and report the click to Sensors analytics.
 */
package com.elvarix.mdcar.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.elvarix.mdcar.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.SettingService;

import java.util.List;

public class PermissionDialogUtil {

    public static void showPermissionDialog(Activity activity,String type,Rationale rationale,
                            SettingService setting,List<String> data){
        View v = View.inflate(activity, R.layout.common_dialog,null);
        TextView tv_message = v.findViewById(R.id.tv_message);
        TextView tv_title = v.findViewById(R.id.tv_title);
        Button btn_ok = v.findViewById(R.id.btn_ok);
        Button btn_cancel = v.findViewById(R.id.btn_cancel);
        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.setView(v);
        // The window attributes below are changed on the dialog after it has been shown.
        dialog.show();
        // 设置宽度
        Display display = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Width is a fraction of the default display, for example 1080 px wide gives (int)(1080 *
        // 0.9) = 972 px; the height is left as the layout sets it.
        lp.width = (int) (display.getWidth() * 0.9);
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Any type containing "permission" hides the title; other types keep the layout's own
        // title, message and button texts.
        if (type.contains("permission")){
            tv_title.setVisibility(View.GONE);
            // "permission1" is the rationale case, where data may be null because it is never
            // read.
            if (type.equals("permission1")){
                tv_message.setText("权限未打开，请授予权限");
                btn_ok.setText("继续");
            }else if (type.equals("permission2")){
                // Only the first denied permission picks the message, so data must hold at least
                // one entry here; a permission not listed below leaves the layout's default
                // message.
                if (data.get(0).equals(Manifest.permission.READ_PHONE_STATE)){
                    tv_message.setText("权限被禁止，请点击“去设置”，在“权限管理”中打开“获取手机信息”权限");
                }else if (data.get(0).equals(Manifest.permission.CAMERA)){
                    tv_message.setText("权限被禁止，请点击“去设置”，在“权限管理”中打开“相机”权限");
                }else if (data.get(0).equals(Manifest.permission.READ_EXTERNAL_STORAGE)
                        || data.get(0).equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                    tv_message.setText("权限被禁止，请点击“去设置”，在“权限管理”中打开“读写手机存储”权限");
                }
                btn_ok.setText("去设置");
            }
            btn_cancel.setText("取消");
        }
        // Either callback object may be null: the rationale path passes only rationale and the
        // settings path passes only setting.
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rationale !=null){
                    rationale.cancel();
                }
                if (setting !=null){
                    setting.cancel();
                }
                dialog.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        // OK continues the flow: resume() retries the permission request, and execute() opens the
        // system settings page that the settings service was defined for.
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rationale !=null){
                    rationale.resume();
                }
                if (setting !=null){
                    setting.execute();
                }
                dialog.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

}
