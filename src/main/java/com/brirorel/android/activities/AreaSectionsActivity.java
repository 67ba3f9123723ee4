/*
 * Shows a fragment listing the sections of one reservation area, records the section and
 * minimum-spend option the user picks, and then passes everything on to AvailabilityManager.
 * onCreate reads the intent extras, sets up the toolbar and adds the fragment. The
 * SelectLoungesCallBack methods ItemSection and ItemMinSpend update mSection and mMinSpent and
 * show or hide the "done" button. Tapping that button checks the current pair and calls
 * continueToReserve, which chooses between going straight to confirmation and looking up
 * promotions first.
 */
package com.brirorel.android.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.googlecode.androidannotations.annotations.EActivity;
import com.brirorel.android.R;
import com.brirorel.android.api.objects.GroupItem;
import com.brirorel.android.api.objects.PlaceSummary;
import com.brirorel.android.api.objects.PromotionSummary;
import com.brirorel.android.api.objects.Visit;
import com.brirorel.android.interfaces.SelectLoungesCallBack;
import com.brirorel.android.manager.ActionbarManager;
import com.brirorel.android.manager.AppResourcesManager;
import com.brirorel.android.manager.ApplicationFragmentManager;
import com.brirorel.android.manager.AvailabilityManager;
import com.brirorel.android.objects.MinSpent;
import com.brirorel.android.objects.Section;
import com.brirorel.android.objects.availability.CapacityReservationQueryResult;
import com.brirorel.android.objects.availability.ReservationResultArea;
import com.brirorel.android.objects.availability.ReservationResultElement;

import java.util.Set;

@EActivity
public class AreaSectionsActivity extends AppCompatActivity implements SelectLoungesCallBack {

    /**
     * These values come only from intent extras and are passed through unchanged to
     * AvailabilityManager in continueToReserve.
     */
    private PlaceSummary placeSummary;
    private PromotionSummary promotionSummary;
    private ReservationResultElement reservationResultElement;
    private ReservationResultArea reservationResultArea;
    private CapacityReservationQueryResult capacityReservationQueryResult;
    private String smoking, specialRequests;
    private Visit visit;
    private Set<GroupItem> selectedGroupItemsBeforeAnyChanges;
    /**
     * The current choice, set only by the ItemSection and ItemMinSpend callbacks; both start as
     * null.
     */
    private Section mSection;
    /**
     * The preselected section and minimum spend from the extras, given to the fragment so it can
     * restore an earlier choice.
     */
    private Section mSelectedAreaSection;
    private MinSpent mSelectedAreaSectionMinSpent;
    private MinSpent mMinSpent;

