/*
 * An EditText whose TextWatcher regroups the whole text on every change. It drops all spaces, puts
 * them back where spaceBefore says for the current content type, and returns the cursor to after
 * the same count of non-space characters. Changing the type reruns this on the existing text.
 */
package com.elvarix.mdcar.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An input that groups its digits with spaces as they are typed; callers strip the spaces again.
 * Content types: 0 phone "138 1234 5678", 1 bank card "6222 0212 3456 7890 123",
 * 2 ID card "110101 19900101 123X".
 */
public class ContentWithSpaceEditText extends AppCompatEditText {

    private static final int TYPE_PHONE = 0;
    private static final int TYPE_CARD = 1;
    private static final int TYPE_IDCARD = 2;

    /**
     * Phone grouping applies until setContentType says otherwise.
     */
    private int contentType = TYPE_PHONE;

    public ContentWithSpaceEditText(Context context) {
        this(context, null);
    }

    public ContentWithSpaceEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ContentWithSpaceEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Because the text is rebuilt from its space-free form, spaces typed or deleted by
                // the user never survive; only the positions from spaceBefore count.
                String formatted = format(s.toString().replace(" ", ""));
                // The equality check ends the loop: setText fires afterTextChanged again, and the
                // second pass finds nothing to change.
                if (!formatted.equals(s.toString())) {
                    // Keeps the cursor after the same number of non-space characters.
                    int cursor = getSelectionEnd();
                    // Math.min keeps the cursor within the text before it is used as an end index.
                    int charsBefore = s.subSequence(0, Math.min(cursor, s.length())).toString().replace(" ", "").length();
                    setText(formatted);
                    setSelection(positionAfter(formatted, charsBefore));
                }
            }
        });
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
        // Setting the same text fires the watcher, which regroups it for the new type.
        setText(getText());
    }

    /**
     * Where a space goes before the character at that index (in the text without spaces).
     */
    private boolean spaceBefore(int index) {
        switch (contentType) {
            case TYPE_CARD:
                // Cards get a space before indexes 4, 8, 12 and 16, so 19 digits read in groups of
                // 4-4-4-4-3.
                return index > 0 && index % 4 == 0;
            case TYPE_IDCARD:
                return index == 6 || index == 14;
            default:
                return index == 3 || index == 7;
        }
    }

    private String format(String raw) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < raw.length(); i++) {
            if (spaceBefore(i)) {
                builder.append(' ');
            }
            builder.append(raw.charAt(i));
        }
        return builder.toString();
    }

    /**
     * Walks the formatted text until chars non-space characters have been passed, so the cursor
     * lands right after the last of them and before any space that follows: "138 1234" with 4
     * gives 5.
     */
    private static int positionAfter(String formatted, int chars) {
        int seen = 0;
        int i = 0;
        while (i < formatted.length() && seen < chars) {
            if (formatted.charAt(i) != ' ') {
                seen++;
            }
            i++;
        }
        return i;
    }
}
