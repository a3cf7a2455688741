/*
 * Sets end-of-text ellipsizing once, in the three-argument constructor, which both shorter
 * constructors chain into. Every way of building the view, from code or from XML, therefore
 * truncates with "…" at the end.
 */
package com.elvarix.mdcar.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView that ends with "…" when its text needs more lines than setMaxLines allows (the car
 * titles in the lists are limited to two lines).
 */
public class EllipsizxingTextView extends AppCompatTextView {

    public EllipsizxingTextView(Context context) {
        this(context, null);
    }

    public EllipsizxingTextView(Context context, AttributeSet attrs) {
        // Chaining with textViewStyle rather than 0 keeps the default look that a plain TextView
        // inflated from XML would get.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public EllipsizxingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // This runs after super has applied the XML attributes, so it overrides any
        // android:ellipsize set in a layout.
        setEllipsize(TextUtils.TruncateAt.END);
    }
}
