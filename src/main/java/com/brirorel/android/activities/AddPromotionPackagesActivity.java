/*
 * Shows the package-selection screen for a prepaid promotion and forwards the chosen packages to
 * reservation confirmation. initializeExtras copies the launching intent's extras into fields, and
 * initializeViews then fills the header, area row, promotion details and package fragments from
 * those fields, so the two always run in that order. The packages fragment reports back through
 * updateTotal, which stores the chosen packages in packageUserSelection. addReservationClicked
 * checks that the stored quantities add up to the covers before handing every field to
 * AvailabilityManager. anyChangesClicked instead sends the current choices to
 * EditReservationActivity.
 */
package com.brirorel.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brirorel.android.R;
import com.brirorel.android.Util.DateTimeUtil;
import com.brirorel.android.api.objects.Area;
import com.brirorel.android.api.objects.PlaceSummary;
import com.brirorel.android.api.objects.PromotionSummary;
import com.brirorel.android.api.objects.Visit;
import com.brirorel.android.interfaces.PromotionPackagesFragmentCommunicator;
import com.brirorel.android.manager.ActionbarManager;
import com.brirorel.android.manager.AppResourcesManager;
import com.brirorel.android.manager.ApplicationFragmentManager;
import com.brirorel.android.manager.AvailabilityManager;
import com.brirorel.android.objects.PackageUserSelection;
import com.brirorel.android.objects.UserPackage;
import com.brirorel.android.objects.availability.CapacityReservationQueryResult;
import com.brirorel.android.objects.availability.ReservationResultElement;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;

public class AddPromotionPackagesActivity extends AppCompatActivity implements PromotionPackagesFragmentCommunicator{

