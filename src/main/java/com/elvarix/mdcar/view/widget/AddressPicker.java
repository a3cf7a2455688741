/*
 * Shows a full-width dialog at the bottom of the screen with one scrolling list of strings, and
 * returns the chosen string through ResultHandler. The constructor builds the dialog and wires its
 * buttons, so the views exist before any other call. show() then registers the selection listener,
 * loads the list, sets the preset value and displays the dialog. The current choice is kept in
 * selectFigure. Both the wheel's listener and show() update it, and both confirm controls pass it
 * to the handler.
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

public class AddressPicker {

    private Dialog datePickerDialog;
    private DatePickerView year_pv;
    private Context context;
    private TextView tv_cancle, tv_select, tv_title;
    private Button btn_ok, btn_cancel;
    private ResultHandler handler;
    private ArrayList<String> figure;
    /**
     * Holds the value handed to the handler on confirm. It starts as the string given to show and
     * then follows the wheel.
     */
    String selectFigure;

    /**
     * The values are bit flags, 1 and 2, so adding them builds a mask. Both together give 3.
     */
    public enum SCROLL_TYPE {

        HOUR(1),
        MINUTE(1 << 1);
        public int value;

        SCROLL_TYPE(int i) {
            value = i;
        }
    }

    /**
     * 设置滚动的类型
     */
    private int scrollUnits = SCROLL_TYPE.HOUR.value + SCROLL_TYPE.MINUTE.value;

    /**
     * Set true in the constructor and again in show. setIsLoop forwards to the wheel only while it
     * is true.
     */
    private boolean canAccess = false;

    public AddressPicker(Context context, ResultHandler resultHandler, ArrayList<String> figure) {
        canAccess = true;
        this.context = context;
        this.handler = resultHandler;
        this.figure = figure;
        initDialog();
        initView();
    }

    private void addListener() {
        year_pv.setOnSelectListener((text) -> selectFigure = text);
    }

    public interface ResultHandler {
        void handle(String time);
    }

    private void initDialog() {
        if (datePickerDialog == null) {
            // The null check means the dialog is built once. Later calls keep the same dialog and
            // views.
            datePickerDialog = new Dialog(context, R.style.address_picker_dialog);
            datePickerDialog.setCancelable(true);
            datePickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            datePickerDialog.setContentView(R.layout.dialog_address_picker);
            Window window = datePickerDialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            WindowManager wm = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            WindowManager.LayoutParams lp = window.getAttributes();
            // Sets the width to the display's pixel width so the bottom-anchored dialog spans the
            // screen.
            lp.width = dm.widthPixels;
            window.setAttributes(lp);
        }
    }

    private void initView() {
        year_pv = datePickerDialog.findViewById(R.id.year_pv);
        tv_cancle = datePickerDialog.findViewById(R.id.tv_cancle);
        tv_select = datePickerDialog.findViewById(R.id.tv_select);
        tv_title = datePickerDialog.findViewById(R.id.tv_title);
        btn_cancel = datePickerDialog.findViewById(R.id.btn_cancel);
        btn_ok = datePickerDialog.findViewById(R.id.btn_ok);
        // Both cancel controls only dismiss the dialog. Neither one calls the handler.
        tv_cancle.setOnClickListener(view -> {
            datePickerDialog.dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        tv_select.setOnClickListener(v -> {
            // Passes selectFigure as it is at the moment of the click. If the wheel was never
            // moved, that is the preset from show.
            handler.handle(selectFigure);
            datePickerDialog.dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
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

    /**
     * Moves the wheel to the string and also records it, so confirming without scrolling returns
     * this value.
     */
    private void setSelected(String selectFigure) {
        year_pv.setSelected(selectFigure);
        this.selectFigure = selectFigure;
    }

    public void setIsLoop(boolean isLoop) {
        if (canAccess)
            year_pv.setIsLoop(isLoop);
    }

    public void show(String selectFigure) {
        canAccess = true;
        addListener();
        // The list is loaded before setSelected, so the preset is applied to the current items.
        year_pv.setData(figure);
        setSelected(selectFigure);
        datePickerDialog.show();
    }

}
