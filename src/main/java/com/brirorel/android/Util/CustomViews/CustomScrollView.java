package com.brirorel.android.Util.CustomViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView, with the scroll listener type that PlaceActivity names.
 */
public class CustomScrollView extends ScrollView {

    public CustomScrollView(Context context) {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public interface OnScrollChangedListener {
        /**
         * The new and old horizontal (l) and vertical (t) scroll offsets, in pixels.
         */
        void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt);
    }
}
