/*
 * Checks and requests a fixed set of six runtime permissions through AndPermission. The
 * constructor stores its activity in a static field that the static rationale listener, the
 * default result listener and every method read. The activity used is therefore the one given to
 * the most recently built instance, and an instance must be built before any call. When a
 * permission is about to be asked again, the "permission1" dialog asks the user to continue. When
 * request 100 fails with permanently denied permissions, the "permission2" dialog offers the
 * settings page.
 */
package com.elvarix.mdcar.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.RationaleListener;
import com.yanzhenjie.permission.Request;
import com.yanzhenjie.permission.SettingService;

import java.util.List;

/**
 * 权限管理类
 * */

public class PermissionUtils {
    /**
     * Static and overwritten by each constructor call, so all instances and the static rationale
     * listener share the latest activity.
     */
    @SuppressLint("StaticFieldLeak")
    private static Activity mActivity;
    // 请求权限列表
    private final String[] NEEDED_PERMISSIONS = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };
    public PermissionUtils(Activity context){
        mActivity = context;
    }

    /**
     * 申请权限(不存在设置跳转)
     * */
    private static RationaleListener rationaleListener = (requestCode, rationale) -> {
        // 这里使用自定义Dialog
        PermissionDialogUtil.showPermissionDialog(mActivity,"permission1",rationale,null,null);
    };
    /**
     * Default result listener: success needs no action, and failure only reacts to request code
     * 100, which both request methods use.
     */
    private PermissionListener listener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {
            // 权限申请成功回调。
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            // 权限申请失败回调。
            if (requestCode == 100) {
                // 提示用户到设置中授权。
                if (AndPermission.hasAlwaysDeniedPermission(mActivity, deniedPermissions)) {
                    // 自定义样式
                    SettingService setting = AndPermission.defineSettingDialog(mActivity, 1001);
                    // The dialog reads only the first denied permission to choose which settings
                    // hint to show.
                    PermissionDialogUtil.showPermissionDialog(mActivity,"permission2",null,setting,deniedPermissions);
                }
            }
        }
    };

    /**
     * 检查权限
     * */
    public boolean checkPermission() {
        // Returns false at the first permission not granted; true means all six are granted.
        for (String permission : NEEDED_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(mActivity,permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 请求权限
     * */
    public void requestPermission() {
        Request request = AndPermission.with(mActivity);
        request.requestCode(100);
        request.permission(NEEDED_PERMISSIONS);
        request.rationale(rationaleListener);
        request.callback(listener);
        // Fires the request; results arrive later through the rationale listener and the listener
        // given above, not through a return value.
        request.start();
    }

    /**
     * 检查权限
     * */
    public boolean checkPermission(String[] permissons) {
        // An empty array grants nothing to check, so the method returns true.
        for (String perms : permissons) {
            if (ContextCompat.checkSelfPermission(mActivity,perms)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 请求权限
     * */
    public void requestPermission(final PermissionListener listener) {
        Request request = AndPermission.with(mActivity);
        request.requestCode(100);
        request.permission(NEEDED_PERMISSIONS);
        request.rationale(rationaleListener);
        request.callback(listener);
        request.start();
    }
}
