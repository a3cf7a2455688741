/*
 * Collects a feedback report made of a category from three mutually exclusive checkboxes, at least
 * five characters of text, and optional picked images shown in a three-column grid. Without
 * images, submit posts straight to the suggestion endpoint. With images, it first requests upload
 * credentials; the reply returns as a ResultEvent tagged with the request URL. Each image is then
 * handed to FileUploadUtil. Its callbacks either add a returned URL or decrement pendingCount,
 * while a one-second Runnable on the main-thread Handler submits once both counts match. The
 * suggestion reply dismisses the shared progress dialog and closes the screen on success. Storage
 * and camera permissions are checked on create and requested if any is missing.
 */
package com.elvarix.mdcar.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.google.gson.Gson;
import com.elvarix.mdcar.R;
import com.elvarix.mdcar.adapter.FeedBackAdapter;
import com.elvarix.mdcar.data.OSSData;
import com.elvarix.mdcar.event.ResultEvent;
import com.elvarix.mdcar.utils.FileUploadUtil;
import com.elvarix.mdcar.utils.GetUriUtil;
import com.elvarix.mdcar.utils.PermissionDialogUtil;
import com.elvarix.mdcar.utils.ProgressUtils;
import com.elvarix.mdcar.utils.SharedPrefsUtil;
import com.elvarix.mdcar.utils.UIUtils;
import com.elvarix.mdcar.utils.ValidateUtil;
import com.elvarix.mdcar.utils.httpUtil.HttpRequest;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.RationaleListener;
import com.yanzhenjie.permission.Request;
import com.yanzhenjie.permission.SettingService;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    @ViewInject(R.id.back_button)
    private TextView backButton;

    @ViewInject(R.id.soft_checkBox)
    private CheckBox softCheckBox;
    @ViewInject(R.id.service_checkBox)
    private CheckBox serviceCheckBox;
    @ViewInject(R.id.other_checkBox)
    private CheckBox otherCheckBox;
    @ViewInject(R.id.content_edit)
    private EditText contentEdit;
    @ViewInject(R.id.count_edit)
    private TextView countText;
    @ViewInject(R.id.submit_button)
    private Button submitButton;

    @ViewInject(R.id.photo_list)
    private RecyclerView photoList;
    private FeedBackAdapter adapter;

    private Gson gson;
    private String token;
    private FileUploadUtil uploader;
    /**
     * The same list instance is given to the adapter, so appending to it and then calling
     * notifyDataSetChanged refreshes the grid.
     */
    private ArrayList<String> imagePaths;//图片路径集合
    /**
     * Replaced with a new list at the start of each upload run; it collects image URLs returned by
     * successful uploads.
     */
    private ArrayList<String> uploadedUrls;
    /**
     * Number of images still expected to yield a URL. It starts at the image count and drops by
     * one for each failed or unreadable upload.
     */
    private int pendingCount = 0;
    /**
     * Sent as the "status" parameter; it stays "SOFT" until another checkbox is checked.
     */
    private String feedbackType = "SOFT";
    private boolean hasPermission;

    /*---SDCard读写及相机权限---*/
    private static final String[] permissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
    };
    /*权限被拒绝提示弹窗*/
    private RationaleListener rationaleListener = (requestCode, rationale) -> {
        // Shown when the permission library asks for a rationale, before it requests again.
        PermissionDialogUtil.showPermissionDialog(this, "permission1", rationale, null, null);
    };
    /*请求权限监听方法*/
    private PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantedPermissions) {

        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            // 100 is the request code used by requestPermissions. Only permanently denied
            // permissions lead to the settings dialog; a plain denial is ignored.
            if (requestCode == 100) {
                if (AndPermission.hasAlwaysDeniedPermission(FeedbackActivity.this, deniedPermissions)) {
                    SettingService setting = AndPermission.defineSettingDialog(FeedbackActivity.this, 1001);
                    PermissionDialogUtil.showPermissionDialog(FeedbackActivity.this, "permission2", null, setting, deniedPermissions);
                }
            }
        }
    };

    /**
     * Created while the activity is constructed on the main thread, so uploadChecker runs there
     * too, alongside the EventBus handlers.
     */
    private Handler handler = new Handler();
    /**
     * Shared by uploadImages, which first schedules it, and submitFeedback, which cancels it. It
     * reads uploadedUrls and pendingCount written by the upload callbacks.
     */
    private Runnable uploadChecker = new Runnable() {
        @Override
        public void run() {
            // Reschedules itself first, so it polls every second until submitFeedback removes
            // it. For example, with 3 images and 1 failure, pendingCount drops to 2 and submission
            // runs once 2 URLs have arrived.
            handler.postDelayed(uploadChecker, 1000);
            if (uploadedUrls.size() == pendingCount) {
                /*所有图片处理完后提交反馈*/
                submitFeedback("hasPic");
            }
        }
    };

    public static void main(String[] args) {
        ArrayList<String> list = new ArrayList<>();
        list.add("www.baidu.com");
        list.add("www.zhihu.com");
        System.out.println(list.toString());
        System.out.println(list.toArray());
        System.out.println(list);
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        for (int i = 0; i < list.size(); i++) {
            if (i == list.size() - 1) {
                builder.append("'");
                builder.append(list.get(i));
                builder.append("'");
            } else {
                builder.append("'");
                builder.append(list.get(i));
                builder.append("'");
                builder.append(",");
            }
        }
        builder.append("]");
        System.out.println(builder.toString());
        for (int i = 0; i < 1000; i++) {
        }
    }

    /**
     * The light status bar flag gives dark status icons. Injection must precede initView and
     * initData, which use the injected views.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View decorView = getWindow().getDecorView();
        int flag = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decorView.setSystemUiVisibility(flag);
        setContentView(R.layout.activity_feedback);
        x.view().inject(this);
        EventBus.getDefault().register(this);

        gson = new Gson();
        token = SharedPrefsUtil.getValue(this, "login_token", "");
        initView();
        initData();

        // Missing permissions do not block the form; they only trigger the request flow.
        hasPermission = checkPermissions();
        if (!hasPermission) {
            // 如果没有授予该权限，就去提示用户请求
            requestPermissions();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Replies are told apart by comparing the tag with the request URL. A "postError" credential
     * reply ends the flow with no further action. A credential reply whose key id is null falls
     * back to submitting the text without images.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event) {
        String tag = event.getTag();
        String result = event.getResult();
        if (tag.equals("https://api.vehicleapp.example/muc/customer/v1/get_android_signature/")) {
            if (!result.equals("postError")) {
                OSSData ossData = gson.fromJson(result, OSSData.class);
                if (ossData.getCredentials().getAccessKeyId() != null) {
                    //获取OSS 凭证成功
                    uploader = new FileUploadUtil(this, ossData);
                    // 同步上传图片
                    uploadImages();
                } else {
                    submitFeedback("noPic");
                }
            }

        } else if (tag.equals("https://api.vehicleapp.example/muc/customer/android/v1/add_suggestion/")) {
            // Clears the static dialog reference after dismissing, so a later check does not find
            // a stale dialog.
            if (ProgressUtils.progressDialog != null && ProgressUtils.progressDialog.isShowing()) {
                ProgressUtils.progressDialog.dismiss();
                ProgressUtils.progressDialog = null;
            }
            if (!result.equals("postError")) {
                UIUtils.showToast(this, "反馈成功");
                finish();
            } else {
                UIUtils.showToast(this, "请求超时");
            }
        }
    }

    /**
     * Three columns per row. The adapter holds imagePaths itself, so picked images appear once
     * onActivityResult appends to it.
     */
    private void initData() {
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        photoList.setLayoutManager(layoutManager);
        imagePaths = new ArrayList<>();
        adapter = new FeedBackAdapter(FeedbackActivity.this, imagePaths);
        photoList.setAdapter(adapter);
    }

    /**
     * Submit starts half-transparent and disabled, and the text watcher enables it. Losing focus
     * in the content field hides the keyboard.
     */
    private void initView() {
        submitButton.setAlpha(0.5f);
        submitButton.setEnabled(false);
        backButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        softCheckBox.setOnCheckedChangeListener(this);
        serviceCheckBox.setOnCheckedChangeListener(this);
        otherCheckBox.setOnCheckedChangeListener(this);
        contentEdit.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus)
                ValidateUtil.hideKeyboard(FeedbackActivity.this);
        });
        contentEdit.addTextChangedListener(new TextWatcher() {
            private CharSequence editText;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                editText = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Updates the counter as length "/500", for example "12/500".
                countText.setText(editText.length() + "/500");
                // Enables submit at five or more characters: "abcd" keeps it disabled, "abcde"
                // enables it.
                if (s.length() >= 5) {
                    submitButton.setAlpha(1f);
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setAlpha(0.5f);
                    submitButton.setEnabled(false);
                }
            }
        });
    }

    //触摸屏幕输入框以外区域，隐藏键盘
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On a press outside the focused text field, this clears focus and hides the keyboard,
        // then dispatches normally. Other actions take the window-first, then onTouchEvent path.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                contentEdit.clearFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /** 判断输入框是否需要隐藏输入法， 当焦点在输入框外时，隐藏输入法。 */
    public boolean isShouldHideInput(View view, MotionEvent event) {
        if (view != null && view instanceof EditText) {
            int[] leftTop = {0, 0};
            view.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + view.getHeight();
            int right = left + view.getWidth();
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the picker request is handled; a cancelled pick changes
        // nothing.
        if (resultCode == RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            List<LocalMedia> mediaList = PictureSelector.obtainMultipleResult(data);
            ArrayList<String> paths = new ArrayList<>();
            for (int i = 0; i < mediaList.size(); i++) {
                if (!ValidateUtil.isEmpty(mediaList.get(0).getAndroidQToPath())) {
                    if (mediaList.get(0).getPath().contains("content://")) {
                        paths.add(GetUriUtil.getRealFilePath(this, Uri.parse(mediaList.get(i).getAndroidQToPath())));
                    } else {
                        paths.add(mediaList.get(i).getAndroidQToPath());
                    }
                } else {
                    if (!ValidateUtil.isEmpty(mediaList.get(0).getRealPath())) {
                        paths.add(mediaList.get(i).getRealPath());
                    } else {
                        if (mediaList.get(0).getPath().contains("content://")) {
                            paths.add(GetUriUtil.getRealFilePath(this, Uri.parse(mediaList.get(i).getPath())));
                        } else {
                            paths.add(mediaList.get(i).getPath());
                        }
                    }
                }
            }
            // Appends instead of replacing, so repeated picks add to the images already chosen.
            imagePaths.addAll(paths);
            adapter.notifyDataSetChanged();
        }
    }

    @SensorsDataInstrumented
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.soft_checkBox:
                if (isChecked) {
                    serviceCheckBox.setChecked(false);
                    otherCheckBox.setChecked(false);
                    feedbackType = "SOFT";
                }
                break;
            case R.id.service_checkBox:
                if (isChecked) {
                    softCheckBox.setChecked(false);
                    otherCheckBox.setChecked(false);
                    feedbackType = "SERVICE";
                }
                break;
            case R.id.other_checkBox:
                if (isChecked) {
                    softCheckBox.setChecked(false);
                    serviceCheckBox.setChecked(false);
                    feedbackType = "OTHER";
                }
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                finish();
                break;
            case R.id.submit_button:
                // With images, only the credential request is sent here. The rest of the flow
                // continues when its ResultEvent arrives; user_id defaults to 0 if it is not
                // stored.
                if (imagePaths.size() > 0) {
                    HttpRequest.postForJson(this, "https://api.vehicleapp.example/muc/customer/v1/get_android_signature/", "token", token, "event_type", "dealer", "cust_user_id", SharedPrefsUtil.getValue(this, "user_id", 0));
                } else {
                    submitFeedback("noPic");
                }
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    //检查是否具备权限
    private boolean checkPermissions() {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                // 只要有一个权限没有被授予, 则直接返回 false
                return false;
            }
        }
        return true;
    }

    //权限申请
    private void requestPermissions() {
        // Request code 100 must match the check in permissionListener.onFailed.
        Request request = AndPermission.with(this);
        request.requestCode(100);
        request.permission(permissions);
        request.rationale(rationaleListener);
        request.callback(permissionListener);
        request.start();
    }

    //图片数据上传OSS
    private void uploadImages() {
        // pendingCount must be set and the checker scheduled before uploads start. uploadedUrls is
        // created after scheduling, but the checker's first run is a second later on the same
        // thread, so the list already exists by then. The progress dialog shown here is dismissed
        // when the suggestion reply arrives.
        pendingCount = imagePaths.size();
        handler.postDelayed(uploadChecker, 1000);
        uploadedUrls = new ArrayList<>();
        ProgressUtils.setProgress(this, "正在提交，请稍后...");
        for (int i = 0; i < imagePaths.size(); i++) {
            uploader.syncUpload(imagePaths.get(i), new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                    String serverCallbackReturnBody = result.getServerCallbackReturnBody();
                    try {
                        JSONObject jsonObject = new JSONObject(serverCallbackReturnBody);
                        // A reply whose "Status" is not "OK", or unparsable JSON, counts as a
                        // failure and lowers pendingCount. If both of two images fail,
                        // pendingCount reaches 0 and the text is submitted with an empty URL list.
                        if (jsonObject.getString("Status").equals("OK")) {
                            String url = jsonObject.getString("image_url");
                            uploadedUrls.add(url);
                        } else {
                            pendingCount--;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        pendingCount--;
                    }
                }

                @Override
                public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                    pendingCount--;
                }
            });
        }
    }

    //详细意见上传
    private void submitFeedback(String picTag) {
        String reportText = contentEdit.getText().toString();
        // Any tag other than "noPic" adds the collected URLs as "image_urls", converted to a
        // string by ValidateUtil.ArrayToStr.
        if (picTag.equals("noPic")) {
            HttpRequest.postForJson(this, "https://api.vehicleapp.example/muc/customer/android/v1/add_suggestion/", "token", token, "status", feedbackType, "content", reportText);
        } else {
            HttpRequest.postForJson(this, "https://api.vehicleapp.example/muc/customer/android/v1/add_suggestion/", "token", token, "status", feedbackType, "content", reportText, "image_urls", ValidateUtil.ArrayToStr(uploadedUrls));
        }
        // uploadChecker has already rescheduled itself before calling this method, so removing it
        // here stops any further submission.
        handler.removeCallbacks(uploadChecker);
    }

}
