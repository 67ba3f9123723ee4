/*
 * Shows the terms of use in a fragment under a toolbar titled from resources, with an up arrow in
 * the toolbar that closes the screen using a slide-right transition.
 */
package com.brirorel.android.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.brirorel.android.R;
import com.brirorel.android.manager.ActionbarManager;
import com.brirorel.android.manager.ApplicationFragmentManager;

public class TermsAndConditionsActivity extends AppCompatActivity {


    Toolbar toolbar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_terms_and_conditions);

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);


        ActionbarManager.cutomizeActionbarWithTitle(getSupportActionBar(), getResources().getString(R.string.terms_of_use));

        ApplicationFragmentManager.addTermsAndConditions(getSupportFragmentManager(), R.id.termsAndConditionsFragmentContainer);

        // The up arrow lives in the action bar's custom view, so this lookup depends on the
        // ActionbarManager call above having installed a view that contains upImg.
        ImageView cpImg = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.upImg);
        cpImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.animator.push_right_in, R.animator.push_right_out);
            }
        });
    }
}
