/*
 * A horizontal progress bar drawn as two vertically centred rectangles: a reached part from the
 * left padding up to a point proportional to progress/max, and an unreached part from there to the
 * right padding. The constructor reads colours, bar heights, max and progress from styled
 * attributes, then builds the two paints. onMeasure sizes the view from the thicker bar plus
 * padding, and onDraw recomputes both rectangles from the current size on every pass. In
 * right-to-left layouts the colour and height pairs are swapped and the split point is mirrored,
 * so the progress shows on the right.
 */
package com.games.sdk.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.games.sdk.activity.R;
import com.games.sdk.base.notchfit.utils.DensityUtils;
import com.games.sdk.base.util.SdkUtils;

/**
 * <定制 ProgressBar>
 */
public class SdkProgressBar extends View {
    /**
     * Upper bound of progress. setMax keeps it above zero, which also keeps the per-unit width
     * division in calculateRects finite.
     */
    private int max = 100;
    private int progress = 0;
    private final int defaultReachedColor = Color.rgb(70, 130, 249);
    private final int defaultUnreachedColor = Color.rgb(200,200,200);
    /**
     *已经绘制图形的颜色
     */
    private int reachedColor;
    /**
     * 未绘制图形的颜色
     */
    private int unreachedColor;
    /**
     * 已经绘制图形的高度
     */
    private float reachedBarHeight;
    /**
     *未绘制图形的高度
     */
    private float unreachedBarHeight;
    /**
     * 未绘制图形的画笔
     */
    private Paint unreachedPaint;
    /**
     *已绘制图形的画笔
     */
    private Paint reachedPaint;
    /**
     * 未绘制的图形矩形
     */
    private RectF unreachedRect = new RectF(0, 0, 0, 0);
    private RectF reachedRect = new RectF(0, 0, 0, 0);

    public SdkProgressBar(Context context) {
        this(context, null);
    }

    public SdkProgressBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SdkProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float defaultReachedBarHeight = DensityUtils.dp2px(getContext(), 1.5f);
        float defaultUnreachedBarHeight = DensityUtils.dp2px(getContext(), 1f);
        TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable
                .SdkProgressBar, defStyleAttr, 0);
        reachedColor = attributes.getColor(R.styleable.SdkProgressBar_progress_reached_color,
                defaultReachedColor);
        unreachedColor = attributes.getColor(R.styleable.SdkProgressBar_progress_unreached_color,
                defaultUnreachedColor);
        reachedBarHeight = attributes.getDimension(R.styleable.SdkProgressBar_progress_reached_bar_height,
                defaultReachedBarHeight);
        unreachedBarHeight = attributes.getDimension(R.styleable.SdkProgressBar_progress_unreached_bar_height
                , defaultUnreachedBarHeight);

        // For RTL the reached and unreached attributes are read crosswise, so reachedPaint carries
        // the unreached look. calculateRects mirrors the split to match, leaving the progress
        // drawn on the right.
        if(SdkUtils.isRtl(getContext())){
            reachedColor = attributes.getColor(R.styleable.SdkProgressBar_progress_unreached_color,
                    defaultUnreachedColor);
            unreachedColor = attributes.getColor(R.styleable.SdkProgressBar_progress_reached_color,
                    defaultReachedColor);
            reachedBarHeight = attributes.getDimension(R.styleable.SdkProgressBar_progress_unreached_bar_height,
                    defaultUnreachedBarHeight);
            unreachedBarHeight = attributes.getDimension(R.styleable.SdkProgressBar_progress_reached_bar_height
                    , defaultReachedBarHeight);
        }
        // max is set before progress because setProgress rejects values above getMax(); in the
        // other order a progress of 150 with max 200 would be dropped against the default 100.
        int max = attributes.getInt(R.styleable.SdkProgressBar_progress_max, 100);
        setMax(max);
        int progress = attributes.getInt(R.styleable.SdkProgressBar_progress_current, 0);
        setProgress(progress);
        attributes.recycle();
        // Paints are built only after the colour fields hold their final values, since each paint
        // takes its colour at creation.
        initPaints();
    }

    @Override
    protected int getSuggestedMinimumWidth() {
        return 0;
    }

    @Override
    protected int getSuggestedMinimumHeight() {
        // The minimum height is the thicker of the two bars, truncated to whole pixels; width has
        // no minimum.
        return Math.max((int) reachedBarHeight, (int) unreachedBarHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureSize(widthMeasureSpec, true), measureSize(heightMeasureSpec,
                false));
    }

    /**
     * Resolves one dimension. EXACTLY uses the given size; otherwise the result is the suggested
     * minimum plus padding, and under AT_MOST the width then grows to the offered size while the
     * height is capped by it.
     */
    private int measureSize(int measureSpec, boolean isWidth) {
        int result;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        int padding = isWidth ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom();
        if (mode == MeasureSpec.EXACTLY) {//match_parent , accurate
            result = size;
        } else {
            result = isWidth ? getSuggestedMinimumWidth() : getSuggestedMinimumHeight();//单位px
            result += padding;
            if (mode == MeasureSpec.AT_MOST) {//wrap_content
                if (isWidth) {
                    // Even with wrap_content the width takes the full offered size, so the bar
                    // stretches across its parent.
                    result = Math.max(result, size);
                } else {
                    result = Math.min(result, size);
                }
            }
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        calculateRects();
        if (reachedPaint == null  || unreachedPaint == null) initPaints();
        canvas.drawRect(reachedRect, reachedPaint);
        canvas.drawRect(unreachedRect, unreachedPaint);
    }

    private void calculateRects() {
        // In RTL the colours are swapped, so the left part is the rest and the right part the
        // progress.
        int leftPart = SdkUtils.isRtl(getContext()) ? getMax() - getProgress() : getProgress();
        reachedRect.left = getPaddingLeft();
        reachedRect.top = getHeight() / 2.0f - reachedBarHeight / 2.0f;
        // Worked example: width 200, padding 10 on each side, max 100 and leftPart 25 give 180 /
        // 100 * 25 + 10 = 55, so the left rectangle spans x 10 to 55. In RTL with the same
        // progress, leftPart is 75 and the split falls at 145.
        reachedRect.right = (getWidth() - getPaddingLeft() - getPaddingRight()) / (getMax() * 1.0f) * leftPart + getPaddingLeft();
        reachedRect.bottom = getHeight() / 2.0f + reachedBarHeight / 2.0f;
        // the unreached part starts where the reached part ends
        unreachedRect.left = reachedRect.right;
        unreachedRect.right = getWidth() - getPaddingRight();
        unreachedRect.top = getHeight() / 2.0f - unreachedBarHeight / 2.0f;
        unreachedRect.bottom = getHeight() / 2.0f + unreachedBarHeight / 2.0f;
    }

    public int getProgress() {
        return progress;
    }

    private void initPaints() {
        reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        reachedPaint.setColor(reachedColor);
        unreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        unreachedPaint.setColor(unreachedColor);
    }

    /**
     * set the progress bar's max
     *
     * @param max max
     */
    public void setMax(int max) {
        // Zero or negative values are ignored and the old max stays.
        if (max > 0) {
            this.max = max;
            invalidate();
        }
    }

    /**
     * set the progress bar's progress
     *
     * @param progress progress
     */
    public void setProgress(int progress) {
        // Values outside 0..max are ignored rather than clamped, so the previous progress stays on
        // screen.
        if (progress <= getMax() && progress >= 0) {
            this.progress = progress;
            invalidate();
        }
    }
    public int getMax() {
        return max;
    }
}
