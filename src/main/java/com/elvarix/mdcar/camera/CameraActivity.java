/*
 * Runs a portrait camera preview on a SurfaceView with a hint for the requested shot, takes one
 * JPEG and returns its path. The camera lives only while the surface exists: it is opened and
 * configured in surfaceCreated and released in surfaceDestroyed or onDestroy. A tap on the shutter
 * disables the button and captures once. savePicture writes the file and finishes the activity
 * whether or not the write succeeds.
 */
package com.elvarix.mdcar.camera;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elvarix.mdcar.R;
import com.elvarix.mdcar.activity.BaseActivity;
import com.elvarix.mdcar.utils.UIUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.SortedSet;

/**
 * 自定义拍照：按拍摄位置（MongolianLayerType）显示蒙层提示，拍照后把图片路径以imagePath返回
 */
public class CameraActivity extends BaseActivity implements SurfaceHolder.Callback {

    /**
     * 蒙层类型：左前45度、驾驶位、右后45度、铭牌
     */
    public enum MongolianLayerType {
        CAR_LEFT_BEFORE, CAR_DRIVE, CAR_RIGHT_AFTER, CAR_NAMEPLATE
    }

    private static final AspectRatio DEFAULT_ASPECT_RATIO = AspectRatio.of(4, 3);

    @ViewInject(R.id.surface_view)
    private SurfaceView surfaceView;
    @ViewInject(R.id.layer_hint_text)
    private TextView layerHintText;
    @ViewInject(R.id.take_photo_button)
    private TextView takePhotoButton;
    @ViewInject(R.id.back_button)
    private TextView backButton;

    private Camera camera;
    private final SizeMap previewSizes = new SizeMap();
    private final SizeMap pictureSizes = new SizeMap();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        x.view().inject(this);
        // A missing or unrecognised extra matches no branch and leaves the hint text unchanged.
        MongolianLayerType layerType = (MongolianLayerType) getIntent().getSerializableExtra("MongolianLayerType");
        if (layerType == MongolianLayerType.CAR_LEFT_BEFORE) {
            layerHintText.setText("请拍摄车辆左前45度");
        } else if (layerType == MongolianLayerType.CAR_DRIVE) {
            layerHintText.setText("请拍摄驾驶位（中控台）");
        } else if (layerType == MongolianLayerType.CAR_RIGHT_AFTER) {
            layerHintText.setText("请拍摄车辆右后45度");
        } else if (layerType == MongolianLayerType.CAR_NAMEPLATE) {
            layerHintText.setText("请拍摄车辆铭牌");
        }
        // The camera is opened in surfaceCreated rather than here, because the preview needs a
        // ready surface holder.
        surfaceView.getHolder().addCallback(this);
        backButton.setOnClickListener(v -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        takePhotoButton.setOnClickListener(v -> {
            if (camera != null) {
                // Disabled before capture, so a second tap cannot start another takePicture while
                // the first is running.
                takePhotoButton.setEnabled(false);
                // The third callback is the JPEG one, so data holds a complete JPEG that
                // savePicture writes unchanged.
                camera.takePicture(null, null, (data, c) -> savePicture(data));
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Camera.open() opens the first back-facing camera and throws RuntimeException if it
            // is busy. It returns null if there is none, and getParameters then fails. Both cases
            // end in the catch below, which shows a toast and finishes.
            camera = Camera.open();
            Camera.Parameters parameters = camera.getParameters();
            previewSizes.clear();
            pictureSizes.clear();
            for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
                previewSizes.add(new Size(size.width, size.height));
            }
            for (Camera.Size size : parameters.getSupportedPictureSizes()) {
                pictureSizes.add(new Size(size.width, size.height));
            }
            // 预览和照片取同一比例（优先4:3）下最大的尺寸
            AspectRatio ratio = previewSizes.getRatios().contains(DEFAULT_ASPECT_RATIO)
                    ? DEFAULT_ASPECT_RATIO : previewSizes.getRatios().iterator().next();
            // last() is the largest because Size sorts by area; of 640x480 and 1280x960 at 4:3,
            // 1280x960 is chosen.
            Size previewSize = previewSizes.getSizes(ratio).last();
            parameters.setPreviewSize(previewSize.getWidth(), previewSize.getHeight());
            SortedSet<Size> pictures = pictureSizes.getSizes(ratio);
            // The picture sizes may lack the preview's ratio; the camera then keeps its default
            // picture size.
            if (pictures != null) {
                parameters.setPictureSize(pictures.last().getWidth(), pictures.last().getHeight());
            }
            camera.setParameters(parameters);
            // Rotates only the preview by 90 degrees for portrait; the saved JPEG is not rotated
            // here.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            UIUtils.showToast(this, "相机打开失败");
            finish();
        }
    }

    /**
     * Sizes are set once in surfaceCreated and are not changed when the surface changes.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    /**
     * 照片存入应用图片目录，返回路径
     */
    private void savePicture(byte[] data) {
        // Named by the current time in milliseconds, so shots taken one after another get
        // different names.
        File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
            UIUtils.showToast(this, "保存照片失败");
            finish();
            // Returns before setResult, so the caller gets the default RESULT_CANCELED with no
            // imagePath.
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("imagePath", file.getAbsolutePath());
        setResult(RESULT_OK, intent);
        finish();
    }

    private void releaseCamera() {
        if (camera != null) {
            // Nulling camera after release makes a later call a no-op, for example onDestroy after
            // surfaceDestroyed.
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseCamera();
    }
}