    private Toolbar toolbar;
    private Visit visit;
    private PlaceSummary placeSummary;
    private String smoking;
    private String specialRequests;
    private PromotionSummary promotionSummary;
    private boolean isWaiting;
    private ReservationResultElement reservationResultElement;
    private CapacityReservationQueryResult capacityReservationQueryResult;
    private List<Call> apiCalls = new ArrayList<>();
    /**
     * Created here and never reassigned in this class, so the later null check on it is always
     * true; only its package list changes.
     */
    private PackageUserSelection packageUserSelection = new PackageUserSelection();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Restart app if app resources are killed
        if (AppResourcesManager.isAppResourcesKilled()) {
            AppResourcesManager.restartApp(this);
        }
        setContentView(R.layout.activity_add_promotion_package);
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        ActionbarManager.cutomizeActionbarWithTitle(getSupportActionBar(), getResources().getString(R.string.select_items));
        // Must come before initializeViews, which reads placeSummary, promotionSummary,
        // reservationResultElement and capacityReservationQueryResult and would throw on a null
        // field.
        initializeExtras(getIntent());
        initializeViews();
        //this code add back button at the left of the screen and close it on click
        ImageView upBtn=(ImageView)getSupportActionBar().getCustomView().findViewById(R.id.upImg);
        upBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                // Called after finish() so the closing screen slides out to the right instead of
                // using the default transition.
                overridePendingTransition(R.animator.push_right_in, R.animator.push_right_out);
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused instance gets its fields replaced from the new intent and its views and
        // fragments rebuilt, the same steps onCreate runs.
        initializeExtras(intent);
        initializeViews();
    }

    /**
     * Initializing global variables like places result element, capacity reservation query result and
     * promotion summary
     */
    private void initializeExtras(Intent intent){
        // getExtras() returns null when the intent has no extras, which would throw here; missing
        // keys give null objects and strings.
        visit=((Visit)intent.getExtras().getSerializable("VISIT"));
        placeSummary =(PlaceSummary)intent.getExtras().getSerializable("PLACE_SUMMARY");
        promotionSummary = (PromotionSummary) intent.getExtras().getSerializable("PROMOTION_SUMMARY");
        // getBoolean falls back to false when the key is absent, so the key must match the
        // sender's spelling exactly.
        isWaiting = intent.getExtras().getBoolean("IS_WAITNING");
        reservationResultElement=(ReservationResultElement)intent.getExtras().getSerializable("ReservationResultElement");
        capacityReservationQueryResult = (CapacityReservationQueryResult)intent.getExtras().getSerializable("CAPACITY_RESERVATION_QUERY_RESULT");
        smoking=intent.getExtras().getString("SMOKING");
        specialRequests=intent.getExtras().getString("SPECIAL_REQUESTS");

    }

    /**
     * Initializing  views like texviews, buttons etc.
     */
    private void initializeViews(){
        //Setting restaurant name in header
        TextView txtRestaurantName = (TextView) findViewById(R.id.txtRestaurantName);
        txtRestaurantName.setText(placeSummary.getName());

        //Adding reservation heade fragement
        addHeaderFragment();

        //Setting area name
        if(placeSummary.getAreas().size()>1){
            initializeAreaViews();
        }
        //adding promotion details like promotion title and promotion description etc.
        addPromotionDetailsFragment();
        //adding package details
        addPromotionPackagesFragment();

        //adding onclick event for add resrevation
        Button mAddReservation = (Button) findViewById(R.id.btn_add_reservation);
        mAddReservation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addReservationClicked();
            }
        });
        //select your package textview text is taken from the promotion page title
        TextView selectPackageTxt=(TextView)findViewById(R.id.selectPackageTxt);
        selectPackageTxt.setText(promotionSummary.getPageTitle());

    }


    /**
     * Launches the reservation confirmation screen when the selected package quantities
     * match the covers, otherwise shows a hint
     */
    private void addReservationClicked()
    {
        // Example with 4 covers: packages of quantity 2 and 2 total 4 and open confirmation; 2 and
        // 1 total 3 and show the select-number hint; an empty or null list shows the add-packages
        // hint.
        if (packageUserSelection != null && packageUserSelection.getUserPackages() != null && packageUserSelection.getUserPackages().size() > 0 && packageUserSelection.getTotalQuanities() == capacityReservationQueryResult.getCovers()) {
            AvailabilityManager.startReservationConfirmationActivityForPrePaidPromotionWithPackages(packageUserSelection, placeSummary, this, reservationResultElement, capacityReservationQueryResult, promotionSummary, visit, smoking, specialRequests);
        } else if (packageUserSelection.getUserPackages() != null && packageUserSelection.getUserPackages().size() > 0) {
            Toast.makeText(this, R.string.text_please_select_number_packages, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, R.string.text_add_your_packages, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Adding header fragment containing selected time, date and covers.
     */
    private void addHeaderFragment() {
        // The header gets the time in 12-hour form, the date in dateViewFormat and the covers as
        // plain text.
        String selectedTime=DateTimeUtil.formatTime12(DateTimeUtil.getTime(reservationResultElement.getTime()));
        String selectedDate=DateTimeUtil.getLocalDate(reservationResultElement.getDate()).toString(DateTimeUtil.dateViewFormat);
        String selectedCovers=capacityReservationQueryResult.getCovers() + "";
        ApplicationFragmentManager.addReservationSummaryHeaderFragment(getSupportFragmentManager(), R.id.reservationHeaderFragmentContainer,
                                                                        selectedTime, selectedDate,selectedCovers, visit, isWaiting);
    }


    /**
     * Add promotion detail on fragment like promotion title, area name
     */
    private void addPromotionDetailsFragment(){
        ApplicationFragmentManager.addConfirmationPromotionDetails(getSupportFragmentManager(),
                R.id.promotionDetailsFragmentContainer, getResources().
                        getString(R.string.your_reservation_will_include_promotion),
                promotionSummary,placeSummary,capacityReservationQueryResult.getCovers());
    }



    /**
     * Add promotion packages fragment there you can select your packages
     */
    private void addPromotionPackagesFragment(){
        // When there is no visit, null is passed in place of the prepaid promotion details.
        ApplicationFragmentManager.addPromotionPackageFragment(getSupportFragmentManager(),
                R.id.promotionPackagesFragmentContainer, promotionSummary,capacityReservationQueryResult.getCovers() , (visit != null ? visit.getPrePaidPromotionDetails() : null));

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Initialize Area views like area name
     */
    private void initializeAreaViews() {
        LinearLayout areaView = (LinearLayout) findViewById(R.id.areaView);
        TextView areaNameTxt = (TextView) findViewById(R.id.areaNameTxt);
        areaView.setVisibility(View.VISIBLE);
        // getArea returns an empty string for an unknown id, so the area name is then shown blank.
        areaNameTxt.setText(getArea(reservationResultElement.getAreaId()));
    }

    /**
     * get area name for the given area id from place summary object
     * @param areaId id of the area
     * @return area name, or an empty string if no area matches
     */
    private String getArea(long areaId) {
        // Linear scan; the first area whose id matches wins.
        for(Area area:placeSummary.getAreas()){
            if(area.getId()==areaId){
                return area.getName();
            }
        }
        return "";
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
    /**
     * Cancels every tracked call and empties the list, so running it from both onStop and
     * onDestroy never cancels a call twice.
     */
    private void cancelActiveApiCalls() {
        for (Call call: apiCalls) {
            call.cancel();
        }
        apiCalls.clear();
    }


    @Override
    public void updateTotal(String total,  List<UserPackage> userPackage) {
        // Invoked by the packages fragment; the total is shown exactly as the fragment formatted
        // it.
        TextView mTvTotalPrise = (TextView) findViewById(R.id.tv_total_payment);
        mTvTotalPrise.setText(total);
        // Replaces the whole selection, which addReservationClicked reads later to compare
        // quantities with covers.
        packageUserSelection.setUserPackages(userPackage);

    }

    @Override
    public void anyChangesClicked() {
        // Here the time uses timeViewFormat, not the 12-hour formatter used for the header, so the
        // edit screen receives time, date and covers as display strings.
        String selectedTime=DateTimeUtil.getLocalTime(reservationResultElement.getTime()).toString(DateTimeUtil.timeViewFormat);
        String selectedDate=DateTimeUtil.getLocalDate(reservationResultElement.getDate()).toString(DateTimeUtil.dateViewFormat);
        String selectedCovers=capacityReservationQueryResult.getCovers() + "";
        Intent i = new Intent(this, EditReservationActivity.class);
        i.putExtra("PLACE_SUMMARY", placeSummary);
        i.putExtra("PROMOTION_SUMMARY", promotionSummary);
        i.putExtra("TIME", selectedTime);
        i.putExtra("DATE", selectedDate);
        i.putExtra("VISIT", visit);
        i.putExtra("COVERS", selectedCovers);
        // Request code 3 tags this launch for any result handling.
        startActivityForResult(i,3);
    }
}
