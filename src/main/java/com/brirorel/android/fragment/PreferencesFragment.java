/*
 * Inflates the preferences screen and keeps references to its rows, labels and food-allergy
 * switch. It then wires click handlers onto the dining-preferences and special-needs rows, and
 * initializeViews must finish before any field is used.
 */
package com.brirorel.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirorel.android.R;

public class PreferencesFragment extends Fragment {


    /**
     * These fields stay null until onCreateView has inflated the layout; the contact and
     * newsletter rows, the labels and the switch are looked up but get no listener here.
     */
    RelativeLayout viewSelectDiningPreferences,viewSelectSpecialNeeds;
    RelativeLayout viewContactPreferences,viewNewsletterPreferences;
    TextView txtDiningPreferences,txtSpecialNeeds,txtContactPreferences,txtNewsletterPreferences;
    SwitchCompat switchFoodAllergies;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the layout_ attributes on the root of fragment_preferences are
        // ignored when inflating.
        View view = inflater.inflate(R.layout.fragment_preferences,null);
        initializeViews(view);
        return view;
    }

    private void initializeViews(View view) {
        viewSelectDiningPreferences = (RelativeLayout) view.findViewById(R.id.viewSelectDiningPreferences);
        viewSelectSpecialNeeds = (RelativeLayout) view.findViewById(R.id.viewSelectSpecialNeeds);
        switchFoodAllergies = (SwitchCompat) view.findViewById(R.id.switchFoodAllergies);
        viewContactPreferences = (RelativeLayout) view.findViewById(R.id.viewContactPreferences);
        viewNewsletterPreferences = (RelativeLayout) view.findViewById(R.id.viewNewsletterPreferences);
        txtDiningPreferences = (TextView) view.findViewById(R.id.txtDiningPreferences);
        txtSpecialNeeds = (TextView) view.findViewById(R.id.txtSpecialNeeds);
        txtContactPreferences = (TextView) view.findViewById(R.id.txtContactPreferences);
        txtNewsletterPreferences = (TextView) view.findViewById(R.id.txtNewsletterPreferences);

        // Listeners are attached only after every lookup above, because setListners dereferences
        // the row fields.
        setListners();
    }

    /**
     * A tap on a selection row calls its matching package-private method below, so those methods
     * are where row clicks are handled.
     */
    private void setListners() {
        viewSelectDiningPreferences.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDiningPreferences();
            }
        });
        viewSelectSpecialNeeds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSpecialNeeds();
            }
        });

    }

    void selectDiningPreferences(){

    }

    void selectSpecialNeeds(){

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the Fragment default; no request code is handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
