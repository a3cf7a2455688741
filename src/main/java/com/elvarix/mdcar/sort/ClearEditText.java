/*
 * An edit text that puts its right compound drawable in and takes it out again. On every focus
 * change and every text change, it shows the clear icon only when the box has focus and holds
 * text. A finger lifted inside the icon's horizontal band empties the text, and that change
 * reaches onTextChanged, which hides the icon again.
 */
package com.elvarix.mdcar.sort;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * A search box with a clear icon at its right end. The icon shows while the box has focus and
 * text; tapping it empties the box.
 */
public class ClearEditText extends AppCompatEditText {

    private Drawable clearDrawable;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Index 2 is the right drawable. One set in XML is reused; otherwise the platform's clear
        // icon is loaded.
        clearDrawable = getCompoundDrawables()[2];
        if (clearDrawable == null) {
            clearDrawable = context.getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        }
        // setCompoundDrawables draws a drawable at its bounds, unlike the WithIntrinsicBounds
        // variant, so without this the icon would have zero size.
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        setClearIconVisible(false);
        // A view keeps only one focus listener, so a listener set later replaces this one and the
        // icon stops following focus.
        setOnFocusChangeListener((v, hasFocus) -> setClearIconVisible(hasFocus && length() > 0));
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setClearIconVisible(hasFocus() && s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            // Only x is tested. With width 300, right padding 10, a 40 px icon and drawable
            // padding 8, getTotalPaddingRight is 58, so a lift between x 242 and 290 counts as a
            // tap on the icon.
            boolean onIcon = event.getX() > getWidth() - getTotalPaddingRight()
                    && event.getX() < getWidth() - getPaddingRight();
            if (onIcon) {
                setText("");
            }
        }
        // Always hands the event on, so normal cursor handling still runs after clearing.
        return super.onTouchEvent(event);
    }

    private void setClearIconVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        // Keeps the left, top and bottom drawables and changes only the right one.
        setCompoundDrawables(drawables[0], drawables[1], visible ? clearDrawable : null, drawables[3]);
    }
}
