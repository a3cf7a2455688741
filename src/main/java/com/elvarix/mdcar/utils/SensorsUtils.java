/*
 * Wraps the Sensors Analytics SDK through its shared instance. It identifies the logged-in user,
 * registers super properties that ride along on later events, sets a user profile property and
 * tracks named app events with JSON properties. The user id and login flag come from
 * SharedPrefsUtil. A JSONException is printed and the event is dropped.
 */
package com.elvarix.mdcar.utils;

import android.content.Context;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class SensorsUtils {

    /**
     * 设置用户ID
     * */
    public static void setUserId(Context context){
        // -1 marks "no stored user"; for id 42 the login id becomes "C_42", and nothing happens
        // when no id is stored.
        int userId = SharedPrefsUtil.getValue(context,"user_id",-1);
        if (userId!=-1){
            SensorsDataAPI.sharedInstance().login("C_" + userId);
        }
    }

    /**
     * 设置用户类型
     * */
    public static void setUserType(){
        // Super properties are attached to every event tracked after registration; this adds
        // user_type = "C".
        JSONObject json_user = new JSONObject();
        try {
            json_user.put("user_type","C");
            SensorsDataAPI.sharedInstance().registerSuperProperties(json_user);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置平台类型
     * */
    public static void setPlatform(){
        // Adds platform_type = "Android" to the super properties in the same way.
        JSONObject json_platform = new JSONObject();
        try {
            json_platform.put("platform_type","Android");
            SensorsDataAPI.sharedInstance().registerSuperProperties(json_platform);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 记录应用安装事件
     * */
    public static void trackAppInstall(){
        // Catches any Exception, so an SDK failure here never reaches the caller; the log line
        // only runs when the call returned normally.
        try{
            SensorsDataAPI.sharedInstance().trackAppInstall();
            LogUtils.e("SensorsUtils","trackAppInstall");
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 设置登录点击事件
     * */
    public static void setLoginClickEvent(){
        // Tracks the click with no custom properties.
        SensorsDataAPI.sharedInstance().track("loginButtonClick");
    }

    /**
     * 设置登录事件
     * */
    public static void setLoginEvent(String account,String login_method,boolean quickLogin,boolean is_success,String fail_reason){
        try {
            JSONObject json = new JSONObject();
            // Android's JSONObject.put with a null value removes the key, so a null account or
            // fail_reason simply leaves that property out of the event.
            json.put("account",account);
            json.put("login_method",login_method);
            // The key is spelled "quick_Login" and must stay that way to match existing data.
            json.put("quick_Login",quickLogin);
            json.put("is_success",is_success);
            json.put("fail_reason",fail_reason);
            // The same event name is used for failed attempts; is_success tells them apart.
            SensorsDataAPI.sharedInstance().track("loginSuccess",json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 设置上传车辆照片提交事件
     * */
    public static void setUploadCarPhotosSubmitEvent(boolean is_success,String fail_reason,int car_id){
        try {
            JSONObject json = new JSONObject();
            json.put("fail_reason",fail_reason);
            json.put("is_success",is_success);
            // car_id is sent as a number here, while some other events convert it to a string.
            json.put("car_id",car_id);
            SensorsDataAPI.sharedInstance().track("uploadCarPhotosSubmit",json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置上传车辆照片事件
     * */
    public static void setUploadCarPhotosEvent(String photos_type,
                                               String upload_method,
                                               boolean is_success,int car_id){
        try {
            JSONObject json = new JSONObject();
            // Maps four known photo slots to their display labels; any other value sends no
            // photos_type key, and a null photos_type throws a NullPointerException, which is not
            // caught here.
            if (photos_type.equals("left_before")){
                json.put("photos_type","左前方");
            }else if (photos_type.equals("drive")){
                json.put("photos_type","驾驶位");
            }else if (photos_type.equals("right_after")){
                json.put("photos_type","右后方");
            }else if (photos_type.equals("nameplate")){
                json.put("photos_type","车名牌");
            }
            json.put("upload_method",upload_method);
            json.put("is_success",is_success);
            json.put("car_id",car_id);
            SensorsDataAPI.sharedInstance().track("uploadCarPhotos",json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置车辆信息提交事件
     * */
    public static void setCarinfoSubmitEvent(boolean is_success,String fail_reason,int car_id){
        try {
            JSONObject json = new JSONObject();
            json.put("fail_reason",fail_reason);
            json.put("is_success",is_success);
            // car_id + "" sends the id as text, for example 17 becomes "17".
            json.put("car_id",car_id+"");
            SensorsDataAPI.sharedInstance().track("CarinfoSubmit",json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置单台车辆详情事件
     * */
    public static void setcarinfoViewEvent(String status,String car_id){
        // car_id arrives already as a String and is sent unchanged.
        try {
            JSONObject json = new JSONObject();
            json.put("status",status);
            json.put("car_id",car_id);
            SensorsDataAPI.sharedInstance().track("carinfoView",json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置车辆管理-购车意向事件
     * */
    public static void setvehiclenManagementOperatioEvent(String operation,String status,boolean is_success,String car_id){
        try {
            JSONObject json = new JSONObject();
            json.put("status",status);
            json.put("operation",operation);
            json.put("is_success",is_success);
            json.put("car_id",car_id);
            SensorsDataAPI.sharedInstance().track("vehiclenManagementOperatio",json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置待买家被买家选择失败
     * */
    public static void setPopupNotChooseBuyeEvent(){
        // Tracks the popup event with no custom properties.
        SensorsDataAPI.sharedInstance().track("PopupNotChooseBuye");
    }

    /**
     * 设置被买家选择成功
     * */
    public static void setChoosePublishEvent(int status_bar_num, String status_bar_title, boolean is_success, String fail_reason){
        try {
            JSONObject json = new JSONObject();
            // The values are stored under other keys: status_bar_num goes out as car_id and
            // status_bar_title as status.
            json.put("car_id",status_bar_num);
            json.put("status",status_bar_title);
            json.put("is_success",is_success);
            json.put("fail_reason",fail_reason);
            SensorsDataAPI.sharedInstance().track("choosePublish",json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置卖车行为
     * */
    public static void setSellCarEvent(String region,String brand
            ,String car_id,boolean is_success,String fail_reason){
        try {
            JSONObject json = new JSONObject();
            json.put("region",region);
            json.put("brand",brand);
            json.put("is_success",is_success);
            json.put("fail_reason",fail_reason);
            json.put("car_id",car_id);
            // Tracks under the event name "sellcar", with car_id kept as the given string.
            SensorsDataAPI.sharedInstance().track("sellcar",json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置用户特征
     * */
    public static void setUserProfile(){
        try {
            JSONObject json_user = new JSONObject();
            json_user.put("user_type", "C");
            // profileSet writes a property on the user's profile, unlike the super properties
            // above, which are copied onto events.
            SensorsDataAPI.sharedInstance().profileSet(json_user);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置选择买家提交事件
     * */
    public static void setChooseBuyerOKSubmitEvent(String status, String price, boolean is_success, String fail_reason, int car_id){
        try {
            JSONObject json = new JSONObject();
            json.put("status",status);
            json.put("price",price);
            json.put("fail_reason",fail_reason);
            json.put("is_success",is_success);
            // car_id is again converted to text, while price is sent as the given string.
            json.put("car_id",car_id+"");
            SensorsDataAPI.sharedInstance().track("chooseBuyerOKSubmit",json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置卖车流程按钮命名事件
     * */
    public static void setCarSellProcessButtonsNameEvent(String button_name){
        try {
            JSONObject json = new JSONObject();
            json.put("button_name",button_name);
            SensorsDataAPI.sharedInstance().track("carSellProcessButtonsName",json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     *
     * 卖车点击事件
     * */
    public static void sellcarClickEvent(){
        // Tracks the sell-car click with no custom properties.
        SensorsDataAPI.sharedInstance().track("sellcarClick");
    }

    /**
     * 背调通过申请认证事件
     * */
    public static void setCertifiEvent(String company_name,String region,boolean is_success,String fail_reason){
        try {
            JSONObject json = new JSONObject();
            json.put("company_name",company_name);
            json.put("region",region);
            json.put("is_success",is_success);
            json.put("fail_reason",fail_reason);
            // Tracks under the event name "CertifiedCardealer", with no car_id.
            SensorsDataAPI.sharedInstance().track("CertifiedCardealer",json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 发布按钮
     * */
    public static void setPublishEvent(boolean is_success,String fail_reason){
        try{
            JSONObject json = new JSONObject();
            json.put("is_success",is_success);
            json.put("fail_reason",fail_reason);
            // Tracks under the event name "CarPublishClick", with no car_id.
            SensorsDataAPI.sharedInstance().track("CarPublishClick",json);
        } catch (JSONException e){
            e.printStackTrace();
        }
    }

    /***
     * 发布提交事件
     * */
    public static void setCarPublishSubmitEvent(boolean is_success,String fail_reason,int car_id){
        try{
            JSONObject json = new JSONObject();
            json.put("fail_reason",fail_reason);
            json.put("is_success",is_success);
            // Same string conversion of car_id as in the other submit events.
            json.put("car_id",car_id+"");
            SensorsDataAPI.sharedInstance().track("CarPublishSubmit",json);
        } catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * 设置是否登录属性
     * */
    public static void setLogin(Context context){
        try{
            JSONObject json = new JSONObject();
            /**
             * 是登录
             * */
            json.put("is_login", SharedPrefsUtil.getBooleanValue(context,"isLogin",false));
            SensorsDataAPI.sharedInstance().registerSuperProperties(json);
        } catch (JSONException e){
            e.printStackTrace();
        }
    }
}
