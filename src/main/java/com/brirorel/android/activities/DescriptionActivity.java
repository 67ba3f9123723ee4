/*
 * Shows an HTML description passed in the intent, under the app toolbar with a back arrow. If app
 * resources were killed, onCreate only restarts the app and skips all setup.
 */
package com.brirorel.android.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirorel.android.R;
import com.brirorel.android.api.objects.PlaceSummary;
import com.brirorel.android.manager.ActionbarManager;
import com.brirorel.android.manager.AppResourcesManager;

public class DescriptionActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private TextView txtDescription;

    private PlaceSummary placeSummary;

    private String description;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The else keeps the extras, layout and toolbar out of the restart path, so none of them
        // run once a restart is requested.
        if (AppResourcesManager.isAppResourcesKilled()) {
            AppResourcesManager.restartApp(this);
        } else {
            initializeExtras();
            setContentView(R.layout.activity_description);
            toolbar = (Toolbar) findViewById(R.id.tool_bar);
            setSupportActionBar(toolbar);
            ActionbarManager.cutomizeActionbarWithTitle(getSupportActionBar(), getResources().getString(R.string.description));
            ImageView backBtn = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.upImg);

            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    overridePendingTransition(R.animator.push_right_in, R.animator.push_right_out);
                }
            });
            initializeView();
        }
    }

    /**
     * Both values come from the intent's extras bundle, which must be present; the text is read
     * under the "DESCRIPTION" key.
     */
    private void initializeExtras() {
        placeSummary = (PlaceSummary) getIntent().getExtras().getSerializable("PLACE_SUMMARY");
        description = getIntent().getExtras().getString("DESCRIPTION");
    }

    private void initializeView() {
        txtDescription = (TextView) findViewById(R.id.txtDescription);
        // Html.fromHtml turns the description's markup into styled text for the TextView.
        txtDescription.setText(Html.fromHtml(description));
    }


    @Override
    public void onBackPressed() {
        // finish comes first, then super.onBackPressed, then the slide-right transition for this
        // exit.
        finish();
        super.onBackPressed();
        overridePendingTransition(R.animator.push_right_in, R.animator.push_right_out);
    }

}
