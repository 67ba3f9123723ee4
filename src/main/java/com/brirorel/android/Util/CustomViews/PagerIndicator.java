/*
 * Builds a row of small circle images, one per page, laid out at the top center of a
 * RelativeLayout parent, with the first circle filled. The circle list is static, so the static
 * setSelectedPage always acts on the circles of the most recently constructed indicator. Each
 * constructor clears or recreates that list, and destroy clears it and sets it to null.
 */
package com.brirorel.android.Util.CustomViews;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brirorel.android.R;
import com.brirorel.android.Util.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class PagerIndicator {

    /**
     * Shared by every instance; only the newest indicator's circles are kept here.
     */
    private static List<ImageView> circles=new ArrayList<>();

    private LinearLayout pagerIndicator;

    public PagerIndicator(Context context, int numberOfPages) {

        // The list is null after destroy, so it is rebuilt rather than cleared.
        if(circles==null)
            circles=new ArrayList<>();
        else
            circles.clear();

        /** Creating layout params for indicator **/

        RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        // A 5 dp top margin, centered and pinned to the top of the parent.
        lp.setMargins(0, UIUtils.dpToPx(context,5),0,0);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        /** Creating pager indicator layout **/

            pagerIndicator=new LinearLayout(context);

        pagerIndicator.setOrientation(LinearLayout.HORIZONTAL);
        pagerIndicator.setLayoutParams(lp);

        /** Creating circles **/

        LinearLayout.LayoutParams circlesLayoutParams=new LinearLayout.LayoutParams
                (UIUtils.dpToPx(context,9),UIUtils.dpToPx(context,9));

        // Each circle is 9 dp square with a 15 dp right margin, and one params object is shared by
        // all circles.
        circlesLayoutParams.setMargins(0,0,UIUtils.dpToPx(context,15),0);

        // adding circles, the first one selected

        for(int i=0;i<numberOfPages;i++) {

            ImageView circle= new ImageView(context);

            if(i==0)
                circle.setBackgroundResource(R.drawable.circle_filled);
            else
                circle.setBackgroundResource(R.drawable.circle_not_filled);

            circle.setLayoutParams(circlesLayoutParams);

            pagerIndicator.addView(circle);

            circles.add(circle);

        }

    }

    /**
     * Resets every circle to unfilled, then fills the one at the zero-based pageNumber, which must
     * be below the page count of the newest indicator or get throws.
     */
    public static void setSelectedPage(int pageNumber) {

        for(ImageView circle:circles) {

            circle.setBackgroundResource(R.drawable.circle_not_filled);

        }

        circles.get(pageNumber).setBackgroundResource(R.drawable.circle_filled);

    }

    /**
     * The caller adds this layout to its own parent; the constructor does not attach it.
     */
    public LinearLayout getPagerIndicator() {
        return pagerIndicator;
    }

    public static void destroy() {

        if(circles!=null) {

            circles.clear();
            circles=null;
        }

    }
}
