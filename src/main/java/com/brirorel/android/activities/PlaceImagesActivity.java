/*
 * Shows a grid of the images of the PlaceSummary passed in the PLACE_SUMMARY extra, using
 * PlaceImagesAdapter, under a custom action bar whose up arrow closes the screen with a
 * slide-right animation. It gets the app tracker from GlobalApplication. Each time the screen
 * resumes it logs a Google Analytics screen view and an Adjust event. onStop and onDestroy cancel
 * any Retrofit calls held in apiCalls.
 */
package com.brirorel.android.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.android.gms.analytics.Tracker;
import com.brirorel.android.R;
import com.brirorel.android.adapter.PlaceImagesAdapter;
import com.brirorel.android.api.objects.PlaceSummary;
import com.brirorel.android.manager.ActionbarManager;
import com.brirorel.android.manager.AdjustManager;
import com.brirorel.android.manager.GoogleAnalyticsManager;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;

public class PlaceImagesActivity extends AppCompatActivity {

    private PlaceImagesAdapter collectionsAdapter;
    private GridView gridview;
    private PlaceSummary placeSummary;
    private String mShowImageDirect;
    private Toolbar toolbar;

    private Tracker mTracker;
    private List<Call> apiCalls = new ArrayList<Call>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place_images);

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);

        // Obtain the shared Tracker instance.
        GlobalApplication application = (GlobalApplication) getApplication();
        // The tracker is fetched once here and used on every onResume.
        mTracker = application.getTracker(GlobalApplication.TrackerName.APP_TRACKER);

        ActionbarManager.cutomizeActionbarWithTitle(getSupportActionBar(), getResources().getString(R.string.photos));
        ImageView upImg = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.upImg);
        upImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.animator.push_right_in, R.animator.push_right_out);
            }
        });

        initializeView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sent from onResume rather than onCreate, so coming back to this screen from another
        // activity counts as a new view.
        GoogleAnalyticsManager.sendScreenView(PlaceImagesActivity.this, mTracker, "Restaurant Details - Photos");
        AdjustManager.addEvent("Restaurant Details - Photos");
    }

    private void initializeView() {
        gridview = (GridView)findViewById(R.id.gridview);
        // Both extras are required; a missing SHOW_IMAGE_DIRECT leaves mShowImageDirect null, and
        // getImages calls equals on it.
        placeSummary = (PlaceSummary)getIntent().getExtras().getSerializable("PLACE_SUMMARY");
        mShowImageDirect = getIntent().getExtras().getString("SHOW_IMAGE_DIRECT");
        getImages();
    }

    private void getImages() {
        // The comparison is case-sensitive, so the adapter gets "TRUE" only for exactly "TRUE";
        // "true" or any other value gives it "FALSE".
        if (mShowImageDirect.equals("TRUE")) {
            collectionsAdapter = new PlaceImagesAdapter(this, mShowImageDirect, placeSummary.getImages());
        } else {
            collectionsAdapter = new PlaceImagesAdapter(this, "FALSE", placeSummary.getImages());
        }
        gridview.setAdapter(collectionsAdapter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        cancelActiveApiCalls();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelActiveApiCalls();
    }

    private void cancelActiveApiCalls() {
        // Cancels and clears every tracked call; a second run finds the list empty.
        for (Call call: apiCalls) {
            call.cancel();
        }
        apiCalls.clear();
    }

}
