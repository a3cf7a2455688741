/*
 * Delegates everything to a CustomDatePicker with two wheels (year and month) when the time is
 * shown and one wheel (year) otherwise. handler::handle adapts this class's ResultHandler to
 * CustomDatePicker's.
 */
package com.elvarix.mdcar.view.widget;

import android.content.Context;

/**
 * The month picker for the registration date: year and month wheels between startDate and endDate
 * ("yyyy-MM"); the ResultHandler gets "yyyy-MM" (just "yyyy" after showSpecificTime(false)).
 */
public class CustomDatePicker2 {

    public interface ResultHandler {
        void handle(String time);
    }

    private final CustomDatePicker picker;

    public CustomDatePicker2(Context context, ResultHandler handler, String startDate, String endDate) {
        // 2 and 1 map to the result patterns "yyyy-MM" and "yyyy".
        picker = new CustomDatePicker(context, handler::handle, startDate, endDate, 2, 1);
    }

    public void showSpecificTime(boolean show) {
        picker.showSpecificTime(show);
    }

    public void setIsLoop(boolean isLoop) {
        picker.setIsLoop(isLoop);
    }

    public void show(String time) {
        picker.show(time);
    }
}
