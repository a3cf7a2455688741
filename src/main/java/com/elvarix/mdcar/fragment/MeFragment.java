/*
 * Shows the signed-in dealer's profile page (nickname, phone, avatar, certification badge, deposit
 * count) and the rows that open account screens. On each resume it registers with EventBus. If the
 * "isLogin" preference is set, it draws the cached "user_info" JSON and posts a profile request
 * with the stored token; otherwise it shows a login prompt. Replies come back as ResultEvent
 * objects tagged with the request URL. A profile reply is cached and drawn. A login reply stores
 * the login state, token and user id, then asks for the profile. Taps open screens only while
 * logged in; otherwise the host MainActivity is asked to prompt a login.
 */
package com.elvarix.mdcar.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.elvarix.mdcar.R;
import com.elvarix.mdcar.activity.CertificationActivity;
import com.elvarix.mdcar.activity.CollectionActivity;
import com.elvarix.mdcar.activity.DealActivity;
import com.elvarix.mdcar.activity.MainActivity;
import com.elvarix.mdcar.activity.MeActivity;
import com.elvarix.mdcar.activity.MessageActivity;
import com.elvarix.mdcar.activity.SystemSetActivity;
import com.elvarix.mdcar.activity.VoucherActivity;
import com.elvarix.mdcar.data.LoginData;
import com.elvarix.mdcar.data.UserInfoData;
import com.elvarix.mdcar.event.ResultEvent;
import com.elvarix.mdcar.utils.LogUtils;
import com.elvarix.mdcar.utils.SharedPrefsUtil;
import com.elvarix.mdcar.utils.ValidateUtil;
import com.elvarix.mdcar.utils.httpUtil.HttpRequest;
import com.elvarix.mdcar.view.RoundImageView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;

/**
 * 我 fragment
 */
public class MeFragment extends BaseFragment implements View.OnClickListener {
    private View mView;
    private LinearLayout llMe;//我
    private RoundImageView ivIcon;//头像
    private TextView tvNick;//昵称
    private TextView tvPhone;//手机号
    private RelativeLayout rlAuth;//认证
    private TextView tvAuth;//认证未审核
    private ImageView ivState;//认证状态
    private LinearLayout llBidding;//竞拍中
    private LinearLayout llBindingEnd;//竞价结束
    private LinearLayout llComplete;//过户完结
    private TextView tvCertificateNum;//保证金成功个数
    private LinearLayout llCertificate;//保证金
    private RelativeLayout rlCollection;//收藏
    private TextView tvMsgPoint;//新消息点
    private RelativeLayout rlMessage;//新消息
    private RelativeLayout rlSystemSet;//系统设置
    /**
     * Host activity captured in onCreate; used as the Context for preferences, requests, Glide and
     * intents, and to prompt login.
     */
    private MainActivity mainActivity;
    /**
     * One Gson instance reused to parse cached profiles, fresh profile replies and login replies.
     */
    private Gson gson;

