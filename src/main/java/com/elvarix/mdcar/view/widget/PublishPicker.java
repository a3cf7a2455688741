/*
 * Shows a full-width dialog at the bottom of the screen with one DatePickerView wheel and a
 * caller-supplied title, and returns the chosen string through ResultHandler. It works like the
 * single-title picker in the same package, but the layout's second pair of buttons, btn_cancel and
 * btn_ok, is also wired. Each pair dismisses, or confirms and then dismisses. The constructor
 * stores the list and title and builds the dialog once. show reloads the data, attaches the
 * selection listener and preselects a value. selectFigure is the one value that all confirm paths
 * report.
 */
package com.elvarix.mdcar.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.elvarix.mdcar.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;

public class PublishPicker {
    /**
     * Holds the string both confirm buttons report. It is seeded by setSelected in show and then
     * overwritten by wheel selections.
     */
    String selectFigure;
    private DatePickerView year_pv;
    private TextView tv_cancle, tv_select, tv_title;
    private Button btn_cancel, btn_ok;
    private Dialog datePickerDialog;
    private ArrayList<String> figure;
    private String title;

    private int scrollUnits = SCROLL_TYPE.HOUR.value + SCROLL_TYPE.MINUTE.value;
    private boolean canAccess = false;
    private ResultHandler handler;
    private Context context;

    public interface ResultHandler {
        void handle(String value);
    }

    public enum SCROLL_TYPE {
        HOUR(1), MINUTE(2);

        SCROLL_TYPE(int value) {
            this.value = value;
        }

        public int value;
    }

    public PublishPicker(Context context, ResultHandler handler, ArrayList<String> figure, String title) {
        // Set before the views exist, so setIsLoop calls made right after construction reach the
        // wheel.
        this.canAccess = true;
        this.context = context;
        this.handler = handler;
        this.figure = figure;
        this.title = title;
        // initView reads views out of the dialog created here, so this order is required.
        initDialog();
        initView();
    }

    private void addListener() {
        // The listener is attached again on every show, replacing the previous one on the wheel.
        year_pv.setOnSelectListener(selected -> selectFigure = selected);
    }

    private void initDialog() {
        if (null == datePickerDialog) {
            datePickerDialog = new Dialog(context, R.style.datepick_dialog);
            datePickerDialog.setCancelable(true);
            // Requested before setContentView, because Android rejects feature requests after
            // content is added.
            datePickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            datePickerDialog.setContentView(R.layout.dialog_date_picker);

            Window dialogWindow = datePickerDialog.getWindow();
            //透明背景
            dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogWindow.setGravity(Gravity.BOTTOM);

            DisplayMetrics dm = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(dm);

            WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
            // The full screen width in pixels is applied through setAttributes, so the bottom
            // sheet fills the width.
            layoutParams.width = dm.widthPixels;
            dialogWindow.setAttributes(layoutParams);
        }

    }

    private void initView() {
        year_pv = datePickerDialog.findViewById(R.id.year_pv);
        tv_cancle = datePickerDialog.findViewById(R.id.tv_cancel);
        tv_select = datePickerDialog.findViewById(R.id.tv_select);
        tv_title = datePickerDialog.findViewById(R.id.tv_title);
        btn_cancel = datePickerDialog.findViewById(R.id.btn_cancel);
        btn_ok = datePickerDialog.findViewById(R.id.btn_ok);
        // The title comes from the constructor and is fixed for the life of this picker.
        tv_title.setText(title);

        tv_cancle.setOnClickListener(view -> {
            datePickerDialog.dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        tv_select.setOnClickListener(v -> {
            // The handler receives the current selectFigure before the dialog closes. For example,
            // after show("A") and a scroll to "B", it receives "B".
            handler.handle(selectFigure);
            datePickerDialog.dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        // The second cancel/confirm pair repeats the tv_cancel/tv_select behaviour, so either set
        // of controls in the layout works the same way.
        btn_cancel.setOnClickListener(view -> {
            datePickerDialog.dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        btn_ok.setOnClickListener(v -> {
            handler.handle(selectFigure);
            datePickerDialog.dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    private void setSelected(String yearStr) {
        year_pv.setSelected(yearStr);
        selectFigure = yearStr;
    }

    public void setIsLoop(boolean isLoop) {
        if (canAccess) {
            year_pv.setIsLoop(isLoop);
        }
    }

    public void show(String date) {
        canAccess = true;
        addListener();

        // The data is set before setSelected, so the preselected value can be located in the
        // freshly loaded list.
        year_pv.setData(figure);
        setSelected(date);
        datePickerDialog.show();
    }


}
