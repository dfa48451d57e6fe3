/*
 * Draws a vertical strip of index letters and reports which one the finger is over. onDraw splits
 * the view height evenly among the LETTERS entries and highlights the one at currentIndex.
 * dispatchTouchEvent maps each touch's y position to an index and notifies the listener and an
 * optional overlay TextView when the index changes. Releasing the touch clears the selection.
 */
package com.pelvaro.smokepay.sortpinyin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.pelvaro.smokepay.R;

public class SideBar extends View {

    // 触摸事件
    private OnTouchingLetterChangedListener listener;
    // 索引字母

    public static String[] LETTERS =
            {"★", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
                    "V", "W", "X", "Y", "Z", "#"};
    /**
     * -1 means nothing is selected; any other value is an index into LETTERS.
     */
    private int currentIndex = -1; // 选中
    private Paint paint = new Paint();
    private TextView textView;
    private Context context;

    public SideBar(Context context) {
        super(context);
        this.context = context;
    }

    public SideBar(Context context, AttributeSet attr) {
        super(context, attr);
        this.context = context;
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }


    public void setTextView(TextView mTextDialog) {
        this.textView = mTextDialog;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();// 获取对应高度
        int width = getWidth(); // 获取对应宽度
        // Integer division, so leftover pixels stay unused at the bottom, e.g. a 570 px view with
        // 28 letters gives 20 px per letter and 10 px spare.
        int singleHeight = height / LETTERS.length;// 获取每一个字母的高度

        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(getResources().getColor(R.color.gray));
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setAntiAlias(true);
            paint.setTextSize(context.getResources().getDimension(R.dimen.font_size_small));
            // 选中的状态
            if (i == currentIndex) {
                paint.setColor(getResources().getColor(R.color.yellow));
                paint.setFakeBoldText(true);
            }

            float xPos = width / 2 - paint.measureText(LETTERS[i]) / 2;
            // Text is drawn from its baseline, so each letter sits at the bottom of its slot: with
            // 20 px slots, letter 0 is drawn at y 20 and letter 1 at y 40.
            float yPos = singleHeight * i + singleHeight;
            canvas.drawText(LETTERS[i], xPos, yPos, paint);
            // Resetting after each letter stops the highlight colour and fake bold from carrying
            // over to the next letter; the base settings above are reapplied on every pass of the
            // loop.
            paint.reset();
        }

    }

    @SuppressLint("NewApi")
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();
        final int oldChoose = currentIndex;
        final SideBar.OnTouchingLetterChangedListener listener = this.listener;
        // Index under the finger, e.g. y 100 on a 560 px view gives 100/560*28 = 5, the letter E.
        // Touches above or below the view give values outside 0..27, which the range check below
        // ignores.
        final int c = (int) (y / getHeight() * LETTERS.length);

        switch (action) {
            case MotionEvent.ACTION_UP:
                // Release clears the pressed background, the selection and the overlay, so a later
                // touch fires the listener again even on the same letter.
                setBackgroundDrawable(new ColorDrawable(0x00000000));
                this.currentIndex = -1;
                invalidate();
                if (textView != null) {
                    textView.setVisibility(View.INVISIBLE);
                }
                break;

            default:
                setBackgroundResource(R.drawable.sidebar_background);
                setAlpha(0.7f);
                // Moves within the same letter fire nothing, so the listener is called once per
                // letter change rather than once per move event.
                if (oldChoose != c) {
                    if (c >= 0 && c < LETTERS.length) {
                        if (listener != null) {
                            listener.onTouchingLetterChanged(LETTERS[c]);
                        }
                        if (textView != null) {
                            textView.setText(LETTERS[c]);
                            textView.setVisibility(View.VISIBLE);
                        }
                        this.currentIndex = c;
                        invalidate();
                    }
                }
                break;
        }
        // Returning true for every event keeps the whole gesture in this view.
        return true;
    }

    /**
     * 向外公开的方法
     */
    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

}
