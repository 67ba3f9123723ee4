/*
 * A ViewPager that lets nested ViewPagers take horizontal drags and, when its height is AT_MOST,
 * sizes itself to its first child plus the current page's fragment view. onMeasure measures once
 * normally, then builds new width and height specs from those results and measures a second time.
 */
package com.brirorel.android.Util.CustomViews;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class NestingViewPager extends ViewPager {
    public NestingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NestingViewPager(Context context) {
        super(context);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // Reporting any inner ViewPager as scrollable makes this pager leave the drag to the inner
        // pager.
        if (v != this && v instanceof ViewPager) {
            return true;
        }
        return super.canScroll(v, checkV, dx, x, y);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int mode = MeasureSpec.getMode(heightMeasureSpec);

        // Only an AT_MOST height counts as wrap content; EXACTLY and UNSPECIFIED heights keep the
        // width spec they were given.
        boolean wrapContent = mode == MeasureSpec.AT_MOST;

        int width = getMeasuredWidth();
        View tab;

        // Size the pager from the first child and the current fragment's content.
        tab = getChildAt(0);

        if (tab != null) {
            int tabHeight = tab.getMeasuredHeight();

            // Fix the width to the measured width
            if (wrapContent) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(
                        width,
                        MeasureSpec.EXACTLY
                );
            }

            if (getAdapter() != null) {

                // instantiateItem for the current position returns what the adapter holds there,
                // and the cast requires it to be a Fragment; a fragment whose view is not created
                // yet measures as 0.
                int fragmentHeight = measureFragment(
                        ((Fragment) getAdapter().instantiateItem(this, getCurrentItem())).getView()
                );

                // The new cap is first-child height + 50 px + fragment height + 50 dp in pixels: a
                // 100 px child and a 400 px fragment at density 2 give 100 + 50 + 400 + 100 = 650
                // px.
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                        tabHeight + 50 + fragmentHeight +
                            (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                                    getResources().getDisplayMetrics()),
                        MeasureSpec.AT_MOST);
            }
        }

        // Do the measurement again with the updated values
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * A spec of 0 is UNSPECIFIED with size 0, so the view reports its natural height; a null view
     * yields 0.
     */
    public int measureFragment(View view) {
        int result = 0;
        if (view != null) {
            view.measure(0, 0);
            result = view.getMeasuredHeight();
        }
        return result;
    }
}
