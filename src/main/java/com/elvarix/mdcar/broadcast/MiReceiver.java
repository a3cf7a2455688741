/*
 * Handles push-service callbacks. Successful command and registration results are copied into
 * fields, and the registration id is also saved to shared preferences under "miId". Arriving and
 * pass-through messages only cache their content and one routing field. A clicked notification is
 * parsed as JSON, counted in analytics by its action, and opened in the activity that matches that
 * action.
 */
package com.elvarix.mdcar.broadcast;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.elvarix.mdcar.activity.CarDetailActivity;
import com.elvarix.mdcar.activity.DealDetailActivity;
import com.elvarix.mdcar.activity.DeliveryCarActivity;
import com.elvarix.mdcar.activity.MainActivity;
import com.elvarix.mdcar.activity.PublishCarDetailActivity;
import com.elvarix.mdcar.utils.LogUtils;
import com.elvarix.mdcar.utils.SharedPrefsUtil;
import com.umeng.analytics.MobclickAgent;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MiReceiver extends PushMessageReceiver {

    /**
     * Holds the last registration id from a successful register command or registration result; it
     * stays null when the command carried no arguments.
     */
    private String mRegId;
    private String mUserAccount;
    private String mStartTime;
    private String mEndTime;
    private String mAlias;
    private String mTopic;
    private String mMessage;

    private String mReason;
    private String mCommand;
    private long mResultCode = -1;

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // A missing or too-short argument list gives null rather than an
        // IndexOutOfBoundsException; cmdArg1 needs at least one element and cmdArg2 at least two.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        if ("register".equals(command)) {
            // A result code of 0 marks success; a failed command leaves every cached field as it
            // was.
            if (message.getResultCode() == 0) {
                mRegId = cmdArg1;
            }
        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0) {
                mAlias = cmdArg1;
            }
        } else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0) {
                mAlias = cmdArg1;
            }
        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0) {
                mTopic = cmdArg1;
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0) {
                mTopic = cmdArg1;
            }
        } else if ("accept-time".equals(command)) {
            // accept-time carries two arguments, the start and end times, which are stored as the
            // given strings.
            if (message.getResultCode() == 0) {
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
            }
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        mMessage = message.getContent();
        // Only the first non-empty value among topic, alias and user account is cached; e.g. a
        // message with both a topic and an alias updates mTopic and leaves mAlias untouched.
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        } else if (!TextUtils.isEmpty(message.getUserAccount())) {
            mUserAccount = message.getUserAccount();
        }
        LogUtils.e("mMessage2", message.getContent());
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        mMessage = message.getContent();
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        } else if (!TextUtils.isEmpty(message.getUserAccount())) {
            mUserAccount = message.getUserAccount();
        }
        // The payload must be a JSON object with string fields action, fr and eid; if any is
        // missing or the content is not JSON, the JSONException is caught below and nothing is
        // tracked or opened.
        try {
            JSONObject jsonObject = new JSONObject(mMessage);
            String action = jsonObject.getString("action");
            String fr = jsonObject.getString("fr");
            String eid = jsonObject.getString("eid");
            Map<String, String> map = new HashMap<>();
            map.put("action",action);
            // The click is counted for every parsed action, including actions that match no branch
            // below and ones whose car_id later fails to parse.
            MobclickAgent.onEvent(context,"b_push_informaltion_click",map);
            if (action.equals("cust_auth")) {
                // Activities are launched through the receiver's Context rather than an Activity,
                // which is why every branch adds FLAG_ACTIVITY_NEW_TASK before startActivity.
                Intent intent = new Intent(context, MainActivity.class);
                intent.putExtra("fr", fr);
                intent.putExtra("eid", eid);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); //准备启动目标Actvity的任务堆栈中创建，
// 即目标Actvity将会位于一个新的任务中
                context.startActivity(intent);
            } else if (action.equals("auction_bid")) {
                // Every branch except cust_auth needs an integer car_id; e.g.
                // {"action":"auction_bid","fr":"a","eid":"b","car_id":12} opens DealDetailActivity
                // with car_id 12, while a missing car_id throws and no activity starts.
                int carId = jsonObject.getInt("car_id");
                Intent intent = new Intent(context, DealDetailActivity.class);
                intent.putExtra("fr", fr);
                intent.putExtra("eid", eid);
                intent.putExtra("car_id", carId);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); //准备启动目标Actvity的任务堆栈中创建，
// 即目标Actvity将会位于一个新的任务中
                context.startActivity(intent);
            } else if (action.equals("car_on")) {
                int carId = jsonObject.getInt("car_id");
                Intent intent = new Intent(context, CarDetailActivity.class);
                intent.putExtra("fr", fr);
                intent.putExtra("eid", eid);
                intent.putExtra("car_id", carId);
                // Only this branch adds the extra type "dealing".
                intent.putExtra("type", "dealing");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); //准备启动目标Actvity的任务堆栈中创建，
// 即目标Actvity将会位于一个新的任务中
                context.startActivity(intent);
            } else if (action.equals("publish_car_detail")) {
                int car_id = jsonObject.getInt("car_id");
                Intent intent = new Intent(context, PublishCarDetailActivity.class);
                intent.putExtra("fr", fr);
                intent.putExtra("eid", eid);
                intent.putExtra("car_id", car_id);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); //准备启动目标Actvity的任务堆栈中创建，
// 即目标Actvity将会位于一个新的任务中
                context.startActivity(intent);

            } else if (action.equals("car_delivery")) {
                int carId = jsonObject.getInt("car_id");
                Intent intent = new Intent(context, DeliveryCarActivity.class);
                intent.putExtra("fr", fr);
                intent.putExtra("eid", eid);
                // DeliveryCarActivity receives the car id under the key used_car_id instead of
                // car_id.
                intent.putExtra("used_car_id", carId);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); //准备启动目标Actvity的任务堆栈中创建，
// 即目标Actvity将会位于一个新的任务中
                context.startActivity(intent);
            }
        } catch (JSONException e) {
            // A parse failure is only printed; the user gets no feedback and no activity starts.
            e.printStackTrace();
        }
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        // Pass-through content is cached the same way as arrived notifications, but it is neither
        // parsed nor logged.
        mMessage = message.getContent();
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        } else if (!TextUtils.isEmpty(message.getUserAccount())) {
            mUserAccount = message.getUserAccount();
        }

    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        if ("register".equals(command)) {
            if (message.getResultCode() == 0) {
                mRegId = cmdArg1;
                // This is the only place a value is persisted; saving it under miId lets it
                // outlive this receiver instance.
                SharedPrefsUtil.putValue(context, "miId", mRegId);
            }
        }
    }

}
