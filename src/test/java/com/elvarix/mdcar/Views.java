package com.elvarix.mdcar;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

/** Finds views the screens build in code, such as the hidden input of the SMS code boxes. */
public class Views {

    public static EditText findEdit(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEdit(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
