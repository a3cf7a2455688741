/*
 * Turns a failed request's reply into an action for the user. The reply is either raw 401 error
 * text or a JSON body with errcode and errmsg. A 401 in either form logs the user out and restarts
 * at SplashActivity. Errcode -1 only shows errmsg as a toast, and any other code is ignored.
 */
package com.elvarix.mdcar.utils.httpUtil;

import android.app.Activity;
import android.content.Intent;

import com.elvarix.mdcar.activity.SplashActivity;
import com.elvarix.mdcar.logout.LogoutHelper;
import com.elvarix.mdcar.utils.ActivityCollector;
import com.elvarix.mdcar.utils.UIUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CodeUtils {
    public static void code(Activity mActivity, String response) {

        // An HTTP 401 reaches here as the request's exception text, "errorCode: 401, msg: ...".
        if (response.startsWith("errorCode: 401,")) {
            LogoutHelper.logout(mActivity);

            ActivityCollector.finishAll();
            mActivity.startActivity(new Intent(mActivity, SplashActivity.class));
            mActivity.finish();
            UIUtils.showToast(mActivity, "登录过期，请重新登录");
        } else
            try {
                // A body that is not JSON, or lacks errmsg or errcode, goes to the catch and shows
                // the generic failure toast. Both fields must be present, because errmsg is read
                // first.
                JSONObject jsonObject = new JSONObject(response);
                String message = jsonObject.getString("errmsg");
                int code = jsonObject.getInt("errcode");
                switch (code) {
                    case -1:
                        UIUtils.showToast(mActivity, message);
                        break;
                    case 401://token过期异常
                        LogoutHelper.logout(mActivity);

                        // mActivity is still used as the context to start SplashActivity after
                        // finishAll has closed the tracked activities.
                        ActivityCollector.finishAll();
                        mActivity.startActivity(new Intent(mActivity, SplashActivity.class));
                        mActivity.finish();
                        UIUtils.showToast(mActivity, message);
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                UIUtils.showToast(mActivity, "加载失败，请重试");
            }

    }

}
