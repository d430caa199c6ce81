/*
 * A vertical letter index that splits its height into equal strips, one per entry of letters, and
 * draws each entry centred in its strip. A touch maps the finger's y position to a strip index.
 * When the index changes, it reports the letter to the registered listener, shows it in an
 * optional hint TextView and highlights it. Lifting the finger clears the selection and hides the
 * hint.
 */
package com.games.sdk.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/*
 * 字母索引侧边栏,依次为 *、A-Z 和 #
 */
public class SideBar extends View {
    /**
     * Shared by all instances. Both drawing and touch mapping take the strip count from its
     * length, which is 28 entries here.
     */
    public static String[] letters = {"*", "A", "B", "C", "D", "E", "F", "G", "H",
            "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
            "V", "W", "X", "Y", "Z", "#"};

    private TextView hintView;
    private OnTouchingLetterChangedListener listener;
    /**
     * -1 means no letter is selected, so nothing is highlighted.
     */
    private int selectedIndex = -1;
    private Paint paint = new Paint();

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTextView(TextView hintView) {
        this.hintView = hintView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        float singleHeight = height * 1f / letters.length;

        for (int i = 0; i < letters.length; i++) {
            paint.setColor(Color.rgb(23, 122, 126));
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setAntiAlias(true);
            paint.setTextSize(20);
            // select
            if (i == selectedIndex) {
                paint.setColor(Color.BLUE);
                paint.setFakeBoldText(true);
            }

            // coordinate
            float textWidth = paint.measureText(letters[i]);
            float xPos = width / 2 - textWidth / 2;
            // The baseline sits at the bottom of each strip. With height 560, each of the 28
            // strips is 20 px, so entry 0 is drawn at y 20 and entry 27 at y 560.
            float yPos = i * singleHeight + singleHeight;

            // paint
            canvas.drawText(letters[i], xPos, yPos, paint);
            // The reset clears the selected colour and fake bold so they do not carry over to the
            // next letter; the base style is set again at the top of each pass.
            paint.reset();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        float y = ev.getY();
        int oldIndex = selectedIndex;
        OnTouchingLetterChangedListener listener = this.listener;
        // Example: y 250 on a 560 px view gives 250 / 560 * 28 = 12.5, truncated to index 12,
        // which is "L".
        int selected = (int) ((y / getHeight()) * letters.length);

        // every action except ACTION_UP selects the letter under the finger
        if (action != MotionEvent.ACTION_UP) {
            setBackgroundResource(android.R.color.transparent);
            // Callbacks fire only when the finger crosses into another strip, not on every move
            // within one.
            if (oldIndex != selected) {
                if (selected >= 0 && selected < letters.length) {
                    if (listener != null) {
                        listener.onTouchingLetter(letters[selected]);
                    }
                    if (hintView != null) {
                        hintView.setText(letters[selected]);
                        hintView.setVisibility(VISIBLE);
                    }
                    selectedIndex = selected;
                    //刷新当前控件
                    invalidate();
                }
            }
        } else {
            setBackgroundColor(Color.TRANSPARENT);
            selectedIndex = -1;
            //刷新当前控件
            invalidate();
            // hide hint view
            if (hintView != null) {
                hintView.setVisibility(INVISIBLE);
            }
        }
        // Every event is consumed, so the view keeps receiving the rest of the gesture.
        return true;
    }

    public void setOnTouchingLetterChangedListener(
            OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetter(String letter);
    }
}
