/*
 * Shows the loyalty points screen: after setting up the toolbar it restarts the app if the shared
 * app resources were reported killed, titles the custom action bar, and puts the loyalty profile
 * fragment into the container. The fragment gets the places init response held by the
 * CacheManagerUpdated singleton. The custom up arrow closes the screen with a slide-right
 * animation.
 */
package com.brirorel.android.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.brirorel.android.R;
import com.brirorel.android.manager.ActionbarManager;
import com.brirorel.android.manager.AppResourcesManager;
import com.brirorel.android.manager.ApplicationFragmentManager;
import com.brirorel.android.manager.CacheManagerUpdated;

public class LoyaltyProfileActivity extends AppCompatActivity {

    private Toolbar toolbar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_loyalty_profile);

        if (AppResourcesManager.isAppResourcesKilled()) {
            AppResourcesManager.restartApp(this);
        }
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);

        ActionbarManager.cutomizeActionbarWithTitle(getSupportActionBar(), getResources().getString(R.string.my_loyalty_points_title));

        // The places init response is read from the cache once, when the activity is created.
        ApplicationFragmentManager.addLoyaltyProfileFragment(getSupportFragmentManager(), R.id.fragmentContainer, CacheManagerUpdated.getInstance().getPlacesInitApiResponse());

        ImageView upImg = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.upImg);

        upImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Calling overridePendingTransition right after finish makes the exit slide to the
                // right instead of using the default transition.
                overridePendingTransition(R.animator.push_right_in, R.animator.push_right_out);
            }
        });

    }
}