    private Context mContext = this;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restart is requested when app resources report being killed, but the rest of onCreate
        // still runs afterwards.
        if (AppResourcesManager.isAppResourcesKilled()) {
            AppResourcesManager.restartApp(this);
        }
        setContentView(R.layout.activity_area_sections);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        ActionbarManager.cutomizeFilterActionbar(getSupportActionBar(), getResources().getString(R.string.text_select_lounges), getResources().getString(R.string.done));
        // Extras must be read before addSectionsFragment, which needs reservationResultArea and
        // the preselected values.
        initializeExtras(getIntent());
        getSupportActionBar().getCustomView().findViewById(R.id.upImg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.animator.push_right_in, R.animator.push_right_out);
            }
        });

        // Unless a callback has already run, both are still null here, so the done button starts
        // hidden.
        if (mSection == null && mMinSpent == null) {
            setVisibilityButtonToolBar(View.GONE);
        } else {
            setVisibilityButtonToolBar(View.VISIBLE);
        }


        getSupportActionBar().getCustomView().findViewById(R.id.applyTxt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A section with a chosen minimum spend, or a section with no minimum-spend
                // options at all, may proceed. Example: a section whose options are non-null but
                // with nothing picked shows the "select minimum spend" toast.
                if (mSection != null && mMinSpent != null) {
                    continueToReserve(mSection, mMinSpent);
                } else if (mSection != null && mSection.getMinSpendOptions() == null && mMinSpent == null) {
                    continueToReserve(mSection, null);
                } else {
                    Toast.makeText(mContext, R.string.text_select_min_spend, Toast.LENGTH_SHORT).show();
                }
            }
        });
        addSectionsFragment();

    }

    private void setVisibilityButtonToolBar(int visibility) {
        getSupportActionBar().getCustomView().findViewById(R.id.applyTxt).setVisibility(visibility);
    }

    private void addSectionsFragment() {
        ApplicationFragmentManager.addAreasSectionFragment(getSupportFragmentManager(), R.id.frame_layout_area_section, reservationResultArea, mSelectedAreaSectionMinSpent, mSelectedAreaSection);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * This assumes getExtras() is non-null; a missing key leaves the matching field null.
     */
    private void initializeExtras(Intent intent) {
        placeSummary = (PlaceSummary) intent.getExtras().getSerializable("PLACE_SUMMARY");
        promotionSummary = (PromotionSummary) intent.getExtras().getSerializable("PROMOTION_SUMMARY");
        reservationResultElement = (ReservationResultElement) intent.getExtras().getSerializable("ReservationResultElement");
        reservationResultArea = (ReservationResultArea) intent.getExtras().getSerializable("AREA");

        capacityReservationQueryResult = (CapacityReservationQueryResult) intent.getExtras().getSerializable("CAPACITY_RESERVATION_QUERY_RESULT");
        visit = (Visit) intent.getExtras().getSerializable("VISIT");
        smoking = intent.getExtras().getString("SMOKING");
        specialRequests = intent.getExtras().getString("SPECIAL_REQUESTS");
        // Unchecked cast: the extra is assumed to hold a Set of GroupItem.
        selectedGroupItemsBeforeAnyChanges  = (Set<GroupItem>)intent.getExtras().getSerializable("SELECTED_GROUP_ITEMS");

        mSelectedAreaSection = (Section) intent.getExtras().getSerializable("SELECTED_AREA_SECTION");
        mSelectedAreaSectionMinSpent = (MinSpent) intent.getExtras().getSerializable("SELECTED_SECTION_MIN_SPEND");
    }


    @Override
    public void onBackPressed() {
        // Uses the same slide-out transition as the toolbar up arrow.
        finish();
        super.onBackPressed();
        overridePendingTransition(R.animator.push_right_in, R.animator.push_right_out);
    }

    /**
     * A promotion already passed in goes straight to confirmation; otherwise available promotions
     * for the chosen section are fetched first.
     */
    private void continueToReserve(Section selectedSection, MinSpent selectedMinSpent) {

        if (promotionSummary != null) {
            AvailabilityManager.continueToConfirmActivity(placeSummary,this, reservationResultElement, capacityReservationQueryResult, promotionSummary, visit, smoking, specialRequests, selectedSection, selectedMinSpent, selectedGroupItemsBeforeAnyChanges);
        } else {
            AvailabilityManager.getAvailablePromotionsForAreaSections(placeSummary,this, reservationResultElement, capacityReservationQueryResult, visit, smoking, specialRequests, selectedSection, selectedMinSpent, selectedGroupItemsBeforeAnyChanges);
        }
    }


    /**
     * A null section is ignored. When clickCard is false, the button is shown and any earlier
     * minimum spend is kept only if the new section has options. When clickCard is true, the
     * minimum spend is cleared and the button is hidden until a later call.
     */
    @Override
    public void ItemSection(int position, Section section, boolean clickCard) {
        if (section != null) {
            this.mSection = section;
            if(!clickCard) {
                setVisibilityButtonToolBar(View.VISIBLE);
                if (mSection.getMinSpendOptions() == null) {
                    mMinSpent = null;
                }
            }else{
                mMinSpent = null;
                setVisibilityButtonToolBar(View.GONE);
            }
        }
    }

    /**
     * A null option is ignored and leaves the earlier choice in place.
     */
    @Override
    public void ItemMinSpend(AdapterView<?> parent, int position, MinSpent minSpent, boolean isFirstPosition) {
        if (minSpent != null) {
            if (isFirstPosition) {
                // A first-position entry whose currency equals the "minimum spend" text counts as
                // no selection, so the apply check will ask for a choice again.
                if(minSpent.getCurrency().equals(mContext.getString(R.string.text_minimum_spend))){
                    mMinSpent = null;
                }else {
                    mMinSpent = minSpent;
                }
            } else {
                mMinSpent = minSpent;
            }
        }
    }


}
