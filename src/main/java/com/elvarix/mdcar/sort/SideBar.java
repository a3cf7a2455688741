/*
 * Draws a vertical strip of index letters and turns touches on it into letter selections.
 * dispatchTouchEvent maps the touch Y to a slot in indexLetters, notifies the listener, shows the
 * letter in an optional hint TextView and hides that hint 500 ms after release. onDraw splits the
 * height into equal slots and highlights the one at selectedIndex. setChoose lets a scrolling list
 * move the highlight from outside without notifying the listener.
 */
package com.elvarix.mdcar.sort;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.elvarix.mdcar.R;

public class SideBar extends View {
    /**
     * The order sets both the drawing order and the touch mapping: entry i occupies the i-th equal
     * slice of the view height.
     */
    public static String[] indexLetters =    //索引字母：热门、A-Z、#
            {"热", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P",
                    "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    /**
     * -1 means nothing is highlighted; touches and setChoose write it, and onDraw reads it.
     */
    private int selectedIndex = -1;
    private Paint paint = new Paint();
    private TextView hintView;

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.listener = onTouchingLetterChangedListener;
    }

    private OnTouchingLetterChangedListener listener;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();//获取按键Y坐标
        int oldIndex = selectedIndex;
        final OnTouchingLetterChangedListener ltListener = listener;
        // E.g. on a 560 px tall view with 28 letters, y = 100 gives 100 / 560 * 28 = 5, which is
        // "E"; results below 0 or at least the letter count are dropped by the bounds check below.
        final int index = (int) (y / getHeight() * indexLetters.length);
        switch (action) {
            case MotionEvent.ACTION_UP:
                setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); //此处指的是点击完成以后的背景颜色
                new Handler().postDelayed(new Runnable() {//字母提示500毫秒后消失
                    @Override
                    public void run() {
                        if (hintView != null) {
                            hintView.setVisibility(INVISIBLE);
                        }
                    }
                }, 500);
                break;

            default:
                // 按下或移动时修改背景颜色并记录选中的字母。
                setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // Listener and hint fire only when the slot changes, so moving within one letter's
                // slot does not repeat the callback.
                if (oldIndex != index) {
                    if (index >= 0 && index < indexLetters.length) {
                        if (ltListener != null) {
                            ltListener.onTouchingLetterChanged(indexLetters[index]); //通知监听器选中的字母
                        }
                        if (hintView != null) {
                            hintView.setText(indexLetters[index]); //显示对应的字母提示
                            hintView.setVisibility(VISIBLE);
                        }
                        selectedIndex = index;
                        invalidate();
                    }
                }
                break;
        }
        // Returning true consumes every event, so the view keeps getting the move and up events of
        // the gesture.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();//获取对应高度
        int width = getWidth(); // 获取对应宽度
        // Integer division leaves leftover pixels unused at the bottom, e.g. 570 / 28 = 20 leaves
        // 10 px.
        int singleHeight = height / indexLetters.length;//获取每一个字母的高度

        canvas.drawColor(Color.argb(0, 0, 0, 0));//透明色
        for (int i = 0; i < indexLetters.length; i++) {
            final int fontColor = getContext().getResources().getColor(R.color.bg_sidebar);
            paint.setColor(fontColor);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setAntiAlias(true);
            paint.setTextSize(30);
            // 选中的状态
            if (i == selectedIndex) {
                paint.setColor(Color.parseColor("#3399ff"));
                paint.setFakeBoldText(true);
            }
            // x坐标等于中间-字符串宽度的一半
            float xPosition = width / 2 - paint.measureText(indexLetters[i]) / 2;
            // Each letter's baseline is the bottom of its slot, so slot i spans singleHeight * i
            // to singleHeight * (i + 1).
            float yPosition = singleHeight * i + singleHeight;
            canvas.drawText(indexLetters[i], xPosition, yPosition, paint);
            // reset clears the highlight colour and fake bold so the next letter starts from
            // default paint; colour, typeface, anti-alias and size are set again on each pass.
            paint.reset();// 重置画笔
        }

    }

    /**
     * sectionIndex is compared with the character code of each letter, so callers pass a value
     * such as 'B' (66), not an array index; with no match the previous highlight stays and only a
     * redraw happens.
     */
    public void setChoose(int sectionIndex) {
        for (int i = 0; i < indexLetters.length; i++) {
            if (sectionIndex == indexLetters[i].charAt(0)) {
                selectedIndex = i;
            }
        }
        invalidate();
    }

    public interface OnTouchingLetterChangedListener {
        public void onTouchingLetterChanged(String str);
    }

    /**
     * 设置显示字母提示的TextView
     */
    public void setTextView(TextView mTextView) {
        this.hintView = mTextView;
    }

}
