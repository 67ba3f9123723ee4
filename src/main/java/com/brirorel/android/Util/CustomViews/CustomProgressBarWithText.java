/*
 * Setters store a value and call invalidate. Those that change the text size or the bar height
 * also call requestLayout, because onMeasure derives the height from them. onDraw paints, in
 * order, the full-width unreached track, the reached part up to progress over max, and the label
 * from getProgressText. mProgress stays within 0..mMax and mMax stays above 0, so the divisions in
 * onDraw and getProgressText never divide by zero.
 */
package com.brirorel.android.Util.CustomViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.brirorel.android.interfaces.OnProgressBarListener;

/**
 * A horizontal bar whose reached part carries a label at its end. The label is the progress as a
 * percentage when setShowPercentageWithProgress(true), otherwise the prefix when one is set, and
 * otherwise the progress number. The label is drawn inside the reached part when it fits there,
 * else just after it.
 */
public class CustomProgressBarWithText extends View {

    public enum ProgressTextVisibility {
        Visible, Invisible
    }

    private static final int DEFAULT_REACHED_COLOR = Color.rgb(0xB7, 0x1C, 0x1C);
    private static final int DEFAULT_UNREACHED_COLOR = Color.rgb(0xE0, 0xE0, 0xE0);
    private static final int DEFAULT_TEXT_COLOR = Color.WHITE;

    /**
     * setMax pulls mProgress down to a smaller new max without calling the listener.
     */
    private int mMax = 100;
    private int mProgress = 0;
    private String mPrefix;
    private boolean mShowPercentageWithProgress;
    /**
     * Set through setProgressTextVisibility; when it is false, onDraw skips the label entirely.
     */
    private boolean mTextVisible = true;
    private float mReachedBarHeight;
    private float mTextPadding;
    private final Paint mReachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mUnreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused for each rectangle drawn in onDraw, so drawing allocates nothing.
     */
    private final RectF mRect = new RectF();
    private OnProgressBarListener mListener;

    public CustomProgressBarWithText(Context context) {
        this(context, null);
    }

    public CustomProgressBarWithText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomProgressBarWithText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Defaults before any setter are an 8dp bar, a 6dp gap around the label and 10sp white
        // text, turned into pixels for the current screen density.
        mReachedBarHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                getResources().getDisplayMetrics());
        mTextPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
                getResources().getDisplayMetrics());
        mReachedPaint.setColor(DEFAULT_REACHED_COLOR);
        mUnreachedPaint.setColor(DEFAULT_UNREACHED_COLOR);
        mTextPaint.setColor(DEFAULT_TEXT_COLOR);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
                getResources().getDisplayMetrics()));
    }

    /**
     * A max below 1 is ignored.
     */
    public void setMax(int max) {
        if (max > 0) {
            mMax = max;
            mProgress = Math.min(mProgress, mMax);
            invalidate();
        }
    }

    /**
     * Kept within 0..max; the listener hears the new progress and the max.
     */
    public void setProgress(int progress) {
        // For example, 150 with max 100 becomes 100 and -5 becomes 0. The listener is told even
        // when the value does not change.
        mProgress = Math.max(0, Math.min(progress, mMax));
        if (mListener != null) {
            mListener.onProgressChange(mProgress, mMax);
        }
        invalidate();
    }

    public void setPrefix(String prefix) {
        mPrefix = prefix;
        invalidate();
    }

    public void setShowPercentageWithProgress(boolean showPercentage) {
        mShowPercentageWithProgress = showPercentage;
        invalidate();
    }

    public void setProgressTextVisibility(ProgressTextVisibility visibility) {
        mTextVisible = visibility == ProgressTextVisibility.Visible;
        invalidate();
    }

    public void setProgressTextColor(int color) {
        mTextPaint.setColor(color);
        invalidate();
    }

    public void setReachedBarColor(int color) {
        mReachedPaint.setColor(color);
        invalidate();
    }

    /**
     * unit is a TypedValue unit (TypedValue.COMPLEX_UNIT_SP is 2), size the text size in it.
     */
    public void setProgressTextSizeSP(int unit, float size) {
        mTextPaint.setTextSize(TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics()));
        requestLayout();
        invalidate();
    }

    /**
     * unit is a TypedValue unit (TypedValue.COMPLEX_UNIT_DIP is 1), height the bar height in it.
     */
    public void setReachedBarHeightDP(int unit, float height) {
        mReachedBarHeight = TypedValue.applyDimension(unit, height, getResources().getDisplayMetrics());
        requestLayout();
        invalidate();
    }

    public void setOnProgressBarListener(OnProgressBarListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height fits the taller of the bar and one text line (descent minus the negative
        // ascent), plus vertical padding. The width asked for is only the suggested minimum, so
        // the bar's length comes from an exact or match_parent width; under wrap_content it is
        // just that minimum.
        int wanted = (int) Math.ceil(Math.max(mReachedBarHeight, mTextPaint.descent() - mTextPaint.ascent()))
                + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float width = Math.max(right - left, 0);
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float top = centerY - mReachedBarHeight / 2f;
        float bottom = centerY + mReachedBarHeight / 2f;
        // A corner radius of half the bar height makes both ends fully round.
        float radius = mReachedBarHeight / 2f;

        mRect.set(left, top, right, bottom);
        canvas.drawRoundRect(mRect, radius, radius, mUnreachedPaint);

        // Example: with 200 px of inner width, max 100 and progress 30, the reached part ends 60
        // px after left. At progress 0 the reached part is not drawn, leaving only the track.
        float reachedEnd = left + width * mProgress / mMax;
        if (mProgress > 0) {
            mRect.set(left, top, reachedEnd, bottom);
            canvas.drawRoundRect(mRect, radius, radius, mReachedPaint);
        }

        if (mTextVisible) {
            String text = getProgressText();
            float textWidth = mTextPaint.measureText(text);
            // The label's right edge sits one padding inside the reached end. With 12 px padding
            // and a 30 px label, progress 30 above gives left + 18, which fits. Progress 10 gives
            // left - 22, which is below left + 12, so the label moves outside, though never past
            // the right edge.
            float textX = reachedEnd - mTextPadding - textWidth;
            if (textX < left + mTextPadding) {
                // Does not fit inside the reached part: drawn after it, in the reached colour.
                textX = Math.min(reachedEnd + mTextPadding, right - textWidth);
                // The paint colour is swapped for this one draw and then restored, so the inside
                // case keeps the colour set by setProgressTextColor.
                int textColor = mTextPaint.getColor();
                mTextPaint.setColor(mReachedPaint.getColor());
                // Subtracting half of descent plus ascent puts the middle of the glyphs on centerY
                // rather than the baseline.
                canvas.drawText(text, textX, centerY - (mTextPaint.descent() + mTextPaint.ascent()) / 2f, mTextPaint);
                mTextPaint.setColor(textColor);
            } else {
                canvas.drawText(text, textX, centerY - (mTextPaint.descent() + mTextPaint.ascent()) / 2f, mTextPaint);
            }
        }
    }

    private String getProgressText() {
        if (mShowPercentageWithProgress) {
            // Integer division rounds down, so progress 3 of max 8 shows 37%.
            return (mProgress * 100 / mMax) + "%";
        }
        if (mPrefix != null) {
            return mPrefix;
        }
        return String.valueOf(mProgress);
    }
}
