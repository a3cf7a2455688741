/*
 * Holds a list of strings, the index of the middle one and a drag offset. onSizeChanged splits the
 * height into seven rows and sizes the text from them. onDraw paints the selected item and up to
 * three neighbours on each side, shifted by the offset and shrunk and faded with distance from the
 * centre. onTouchEvent adds each move to the offset, turns every half row of it into a selection
 * step, and on release snaps back and reports the middle text. setData must be followed by
 * setSelected to choose anything but the first item.
 */
package com.elvarix.mdcar.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A scroll wheel of texts: the selected one sits in the middle, larger and darker, its neighbours
 * above and below. Dragging moves the wheel item by item; on release the item in the middle is
 * selected and reported. With loop on, the list wraps around at both ends.
 */
public class DatePickerView extends View {

    public interface OnSelectListener {
        void onSelect(String text);
    }

    // How many items are drawn above and below the selected one.
    private static final int SHOWN = 3;

    private final List<String> dataList = new ArrayList<>();
    /**
     * Index into dataList of the middle item, kept in 0..size-1 by the modulo steps in
     * onTouchEvent.
     */
    private int currentSelected;
    private final Paint paint;
    private float maxTextSize;
    private float minTextSize;
    private float itemHeight;
    /**
     * Pixel offset of the drawn items from their rest rows; positive moves them down. It is back
     * within half a row of zero after each move event.
     */
    private float moveLen;
    private float lastDownY;
    private boolean loop = true;
    private OnSelectListener selectListener;

    public DatePickerView(Context context) {
        this(context, null);
    }

    public DatePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        selectListener = listener;
    }

    public void setData(List<String> data) {
        dataList.clear();
        dataList.addAll(data);
        // The old index may not exist in the new list, so the selection returns to the first item
        // and any drag offset is dropped.
        currentSelected = 0;
        moveLen = 0;
        invalidate();
    }

    public void setSelected(int selected) {
        // Out-of-range indexes are ignored, including the -1 that indexOf gives for unknown text.
        if (selected >= 0 && selected < dataList.size()) {
            currentSelected = selected;
            moveLen = 0;
            invalidate();
        }
    }

    /**
     * Selects the item with this text; unknown text leaves the selection as it is.
     */
    public void setSelected(String text) {
        setSelected(dataList.indexOf(text));
    }

    public void setIsLoop(boolean isLoop) {
        loop = isLoop;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Seven rows: SHOWN above, the selected one, SHOWN below. A 700 px view gives 100 px rows,
        // 60 px text in the middle and 37.5 px text at the smallest.
        itemHeight = h / (SHOWN * 2f + 1);
        maxTextSize = itemHeight * 0.6f;
        minTextSize = maxTextSize / 1.6f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // itemHeight stays 0 until the first size change, so nothing is drawn before layout.
        if (dataList.isEmpty() || itemHeight == 0) {
            return;
        }
        float centerY = getHeight() / 2f;
        for (int i = -SHOWN; i <= SHOWN; i++) {
            int index = currentSelected + i;
            if (loop) {
                // The double modulo keeps negative indexes in range: with 5 items, index -2
                // becomes 3. A list shorter than seven repeats items on screen.
                index = ((index % dataList.size()) + dataList.size()) % dataList.size();
            } else if (index < 0 || index >= dataList.size()) {
                continue;
            }
            float y = centerY + i * itemHeight + moveLen;
            // Scale falls linearly from 1 at the centre to 0 four rows away. With no drag and 100
            // px rows, the outermost items get 0.25: 43.1 px text and alpha 123.
            float scale = Math.max(0f, 1f - Math.abs(y - centerY) / (itemHeight * (SHOWN + 1)));
            paint.setTextSize(minTextSize + (maxTextSize - minTextSize) * scale);
            paint.setColor(Color.argb((int) (80 + 175 * scale), 0x33, 0x33, 0x33));
            Paint.FontMetrics fm = paint.getFontMetrics();
            // Subtracting the midpoint of top and bottom centres the glyphs vertically on y
            // instead of resting them on it.
            float baseline = y - (fm.bottom + fm.top) / 2f;
            canvas.drawText(dataList.get(index), getWidth() / 2f, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dataList.isEmpty()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastDownY = event.getY();
                // Keeps parent views from taking over the vertical drag once it starts.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Each move is measured from the previous event, so moveLen holds the drag not yet
                // turned into steps.
                moveLen += event.getY() - lastDownY;
                lastDownY = event.getY();
                // Dragging down by more than half an item brings the previous item to the middle.
                while (moveLen > itemHeight / 2) {
                    if (!loop && currentSelected == 0) {
                        // Without loop nothing comes before the first item, so the wheel can be
                        // pulled at most half a row past it.
                        moveLen = Math.min(moveLen, itemHeight / 2);
                        break;
                    }
                    currentSelected = (currentSelected - 1 + dataList.size()) % dataList.size();
                    // Example with 100 px rows: a 130 px drag down steps one item back in the list
                    // and leaves moveLen at 30.
                    moveLen -= itemHeight;
                }
                while (moveLen < -itemHeight / 2) {
                    if (!loop && currentSelected == dataList.size() - 1) {
                        moveLen = Math.max(moveLen, -itemHeight / 2);
                        break;
                    }
                    currentSelected = (currentSelected + 1) % dataList.size();
                    moveLen += itemHeight;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Dropping the offset snaps the middle item into place. A cancelled gesture is
                // reported as a selection too.
                moveLen = 0;
                invalidate();
                if (selectListener != null) {
                    selectListener.onSelect(dataList.get(currentSelected));
                }
                break;
        }
        // Returning true keeps the whole gesture coming to this view.
        return true;
    }
}
