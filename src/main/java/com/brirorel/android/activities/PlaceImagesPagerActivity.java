/*
 * Shows the image ids passed in the IMAGES extra in a swipeable pager on a black background,
 * opening at SELECTED_IMAGE_POSITION. The inner adapter creates one full-width ImageView per page
 * and waits until the view has been measured before loading it, because the image URL carries the
 * measured width and a 300 dp height. A screen view and an Adjust event are logged once, when the
 * activity is created.
 */
package com.brirorel.android.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.google.android.gms.analytics.Tracker;
import com.brirorel.android.R;
import com.brirorel.android.Util.UIUtils;
import com.brirorel.android.manager.AdjustManager;
import com.brirorel.android.manager.GoogleAnalyticsManager;
import com.brirorel.android.manager.ImageManager;
import com.brirorel.android.manager.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

public class PlaceImagesPagerActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private ViewPagerAdapter pagerAdapter;
    private List<String> images;
    private int selectedImagePosition;
    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtain the shared Tracker instance.
        GlobalApplication application = (GlobalApplication) getApplication();
        mTracker = application.getTracker(GlobalApplication.TrackerName.APP_TRACKER);

        GoogleAnalyticsManager.sendScreenView(PlaceImagesPagerActivity.this, mTracker, "Restaurant Details - Photos");
        AdjustManager.addEvent("Restaurant Details - Photos");

        setContentView(R.layout.activity_images_pager);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // IMAGES must hold a serialized ArrayList of strings. A missing SELECTED_IMAGE_POSITION
        // reads as 0, the first image.
        images = (ArrayList<String>) getIntent().getExtras().getSerializable("IMAGES");
        selectedImagePosition = getIntent().getExtras().getInt("SELECTED_IMAGE_POSITION");
        initializeViewPager();

    }

    void initializeViewPager(){
        String[] arr = new String[images.size()];
        // toArray fills the correctly sized array in place instead of allocating another one.
        pagerAdapter = new ViewPagerAdapter(this, images.toArray(arr));
        viewPager.setAdapter(pagerAdapter);
        // setCurrentItem comes after setAdapter so the requested page exists; a position of 2
        // opens on the third image.
        viewPager.setCurrentItem(selectedImagePosition);
    }

    public class ViewPagerAdapter extends PagerAdapter {

        String[] imageArray;
        Context mContext;


        public ViewPagerAdapter(Activity activity, String[] imageUrls) {
            imageArray = imageUrls;
            mContext = activity;
        }

        @Override
        public int getCount() {

            return imageArray.length;
        }

        @Override
        public Object instantiateItem(ViewGroup collection, final int position) {
            // The pager is painted black each time a page is built, framing images shorter than
            // the screen.
            collection.setBackgroundColor(Color.BLACK);
            final ImageView img = new ImageView(mContext);
            img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIUtils.dpToPx(mContext, 300)));
            img.setScaleType(ImageView.ScaleType.FIT_CENTER);
            ((ViewPager) collection).addView(img, 0);
            // Wait for the layout to be complete before attempting to load an image of the correct size.
            ViewTreeObserver vto = img.getViewTreeObserver();
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                @Override
                public boolean onPreDraw() {
                    // The listener removes itself straight away, so the image is requested once
                    // and not on every redraw.
                    img.getViewTreeObserver().removeOnPreDrawListener(this);

                    int width = img.getMeasuredWidth();
                    // The height is recomputed as the same 300 dp given in the layout params, so
                    // the requested size matches the view.
                    int height =  UIUtils.dpToPx(PlaceImagesPagerActivity.this, 300);

                    if (mContext != null) {
                        // The URL is the stored PREF_IMAGES_PREFIX, then the size segment from
                        // ImageManager.urlPrefix, then the image id, then ".jpg", joined with no
                        // separators.
                        ImageManager.loadImg(mContext,
                                PreferenceManager.readPreference(mContext, "PREF_IMAGES_PREFIX") + ImageManager.urlPrefix(width, height) + imageArray[position] + ".jpg",
                                img);

                    }
                    // Returning true lets the current draw go ahead.
                    return true;
                }
            });
            return img;
        }


        @Override
        public void destroyItem(ViewGroup collection, int position, Object object) {
            ((ViewPager) collection).removeView((View) object);
        }


        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its ImageView, as returned from instantiateItem.
            return view == ((View) object);
        }


        @Override
        public Parcelable saveState() {
            // Returning null means the adapter keeps no state of its own across configuration
            // changes or process restarts.
            return null;
        }
    }
}
