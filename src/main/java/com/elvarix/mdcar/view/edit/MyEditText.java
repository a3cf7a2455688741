/*
 * EditText that keeps the cursor after the last character and swallows a touch-down that comes
 * within 500 ms of the previous one.
 */
package com.elvarix.mdcar.view.edit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

@SuppressLint("AppCompatCustomView")
public class MyEditText extends EditText {
    /**
     * Time in ms of the latest ACTION_DOWN. It is refreshed even when that touch is swallowed, so
     * a steady run of quick taps keeps being swallowed.
     */
    private long lastTime = 0;

    public MyEditText(Context context) {
        super(context);
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // Any selection is replaced by a cursor at the end. For example, tapping inside "abc"
        // leaves the cursor at 3.
        setSelection(getText().length());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            long currentTime = System.currentTimeMillis();
            // A second down within 500 ms never reaches EditText, so a double tap does nothing.
            if (currentTime - lastTime < 500) {
                lastTime = currentTime;
                return true;
            } else {
                lastTime = currentTime;
            }
        }
        return super.onTouchEvent(event);
    }
}
