/*
 * Records one or two short camera clips of user actions into a single MP4 file and returns the
 * saved file's name as the activity result. onCreate builds the views, reads the action list from
 * the intent and asks for camera permission. onResume opens the camera on a background thread, and
 * the surface callback restarts the preview whenever the surface changes. Each record-button tap
 * starts or resumes the MediaRecorder and runs the FaceView animation, whose finish either pauses
 * for the second action or ends the recording. The camera and recorder fields and the recorderIdle
 * and canRecordNext flags are shared by all of these steps.
 */
package com.belretra.esignsdk.video;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import lib.sdk.util.helper.ActionTextHelper;
import lib.sdk.util.helper.VideoFileHelper;

import com.belretra.esignsdk.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PreviewActivity extends AppCompatActivity {

    public static final int REQUEST_CODE_SDK = 18;

    /**
     * ACTION_COUNT_1 also serves as the request code in requestCameraPermission.
     */
    public static final int ACTION_COUNT_1 = 1, ACTION_COUNT_2 = 2;

    /**
     * Key of the intent extra, and also the key inside that extra's JSON object that holds the
     * comma-separated action codes.
     */
    public static final String ACTION_LIST = "actionList";

    /**
     * Result extra under which finishRecord returns the name that the saved video gets.
     */
    public final static String FILE_NAME = "fileName";

    public MediaRecorder mediaRecorder;
    public Camera camera;
    public SurfaceView surfaceView;
    public SurfaceHolder surfaceHolder;
    public TextView titleView;
    public TextView tipView;
    /**
     * Starts true and is flipped by every start, pause, resume and finish call, so each of those
     * methods acts only on the value the previous one left; it is false while the recorder runs.
     */
    public boolean recorderIdle = true;
    public File mOutputFile;
    /**
     * The single buffer that openCamera hands to the camera with addCallbackBuffer.
     */
    public byte[] previewBuffer = new byte[400];
    public FaceView faceView;
    public Button recordButton;

    public static long recordStartTime;//time of the last record button click.
    public File outputDir;

    /**
     * Filled by loadActions; if the extra cannot be parsed it stays empty, and loadActions then
     * finishes the screen.
     */
    public String[] actions = new String[0];

    /**
     * True before the first action and again after finishRecord. pauseRecord clears it, so the
     * next tap resumes instead of starting and the next FaceView finish ends the recording.
     */
    public boolean canRecordNext = true;


    public static final String[] permissions;

    static {
        permissions = new String[]{
                Manifest.permission.CAMERA};
    }

    public final void requestCameraPermission() {

        // Asks only when CAMERA is not yet granted; openCamera still runs on every resume and
        // catches the RuntimeException that a refused open throws.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, permissions, ACTION_COUNT_1);
        }
    }

    /**
     * 寻找合适的preview尺寸
     */
    public final Camera.Size findPreviewSize(int width, int height) {

        Log.e("test", width + " --  " + height);

        // Target aspect ratio. Callers pass (screenWidth*4/3, screenWidth), so a 1080-pixel-wide
        // screen gives 1440/1080 ≈ 1.333.
        double ratio = width * 1.0 / height;

        Camera.Size size = null;
        double widthDiff = Double.MAX_VALUE;
        List<Camera.Size> supportedPreviewSizes = camera.getParameters().getSupportedPreviewSizes();

        // Returns null when the parameters report no size list.
        if (supportedPreviewSizes == null) {
            return null;
        }

        // First pass keeps sizes within 0.1 of the target ratio and picks the nearest width.
        // Against 1440, a 1440x1080 size (diff 0) beats 1280x960 (diff 160), and 1920x1080 (ratio
        // 1.78) is skipped; strict < keeps the earlier of two equal candidates.
        for (Camera.Size s : supportedPreviewSizes) {
            if (Math.abs((s.width * 1.0 / s.height) - ratio) <= 0.1) {
                if (Math.abs(s.width - width) < widthDiff) {
                    size = s;

                    widthDiff = Math.abs(s.width - width);
                }
            }
        }
        // Fallback when no size has a close ratio: widthDiff is still Double.MAX_VALUE, so the
        // nearest width of any ratio wins, and only an empty list leaves null.
        if (size == null) {
            for (Camera.Size s : supportedPreviewSizes) {
                if (Math.abs(s.width - width) < widthDiff) {
                    size = s;
                    widthDiff = Math.abs(s.width - width);
                }
            }
        }
        return size;
    }

    /**
     * 解析动作列表
     */
    public final void loadActions() {

        String actionList = getIntent().getStringExtra(ACTION_LIST);
        Log.e("test1", actionList);
        try {
            // The extra is a JSON object whose own actionList field is a comma-separated string,
            // so {"actionList":"a,b"} yields ["a","b"]. Malformed JSON or a missing field is only
            // logged and leaves actions empty.
            JSONObject jsonObject = new JSONObject(actionList);
            String actions = jsonObject.getString(ACTION_LIST);
            if (actions != null) {
                this.actions = actions.split(",");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A single action gets unnumbered labels; any other count shows action one first. Without
        // an action there is nothing to record, so the screen closes without a result.
        if (this.actions.length == 0) {
            finish();
        } else {
            if(this.actions.length == 1){
                recordButton.setText("开始录制动作");
                titleView.setText("请" + ActionTextHelper.getActionText(this.actions[0]));
                tipView.setText("录制时长：2s");
            }else{
                titleView.setText("动作一：请" + ActionTextHelper.getActionText(this.actions[0]));
                tipView.setText("录制时长：2s");
                recordButton.setText("开始录制动作一");
            }
        }
    }

    /**
     * Reapplies portrait rotation, the holder and the 4:3 size search used by openCamera. w and h
     * are not read; the size comes from the screen width. Every exception, including a null size
     * or a released camera, is swallowed so surface callbacks do not crash.
     */
    public final void startPreview(SurfaceHolder holder, int w, int h) {
        try {
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            Camera.Parameters parameters = camera.getParameters();
            int width = getWindowManager().getDefaultDisplay().getWidth();
            Camera.Size size = findPreviewSize(width*4/3,width);
            parameters.setPreviewSize(size.width, size.height);
            enableContinuousFocus();
            camera.setParameters(parameters);
            camera.startPreview();
        } catch (Exception e) {
        }
    }


    /**
     * Ties the preview to the SurfaceView: the holder is kept on creation, the preview is
     * restarted on each change once a camera exists, and the camera is released when the surface
     * goes away.
     */
    public SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        @SuppressLint("NewApi")
        public void surfaceCreated(SurfaceHolder holder) {
            surfaceHolder = holder;
        }

        @Override
        public void surfaceChanged(final SurfaceHolder holder, int i, final int w, final int h) {
            if (holder.getSurface() == null) {
                // preview surface 还不存在
                return;
            }
            // 相机还没初始化好
            if (camera == null) {
                return;
            }

            // 先停止预览
            try {
                // The preview is stopped before new parameters are applied; a failure here is
                // logged and the restart still runs.
                camera.stopPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
            startPreview(holder, w, h);

            //设置自动对焦回调
            camera.setAutoFocusMoveCallback(new Camera.AutoFocusMoveCallback() {
                @Override
                public void onAutoFocusMoving(boolean start, Camera camera) {
                    // Each time continuous focus starts moving, the preview is restarted and
                    // autofocus is cancelled. The callback's camera parameter shadows the field.
                    if (start) {
                        startPreview(holder, w, h);
                        camera.cancelAutoFocus();

                    }
                }
            });

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // releaseCamera checks for null, so a camera already released by onStop is not touched
            // twice.
            releaseCamera();
        }
    };

    /**
     * Must run before loadActions and before the camera opens, because both use the views and the
     * surfaceHolder that are set here.
     */
    public final void initViews() {
        RelativeLayout relativeLayout = findViewById(R.id.cl_root);
        faceView = findViewById(R.id.fv_title);

        faceView.setOnAnimatorFinishListener(new FaceView.AnimatorFinishListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {
                // Marks the end of one action's capture. With a single action, or after the second
                // action (pauseRecord has already cleared canRecordNext), the clip is finished.
                // Otherwise the screen switches to action two and the recorder pauses.
                if (actions.length == 1 || !canRecordNext) {
                    finishRecord();
                } else {
                    Animation animationLeftOut = AnimationUtils.loadAnimation(PreviewActivity.this, R.anim.slide_out_left);

                    final Animation animationRightIn = AnimationUtils.loadAnimation(PreviewActivity.this, R.anim.slide_in_right);

                    animationLeftOut.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Labels change while the text is off screen, between slide-out and
                            // slide-in. Posting to the button runs the change on the UI thread,
                            // and re-enabling the button lets the user start action two.
                            recordButton.post(new Runnable() {
                                @Override
                                public void run() {
                                    recordButton.setText("开始录制动作二");
                                    titleView.setText("动作二：请" + ActionTextHelper.getActionText(actions[1]));
                                    tipView.setText("录制时长：2s");
                                    recordButton.setEnabled(true);
                                }
                            });
                            // One Animation object drives both views, so title and tip slide in
                            // together.
                            titleView.startAnimation(animationRightIn);
                            tipView.startAnimation(animationRightIn);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    titleView.startAnimation(animationLeftOut);
                    tipView.startAnimation(animationLeftOut);

                    // Pauses at once while the slide-out plays rather than waiting for it to end.
                    pauseRecord();

                }
            }
        });

        surfaceView = new SurfaceView(this);

        int width = getWindowManager().getDefaultDisplay().getWidth();

        // Portrait 3:4 area of screen width by width*4/3, for example 1080x1440. This matches the
        // 4:3 preview once the display is rotated 90 degrees.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, width * 4 / 3);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE);
        surfaceView.setLayoutParams(layoutParams);
        // Scales the drawn surface to 55% about its centre and sets its y to -10 pixels without
        // changing its layout size.
        surfaceView.setScaleX(0.55f);
        surfaceView.setScaleY(0.55f);
        surfaceView.setY(-10);

        // Index 0 puts the surface behind the layout's other children, so the overlays draw on
        // top.
        relativeLayout.addView(surfaceView, 0);

        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.setFormat(PixelFormat.TRANSPARENT);

        surfaceHolder.addCallback(surfaceCallback);


        titleView = findViewById(R.id.tv_title);

        tipView = findViewById(R.id.tv_tip);

        recordButton = findViewById(R.id.btn_record);
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The camera opens in the background after onResume, and not at all without the
                // permission; until it is there a tap does nothing.
                if (camera == null) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // Stays disabled until the action-two labels re-enable it, so one capture cannot
                // be started or resumed twice.
                v.setEnabled(false);
                recordStartTime = System.currentTimeMillis();
                // The first tap starts a new recording; after pauseRecord, the second tap resumes
                // the same recorder and file.
                if (canRecordNext) {
                    startRecord();
                } else {
                    resumeRecord();
                }

                // The FaceView animation times each capture; its onFinish then pauses or finishes.
                faceView.startAnimator();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });



        findViewById(R.id.back).setOnClickListener(new View.OnClickListener(){

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Leaves without calling setResult, so the caller receives RESULT_CANCELED.
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * MediaRecorder.resume and pause exist only from API 24, so they are called only there; below
     * it the recorder runs on between the two actions.
     */
    @SuppressLint("NewApi")
    public final void resumeRecord() {
        Log.e("test", "reRecord--" + recorderIdle);

        // Acts only when pauseRecord has left recorderIdle true. The flag flips even below API 24
        // or if resume throws.
        if (recorderIdle) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    mediaRecorder.resume();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            recorderIdle = !recorderIdle;
        }
    }


    public final void releaseCamera() {
        try {
            // 如果摄像头存在的话
            if (camera != null) {
                // Clears the preview callback before stopping, so no frame is delivered during
                // release.
                camera.setPreviewCallback(null);
                camera.stopPreview();


                // lock takes back a camera that startRecord unlocked for the recorder. Nulling the
                // field lets onClick and the surface callback see that no camera is open.
                camera.lock();
                camera.release();
                camera = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tries continuous-picture focus first, then continuous-video, and applies the first supported
     * mode straight to the camera. Returns false when there is no camera or neither mode is
     * supported.
     */
    public boolean enableContinuousFocus() {
        if (camera == null) {
            return false;
        }
        Camera.Parameters params = camera.getParameters();
        List<String> focusModes = params.getSupportedFocusModes();
        String mode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
        if (!focusModes.contains(mode)) {
            mode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
            if (!focusModes.contains(mode)) {
                mode = "";
            }
        }
        if (!mode.equals("")) {
            params.setFocusMode(mode);
            camera.setParameters(params);
            return true;
        }
        return false;
    }


    /**
     * Runs on the thread started in onResume. It opens camera index 1 when there is more than one
     * camera, else index 0, then sets 30 fps, zoom 0, a 4:3 preview size and portrait rotation
     * before starting. Any failure is only logged.
     */
    public final void openCamera() {
        try {
            //默认打开前置
            if (Camera.getNumberOfCameras() > 1) {
                camera = Camera.open(1);
            } else {
                camera = Camera.open(0);
            }
            Camera.Parameters params = camera.getParameters();
            enableContinuousFocus();

            //设置帧率
            params.setPreviewFrameRate(30);

            params.setZoom(0);

            //设置预览尺寸
            int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
            Camera.Size previewSize = findPreviewSize(screenWidth * 4 / 3, screenWidth);

            params.setPreviewSize(previewSize.width, previewSize.height);
            camera.setParameters(params);

            camera.setDisplayOrientation(90);

            camera.addCallbackBuffer(previewBuffer);

            //在设置了Camera.Parameters和DisplayOrientation 和previewBuffer后再设置preview
            camera.setPreviewDisplay(surfaceHolder);

            camera.startPreview();

        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Finishes the clip and returns it; this is the only path that calls setResult.
     */
    public void finishRecord() {
        Log.e("test", "finishRecord--" + recorderIdle);
        if (mediaRecorder == null) {
            return;
        }
        // stop is called only while recording. A stop failure, such as one caused by too little
        // captured data, is logged, and the file is still handed on.
        if (!recorderIdle) {
            try {
                mediaRecorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The recorder is reset and released in every case, and lock returns camera control from
        // the recorder.
        mediaRecorder.reset();
        mediaRecorder.release();
        mediaRecorder = null;
        if (camera != null) {
            camera.lock();
        }

        // saveVideo receives the recorded file and returns the name sent back under FILE_NAME;
        // cleanUpVideo is then given the recorded file's path.
        String fileName = VideoFileHelper.saveVideo(PreviewActivity.this, mOutputFile);
        Log.e("test", "=====录制完成，已保存=====" + fileName);

        faceView.reset();
        canRecordNext = true;


        recorderIdle = !recorderIdle;


        Intent intent = new Intent();
        intent.putExtra(FILE_NAME, fileName);

        setResult(RESULT_OK, intent);
        VideoFileHelper.cleanUpVideo(mOutputFile.getPath());

        // The camera is released before the activity closes.
        releaseCamera();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getActionBar() != null) {
            getActionBar().hide();
        }
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_preview);
        initViews();

        // Must follow initViews, because loadActions writes into the title, tip and button views.
        loadActions();

        requestCameraPermission();

        // App-specific external directory, the same one where startRecord writes its timestamped
        // .mp4 files.
        outputDir = getExternalFilesDir(null);
        if (!outputDir.exists()) {
            outputDir.mkdirs();
        }

        Log.e("test", outputDir.getAbsolutePath());
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Opens the camera off the main thread after a 50 ms sleep, so camera can still be null
        // when the screen first shows; the record button checks for that. An interrupted sleep
        // still leads to the open.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                openCamera();
            }
        }).start();

    }

    @Override
    public void onStop() {
        // Frees the camera whenever the screen stops; onResume opens it again.
        releaseCamera();

        super.onStop();
    }

    @SuppressLint("NewApi")
    public void pauseRecord() {
        Log.e("test", "pauseRecord--" + recorderIdle);

        // Does nothing before startRecord has created a recorder.
        if (mediaRecorder == null) {
            return;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mediaRecorder.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Readies FaceView for the second capture. Clearing canRecordNext makes the next tap
        // resume and the next FaceView finish call finishRecord.
        faceView.reset();
        canRecordNext = false;

        recorderIdle = !recorderIdle;

    }


    public void startRecord() {
        Log.e("test", "startRecord");
        // Runs only from the idle state, reusing an existing recorder through reset or creating a
        // new one.
        if (recorderIdle) {

            if (mediaRecorder == null) {
                mediaRecorder = new MediaRecorder();
            } else {
                mediaRecorder.reset();
            }

            // MediaRecorder can use the camera only after it is unlocked; releaseCamera and
            // finishRecord lock it back.
            camera.unlock();

            mediaRecorder.setCamera(camera);

            // Tags the MP4 with a 270-degree rotation for players; the frames themselves are not
            // rotated.
            mediaRecorder.setOrientationHint(270);

            mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());

            // MediaRecorder needs the source, then the output format, then encoder and size; a
            // call out of that order throws IllegalStateException.
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);


            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);

            mediaRecorder.setVideoSize(640, 480);


            // 640*480*6 = 1,843,200 bits per second.
            mediaRecorder.setVideoEncodingBitRate(640 * 480 * 6);


            try {

                // Named by the current time in milliseconds, in the directory that onCreate
                // prepared.
                mOutputFile = new File(getExternalFilesDir(null), System.currentTimeMillis() + ".mp4");
                mOutputFile.createNewFile();

            } catch (IOException e) {
                e.printStackTrace();
            }
            // mOutputFile is assigned before createNewFile, so the recorder still gets the path if
            // creating the file failed.
            if (mOutputFile != null) {
                mediaRecorder.setOutputFile(mOutputFile.getAbsolutePath());
            }

            try {
                mediaRecorder.prepare();

                mediaRecorder.start();
            } catch (Exception e) {
                e.printStackTrace();
                // Nothing is being recorded: close without a result rather than return an empty
                // clip.
                mediaRecorder.release();
                mediaRecorder = null;
                finish();
                return;
            }
            // Flipped only after a successful start, so recorderIdle is false exactly while the
            // recorder runs.
            recorderIdle = !recorderIdle;
        }
    }


}
