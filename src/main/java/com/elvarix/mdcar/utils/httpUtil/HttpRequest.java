/*
 * Wraps xUtils requests (DELETE, GET, form POST, raw-body POST, JSON POST and JSON PUT) and
 * reports each outcome asynchronously on the default EventBus. Each outcome is a ResultEvent
 * tagged with the caller's url, so subscribers tell replies apart by that url. On success the
 * event carries the raw response body, and on failure a marker string such as postError.
 * Non-success bodies, and some error texts, go to CodeUtils.code, which may show a toast or log
 * the user out and finish every activity. Request parameters arrive as alternating key/value
 * varargs.
 */
package com.elvarix.mdcar.utils.httpUtil;

import android.app.Activity;

import com.google.gson.Gson;
import com.elvarix.mdcar.activity.ChooseDealerActivity;
import com.elvarix.mdcar.activity.PublishCarActivity;
import com.elvarix.mdcar.activity.PublishCarDetailActivity;
import com.elvarix.mdcar.event.ResultEvent;
import com.elvarix.mdcar.utils.GetVersionUtils;
import com.elvarix.mdcar.utils.LogUtils;
import com.elvarix.mdcar.utils.SensorsUtils;
import com.elvarix.mdcar.utils.SharedPrefsUtil;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HttpRequest {

    /**
     * Sends a DELETE with the saved login_token as the Authorization header. Success means the
     * body's numeric code field is 200. Any other code is handed to CodeUtils and then reported as
     * deleteError.
     */
    public static void delete(final Activity activity, final String url) {
        RequestParams params = new RequestParams(url);
        params.setHeader("Authorization", SharedPrefsUtil.getValue(activity, "login_token", ""));
        // The connect timeout is in milliseconds, so 10000 allows ten seconds to connect.
        params.setConnectTimeout(10000);
        x.http().request(HttpMethod.DELETE, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    if (code == 200) {
                        EventBus.getDefault().post(new ResultEvent(result, url));

                    } else {
                        // Unless the body also carries errmsg and errcode, CodeUtils ends in its
                        // generic failure toast.
                        CodeUtils.code(activity, result);
                        EventBus.getDefault().post(new ResultEvent("deleteError", url));
                    }
                } catch (JSONException e) {
                    // A body that is not JSON, or has no code field, is only printed here, and no
                    // ResultEvent is posted for this url.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                // Request errors post deleteError without passing through CodeUtils, so no logout
                // happens on this path.
                EventBus.getDefault().post(new ResultEvent("deleteError", url));
            }

            @Override
            public void onCancelled(CancelledException cex) {
                // A cancellation is reported the same way as a failure.
                EventBus.getDefault().post(new ResultEvent("deleteError", url));
            }

            @Override
            public void onFinished() {//这个是结束的时候的方法
            }
        });
    }

    /**
     * Builds a GET whose query string comes from ps, read as key/value pairs. For example, get(a,
     * u, "page", 1, "size", 20) adds page=1 and size=20. An odd-length ps throws
     * ArrayIndexOutOfBoundsException on the last ps[i + 1], and a key that is not a String fails
     * the cast.
     */
    public static void get(final Activity activity, final String url, Object... ps) {
        RequestParams params = new RequestParams(url);
        params.setHeader("Authorization", SharedPrefsUtil.getValue(activity, "login_token", ""));
        for (int i = 0; i < ps.length; i += 2) {
            params.addQueryStringParameter((String) ps[i], ps[i + 1]);
        }
        params.setConnectTimeout(10000);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                // Errors post getError with the url, and CodeUtils is not involved.
                EventBus.getDefault().post(new ResultEvent("getError", url));
            }

            @Override
            public void onCancelled(CancelledException cex) {
                EventBus.getDefault().post(new ResultEvent("getError", url));
            }

            @Override
            public void onFinished() {//这个是结束的时候的方法
            }
        });
    }

    /**
     * Form POST to BackendHost.url(url), while every ResultEvent and url comparison below uses the
     * unresolved url the caller passed. A key equal to "token" becomes a header named token
     * instead of a body field. For example, post(a, "/x/", "token", "t1", "phone", "138") sends
     * header token: t1 and body phone=138 plus version. No Authorization header is set here.
     */
    public static void post(final Activity activity, final String url, Object... ps) {
        LogUtils.d("post", url);
        org.xutils.http.RequestParams params = new org.xutils.http.RequestParams(BackendHost.url(url));//地址
        for (int i = 0; i < ps.length; i += 2) {
            // equals is called on the key itself, so a null key throws NullPointerException.
            if (ps[i].equals("token")) {
                params.setHeader((String) ps[i], (String) ps[i + 1]);
            } else {
                params.addBodyParameter((String) ps[i], ps[i + 1]);

            }
        }

        // version is added after the caller's pairs, so every call carries the app's version name.
        params.addBodyParameter("version", GetVersionUtils.getVersionName(activity));
        params.setConnectTimeout(10000);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e("onSuccess", result);
                try {
                    // The signature endpoint's body is forwarded untouched and skips the errcode
                    // check that every other url goes through.
                    if (url.endsWith("/muc/customer/v1/get_android_signature/")) {
                        EventBus.getDefault().post(new ResultEvent(result, url));
                    } else {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("errcode");
                        // This API family signals success with errcode 0, unlike delete,
                        // postForData and putForJson, which expect code 200.
                        if (code == 0) {
                            EventBus.getDefault().post(new ResultEvent(result, url));
                        } else {
                            // postError is posted before CodeUtils runs, so subscribers receive it
                            // even if CodeUtils then finishes every activity for a 401.
                            EventBus.getDefault().post(new ResultEvent("postError", url));
                            CodeUtils.code(activity, result);
                            // Each listed failing endpoint is reported to SensorsUtils with the
                            // server's errmsg. The chain compares full url strings, so a url that
                            // differs only in host matches none of them.
                            if (url.equals("https://api.carservice.example/muc/customer/android/v1/login/")) {
                                SensorsUtils.setLoginEvent("","手机号",true,false,jsonObject.getString("errmsg"));
                            } else if (url.equals("https://api.service.example/muc/customer/android/v1/ver_code_login/")) {
                                SensorsUtils.setLoginEvent("","手机号",false,false,jsonObject.getString("errmsg"));
                            } else if (url.equals("https://api.carapp.example/muc/customer/android/v1/release_used_car/")) {
                                SensorsUtils.setCarPublishSubmitEvent(false,jsonObject.getString("errmsg"),PublishCarActivity.getCarId());
                            } else if (url.equals("https://api.carmarket.example/muc/customer/android/v1/add_car_images/")) {
                                SensorsUtils.setCarinfoSubmitEvent(false,jsonObject.getString("errmsg"),PublishCarActivity.getCarId());
                            } else if (url.equals("https://api.carapp.example/muc/customer/android/v1/add_used_car/")) {
                                // brand and region are recovered by scanning the request pairs
                                // again. Either stays null when the caller did not send it, and
                                // the last occurrence wins when a key repeats.
                                String brand = null, region = null;
                                for (int i = 0; i < ps.length; i += 2) {
                                    if (ps[i].equals("brand")) {
                                        brand = (String) ps[i + 1];
                                    }
                                    if (ps[i].equals("region")) {
                                        region = (String) ps[i + 1];
                                    }
                                }
                                SensorsUtils.setSellCarEvent(region,brand,"",false,jsonObject.getString("errmsg"));
                            }else if (url.equals("https://api.carapp.example/muc/customer/android/v5/select_deal_user/")) {
                                // This branch passes the whole response body rather than errmsg,
                                // along with values read from static getters on the activities.
                                SensorsUtils.setChooseBuyerOKSubmitEvent(PublishCarDetailActivity.getCarStatus(),
                                        ChooseDealerActivity.getPrice(), false, result, ChooseDealerActivity.getCarId());
                            }
                        }
                    }
                } catch (JSONException e) {
                    // Non-JSON bodies or a missing errcode end here: nothing is posted and
                    // CodeUtils is not called.
                    e.printStackTrace();

                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.i("error", ex.toString());
                LogUtils.i("error", ex.getLocalizedMessage());

                EventBus.getDefault().post(new ResultEvent("postError", url));
                // ex.toString() is what lets CodeUtils spot the 401 prefix. Any other error text
                // fails JSON parsing there and shows the generic failure toast.
                CodeUtils.code(activity, ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {
                cex.printStackTrace();
                LogUtils.i("onCancelled:", cex.getMessage());
                LogUtils.i("onCancelled:", cex.getLocalizedMessage());
                // A cancellation posts postError but skips CodeUtils, so no toast appears.
                EventBus.getDefault().post(new ResultEvent("postError", url));

            }

            @Override
            public void onFinished() {//这个是结束的时候的方法
            }
        });
    }

    /**
     * Posts body as the raw request content, with the saved login_token as Authorization, to url
     * as given rather than through BackendHost. body must be a String, or the cast throws
     * ClassCastException before any request is sent.
     */
    public static void postForData(final Activity activity, final String url, Object body) {
        org.xutils.http.RequestParams params = new org.xutils.http.RequestParams(url);//地址
        params.setHeader("Authorization", SharedPrefsUtil.getValue(activity, "login_token", ""));
        params.setBodyContent((String) body);
        params.setConnectTimeout(10000);
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onFinished() {//这个是结束的时候的方法
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    // Success means code 200 in the body. Any other code goes only to CodeUtils,
                    // and no ResultEvent is posted on that path.
                    if (code == 200) {
                        EventBus.getDefault().post(new ResultEvent(result, url));
                    } else {
                        CodeUtils.code(activity, result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                // Unlike the other methods, errors and cancellations post the markers onError and
                // onCancelled.
                EventBus.getDefault().post(new ResultEvent("onError", url));
            }

            @Override
            public void onCancelled(CancelledException cex) {
                cex.printStackTrace();
                EventBus.getDefault().post(new ResultEvent("onCancelled", url));
            }
        });
    }

    /**
     * Works like post, except the non-token pairs are serialized by Gson into a JSON body and no
     * version field is added. For example, ("token", "abc", "brand", "X") sends header token: abc
     * and body {"brand":"X"}. A HashMap keeps no insertion order, and a repeated key keeps its
     * last value.
     */
    public static void postForJson(final Activity activity, final String url, Object... ps) {
        org.xutils.http.RequestParams params = new org.xutils.http.RequestParams(BackendHost.url(url));//地址

        Gson gson = new Gson();//通过Gson来实现json对象与json字符串的相互转换
        Map<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i < ps.length; i += 2) {
            if (ps[i].equals("token")) {
                params.setHeader((String) ps[i], (String) ps[i + 1]);
            } else {
                map.put((String) ps[i], ps[i + 1]);
            }
        }
        String jsonResult = gson.toJson(map);
        LogUtils.e("jsonResult", jsonResult);
        params.setBodyContent(jsonResult);

        params.setConnectTimeout(10000);
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onFinished() {//这个是结束的时候的方法
            }

            @Override
            public void onSuccess(String result) {
                LogUtils.e("onSuccess", result);
                try {

                    // The success rule and failure reporting below match post exactly, including
                    // the signature pass-through and the SensorsUtils reports.
                    if (url.endsWith("/muc/customer/v1/get_android_signature/")) {
                        EventBus.getDefault().post(new ResultEvent(result, url));
                    } else {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("errcode");
                        if (code == 0) {
                            EventBus.getDefault().post(new ResultEvent(result, url));
                        } else {
                            EventBus.getDefault().post(new ResultEvent("postError", url));
                            CodeUtils.code(activity, result);
                            if (url.equals("https://api.carservice.example/muc/customer/android/v1/login/")) {
                                SensorsUtils.setLoginEvent("","手机号",true,false,jsonObject.getString("errmsg"));
                            } else if (url.equals("https://api.service.example/muc/customer/android/v1/ver_code_login/")) {
                                SensorsUtils.setLoginEvent("","手机号",false,false,jsonObject.getString("errmsg"));
                            } else if (url.equals("https://api.carapp.example/muc/customer/android/v1/release_used_car/")) {
                                SensorsUtils.setCarPublishSubmitEvent(false,jsonObject.getString("errmsg"),PublishCarActivity.getCarId());
                            } else if (url.equals("https://api.carmarket.example/muc/customer/android/v1/add_car_images/")) {
                                SensorsUtils.setCarinfoSubmitEvent(false,jsonObject.getString("errmsg"),PublishCarActivity.getCarId());
                            } else if (url.equals("https://api.carapp.example/muc/customer/android/v1/add_used_car/")) {
                                String brand = null, region = null;
                                for (int i = 0; i < ps.length; i += 2) {
                                    if (ps[i].equals("brand")) {
                                        brand = (String) ps[i + 1];
                                    }
                                    if (ps[i].equals("region")) {
                                        region = (String) ps[i + 1];
                                    }
                                }
                                SensorsUtils.setSellCarEvent(region,brand,"",false,jsonObject.getString("errmsg"));
                            }else if (url.equals("https://api.carapp.example/muc/customer/android/v5/select_deal_user/")) {
                                SensorsUtils.setChooseBuyerOKSubmitEvent(PublishCarDetailActivity.getCarStatus(),
                                        ChooseDealerActivity.getPrice(), false, result, ChooseDealerActivity.getCarId());
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                LogUtils.e("error", ex.getMessage());
                EventBus.getDefault().post(new ResultEvent("postError", url));
                // As in post, the exception text lets CodeUtils detect a 401 and log out.
                CodeUtils.code(activity, ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {
                cex.printStackTrace();
                EventBus.getDefault().post(new ResultEvent("postError", url));
            }
        });
    }

    /**
     * Sends a PUT to url as given, with the saved login_token as Authorization and a JSON body
     * built with org.json from the pairs. Success is code 200 in the body.
     */
    public static void putForJson(final Activity activity, String url, Object... ps) {
        org.xutils.http.RequestParams params = new org.xutils.http.RequestParams(url);//地址
        params.setHeader("Authorization", SharedPrefsUtil.getValue(activity, "login_token", ""));

        JSONObject json = new JSONObject();
        try {
            // The loop sits inside the try, so a JSONException from put, such as one for a NaN or
            // infinite number value, stops it. Pairs before the bad one are sent, and later ones
            // are dropped.
            for (int i = 0; i < ps.length; i += 2) {
                json.put((String) ps[i], ps[i + 1]);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        params.setBodyContent(json.toString());
        params.setConnectTimeout(10000);
        x.http().request(HttpMethod.PUT, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    if (code == 200) {
                        EventBus.getDefault().post(new ResultEvent(result, url));
                    } else {
                        // putError is posted before CodeUtils, in the same order as post uses.
                        EventBus.getDefault().post(new ResultEvent("putError", url));
                        CodeUtils.code(activity, result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                // Request errors post putError without CodeUtils, so a 401 here does not log the
                // user out.
                EventBus.getDefault().post(new ResultEvent("putError", url));
            }

            @Override
            public void onCancelled(CancelledException cex) {
                EventBus.getDefault().post(new ResultEvent("putError", url));
            }

            @Override
            public void onFinished() {//这个是结束的时候的方法
            }
        });
    }


}