    /**
     * Row wrapping tvCertificateNum; hiding the row is how the count disappears when it is zero or
     * below.
     */
    private RelativeLayout rlCertificateNum;//保证金成功个数

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires this fragment to be hosted by MainActivity; any other host fails here
        // with a ClassCastException.
        mainActivity = (MainActivity) getActivity();
        gson = new Gson();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_me, container, false);

        // Views are looked up and listeners set before the view is returned, so onResume can fill
        // them.
        bindViews();

        return mView;
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtils.e("MeFragment", "onStart");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.e("MeFragment", "onResume");
        // Registering here and unregistering in onPause limits replies to the time the page is
        // visible. EventBus throws if the same subscriber registers twice, so the two calls must
        // stay paired. Registration comes before the request below is sent, so its reply has a
        // subscriber.
        EventBus.getDefault().register(this);
        // Login state is read again on every resume, so logging in or out on another screen shows
        // when the user returns.
        if (SharedPrefsUtil.getBooleanValue(mainActivity, "isLogin", false)) {
            loadUserProfile();
        } else {
            showLoggedOutState();
        }
    }

    private void showLoggedOutState() {
        tvNick.setText("登录/注册");
        tvNick.setTextColor(getResources().getColor(R.color.color_666));
        tvPhone.setText("点击登录，海量好车等你来拍");
        tvPhone.setTextColor(getResources().getColor(R.color.gray));
        // When logged out, ivState serves as the trailing arrow; showUserInfo later replaces its
        // image or hides it.
        ivState.setVisibility(View.VISIBLE);
        ivState.setImageResource(R.drawable.icon_more);
    }

    /**
     * 加载用户信息
     */
    private void loadUserProfile() {
        String info = SharedPrefsUtil.getValue(mainActivity, "user_info", "");
        // The cached copy is drawn first so the page fills at once. With no cache, the page keeps
        // whatever it showed until the reply arrives through onEventMainThread.
        if (!ValidateUtil.isEmpty(info)) {
            showUserInfo(info);
        }
        // The request URL is also the tag its reply carries; an absent token is sent as an empty
        // string.
        HttpRequest.post(mainActivity, "https://api.carapp.example/muc/cardealers_android/v1/profile/", "token", SharedPrefsUtil.getValue(mainActivity, "login_token", ""));
    }

    private void showUserInfo(String info) {
        // Both the cached string and the fresh reply are parsed here, so they must share the
        // UserInfoData shape.
        UserInfoData userInfoData = gson.fromJson(info, UserInfoData.class);
        tvNick.setText(userInfoData.getCust().getName());
        tvNick.setTextColor(getResources().getColor(R.color.color_333));
        tvPhone.setText(userInfoData.getCust().getMobile());
        tvPhone.setTextColor(getResources().getColor(R.color.color_333));
        Glide.with(mainActivity)
                .load(userInfoData.getCust().getAvatar())
                .placeholder(R.drawable.avatar_login_not)
                .error(R.drawable.avatar_login_not)
                .into(ivIcon);

        // Status decides two things: rlAuth, which holds the link to certification, is shown only
        // for 0 and 1, and ivState shows a badge only for 1 and 2. For example, status 1 shows
        // both the under-review badge and the auth row; any value above 2 hides both.
        if (userInfoData.getCust().getStatus() == 0) {//未认证
            ivState.setVisibility(View.GONE);
            rlAuth.setVisibility(View.VISIBLE);
        } else if (userInfoData.getCust().getStatus() == 1) {//审核中
            ivState.setVisibility(View.VISIBLE);
            rlAuth.setVisibility(View.VISIBLE);
            ivState.setImageResource(R.drawable.badge_underreview);
        } else if (userInfoData.getCust().getStatus() == 2) {//已认证
            ivState.setVisibility(View.VISIBLE);
            rlAuth.setVisibility(View.GONE);
            ivState.setImageResource(R.drawable.badge_verified);
        } else {
            ivState.setVisibility(View.GONE);
            rlAuth.setVisibility(View.GONE);
        }

        // A count of 3 shows the row with the text "3"; 0 or a negative count hides it.
        if (userInfoData.getCount() > 0) {
            rlCertificateNum.setVisibility(View.VISIBLE);
            // Concatenating with "" turns the int into a string; passing the bare int to setText
            // would be read as a resource id.
            tvCertificateNum.setText(userInfoData.getCount() + "");
        } else {
            rlCertificateNum.setVisibility(View.GONE);
        }
    }


    private void bindViews() {
        ivIcon = mView.findViewById(R.id.iv_icon);
        tvNick = mView.findViewById(R.id.tv_nick);
        tvPhone = mView.findViewById(R.id.tv_phone);
        tvAuth = mView.findViewById(R.id.tv_auth);
        tvCertificateNum = mView.findViewById(R.id.tv_certificateNum);
        tvMsgPoint = mView.findViewById(R.id.tv_msgPoint);
        ivState = mView.findViewById(R.id.iv_state);
        llMe = mView.findViewById(R.id.ll_me);
        llBidding = mView.findViewById(R.id.ll_bidding);
        llBindingEnd = mView.findViewById(R.id.ll_bindingEnd);
        llComplete = mView.findViewById(R.id.ll_complete);
        llCertificate = mView.findViewById(R.id.ll_certificate);
        rlAuth = mView.findViewById(R.id.rl_auth);
        rlCollection = mView.findViewById(R.id.rl_collection);
        rlMessage = mView.findViewById(R.id.rl_message);
        rlSystemSet = mView.findViewById(R.id.rl_systemSet);
        rlCertificateNum = mView.findViewById(R.id.rl_certificateNum);

        // Certification opens from a tap on the auth text, not on its row; every listener routes
        // to onClick.
        llMe.setOnClickListener(this);
        tvAuth.setOnClickListener(this);
        llBidding.setOnClickListener(this);
        llBindingEnd.setOnClickListener(this);
        llComplete.setOnClickListener(this);
        llCertificate.setOnClickListener(this);
        rlCollection.setOnClickListener(this);
        rlMessage.setOnClickListener(this);
        rlSystemSet.setOnClickListener(this);
        // The new-message dot starts hidden, and nothing in this class shows it.
        tvMsgPoint.setVisibility(View.GONE);
    }


    /**
     * Delivered on the main thread, so views can be updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event) {
        String tag = event.getTag();
        String result = event.getResult();
        // Replies are routed by the request URL used as their tag; tags for other requests fall
        // through with no effect.
        if (tag.equals("https://api.carapp.example/muc/cardealers_android/v1/profile/")) {
            // A failed post arrives as "postError" and is ignored, leaving the cached profile and
            // its display as they were.
            if (!result.equals("postError")) {
                // Caching the raw reply lets the next resume draw the profile before the network
                // answers.
                SharedPrefsUtil.putValue(mainActivity, "user_info", result);
                showUserInfo(result);
            }
        } else if (tag.equals("https://api.carapp.example/muc/cardealers_android/v1/login/")) {
            if (!result.equals("postError")) {
                // Push delivery is resumed once a login succeeds.
                JPushInterface.resumePush(mainActivity);
                LoginData loginData = gson.fromJson(result, LoginData.class);
                // Login state, token and user id are saved before the profile request, because
                // that request reads the token back from preferences.
                SharedPrefsUtil.putValue(mainActivity, "isLogin", true);
                SharedPrefsUtil.putValue(mainActivity, "login_token", loginData.getToken());
                SharedPrefsUtil.putValue(mainActivity, "user_id", loginData.getCust().getId());
                // The profile reply comes back through this same method, where the first branch
                // caches and draws it.
                HttpRequest.post(mainActivity, "https://api.carapp.example/muc/cardealers_android/v1/profile/", "token", SharedPrefsUtil.getValue(mainActivity, "login_token", ""));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Every entry requires login; when logged out, any tap goes to the host's login prompt
        // instead.
        if (SharedPrefsUtil.getBooleanValue(mainActivity, "isLogin", false)) {
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.ll_me:
                    intent.setClass(mainActivity, MeActivity.class);
                    startActivity(intent);
                    break;
                case R.id.tv_auth:
                    intent.setClass(mainActivity, CertificationActivity.class);
                    startActivity(intent);
                    break;
                case R.id.ll_bidding:
                    intent.setClass(mainActivity, DealActivity.class);
                    // The three order rows open the same DealActivity and pick its starting page
                    // with position 0, 1 or 2.
                    intent.putExtra("position", 0);
                    startActivity(intent);
                    break;
                case R.id.ll_bindingEnd://竞价结束
                    intent.setClass(mainActivity, DealActivity.class);
                    intent.putExtra("position", 1);
                    startActivity(intent);
                    break;
                case R.id.ll_complete://过户完结
                    intent.setClass(mainActivity, DealActivity.class);
                    intent.putExtra("position", 2);
                    startActivity(intent);
                    break;
                case R.id.ll_certificate://保证金凭证
                    intent.setClass(mainActivity, VoucherActivity.class);
                    startActivity(intent);
                    break;
                case R.id.rl_collection://收藏
                    intent.setClass(mainActivity, CollectionActivity.class);
                    intent.putExtra("type", "collection");
                    startActivity(intent);
                    break;
                case R.id.rl_message://消息
                    intent.setClass(mainActivity, MessageActivity.class);
                    startActivity(intent);
                    break;
                case R.id.rl_systemSet://系统设置
                    intent.setClass(mainActivity, SystemSetActivity.class);
                    startActivity(intent);
                    break;
            }
        } else {
            if (mainActivity != null) {
                mainActivity.promptLogin();
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops event delivery while the page is hidden, matching the register call in onResume.
        EventBus.getDefault().unregister(this);
    }

}
