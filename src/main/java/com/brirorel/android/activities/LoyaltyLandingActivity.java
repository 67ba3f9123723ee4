/*
 * A loyalty landing screen that sets a titled toolbar, places the loyalty landing fragment in its
 * container with the places init response currently held by CacheManagerUpdated, and leaves
 * through the up arrow with a right-slide transition.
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

public class LoyaltyLandingActivity extends AppCompatActivity {

    private Toolbar toolbar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_loyalty_landing);
        // Runs after setContentView and does not return, so setup continues after a restart
        // request.
        if (AppResourcesManager.isAppResourcesKilled()) {
            AppResourcesManager.restartApp(this);
        }
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        ActionbarManager.cutomizeActionbarWithTitle(getSupportActionBar(),
                getResources().getString(R.string.loyalty_title));
        // The fragment gets the cached response as it stands at this moment.
        ApplicationFragmentManager.addLoyaltyLandingFragment(getSupportFragmentManager(), R.id.fragmentContainer
                , CacheManagerUpdated.getInstance().getPlacesInitApiResponse());
        ((ImageView) getSupportActionBar().getCustomView().findViewById(R.id.upImg)).setOnClickListener
                (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Applies the same right-slide exit that the other screens use.
                finish();
                overridePendingTransition(R.animator.push_right_in, R.animator.push_right_out);
            }
        });
    }
}
