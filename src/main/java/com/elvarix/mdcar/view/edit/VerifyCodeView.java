/*
 * Builds its children in code: a horizontal row of six equal-width TextView boxes and, layered
 * over it, a transparent EditText of the same height that gets focus, keyboard input and paste.
 * The EditText's text is the only state. A TextWatcher copies it character by character into the
 * boxes on every change, then tells the listener whether all digits are present. Callers read the
 * code with getEditContent and reset it with clearEdit, which goes through the same watcher.
 */
package com.elvarix.mdcar.view.edit;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The SMS code input: a row of boxes, one digit each, over a hidden input that takes the typing.
 * When the last box is filled the listener's inputComplete runs (the login is sent from there);
 * when a digit is removed again, invalidContent runs.
 */
public class VerifyCodeView extends RelativeLayout {

    /**
     * Number of digits. It sizes the box array, the length filter and the completion check, so all
     * three change together.
     */
    private static final int MAX = 6;

    public interface InputCompleteListener {
        void inputComplete();

        void invalidContent();
    }

    private final EditText editText;
    private final TextView[] textViews = new TextView[MAX];
    private InputCompleteListener inputCompleteListener;

    public VerifyCodeView(Context context) {
        this(context, null);
    }

    public VerifyCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerifyCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;

        LinearLayout boxes = new LinearLayout(context);
        boxes.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < MAX; i++) {
            TextView box = new TextView(context);
            box.setGravity(Gravity.CENTER);
            box.setTextColor(Color.BLACK);
            box.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            box.setTypeface(Typeface.DEFAULT_BOLD);
            GradientDrawable frame = new GradientDrawable();
            frame.setColor(Color.WHITE);
            // Border of (int) density px, about 1 dp; for example 3 px at density 3.0.
            frame.setStroke((int) density, Color.GRAY);
            frame.setCornerRadius(4 * density);
            box.setBackground(frame);
            // Width 0 with weight 1 shares the row equally among the six boxes. The 48 dp height
            // matches the EditText laid over them.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, (int) (48 * density), 1);
            params.setMargins((int) (5 * density), 0, (int) (5 * density), 0);
            boxes.addView(box, params);
            textViews[i] = box;
        }
        addView(boxes, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Added after the boxes, the EditText is drawn on top and receives the taps. Its
        // transparent text and background and hidden cursor leave only the boxes visible.
        editText = new EditText(context);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The LengthFilter caps the text at MAX, so pasting "12345678" leaves "123456" and
        // completes the code at once.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX)});
        editText.setCursorVisible(false);
        editText.setTextColor(Color.TRANSPARENT);
        editText.setBackgroundColor(Color.TRANSPARENT);
        LayoutParams editParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density));
        addView(editText, editParams);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String content = s.toString();
                for (int i = 0; i < MAX; i++) {
                    // Boxes past the typed length are set to empty so deleting clears them. With
                    // "123", boxes 3 to 5 show nothing.
                    textViews[i].setText(i < content.length() ? String.valueOf(content.charAt(i)) : "");
                }
                // The boxes are updated before this check, so they stay in step even when no
                // listener is set.
                if (inputCompleteListener == null) {
                    return;
                }
                // invalidContent runs for every change that leaves fewer than MAX digits. This
                // includes each digit typed before the last and the empty text set by clearEdit.
                if (content.length() == MAX) {
                    inputCompleteListener.inputComplete();
                } else {
                    inputCompleteListener.invalidContent();
                }
            }
        });
    }

    public void setInputCompleteListener(InputCompleteListener inputCompleteListener) {
        this.inputCompleteListener = inputCompleteListener;
    }

    /**
     * The digits typed so far.
     */
    public String getEditContent() {
        return editText.getText().toString();
    }

    /**
     * Empties every box, so a wrong code can be typed again.
     */
    public void clearEdit() {
        // Goes through the text watcher, so the boxes empty and a set listener receives
        // invalidContent.
        editText.setText("");
    }
}
