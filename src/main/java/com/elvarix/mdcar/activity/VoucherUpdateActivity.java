/*
 * Lets the user pick a proof picture and an invoice picture for one used car, upload each to
 * object storage, and submit both image URLs to the server. onCreate reads the login token and car
 * id, then initView sends two posts: one fetches upload credentials, which build uploadUtil, and
 * one fetches any voucher already on file, which pre-fills the pictures and URLs. Each response
 * comes back as an EventBus ResultEvent and is matched by its request URL in onEventMainThread.
 * Tapping a picture sets picType, which then routes the picker result, the preview, the upload
 * callback and the stored URL to that slot. Submit unlocks once both URLs are set.
 */
package com.elvarix.mdcar.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.elvarix.mdcar.R;
import com.elvarix.mdcar.data.OSSData;
import com.elvarix.mdcar.data.VoucherDetailData;
import com.elvarix.mdcar.event.MsgEvent;
import com.elvarix.mdcar.event.ResultEvent;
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
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.RationaleListener;
import com.yanzhenjie.permission.SettingService;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

//凭证上传页
public class VoucherUpdateActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Checked in onCreate by checkPermissions and, if any one is missing, requested as a group
     * under request code 100.
     */
    private static final String[] requiredPermissions = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    @ViewInject(R.id.back_btn)
    private TextView backButton;
    @ViewInject(R.id.car_desc)
    private TextView carDescView;
    @ViewInject(R.id.prove_iv)
    private ImageView provePicView;
    @ViewInject(R.id.invoice_iv)
    private ImageView invoicePicView;
    @ViewInject(R.id.submit_btn)
    private Button submitButton;

    private String carDesc;
    private int carId;
    private String token;
    private Gson gson;
    private FileUploadUtil uploadUtil;
    /**
     * proveUrl and invoiceUrl are filled by successful uploads or by showVoucher; once both are
     * non-empty submit is enabled, and both are sent with the add-voucher request.
     */
    private String proveUrl;
    private String invoiceUrl;
    /**
     * Picture slot for the next pick and upload, "provePic" or "invoicePic". onClick sets it
     * before opening the picker, and it is read again when the asynchronous upload completes, so a
     * URL lands in whichever slot is current at that moment.
     */
    private String picType = "provePic";
    private boolean hasPermissions;
    /**
     * Shows the app's rationale dialog when the permission library asks for one before requesting
     * again.
     */
    private RationaleListener rationaleHandler = (requestCode, rationale) -> PermissionDialogUtil.showPermissionDialog(this, "permission1", rationale, null, null);
    private PermissionListener permissionCallback = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantedPermissions) {
        }

        // Acts only on request code 100. When the user has chosen never to be asked again, a
        // dialog with a route to the settings page (code 1001) is shown; a plain denial does
        // nothing further.
        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            // Failure.
            if (requestCode == 100) {
                if (AndPermission.hasAlwaysDeniedPermission(VoucherUpdateActivity.this, deniedPermissions)) {
                    // Permissions denied for good: offer the way to the settings page.
                    SettingService setting = AndPermission.defineSettingDialog(VoucherUpdateActivity.this, 1001);

                    PermissionDialogUtil.showPermissionDialog(VoucherUpdateActivity.this, "permission2", null, setting, deniedPermissions);
                }
            }
        }
    };

    /**
     * Results go to permissionCallback, whose success branch does nothing.
     */
    private void requestPermissions() {
        //noinspection unchecked
        AndPermission.with(this)
                .requestCode(100)
                .permission(requiredPermissions)
                .rationale(rationaleHandler)
                .callback(permissionCallback)
                .start();
    }

    private void openPictureSelector() {
        // Opens the gallery for images only, with a camera tile, and allows one picture at most;
        // the choice returns to onActivityResult under PictureConfig.CHOOSE_REQUEST.
        PictureSelector.create(this)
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

    private void initView() {
        carDescView.setText(carDesc);
        // Submit starts disabled and at 30% opacity until updateSubmitState finds both URLs.
        submitButton.setEnabled(false);
        submitButton.setAlpha(0.3f);

        backButton.setOnClickListener(this);
        provePicView.setOnClickListener(this);
        invoicePicView.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        // The response to this request builds uploadUtil in onEventMainThread; picking a picture
        // before it arrives takes the retry branch in onActivityResult.
        HttpRequest.post(this, "https://api.dealerapp.example/muc/customer/v1/get_android_signature/", "token", token, "event_type", "voucher", "used_car_id", carId);
        // Fetches any voucher already saved for this car, so showVoucher can pre-fill both slots.
        HttpRequest.post(this, "https://api.dealerapp.example/muc/cardealers/android/v1/get_voucher/", "token", token, "used_car_id", carId);
    }

    private void uploadFile(String path) {
        // View work in these callbacks goes through runOnUiThread. Both callbacks close the shared
        // progress dialog opened in onActivityResult and clear its static reference.
        uploadUtil.syncUpload(path, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                if (ProgressUtils.progressDialog != null && ProgressUtils.progressDialog.isShowing()) {
                    ProgressUtils.progressDialog.dismiss();
                    ProgressUtils.progressDialog = null;
                }
                LogUtils.e("uploadFile", result.toString());
                // The server callback body is JSON; a Status of "OK" carries image_url, which is
                // stored in the slot named by picType. Any other status resets that slot's preview
                // to its placeholder drawable.
                String json = result.getServerCallbackReturnBody();
                try {
                    JSONObject object = new JSONObject(json);
                    if (object.getString("Status").equals("OK")) {
                        if (picType.equals("provePic")) {
                            proveUrl = object.getString("image_url");
                        } else {
                            invoiceUrl = object.getString("image_url");
                        }
                        // Enables submit only if this upload completed the pair.
                        runOnUiThread(() -> updateSubmitState());
                    } else {
                        runOnUiThread(() -> {
                            UIUtils.showToast(VoucherUpdateActivity.this, "上传失败，请重试！");
                            if (picType.equals("provePic")) {
                                Glide.with(VoucherUpdateActivity.this).load(R.drawable.shangchuan).into(provePicView);
                            } else {
                                Glide.with(VoucherUpdateActivity.this).load(R.drawable.pz_shangchuan).into(invoicePicView);
                            }
                        });
                    }
                } catch (JSONException e) {
                    // A parse failure is only printed: the dialog is already closed, the preview
                    // keeps the picked image and no URL is stored.
                    e.printStackTrace();
                }
            }

            // A client or service failure restores the slot's placeholder so the user can pick
            // again.
            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                if (ProgressUtils.progressDialog != null && ProgressUtils.progressDialog.isShowing()) {
                    ProgressUtils.progressDialog.dismiss();
                    ProgressUtils.progressDialog = null;
                }
                LogUtils.e("uploadFile", String.valueOf(clientException));
                runOnUiThread(() -> {
                    UIUtils.showToast(VoucherUpdateActivity.this, "上传失败，请重试！");
                    if (picType.equals("provePic")) {
                        Glide.with(VoucherUpdateActivity.this).load(R.drawable.shangchuan).into(provePicView);
                    } else {
                        Glide.with(VoucherUpdateActivity.this).load(R.drawable.pz_shangchuan).into(invoicePicView);
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or any other request code is ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            // Without credentials there is nothing to upload with, so the credentials request is
            // sent again and the user must pick once more.
            if (uploadUtil != null) {
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                String path;
                if (!ValidateUtil.isEmpty(selectList.get(0).getAndroidQToPath())) {
                    if (selectList.get(0).getAndroidQToPath().contains("content://")) {
                        path = GetUriUtil.getRealFilePath(this, Uri.parse(selectList.get(0).getAndroidQToPath()));
                    } else {
                        path = selectList.get(0).getAndroidQToPath();
                    }
                } else if (!ValidateUtil.isEmpty(selectList.get(0).getRealPath())) {
                    path = selectList.get(0).getRealPath();
                } else {
                    if (selectList.get(0).getPath().contains("content://")) {
                        path = GetUriUtil.getRealFilePath(this, Uri.parse(selectList.get(0).getPath()));
                    } else {
                        path = selectList.get(0).getPath();
                    }
                }
                // Shows the local file at once, before the upload finishes.
                if (picType.equals("provePic")) {
                    Glide.with(this).load(path).into(provePicView);
                } else {
                    Glide.with(this).load(path).into(invoicePicView);
                }
                // This dialog is closed by either upload callback.
                ProgressUtils.setProgress(this, "正在上传...");
                uploadFile(path);
            } else {
                UIUtils.showToast(this, "加载失败，请重试");
                HttpRequest.post(this, "https://api.dealerapp.example/muc/customer/v1/get_android_signature/", "token", token, "event_type", "voucher", "used_car_id", carId);
            }
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;

            case R.id.prove_iv:
                picType = "provePic";
                openPictureSelector();
                break;

            case R.id.invoice_iv:
                picType = "invoicePic";
                openPictureSelector();
                break;

            case R.id.submit_btn:
                // Sends both stored URLs; the button is only enabled once both are set, and the
                // reply is handled in onEventMainThread.
                HttpRequest.post(this, "https://api.dealerapp.example/muc/cardealers/android/v1/add_voucher/", "token", token, "used_car_id", carId, "prove_url", proveUrl, "invoice_url", invoiceUrl);
                break;

            default:
                break;
        }
        // Every click, including the default branch, is reported to the analytics tracker.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_update_voucher);

        // Fills the @ViewInject fields; it must follow setContentView and come before initView
        // uses the views.
        x.view().inject(this);
        // Registered before initView sends its requests, so their ResultEvents have a subscriber.
        EventBus.getDefault().register(this);
        gson = new Gson();

        // The token falls back to an empty string, and car_id defaults to 0 when the extra is
        // absent.
        token = SharedPrefsUtil.getValue(this, "login_token", "");
        carDesc = getIntent().getStringExtra("carDesc");
        carId = getIntent().getIntExtra("car_id", 0);

        initView();

        hasPermissions = checkPermissions();
        if (!hasPermissions) {
            requestPermissions();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops response events from reaching a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * The tag is the request URL, and a result of "postError" marks a failed request. uploadUtil
     * is built only when the credentials carry an access key id; otherwise it stays null. A
     * successful submit posts MsgEvent(carId, "updateSuc") for other subscribers and then closes
     * the page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent resultEvent) {
        String url = resultEvent.getTag();
        String result = resultEvent.getResult();
        if (url.equals("https://api.dealerapp.example/muc/customer/v1/get_android_signature/")) {
            if (!result.equals("postError")) {
                OSSData ossData = gson.fromJson(result, OSSData.class);
                if (ossData.getCredentials().getAccessKeyId() != null) {
                    uploadUtil = new FileUploadUtil(this, ossData);
                }
            }
        } else if (url.equals("https://api.dealerapp.example/muc/cardealers/android/v1/add_voucher/")) {
            if (!result.equals("postError")) {
                EventBus.getDefault().post(new MsgEvent(carId, "updateSuc"));
                UIUtils.showToast(this, "提交成功,请等待审核");
                finish();
            } else {
                UIUtils.showToast(this, "提交失败,请重试");
            }
        } else if (url.equals("https://api.dealerapp.example/muc/cardealers/android/v1/get_voucher/")) {
            if (!result.equals("postError")) {
                showVoucher(result);
            }
        }
    }

    /**
     * Returns false at the first permission not granted and true only if all three are granted.
     */
    private boolean checkPermissions() {
        for (String permission : requiredPermissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    // Submitting is only possible once both pictures are uploaded.
    private void updateSubmitState() {
        // It never disables the button again; it only enables it once both URLs are non-empty.
        if (ValidateUtil.isEmpty(proveUrl)) {
            return;
        }
        if (ValidateUtil.isEmpty(invoiceUrl)) {
            return;
        }
        submitButton.setEnabled(true);
        submitButton.setAlpha(1f);
    }

    /**
     * Only non-empty server values replace the slot image and URL. A failed image load falls back
     * to the placeholder, but the URL is still kept, so submit can unlock anyway.
     */
    private void showVoucher(String result) {
        VoucherDetailData data = gson.fromJson(result, VoucherDetailData.class);
        if (!ValidateUtil.isEmpty(data.getData().getProve())) {
            Glide.with(this).load(data.getData().getProve())
                    .placeholder(R.drawable.shangchuan)
                    .error(R.drawable.shangchuan)
                    .into(provePicView);
            proveUrl = data.getData().getProve();
        }
        if (!ValidateUtil.isEmpty(data.getData().getInvoice())) {
            Glide.with(this).load(data.getData().getInvoice())
                    .placeholder(R.drawable.pz_shangchuan)
                    .error(R.drawable.pz_shangchuan)
                    .into(invoicePicView);
            invoiceUrl = data.getData().getInvoice();
        }
        updateSubmitState();
    }
}
