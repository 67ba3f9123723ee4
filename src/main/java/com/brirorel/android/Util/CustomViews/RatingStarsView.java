/*
 * Builds a horizontal row of star images for a numeric rating, laid out right-aligned and
 * vertically centered in a RelativeLayout parent. The whole part of the rating gives filled stars,
 * the fraction picks one extra star shape, and empty stars pad the row to five. The constructor
 * builds the whole row, and getView returns it for the caller to attach.
 */
package com.brirorel.android.Util.CustomViews;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brirorel.android.R;
import com.brirorel.android.Util.UIUtils;

public class RatingStarsView {

    private LinearLayout ratingStarsView;

    public RatingStarsView(Context context, Double ratingValue) {

        /***** Creating layout parameters for rating view *****/
        RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);

        /***** Creating rating view layout *****/

        ratingStarsView=new LinearLayout(context);

            ratingStarsView.setOrientation(LinearLayout.HORIZONTAL);
            ratingStarsView.setLayoutParams(lp);

        /** Creating layout params for stars **/

        LinearLayout.LayoutParams llp=new LinearLayout.LayoutParams(UIUtils.dpToPx(context,15),
                UIUtils.dpToPx(context,15));

            llp.setMargins(0,0,UIUtils.dpToPx(context,3),0);
            llp.gravity = Gravity.CENTER_VERTICAL;

        /********** Creating stars to rating view **********/

            int iPart = ratingValue.intValue();
            // The rating is split into whole and fractional parts: 3.6 gives iPart 3 and fPart
            // about 0.6.
            double fPart=ratingValue-iPart;

             /** Adding filled stars **/

             for(int i=0;i<iPart;i++)
                     addStar(context,R.drawable.filled_star,llp);

              /** Adding fraction star **/

              if(fPart!=0.0) {
                    // A fraction below 0.25 draws an empty star, 0.25 to 0.75 a half star, and
                    // above 0.75 a filled star, so 3.6 gives three filled, one half and one empty
                    // star.
                    if(fPart<0.25)
                             addStar(context,R.drawable.empty_star,llp);
                    else if(fPart >= 0.25  && fPart <= 0.75)
                             addStar(context,R.drawable.half_filled_star,llp);
                    else if(fPart > 0.75)
                             addStar(context,R.drawable.filled_star,llp);
                    }

                /*** Adding empty stars ***/

                 int emptyStars=5-ratingStarsView.getChildCount();

                  // Padding counts the stars already added, so a rating above 5 gives a negative
                  // count and adds no empty stars.
                  for(int i=0;i<emptyStars;i++)
                        addStar(context,R.drawable.empty_star,llp);

    }

    /**
     * Every star shares the same params object, 15 dp square with a 3 dp right margin and centered
     * vertically.
     */
    private void addStar(Context context, int id, LinearLayout.LayoutParams lp) {

        ImageView star=new ImageView(context);

                  star.setImageResource(id);
                  star.setLayoutParams(lp);

                  ratingStarsView.addView(star);

    }

    public ViewGroup getView() {
        return ratingStarsView;
    }
}
