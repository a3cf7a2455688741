/*
 * Runs the first step of publishing a used car: it collects four required photos (left_before,
 * drive, right_after, nameplate) and gates the move to the next page of the host ViewPager.
 * Network replies arrive as EventBus ResultEvents tagged with the request address, so
 * onEventMainThread handles both the existing-photo list and the upload signature. Tapping a tile
 * stores imageType and requests a signature; the signature reply opens a source popup, and the
 * camera or gallery result returns through onActivityResult. That result is uploaded with
 * FileUploadUtil, whose callback stores the returned URL and redraws the tile. A Handler task also
 * cycles a four-step RadioGroup every three seconds while the fragment is resumed.
 */
package com.elvarix.mdcar.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.elvarix.mdcar.R;
import com.elvarix.mdcar.activity.PublishCarActivity;
import com.elvarix.mdcar.camera.CameraActivity;
import com.elvarix.mdcar.data.CarPicData;
import com.elvarix.mdcar.data.OSSData;
import com.elvarix.mdcar.event.ResultEvent;
import com.elvarix.mdcar.utils.DensityUtils;
import com.elvarix.mdcar.utils.FileUploadUtil;
import com.elvarix.mdcar.utils.GetUriUtil;
import com.elvarix.mdcar.utils.GlideEngine;
import com.elvarix.mdcar.utils.LogUtils;
import com.elvarix.mdcar.utils.PermissionUtils;
import com.elvarix.mdcar.utils.ProgressUtils;
import com.elvarix.mdcar.utils.SensorsUtils;
import com.elvarix.mdcar.utils.SharedPrefsUtil;
import com.elvarix.mdcar.utils.UIUtils;
import com.elvarix.mdcar.utils.ValidateUtil;
import com.elvarix.mdcar.utils.httpUtil.HttpRequest;
import com.elvarix.mdcar.view.NoScrollViewPager;
import com.elvarix.mdcar.view.RoundCornerImageView;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishCar1Fragment extends BaseFragment implements View.OnClickListener {

    /**
     * Request code for the custom CameraActivity, distinct from the PictureSelector codes that
     * share the same onActivityResult switch.
     */
    private static final int CAMERA_REQUEST = 2005;

    private View rootView;
    /**
     * Created only after a signature reply carries credentials. While it is null, onActivityResult
     * shows a toast and requests a signature instead of uploading.
     */
    private FileUploadUtil uploader;
    private Gson gson;
    private Activity activity;
    private PermissionUtils permissionUtils;
    private PopupWindow popupWindow;//选择照片popupWindow
    /**
     * Set to the camera or album label when a result arrives, and reported with both success and
     * failure upload events.
     */
    private String imageSource;//照片来源
    /**
     * Shared across the whole photo flow. The tile click sets it; the camera overlay choice and
     * the signature request read it; the upload callback reads it again. The result therefore
     * lands on whichever tile it names when the callback runs.
     */
    private String imageType; //判断是哪张照片
    /**
     * Next step the auto-switch task will check, 0 to 3. It becomes 4 after step 3 and wraps to 0
     * on the following run.
     */
    private int stepIndex = 0;

    /**
     * Looked up in the host activity's layout rather than in this fragment's view, because the
     * submit button pages the activity's pager.
     */
    private NoScrollViewPager viewPager;
    //查车辆照片数据
    private String leftBeforeUrl;
    private String driveUrl;
    private String rightAfterUrl;
    private String nameplateUrl;
    //本页面的控件
    private Button submitButton;
    private RelativeLayout leftBeforeLayout, driveLayout, rightAfterLayout, nameplateLayout;
    private RoundCornerImageView leftBeforeImage, driveImage, rightAfterImage, nameplateImage;
    private CheckBox agreeCheckBox;
    private RadioGroup stepRadioGroup;
    private TextView tipText;
    private ImageView stepIcon0, stepIcon1, stepIcon2, stepIcon3;
    private RadioButton stepRadio0, stepRadio1, stepRadio2, stepRadio3;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached once and used by every later call, including upload callbacks that run after the
        // view exists.
        activity = getActivity();
        gson = new Gson();
        // Registration spans onCreate to onDestroy, so every ResultEvent posted in that span
        // reaches onEventMainThread.
        EventBus.getDefault().register(this);

        permissionUtils = new PermissionUtils(activity);
        // Asks for the storage and camera permissions only when the check finds any of them
        // missing. The flow below does not wait for the user's answer.
        if (!permissionUtils.checkPermission(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA})) {
            permissionUtils.requestPermission();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_publish_car_step_1, container, false);
        // Must run before the request below so the image views exist when the photo-list reply
        // loads into them.
        initViews();

        //获取车辆照片
        String url = "https://api.carshop.example/muc/customer/android/v1/customer_used_car_image_list/";
        // The reply comes back as a ResultEvent tagged with this same address. onEventMainThread
        // matches that tag and fills the four tiles with photos already stored for this car id.
        HttpRequest.post(activity, url, "token", SharedPrefsUtil.getValue(activity, "login_token", ""),
                "used_car_id", PublishCarActivity.getCarId());

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Photo tiles start an upload, the submit button validates, and the step radios only
        // realign the auto-switch counter.
        switch (v.getId()) {
            case R.id.left_before_layout:
                imageType = "left_before";
                // Only sends the signature request. The source popup opens later, from
                // onEventMainThread, once a reply with credentials arrives.
                requestUploadSignature();
                break;
            case R.id.drive_layout:
                imageType = "drive";
                requestUploadSignature();
                break;
            case R.id.right_after_layout:
                imageType = "right_after";
                requestUploadSignature();
                break;
            case R.id.nameplate_layout:
                imageType = "nameplate";
                requestUploadSignature();
                break;
            case R.id.submit_button:
                // The pledge checkbox is checked first. checkPhotosComplete then shows its own
                // toast for the first missing photo, so this branch only logs the failure.
                if (agreeCheckBox.isChecked()) {
                    if (checkPhotosComplete()) {
                        SensorsUtils.setCarSellProcessButtonsNameEvent("提交车辆照片下一步");
                        // Pages the host activity's pager to its second page, with animation.
                        viewPager.setCurrentItem(1, true);
                        SensorsUtils.setUploadCarPhotosSubmitEvent(true, "", PublishCarActivity.getCarId());
                    } else {
                        SensorsUtils.setUploadCarPhotosSubmitEvent(false, "请上传图片", PublishCarActivity.getCarId());
                    }
                } else {
                    UIUtils.showToast(activity, "请勾选承诺");
                }
                break;
            case R.id.radio0:
                // Aligns the auto-switch counter with the tapped step. For example, after tapping
                // radio1 the next tick re-checks radio1 and sets the counter to 2, so step 2
                // appears on the tick after that.
                stepIndex = 0; //解决手动切换和自动切换不同步的问题
                break;
            case R.id.radio1:
                stepIndex = 1;
                break;
            case R.id.radio2:
                stepIndex = 2;
                break;
            case R.id.radio3:
                stepIndex = 3;
                break;
        }
    }

    /**
     * Delivered on the main thread, so the Glide loads and the popup creation below run on the UI
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event) {
        String tag = event.getTag();
        String result = event.getResult();
        // Tags equal the request address, so the address comparison chooses the handler; replies
        // with any other tag fall through both branches.
        if (tag.equals("https://api.carshop.example/muc/customer/v1/get_android_signature/")) {
            //token失效或请求失败
            if (!result.equals("postError")) {
                OSSData androidData = gson.fromJson(result, OSSData.class);
                // The uploader and popup appear only when the reply has an access key id;
                // otherwise the tap has no visible effect.
                if (androidData.getCredentials().getAccessKeyId() != null) {
                    uploader = new FileUploadUtil(activity, androidData);
                    showImageSourceDialog();//先弹窗选择照片来源
                }
            }
        } else if (tag.equals("https://api.carshop.example/muc/customer/android/v1/customer_used_car_image_list/")) {
            if (!result.equals("postError")) {
                CarPicData carPicData = gson.fromJson(result, CarPicData.class);
                //拿到四个URL
                for (int i = 0; i < carPicData.getData().size(); i++) {
                    String imageType = carPicData.getData().get(i).getImage_type();
                    if (imageType.equals("left_before")) {
                        leftBeforeUrl = carPicData.getData().get(i).getImage_url();
                        Glide.with(activity).load(leftBeforeUrl).into(leftBeforeImage);
                    } else if (imageType.equals("drive")) {
                        driveUrl = carPicData.getData().get(i).getImage_url();
                        Glide.with(activity).load(driveUrl).into(driveImage);
                    } else if (imageType.equals("right_after")) {
                        rightAfterUrl = carPicData.getData().get(i).getImage_url();
                        Glide.with(activity).load(rightAfterUrl).into(rightAfterImage);
                    } else if (imageType.equals("nameplate")) {
                        nameplateUrl = carPicData.getData().get(i).getImage_url();
                        Glide.with(activity).load(nameplateUrl).into(nameplateImage);
                    }
                }
            }
        }
    }

    /**
     * 自动切换页码
     */
    Handler handler = new Handler();
    /**
     * Shows the step in stepIndex, advances the counter, and reposts itself every 3000 ms. For
     * example, counter 3 checks radio3 and becomes 4; the next run wraps it to 0 and checks
     * radio0.
     */
    Runnable autoSwitchTask = new Runnable() {
        @Override
        public void run() {
            if (stepIndex == 4) {
                stepIndex = 0; // 如果到达最后一个索引，则恢复到第一个
            }
            if (stepIndex == 0) {
                // Checking a radio in the group fires the listener set in initViews, which swaps
                // the tip text and the visible step icon.
                stepRadio0.setChecked(true);
                stepRadio1.setChecked(false);
                stepRadio2.setChecked(false);
                stepRadio3.setChecked(false);
            } else if (stepIndex == 1) {
                stepRadio1.setChecked(true);
                stepRadio0.setChecked(false);
                stepRadio2.setChecked(false);
                stepRadio3.setChecked(false);
            } else if (stepIndex == 2) {
                stepRadio2.setChecked(true);
                stepRadio0.setChecked(false);
                stepRadio1.setChecked(false);
                stepRadio3.setChecked(false);
            } else if (stepIndex == 3) {
                stepRadio3.setChecked(true);
                stepRadio0.setChecked(false);
                stepRadio1.setChecked(false);
                stepRadio2.setChecked(false);
            }
            //切换下一页
            stepIndex++;
            // 延迟3秒后再次执行任务
            handler.postDelayed(autoSwitchTask, 3000);
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Removing the pending run breaks the self-rescheduling chain. Because onResume reposts
        // it, the cycling runs only while the fragment is resumed.
        handler.removeCallbacks(autoSwitchTask);
    }

    /**
     * The first step change comes 3000 ms after resuming, and the task then keeps reposting
     * itself.
     */
    @Override
    public void onResume() {
        super.onResume();
        // 初始延迟3秒后开始自动滚动
        handler.postDelayed(autoSwitchTask, 3000);
    }

    /**
     * 请求阿里云上传token
     */
    private void requestUploadSignature() {
        // Sends the saved login token (empty when none is stored), a fixed event_type, the current
        // imageType and the car id. The reply is routed back by this address.
        String url = "https://api.carshop.example/muc/customer/v1/get_android_signature/";
        HttpRequest.post(activity, url, "token", SharedPrefsUtil.getValue(activity, "login_token", ""),
                "event_type", "used_car_wxa", "image_type", imageType, "used_car_id", PublishCarActivity.getCarId());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picker and camera results are ignored entirely.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // The picker's own camera code is accepted but does nothing; photos are taken
                // through CAMERA_REQUEST instead.
                case PictureConfig.REQUEST_CAMERA://拍照
                    break;
                /*自定义拍照*/
                case CAMERA_REQUEST:
                    if (uploader != null) {
                        imageSource = "拍摄";
                        // CameraActivity returns the saved file's path in the "imagePath" extra.
                        String imagePath = data.getStringExtra("imagePath");
                        Bitmap originalBitmap = BitmapFactory.decodeFile(imagePath);
                        // The decoded photo is rotated 270 degrees before anything is stored or
                        // uploaded.
                        Bitmap rotatedBitmap = DensityUtils.rotateBitmap(originalBitmap, 270);
                        // The rotated bitmap is inserted into MediaStore, and the returned content
                        // address is parsed into the upload Uri. The upload therefore reads the
                        // rotated copy, not the file at imagePath.
                        Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(activity.getContentResolver(), rotatedBitmap, null, null));
                        // This shared progress dialog is dismissed in both upload callbacks.
                        ProgressUtils.setProgress(activity, "正在上传...");
                        uploadImage(uri);
                    } else {
                        UIUtils.showToast(activity, "加载失败，请重试");
                        // Once a fresh signature reply arrives, the popup reopens and the user
                        // picks the photo again.
                        requestUploadSignature();//重新请求下token
                    }
                    break;
                case PictureConfig.CHOOSE_REQUEST://相册
                    if (uploader != null) {
                        imageSource = "从相册选择";
                        // Only the first selection is read; openGallery caps the selection at one
                        // image.
                        List<LocalMedia> resultFromAlbum = PictureSelector.obtainMultipleResult(data);
                        String imagePath;
                        if (!ValidateUtil.isEmpty(resultFromAlbum.get(0).getAndroidQToPath())) {
                            imagePath = resultFromAlbum.get(0).getAndroidQToPath().contains("content://") ?
                                    GetUriUtil.getRealFilePath(activity, Uri.parse(resultFromAlbum.get(0).getAndroidQToPath()))
                                    : resultFromAlbum.get(0).getAndroidQToPath();
                        } else {
                            if (!ValidateUtil.isEmpty(resultFromAlbum.get(0).getRealPath())) {
                                imagePath = resultFromAlbum.get(0).getRealPath();
                            } else {
                                imagePath = resultFromAlbum.get(0).getPath().contains("content://") ?
                                        GetUriUtil.getRealFilePath(activity, Uri.parse(resultFromAlbum.get(0).getPath()))
                                        : resultFromAlbum.get(0).getPath();
                            }
                        }
                        ProgressUtils.setProgress(activity, "正在上传...");
                        // The resolved path is wrapped as a file Uri, unlike the camera branch,
                        // which uploads a MediaStore content Uri.
                        uploadImage(Uri.fromFile(new File(imagePath)));
                    } else {
                        UIUtils.showToast(activity, "加载失败，请重试");
                        requestUploadSignature();//重新请求下token
                    }
                    break;
            }
        }
    }

    private void initViews() {
        viewPager = activity.findViewById(R.id.viewPager);
        submitButton = rootView.findViewById(R.id.submit_button);
        leftBeforeLayout = rootView.findViewById(R.id.left_before_layout);
        driveLayout = rootView.findViewById(R.id.drive_layout);
        rightAfterLayout = rootView.findViewById(R.id.right_after_layout);
        nameplateLayout = rootView.findViewById(R.id.nameplate_layout);
        leftBeforeImage = rootView.findViewById(R.id.left_before_image);
        driveImage = rootView.findViewById(R.id.drive_image);
        rightAfterImage = rootView.findViewById(R.id.right_after_image);
        nameplateImage = rootView.findViewById(R.id.nameplate_image);
        agreeCheckBox = rootView.findViewById(R.id.agree_check_box);
        stepRadioGroup = rootView.findViewById(R.id.step_radio_group);
        // The tip line under the steps is the view with id text3; the radio listener rewrites it.
        tipText = rootView.findViewById(R.id.text3);
        stepRadio0 = rootView.findViewById(R.id.radio0);
        stepRadio1 = rootView.findViewById(R.id.radio1);
        stepRadio2 = rootView.findViewById(R.id.radio2);
        stepRadio3 = rootView.findViewById(R.id.radio3);
        stepIcon0 = rootView.findViewById(R.id.icon0);
        stepIcon1 = rootView.findViewById(R.id.icon1);
        stepIcon2 = rootView.findViewById(R.id.icon2);
        stepIcon3 = rootView.findViewById(R.id.icon3);

        leftBeforeLayout.setOnClickListener(this);
        driveLayout.setOnClickListener(this);
        rightAfterLayout.setOnClickListener(this);
        nameplateLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        stepRadio0.setOnClickListener(this);
        stepRadio1.setOnClickListener(this);
        stepRadio2.setOnClickListener(this);
        stepRadio3.setOnClickListener(this);

        /*Radio监听事件*/
        stepRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Radios are expected at even child indices of the group. For example, a radio at
                // child index 4 gives step 2, and an odd index rounds down to the step before it.
                int checkedIndex = radioGroup.indexOfChild(radioGroup.findViewById(checkedId)) / 2;//子View索引除以2得到步骤序号
                if (checkedIndex == 0) {
                    tipText.setText("规范的照片可使车辆更快卖出");
                    stepIcon0.setVisibility(View.VISIBLE);
                    stepIcon1.setVisibility(View.GONE);
                    stepIcon2.setVisibility(View.GONE);
                    stepIcon3.setVisibility(View.GONE);
                } else if (checkedIndex == 1) {
                    tipText.setText("补全真实的信息和车况，等待审核");
                    stepIcon0.setVisibility(View.GONE);
                    stepIcon1.setVisibility(View.VISIBLE);
                    stepIcon2.setVisibility(View.GONE);
                    stepIcon3.setVisibility(View.GONE);
                } else if (checkedIndex == 2) {
                    tipText.setText("等待出价，自主挑选买家");
                    stepIcon0.setVisibility(View.GONE);
                    stepIcon1.setVisibility(View.GONE);
                    stepIcon2.setVisibility(View.VISIBLE);
                    stepIcon3.setVisibility(View.GONE);
                } else if (checkedIndex == 3) {
                    tipText.setText("专人电话联系，约您到店交车");
                    stepIcon0.setVisibility(View.GONE);
                    stepIcon1.setVisibility(View.GONE);
                    stepIcon2.setVisibility(View.GONE);
                    stepIcon3.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    /**
     * 从相册选择一张图片，结果在onActivityResult中处理
     */
    private void openGallery() {
        // Opens an image-only picker in portrait with no in-picker camera and no GIFs. The result
        // returns as CHOOSE_REQUEST.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .theme(R.style.picture_me_style)
                .isWeChatStyle(false)
                .selectionMode(PictureConfig.MULTIPLE)
                .maxSelectNum(1)
                .maxVideoSelectNum(0)
                .isPreviewImage(true)
                .isPreviewVideo(true)
                .isWithVideoImage(false)
                .isMaxSelectEnabledMask(true)
                .imageSpanCount(4)
                .isCamera(false)
                .isGif(false)
                .isUseCustomCamera(false)
                .recordVideoSecond(30)
                .selectionData(null)
                .setLanguage(0)
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    /**
     * 选择照片来源
     */
    private void showImageSourceDialog() {
        //popupWindow背景变浅
        ValidateUtil.backgroundAlpha(activity, 0.3f);
        // The popup is rebuilt on every call, and the field keeps only the latest instance for the
        // dismiss calls below.
        View popUpView = View.inflate(activity, R.layout.popup_upload_image, null);
        // Full width, content height; the final argument makes the window focusable.
        popupWindow = new PopupWindow(popUpView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);

        TextView cameraTextView = popUpView.findViewById(R.id.photograph);
        TextView albumTextView = popUpView.findViewById(R.id.photo);
        TextView cancelTextView = popUpView.findViewById(R.id.cancel);

        cameraTextView.setOnClickListener(v -> {
            // 调用自定义相机
            Intent intent = new Intent(activity, CameraActivity.class);
            // The camera overlay is chosen from imageType. A type outside the four known ones
            // launches the camera without the extra.
            if (imageType.equals("left_before")) {
                intent.putExtra("MongolianLayerType", CameraActivity.MongolianLayerType.CAR_LEFT_BEFORE);
            } else if (imageType.equals("drive")) {
                intent.putExtra("MongolianLayerType", CameraActivity.MongolianLayerType.CAR_DRIVE);
            } else if (imageType.equals("right_after")) {
                intent.putExtra("MongolianLayerType", CameraActivity.MongolianLayerType.CAR_RIGHT_AFTER);
            } else if (imageType.equals("nameplate")) {
                intent.putExtra("MongolianLayerType", CameraActivity.MongolianLayerType.CAR_NAMEPLATE);
            }
            // The captured photo comes back as CAMERA_REQUEST in onActivityResult. The popup is
            // closed after the launch is requested.
            startActivityForResult(intent, CAMERA_REQUEST);
            popupWindow.dismiss();
        });

        albumTextView.setOnClickListener(v -> {
            openGallery();
            popupWindow.dismiss();
        });

        // Dismissing by any route triggers the listener below, which restores full background
        // opacity.
        cancelTextView.setOnClickListener(v -> popupWindow.dismiss());

        // 显示popupWindow
        popupWindow.showAtLocation(popUpView, Gravity.BOTTOM, 0, 0);
        //popupWindow消失时背景变回来
        popupWindow.setOnDismissListener(() -> ValidateUtil.backgroundAlpha(activity, 1.0f));
    }

    /**
     * 检查照片上传是否完整
     */
    private boolean checkPhotosComplete() {
        // Checks run in the fixed tile order, and only the first missing photo is reported, e.g.
        // with drive and nameplate both empty, only the drive toast appears.
        if (ValidateUtil.isEmpty(leftBeforeUrl)) {
            UIUtils.showToast(activity, "请上传左前方照片");
            return false;
        }
        if (ValidateUtil.isEmpty(driveUrl)) {
            UIUtils.showToast(activity, "请上传驾驶位照片");
            return false;
        }
        if (ValidateUtil.isEmpty(rightAfterUrl)) {
            UIUtils.showToast(activity, "请上传右后方照片");
            return false;
        }
        if (ValidateUtil.isEmpty(nameplateUrl)) {
            UIUtils.showToast(activity, "请上传车铭牌照片");
            return false;
        }
        return true;
    }

    /**
     * Called from the upload callbacks, so all its view work is posted to the UI thread.
     */
    public void showUploadError() {
        activity.runOnUiThread(() -> {
            UIUtils.showToast(activity, "上传失败，请重试！");

            // Logs the failed upload with the tile type and the photo source.
            SensorsUtils.setUploadCarPhotosEvent(imageType, imageSource, false, PublishCarActivity.getCarId());
            // Restores the tile's placeholder drawable so a failed photo is not left on screen. An
            // unknown imageType changes no image.
            switch (imageType) {
                case "left_before":
                    //若传错了图片那么恢复默认图
                    Glide.with(activity).load(R.drawable.ic_publish_car_3).into(leftBeforeImage);
                    break;
                case "drive":
                    //驾驶员座位
                    Glide.with(activity).load(R.drawable.ic_publish_car_4).into(driveImage);
                    break;
                case "right_after":
                    //右后方照片
                    Glide.with(activity).load(R.drawable.ic_publish_car_2).into(rightAfterImage);
                    break;
                case "nameplate":
                    //车辆铭牌照片
                    Glide.with(activity).load(R.drawable.ic_publish_car_1).into(nameplateImage);
                    break;
            }
        });
    }

    private void uploadImage(Uri uri) {
        // Each callback first clears the progress dialog. Success is judged from the server
        // callback body, not from the storage result alone.
        uploader.syncUpload(uri, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // The dialog is dismissed and the shared field cleared before the body is parsed,
                // so the spinner goes away whatever the outcome.
                if (ProgressUtils.progressDialog != null && ProgressUtils.progressDialog.isShowing()) {
                    ProgressUtils.progressDialog.dismiss();//隐藏progressDialog
                    ProgressUtils.progressDialog = null;
                }
                LogUtils.e("uploadFile", result.toString());
                //拿result.getServerCallbackReturnBody()判断后端是否收到回调信息
                String serverCallbackReturnBodyStr = result.getServerCallbackReturnBody();
                try {
                    JSONObject serverCallbackReturnBody = new JSONObject(serverCallbackReturnBodyStr);
                    if (serverCallbackReturnBody.getString("Status").equals("OK")) {
                        //更新界面上显示的图片
                        SensorsUtils.setUploadCarPhotosEvent(imageType, imageSource, true, PublishCarActivity.getCarId());
                        // imageType is first mapped to a tile index; an unknown type stays -1, and
                        // nothing is stored or redrawn.
                        int option = -1;
                        switch (imageType) {
                            case "left_before":
                                option = 0;
                                break;
                            case "drive":
                                option = 1;
                                break;
                            case "right_after":
                                option = 2;
                                break;
                            case "nameplate":
                                option = 3;
                                break;
                        }
                        switch (option) {
                            case 0:
                                // The URL field is set before the load is posted, and the posted
                                // lambda reads that field. The same field later lets
                                // checkPhotosComplete pass.
                                leftBeforeUrl = serverCallbackReturnBody.getString("image_url");
                                activity.runOnUiThread(() -> Glide.with(activity).load(leftBeforeUrl).into(leftBeforeImage));
                                break;
                            case 1:
                                driveUrl = serverCallbackReturnBody.getString("image_url");
                                activity.runOnUiThread(() -> Glide.with(activity).load(driveUrl).into(driveImage));
                                break;
                            case 2:
                                rightAfterUrl = serverCallbackReturnBody.getString("image_url");
                                activity.runOnUiThread(() -> Glide.with(activity).load(rightAfterUrl).into(rightAfterImage));
                                break;
                            case 3:
                                nameplateUrl = serverCallbackReturnBody.getString("image_url");
                                activity.runOnUiThread(() -> Glide.with(activity).load(nameplateUrl).into(nameplateImage));
                                break;
                        }
                    } else {
                        //上传出错
                        showUploadError();
                    }
                } catch (JSONException e) {
                    // A body that is not valid JSON or lacks a field only prints the stack trace.
                    // No error toast is shown, and the tile and URL stay unchanged.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                if (ProgressUtils.progressDialog != null && ProgressUtils.progressDialog.isShowing()) {
                    ProgressUtils.progressDialog.dismiss();//隐藏progressDialog
                    ProgressUtils.progressDialog = null;
                }
                //两个异常中只有一个不为空
                LogUtils.e("uploadFile", clientExcepion != null ? clientExcepion.toString() : String.valueOf(serviceException));
                //上传出错
                showUploadError();
            }
        });
    }

}
