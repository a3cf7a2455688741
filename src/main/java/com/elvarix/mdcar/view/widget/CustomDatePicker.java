/*
 * Builds a bottom Dialog in code: a cancel/confirm bar, then fullColumns DatePickerView wheels,
 * each followed by a unit label. The chosen moment lives in one Calendar, selectedTime. show
 * parses the starting time into it, and each wheel release goes through onSelect to change one
 * field. After every change, refresh clamps selectedTime into the range and rebuilds every wheel's
 * list from it. Only the first columns wheels are visible, and confirm formats selectedTime with
 * the pattern for that many parts. Both range ends are parsed in the constructor and must be
 * readable by parse.
 */
package com.elvarix.mdcar.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * A bottom dialog with one wheel per date part (year, month, day and, with showSpecificTime(true),
 * hour and minute), limited to the range from startDate to endDate. Each wheel offers only the
 * values that keep the date inside the range. "确定" hands the chosen time to the ResultHandler as
 * "yyyy-MM-dd HH:mm" ("yyyy-MM-dd" without the time wheels).
 */
public class CustomDatePicker {

    public interface ResultHandler {
        void handle(String time);
    }

    /**
     * These three arrays are indexed by column: column i shows FIELDS[i] with label UNITS[i]. With
     * n visible columns the result uses PATTERNS[n - 1], so at most five columns exist.
     */
    private static final String[] PATTERNS = {"yyyy", "yyyy-MM", "yyyy-MM-dd", "yyyy-MM-dd HH", "yyyy-MM-dd HH:mm"};
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE};
    private static final String[] UNITS = {"年", "月", "日", "时", "分"};

    private final ResultHandler handler;
    private final Calendar startTime;
    private final Calendar endTime;
    /**
     * The only record of the selection. The wheels just display it and are rebuilt from it in
     * refresh.
     */
    private final Calendar selectedTime;
    private final int fullColumns;
    private final int dateColumns;
    /**
     * Number of visible wheels. It starts at fullColumns, so all wheels show until
     * showSpecificTime(false) is called.
     */
    private int columns;
    private final DatePickerView[] pickers;
    private final TextView[] units;
    private final Dialog dialog;

    public CustomDatePicker(Context context, ResultHandler handler, String startDate, String endDate) {
        this(context, handler, startDate, endDate, 5, 3);
    }

    /**
     * fullColumns wheels with showSpecificTime(true), dateColumns without (CustomDatePicker2 uses
     * year and month).
     */
    CustomDatePicker(Context context, ResultHandler handler, String startDate, String endDate, int fullColumns, int dateColumns) {
        this.handler = handler;
        this.fullColumns = fullColumns;
        this.dateColumns = dateColumns;
        columns = fullColumns;
        startTime = parse(startDate);
        endTime = parse(endDate);
        // Starts at the range start; show overwrites it before the dialog appears.
        selectedTime = (Calendar) startTime.clone();
        pickers = new DatePickerView[fullColumns];
        units = new TextView[fullColumns];

        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        int padding = (int) (15 * density);
        bar.setPadding(padding, padding, padding, padding);
        TextView cancelView = barText(context, "取消", Color.GRAY);
        TextView okView = barText(context, "确定", Color.parseColor("#648efe"));
        bar.addView(cancelView);
        // A weight-1 spacer pushes 确定 to the right edge of the bar.
        bar.addView(new View(context), new LinearLayout.LayoutParams(0, 1, 1));
        bar.addView(okView);
        root.addView(bar);

        LinearLayout wheels = new LinearLayout(context);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        wheels.setGravity(Gravity.CENTER_VERTICAL);
        for (int i = 0; i < fullColumns; i++) {
            // Copied into a final local so each wheel's listener reports its own column.
            final int column = i;
            pickers[i] = new DatePickerView(context);
            pickers[i].setOnSelectListener(text -> onSelect(column, text));
            wheels.addView(pickers[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            units[i] = barText(context, UNITS[i], Color.DKGRAY);
            wheels.addView(units[i]);
        }
        root.addView(wheels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (200 * density)));

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        cancelView.setOnClickListener(v -> dialog.dismiss());
        okView.setOnClickListener(v -> {
            // columns - 1 picks the pattern: 5 wheels give "yyyy-MM-dd HH:mm", 3 give
            // "yyyy-MM-dd", 2 give "yyyy-MM". Fields on hidden wheels remain in selectedTime but
            // are not printed.
            handler.handle(new SimpleDateFormat(PATTERNS[columns - 1], Locale.CHINA).format(selectedTime.getTime()));
            dialog.dismiss();
        });
    }

    public void showSpecificTime(boolean show) {
        columns = show ? fullColumns : dateColumns;
        // Hidden wheels keep their data and are still rebuilt by refresh; only visibility and the
        // output pattern change.
        for (int i = 0; i < fullColumns; i++) {
            int visibility = i < columns ? View.VISIBLE : View.GONE;
            pickers[i].setVisibility(visibility);
            units[i].setVisibility(visibility);
        }
    }

    public void setIsLoop(boolean isLoop) {
        for (DatePickerView picker : pickers) {
            picker.setIsLoop(isLoop);
        }
    }

    /**
     * Opens the dialog at the given time; a time that is empty, unreadable or outside the range
     * opens at the nearest end of the range.
     */
    public void show(String time) {
        Calendar calendar = parse(time);
        // Copies millis rather than the Calendar, so selectedTime stays its own object. A null
        // parse falls back to startTime, and refresh then pulls an out-of-range time to the nearer
        // end.
        selectedTime.setTimeInMillis((calendar == null ? startTime : calendar).getTimeInMillis());
        refresh();
        dialog.show();
    }

    private void onSelect(int column, String text) {
        int field = FIELDS[column];
        // Wheel text always comes from display, such as "03". Months arrive one-based and are
        // turned back into Calendar's zero-based month.
        int value = Integer.parseInt(text);
        if (field == Calendar.MONTH) {
            value -= 1;
        }
        if (field == Calendar.YEAR || field == Calendar.MONTH) {
            // Moving to a shorter month keeps the day inside it: 31 March to February gives the 28th/29th.
            int day = selectedTime.get(Calendar.DAY_OF_MONTH);
            // Day 1 is set first because the lenient Calendar would otherwise resolve a date like
            // 31 February into early March when getActualMaximum forces the fields to be computed.
            selectedTime.set(Calendar.DAY_OF_MONTH, 1);
            selectedTime.set(field, value);
            selectedTime.set(Calendar.DAY_OF_MONTH, Math.min(day, selectedTime.getActualMaximum(Calendar.DAY_OF_MONTH)));
        } else {
            selectedTime.set(field, value);
        }
        // refresh clamps the result. In the start year, picking a month before the start month
        // moves the whole selection to startTime.
        refresh();
    }

    /**
     * Brings the selection into the range and gives each wheel the values allowed under the parts
     * above it: at the first year of the range the months start at the start month, and so on.
     */
    private void refresh() {
        if (selectedTime.before(startTime)) {
            selectedTime.setTimeInMillis(startTime.getTimeInMillis());
        } else if (selectedTime.after(endTime)) {
            selectedTime.setTimeInMillis(endTime.getTimeInMillis());
        }
        for (int column = 0; column < fullColumns; column++) {
            int field = FIELDS[column];
            // Example: range from 15 March of year Y to 10 June of year Y+2, selection 20 May of
            // Y. Years run from Y to Y+2. The year matches the start, so months run 03 to 12. May
            // differs from March, so days run 01 to 31.
            int min = sameAbove(startTime, column) ? startTime.get(field) : selectedTime.getActualMinimum(field);
            int max = sameAbove(endTime, column) ? endTime.get(field) : selectedTime.getActualMaximum(field);
            ArrayList<String> data = new ArrayList<>();
            for (int v = min; v <= max; v++) {
                data.add(display(field, v));
            }
            // setData resets the wheel to its first item, so setSelected must follow to show the
            // current value.
            pickers[column].setData(data);
            pickers[column].setSelected(display(field, selectedTime.get(field)));
        }
    }

    /**
     * True when every part left of column equals the one in limit. Always true for column 0, so
     * the year wheel always spans the start year to the end year.
     */
    private boolean sameAbove(Calendar limit, int column) {
        for (int i = 0; i < column; i++) {
            if (selectedTime.get(FIELDS[i]) != limit.get(FIELDS[i])) {
                return false;
            }
        }
        return true;
    }

    private static String display(int field, int value) {
        // Months are held zero-based, so month 0 shows as "01". %02d pads every part to two
        // digits, matching the strings onSelect parses back.
        return String.format(Locale.CHINA, "%02d", field == Calendar.MONTH ? value + 1 : value);
    }

    /**
     * Reads "yyyy-MM-dd HH:mm" or any shorter form down to "yyyy"; null if none fits.
     */
    private static Calendar parse(String time) {
        if (time == null) {
            return null;
        }
        // Longest pattern first, because DateFormat.parse may stop before the end of the text.
        // Trying "yyyy" first would read a full "yyyy-MM-dd HH:mm" text as its year alone.
        for (int i = PATTERNS.length - 1; i >= 0; i--) {
            SimpleDateFormat format = new SimpleDateFormat(PATTERNS[i], Locale.CHINA);
            // Non-lenient parsing rejects out-of-range parts such as month 13 instead of rolling
            // them into the next year.
            format.setLenient(false);
            try {
                // Parts the pattern lacks take defaults, so a "yyyy-MM" text yields day 1 of that
                // month at 00:00.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(format.parse(time.trim()));
                return calendar;
            } catch (ParseException e) {
                // try the next shorter form
            }
        }
        return null;
    }

    private static TextView barText(Context context, String text, int color) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        return view;
    }
}
