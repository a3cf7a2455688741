/*
 * Logs the user out by clearing the login flag, token and user info in preferences, then detaching
 * push notifications according to the device brand. The saved phone number is kept, and it decides
 * whether any push cleanup runs. Xiaomi and Redmi devices unset the MiPush alias. Huawei and Honor
 * devices below EMUI 10 stop JPush, while EMUI 10 and above delete the HMS token on a background
 * thread. All other brands stop JPush.
 */
package com.elvarix.mdcar.logout;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.elvarix.mdcar.utils.GetVersionUtils;
import com.elvarix.mdcar.utils.SharedPrefsUtil;
import com.elvarix.mdcar.utils.ValidateUtil;
import com.xiaomi.mipush.sdk.MiPushClient;

public class LogoutHelper {

    public static void logout(Context context){
        SharedPrefsUtil.putValue(context,"isLogin",false);
        SharedPrefsUtil.putValue(context,"login_token","");
        SharedPrefsUtil.putValue(context,"user_info","");
        String  phone= SharedPrefsUtil.getValue(context,"phone","");
        // Without a saved phone number, no push service is touched.
        if (!ValidateUtil.isEmpty(phone)){
            String deviceBrand = GetVersionUtils.getDeviceBrand();
            // Brands are matched case-insensitively by substring, so "Redmi" and "redmi note" both
            // count as Xiaomi.
            if (deviceBrand.toLowerCase().contains("xiaomi") || deviceBrand.toLowerCase().contains("redmi")){
                //退出小米推送
                MiPushClient.unsetAlias(context,phone, null);
            }else if (deviceBrand.toLowerCase().contains("huawei") || deviceBrand.toLowerCase().contains("honor")){
                //华为EMUI-10及以上使用华为推送
                int emuiVersion=GetVersionUtils.getHWEMUI();
                if (emuiVersion<10){
                    //退出极光推送
                    JPushInterface.stopPush(context);
                    // The alias is the integer formed by the 2nd to 5th characters of the phone
                    // number: "13900001111" gives "3900", which becomes 3900.
                    JPushInterface.deleteAlias(context,Integer.parseInt(phone.substring(1,5)));
                }else{
                    deleteHmsToken(context);
                }
            }else {
                JPushInterface.stopPush(context);
                JPushInterface.deleteAlias(context,Integer.parseInt(phone.substring(1,5)));
            }

        }
    }

    /**
     * 在子线程中删除华为推送token
     */
    private static void deleteHmsToken(final Context context) {
        // logout returns before the deletion finishes. An ApiException is only printed, so logout
        // never learns whether the token was removed.
        new Thread() {
            @Override
            public void run() {
                try {
                    // 读取 APP_ID
                    String appId = AGConnectServicesConfig.fromContext(context).getString("client/app_id");
                    // 输入token标识"HCM"
                    String tokenScope = "HCM";
                    // 删除token
                    HmsInstanceId.getInstance(context).deleteToken(appId, tokenScope);
                } catch (ApiException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
