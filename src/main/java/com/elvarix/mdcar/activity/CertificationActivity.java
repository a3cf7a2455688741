/*
 * Collects a dealer's name, region, company and two document photos and submits them for
 * certification. onCreate injects the views, registers on EventBus, reads the login token and
 * sends three HTTP posts: the region list, upload credentials and the profile. Their replies
 * arrive in onEventMainThread, matched by URL tag, where "postError" marks a failed call. A picked
 * photo goes from PictureSelector to onActivityResult, which previews it and uploads it with the
 * FileUploadUtil built from the credentials reply; the returned image URL fills idCardUrl or
 * businessLicenseUrl. updateSubmitState enables submit once the region and both URLs are set, and
 * a successful submit reply opens a dialog whose confirm button closes the screen.
 */
package com.elvarix.mdcar.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.elvarix.mdcar.R;
import com.elvarix.mdcar.data.AddressData;
import com.elvarix.mdcar.data.OSSData;
import com.elvarix.mdcar.data.UserInfoData;
import com.elvarix.mdcar.event.MsgEvent;
import com.elvarix.mdcar.event.ResultEvent;
import com.elvarix.mdcar.sort.SortCityActivity;
import com.elvarix.mdcar.utils.DensityUtils;
import com.elvarix.mdcar.utils.FileUploadUtil;
import com.elvarix.mdcar.utils.GetUriUtil;
import com.elvarix.mdcar.utils.GlideEngine;
import com.elvarix.mdcar.utils.LogUtils;
import com.elvarix.mdcar.utils.PermissionDialogUtil;
import com.elvarix.mdcar.utils.ProgressUtils;
import com.elvarix.mdcar.utils.SharedPrefsUtil;
import com.elvarix.mdcar.utils.UIUtils;
import com.elvarix.mdcar.utils.ValidateUtil;
import com.elvarix.mdcar.utils.httpUtil.HttpRequest;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.language.LanguageConfig;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.RationaleListener;
import com.yanzhenjie.permission.SettingService;
import com.yanzhenjie.permission.Request;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class CertificationActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.appBarLayout)
    private AppBarLayout appBarLayout;
    @ViewInject(R.id.exitText)
    private TextView exitText;

    @ViewInject(R.id.nameEdit)
    private EditText nameEdit;
    @ViewInject(R.id.areaEdit)
    private EditText areaEdit;
    /**
     * Parsed region list from the cached or fetched location JSON; cityNames holds the city name
     * of each entry in the same order.
     */
    private List<AddressData.RegionsBean> regions;
    private ArrayList<String> cityNames;
    @ViewInject(R.id.companyEdit)
    private EditText companyEdit;

    /**
     * Server URLs of the two document images. Each comes either from the cached or fetched profile
     * or from a successful upload, and both must be non-empty before submit is enabled.
     */
    private String idCardUrl, businessLicenseUrl;
    @ViewInject(R.id.cardPicView)
    private ImageView cardPicView;
    @ViewInject(R.id.licensePicView)
    private ImageView licensePicView;

    @ViewInject(R.id.submitButton)
    private Button submitButton;

    private Gson gson;
    /**
     * Login token, read once in onCreate and sent with the signature and submit requests.
     */
    private String token;

    /**
     * Stays null until a credentials reply with a non-null access key id arrives; onActivityResult
     * checks it before any upload.
     */
    private FileUploadUtil uploader;
    /**
     * Which document the next picked image belongs to, either "cardPic" or "licensePic". It is set
     * on each image tap and read again when the preview, the upload result or the failure reset is
     * shown.
     */
    private String picType = "cardPic";

    /**
     * Checked together at start; if any one is missing, all three are requested.
     */
    private static final String[] requiredPermissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    /**
     * Set only once in onCreate; the permission callbacks don't update it.
     */
    private boolean hasAllPermissions;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requests dark status-bar icons so they stay visible over a light background.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.certification_activity);
        // xUtils fills every @ViewInject field here, so initView must run after this line or the
        // views would still be null.
        x.view().inject(this);
        // Registered before initData posts anything, so the replies posted as ResultEvents can
        // reach onEventMainThread.
        EventBus.getDefault().register(this);
        token = SharedPrefsUtil.getValue(this, "login_token", "");
        gson = new Gson();
        initView();
        initData();

        hasAllPermissions = checkAllPermissions();
        if (!hasAllPermissions) {
            requestStoragePermissions();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private boolean checkAllPermissions() {
        for (String permission : requiredPermissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Shows cached data first and then refreshes it. Regions come from "address_list" and the
     * profile from "user_info", and each is replaced when the matching reply comes back. The
     * signature request is what later supplies the upload credentials.
     */
    private void initData() {
        cityNames = new ArrayList<>();
        String addressJson = SharedPrefsUtil.getValue(this, "address_list", "");
        if (!ValidateUtil.isEmpty(addressJson)) {
            loadRegions(addressJson);
        }
        // The reply is handled in onEventMainThread, which feeds it to loadRegions.
        HttpRequest.post(this, "https://api.dealerapp.example/muc/customer/v1/get_location/");

        HttpRequest.post(this, "https://api.dealerapp.example/muc/customer/v1/get_android_signature/",
                "token", token,
                "event_type", "dealer",
                "cust_user_id", SharedPrefsUtil.getValue(this, "user_id", 0));

        String customJson = SharedPrefsUtil.getValue(this, "user_info", "");
        if (!ValidateUtil.isEmpty(customJson)) {
            fillUserInfo(customJson);
        }
        // Reads the token from preferences again rather than using the token field; both values
        // come from the same key.
        HttpRequest.post(this, "https://api.dealerapp.example/muc/cardealers_android/v1/profile/", "token", SharedPrefsUtil.getValue(this, "login_token", ""));
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void initView() {
        // Submit starts disabled and dimmed to 30% alpha; only updateSubmitState turns it back on.
        submitButton.setEnabled(false);
        submitButton.setAlpha(0.3f);
        exitText.setOnClickListener(this);
        areaEdit.setOnClickListener(this);
        cardPicView.setOnClickListener(this);
        licensePicView.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        // When either text field loses focus, the keyboard is hidden and the submit check runs
        // again. Clearing focus in dispatchTouchEvent also lands here.
        nameEdit.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                ValidateUtil.hideKeyboard(CertificationActivity.this);
                updateSubmitState();
            }
        });

        companyEdit.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                ValidateUtil.hideKeyboard(CertificationActivity.this);
                updateSubmitState();
            }
        });

        // Status bar becomes opaque once the app bar is at least 4/5 collapsed
        appBarLayout.addOnOffsetChangedListener((appBarLayout, verticalOffset) -> {
            // An offset of 0 (fully expanded) changes nothing. The threshold uses integer math: a
            // scroll range of 500 gives 500*4/5 = 400, so an offset of -420 makes the bar opaque
            // and -300 makes it translucent again. The else-if is simply the complement of the
            // first test.
            if (verticalOffset != 0) {
                if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange() * 4 / 5) {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    // The translucent flag is cleared so the solid color can apply.
                    // setStatusBarColor needs API 21, which is why initView and onCreate carry
                    // @RequiresApi.
                    getWindow().setStatusBarColor(getResources().getColor(R.color.slight_white));
                } else if (Math.abs(verticalOffset) < appBarLayout.getTotalScrollRange() * 4 / 5) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                }
            }
        });
    }

    /**
     * Only the region and the two image URLs are checked; name and company are not. Each missing
     * value is logged and returns early. The method only ever enables the button, so once enabled
     * it stays enabled.
     */
    private void updateSubmitState() {
        if (ValidateUtil.isEmpty(areaEdit.getText().toString())) {
            LogUtils.e("checkValue", "area");
            return;
        }
        if (ValidateUtil.isEmpty(idCardUrl)) {
            LogUtils.e("checkValue", "carUrl");
            return;
        }
        if (ValidateUtil.isEmpty(businessLicenseUrl)) {
            LogUtils.e("checkValue", "licenseUrl");
            return;
        }

        submitButton.setEnabled(true);
        submitButton.setAlpha(1.0f);
    }

    /**
     * Shown after a successful submit reply. The close icon only dismisses the dialog, while the
     * confirm text also finishes the activity.
     */
    private void showSuccessDialog() {
        View view = View.inflate(this, R.layout.basic_dialog_layout_submit_success, null);
        ImageView closeImage = view.findViewById(R.id.closeImage);
        TextView sureText = view.findViewById(R.id.sureText);

        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setView(view);
        dialog.show();

        // The size is set after show(), once the dialog window exists: 245dp high and 90% of the
        // display width, e.g. 972px on a 1080px-wide display. The window background is then made
        // fully transparent.
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.height = DensityUtils.dpTopx(CertificationActivity.this, 245);
        lp.width = (int) (display.getWidth() * 0.9);
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));

        closeImage.setOnClickListener(v -> {
            dialog.dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        sureText.setOnClickListener(v -> {
            finish();
            dialog.dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // On touch down outside the focused input, clear focus and hide the keyboard
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View currentFocus = getCurrentFocus();
            if (isShouldHideInput(currentFocus, event)) {
                // Clearing focus fires the focus listeners from initView, which run
                // updateSubmitState.
                nameEdit.clearFocus();
                companyEdit.clearFocus();

                InputMethodManager inputMethodManager =
                        (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    // currentFocus is non-null here because isShouldHideInput returns true only
                    // for a non-null EditText.
                    inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(event);
        }

        // Other actions follow the default Activity order: the window gets the event first, then
        // onTouchEvent.
        if (getWindow().superDispatchTouchEvent(event)) {
            return true;
        }
        return onTouchEvent(event);
    }

    /**
     * Returns true when the view is an EditText and the touch lies outside its rectangle in window
     * coordinates; a null or non-EditText view gives false. The bounds are strict, so a touch
     * exactly on an edge counts as outside. Example: an EditText at (40, 300) sized 600x100 spans
     * x 40–640 and y 300–400, so a touch at (100, 450) falls below it and returns true.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0], top = leftTop[1], bottom = top + v.getHeight(), right = left
                    + v.getWidth();
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    /**
     * Parses the profile JSON and copies each non-empty field into the form, so empty server
     * values leave the current content alone. Document URLs set here count as already uploaded,
     * but updateSubmitState is not called. The button therefore changes only on the next focus
     * loss, city choice or upload.
     */
    private void fillUserInfo(String json) {
        UserInfoData data = gson.fromJson(json, UserInfoData.class);
        if (!ValidateUtil.isEmpty(data.getCust().getName())) nameEdit.setText(data.getCust().getName());
        if (!ValidateUtil.isEmpty(data.getCust().getCompany())) companyEdit.setText(data.getCust().getCompany());
        if (!ValidateUtil.isEmpty(data.getCust().getRegion())) areaEdit.setText(data.getCust().getRegion());
        if (!ValidateUtil.isEmpty(data.getCust().getId_card_url())) {
            Glide.with(this).load(data.getCust().getId_card_url())
                    .placeholder(R.mipmap.default_card_pic)
                    .error(R.mipmap.default_card_pic)
                    .into(cardPicView);
            idCardUrl = data.getCust().getId_card_url();
        }
        if (!ValidateUtil.isEmpty(data.getCust().getBusiness_license_url())) {
            Glide.with(this).load(data.getCust().getBusiness_license_url())
                    .placeholder(R.mipmap.default_license_pic)
                    .error(R.mipmap.default_license_pic)
                    .into(licensePicView);
            businessLicenseUrl = data.getCust().getBusiness_license_url();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back logs the same exit event as the exit text, then normal back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            MobclickAgent.onEvent(this, "b_authcd_exit");
        }
        return super.onKeyDown(keyCode,event);
    }

    /**
     * Clears cityNames first so that loading the cached regions and then the fetched list doesn't
     * duplicate names; regions is replaced outright.
     */
    private void loadRegions(String json) {
        AddressData addressData = gson.fromJson(json, AddressData.class);
        regions = addressData.getRegions();
        cityNames.clear();
        for (int i = 0; i < regions.size(); i++) {
            cityNames.add(regions.get(i).getCity_name());
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.exitText:
                MobclickAgent.onEvent(this, "b_authcd_exit");
                finish();
                break;
            case R.id.areaEdit:
                // SortCityActivity reports the chosen city back as a "chooseCity" MsgEvent; the
                // "from" extra names this caller.
                Intent intent = new Intent(this, SortCityActivity.class);
                intent.putExtra("from", "certificationActivity");
                startActivity(intent);
                break;
            case R.id.cardPicView:
                // picType is set before the picker opens so that the result and the upload are
                // tied to this document.
                picType = "cardPic";
                openPictureSelector();
                break;
            case R.id.licensePicView:
                picType = "licensePic";
                openPictureSelector();
                break;
            case R.id.submitButton:
                MobclickAgent.onEvent(this, "b_authcd_confirm_click");
                // Sends the current form values, with name and company trimmed and the region sent
                // as shown. Unless the reply is "postError", it triggers showSuccessDialog.
                HttpRequest.post(this, "https://api.dealerapp.example/muc/cardealers_android/v1/authentication_cust_user/",
                        "token", token,
                        "name", nameEdit.getText().toString().trim(),
                        "region", areaEdit.getText().toString(),
                        "company", companyEdit.getText().toString().trim(),
                        "id_card_url", idCardUrl,
                        "business_license_url", businessLicenseUrl);
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Opens an image-only gallery with camera capture and preview, capped at one image and locked
     * to portrait. The result returns to onActivityResult under PictureConfig.CHOOSE_REQUEST.
     */
    private void openPictureSelector() {
        PictureSelector.create(CertificationActivity.this)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .theme(R.style.picture_default_style)
                .isWeChatStyle(false)
                .selectionMode(PictureConfig.MULTIPLE)
                .maxSelectNum(1)
                .maxVideoSelectNum(0)
                .isPreviewImage(true)
                .isPreviewVideo(true)
                .isWithVideoImage(false)
                .isMaxSelectEnabledMask(true)
                .imageSpanCount(4)
                .isCamera(true)
                .isGif(false)
                .isUseCustomCamera(false)
                .recordVideoSecond(30)
                .selectionData(null)
                .setLanguage(LanguageConfig.CHINESE)
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    /**
     * Handles only successful picker results. If credentials are present, it resolves a file path,
     * previews the image in the view picType names and starts the upload behind a progress dialog.
     * Otherwise it shows a toast and requests credentials again, so the user must pick again once
     * they arrive.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                if (uploader != null) {
                    List<LocalMedia> mediaList = PictureSelector.obtainMultipleResult(data);
                    String picturePath;
                    if (!ValidateUtil.isEmpty(mediaList.get(0).getAndroidQToPath())) {
                        if (mediaList.get(0).getAndroidQToPath().contains("content://")) {
                            picturePath = GetUriUtil.getRealFilePath(this, Uri.parse(mediaList.get(0).getAndroidQToPath()));
                        } else {
                            picturePath = mediaList.get(0).getAndroidQToPath();
                        }
                    } else if (!ValidateUtil.isEmpty(mediaList.get(0).getRealPath())) {
                        picturePath = mediaList.get(0).getRealPath();
                    } else {
                        if (mediaList.get(0).getPath().contains("content://")) {
                            picturePath = GetUriUtil.getRealFilePath(this, Uri.parse(mediaList.get(0).getPath()));
                        } else {
                            picturePath = mediaList.get(0).getPath();
                        }
                    }

                    if (picType.equals("cardPic")) {
                        Glide.with(this)
                                .load(picturePath)
                                .into(cardPicView);
                    } else {
                        Glide.with(this)
                                .load(picturePath)
                                .into(licensePicView);
                    }

                    ProgressUtils.setProgress(this, "\u6b63\u5728\u4e0a\u4f20...");
                    uploadFile(picturePath);
                } else {
                    UIUtils.showToast(this, "\u52a0\u8f7d\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");
                    HttpRequest.post(this, "https://api.dealerapp.example/muc/customer/v1/get_android_signature/",
                            "token", token,
                            "event_type", "dealer",
                            "cust_user_id", SharedPrefsUtil.getValue(this, "user_id", 0));
                }
            }
        }
    }

    /**
     * Uploads with the current credentials. Either outcome first dismisses and clears the shared
     * progress dialog, and UI changes in the callbacks are posted with runOnUiThread.
     */
    private void uploadFile(String path) {
        uploader.syncUpload(path, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                if (ProgressUtils.progressDialog != null) {
                    if (ProgressUtils.progressDialog.isShowing()) {
                        ProgressUtils.progressDialog.dismiss();
                        ProgressUtils.progressDialog = null;
                    }
                }
                LogUtils.e("uploadFile", result.toString());
                // The callback body is read as JSON with "Status" and, when that is "OK",
                // "image_url". A parse error is only printed: the URL stays unchanged and no toast
                // appears.
                String responseBody = result.getServerCallbackReturnBody();
                try {
                    JSONObject object = new JSONObject(responseBody);
                    if (object.getString("Status").equals("OK")) {
                        if (picType.equals("cardPic")) {
                            // Stores the URL for the document that picType names;
                            // updateSubmitState may then enable submit.
                            idCardUrl = object.getString("image_url");
                        } else {
                            businessLicenseUrl = object.getString("image_url");
                        }

                        runOnUiThread(() -> updateSubmitState());
                    } else {
                        // On a non-OK status the preview goes back to that document's default
                        // image, and the stored URL keeps its previous value.
                        runOnUiThread(() -> {
                            UIUtils.showToast(CertificationActivity.this, "\u4e0a\u4f20\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5\uff01");

                            if (picType.equals("cardPic")) {
                                Glide.with(CertificationActivity.this)
                                        .load(R.mipmap.default_card_pic)
                                        .into(cardPicView);
                            } else {
                                Glide.with(CertificationActivity.this)
                                        .load(R.mipmap.default_license_pic)
                                        .into(licensePicView);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                if (ProgressUtils.progressDialog != null) {
                    if (ProgressUtils.progressDialog.isShowing()) {
                        ProgressUtils.progressDialog.dismiss();
                        ProgressUtils.progressDialog = null;
                    }
                }
                LogUtils.e("uploadFile", String.valueOf(clientException));
                // Same reset as for a non-OK status.
                runOnUiThread(() -> {
                    UIUtils.showToast(CertificationActivity.this, "\u4e0a\u4f20\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5\uff01");
                    if (picType.equals("cardPic")) {
                        Glide.with(CertificationActivity.this)
                                .load(R.mipmap.default_card_pic)
                                .into(cardPicView);
                    } else {
                        Glide.with(CertificationActivity.this)
                                .load(R.mipmap.default_license_pic)
                                .into(licensePicView);
                    }
                });
            }
        });
    }

    /**
     * Each reply is matched by its request URL, and a "postError" result is skipped for all four.
     * This leaves the cached data or the null uploader in place.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event) {
        String urlType = event.getTag();
        String result = event.getResult();
        if (urlType.equals("https://api.dealerapp.example/muc/customer/v1/get_location/")) {
            if (!result.equals("postError")) {
                loadRegions(result);
            }
        } else if (urlType.equals("https://api.dealerapp.example/muc/customer/v1/get_android_signature/")) {
            if (!result.equals("postError")) {
                OSSData ossData = gson.fromJson(result, OSSData.class);
                // The uploader is built only when the credentials carry an access key id;
                // otherwise uploader keeps its previous value.
                if (ossData.getCredentials().getAccessKeyId() != null) {
                    uploader = new FileUploadUtil(this, ossData);
                }
            }
        } else if (urlType.equals("https://api.dealerapp.example/muc/cardealers_android/v1/authentication_cust_user/")) {
            if (!result.equals("postError")) {
                showSuccessDialog();
            }
        } else if (urlType.equals("https://api.dealerapp.example/muc/cardealers_android/v1/profile/")) {
            if (!result.equals("postError")) {
                // Caches the fresh profile under "user_info", the same key MeActivity reads,
                // before filling the form.
                SharedPrefsUtil.putValue(this, "user_info", result);
                fillUserInfo(result);
            }
        }
    }

    /** The region picked in SortCityActivity comes back as a "chooseCity" message. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent event) {
        if (event.getTag().equals("chooseCity")) {
            // The message is cast to String; the new region may complete the submit requirements.
            areaEdit.setText((String) event.getMsg());
            updateSubmitState();
        }
    }

    // Request code of the runtime permission request
    private static final int REQUEST_MULTI_PERMISSION = 100;
    // Request code of the permission settings screen
    private static final int REQUEST_SETTING_PERMISSION = 1001;

    /**
     * Requests all three permissions under REQUEST_MULTI_PERMISSION. The rationale listener
     * handles the explain-again case and permissionCallback handles the outcome.
     */
    private void requestStoragePermissions() {
        Request permissionRequest = AndPermission.with(this);
        permissionRequest.requestCode(REQUEST_MULTI_PERMISSION);
        permissionRequest.permission(requiredPermissions);
        permissionRequest.rationale(rationale);
        permissionRequest.callback(permissionCallback);
        permissionRequest.start();
    }


    /**
     * Shows the app's permission dialog in "permission1" mode and passes it the rationale object.
     */
    private RationaleListener rationale = (requestCode, permissionRationale) -> PermissionDialogUtil.showPermissionDialog(CertificationActivity.this, "permission1", permissionRationale, null, null);

    private PermissionListener permissionCallback = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {
            // Nothing to do once the permissions are granted
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            // Only permissions denied for good lead to the settings dialog; an ordinary denial
            // does nothing further here.
            if (requestCode == REQUEST_MULTI_PERMISSION) {
                if (AndPermission.hasAlwaysDeniedPermission(CertificationActivity.this, deniedPermissions)) {
                    // Permanently denied: offer to open the settings screen
                    SettingService setting = AndPermission.defineSettingDialog(CertificationActivity.this, REQUEST_SETTING_PERMISSION);

                    // The settings screen comes back with REQUEST_SETTING_PERMISSION, which
                    // onActivityResult does not handle.
                    PermissionDialogUtil.showPermissionDialog(CertificationActivity.this, "permission2", null, setting, deniedPermissions);
                }
            }
        }
    };
}
