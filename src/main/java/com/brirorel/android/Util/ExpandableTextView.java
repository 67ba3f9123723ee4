package com.brirorel.android.Util;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.brirorel.android.R;

/**
 * A TextView for long descriptions. Text longer than TRIM_LENGTH characters is shown cut, ending
 * in "… more"; a tap shows all of it and another tap cuts it again. Spans (from Html.fromHtml)
 * are kept.
 */
public class ExpandableTextView extends TextView {

    /**
     * Characters shown while collapsed.
     */
    private static final int TRIM_LENGTH = 150;

    // No initialisers: TextView's constructor already calls setText before they would run.
    private CharSequence mOriginalText;
    private BufferType mBufferType;
    private boolean mExpanded;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mExpanded = !mExpanded;
                showText();
            }
        });
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        mOriginalText = text;
        mBufferType = type;
        mExpanded = false;
        showText();
    }

    private void showText() {
        CharSequence text = mOriginalText;
        if (!mExpanded && text != null && text.length() > TRIM_LENGTH) {
            text = new SpannableStringBuilder(text, 0, TRIM_LENGTH)
                    .append("\u2026 ")
                    .append(getContext().getString(R.string.core_expandable_more));
        }
        super.setText(text, mBufferType != null ? mBufferType : BufferType.NORMAL);
    }
}
