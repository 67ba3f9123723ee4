/*
 * Read-only screen for one restaurant review passed in the REVIEW extra. It shows the reviewer's
 * name, review date, comment and overall star rating, and either the reviewer's photo or the first
 * letter of their name. The toolbar's custom back arrow, the home menu item and the back key all
 * close it with the same slide-right animation.
 */
package com.brirorel.android.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.googlecode.androidannotations.annotations.EActivity;
import com.brirorel.android.R;
import com.brirorel.android.Util.CustomViews.RatingStarsView;
import com.brirorel.android.Util.DateTimeUtil;
import com.brirorel.android.api.objects.RestaurantReview;
import com.brirorel.android.manager.ActionbarManager;
import com.brirorel.android.manager.ImageManager;

@EActivity
public class ReviewDetailsActivity extends AppCompatActivity{

    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reviews);

        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        ActionbarManager.cutomizeActionbarWithTitle(getSupportActionBar(), "");

        // The back arrow sits inside the custom action-bar view set up by ActionbarManager, so it
        // needs its own click handler.
        ImageView backView = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.upImg);

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.animator.push_right_in, R.animator.push_right_out);
            }
        });

        initView();
    }

    private void initView() {
        // The REVIEW extra must be present and hold a RestaurantReview, or the cast or later calls
        // fail.
        final RestaurantReview restaurantReview = (RestaurantReview) getIntent().getExtras().get("REVIEW");

        TextView reviewerNameTxt = (TextView)findViewById(R.id.reviewerNameTxt);
        TextView reviewDateTxt = (TextView)findViewById(R.id.reviewDateTxt);
        TextView commentTxt = (TextView)findViewById(R.id.commentTxt);
        RelativeLayout ratingView = (RelativeLayout)findViewById(R.id.starsRatingView);
        ImageView reviewerImg = (ImageView)findViewById(R.id.reviewerImg);
        TextView txtInitial = (TextView)findViewById(R.id.txtInitial);

        reviewerNameTxt.setText(restaurantReview.getUserName());
        // The date shows as a two-digit day and the full month name, for example "07 June"; the
        // year is dropped.
        reviewDateTxt.setText(DateTimeUtil.getLocalDate(restaurantReview.getReviewDateTime()).toString("dd MMMM"));
        commentTxt.setText(restaurantReview.getComment());

        // The stars are built from the overall rating only and then added into the placeholder
        // layout.
        RatingStarsView starsRatingView = new RatingStarsView(this , restaurantReview.getOverallRating());
        ratingView.addView(starsRatingView.getView());

        // A non-empty photo URL wins. Otherwise the first character of a non-empty name is shown,
        // so "Sam" shows "S". With neither, both views stay as the layout left them.
        if(restaurantReview.getUserImg() != null && !restaurantReview.getUserImg().isEmpty()) {
            ImageManager.loadImgCircle(this, restaurantReview.getUserImg(), reviewerImg);
        }
        else{
            if(restaurantReview.getUserName() != null && !restaurantReview.getUserName().isEmpty()){
                txtInitial.setText(restaurantReview.getUserName().toCharArray()[0] + "");
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean retValue;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                overridePendingTransition(R.animator.push_right_in, R.animator.push_right_out);
                retValue = true;
                break;
            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }

        return retValue;
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.animator.push_right_in, R.animator.push_right_out);
        super.onBackPressed();
    }
}
