/*
 * Shows a place's item groups so the user can pick items for a reservation, and then hands the
 * choice to the confirmation screen. The reservation context comes from intent extras in
 * initializeExtras. setData then fills the summary header and the group list fragment from it. The
 * fragment reports each change through ItemGroupMenu, which stores the selection and currency and
 * enables the continue bar with a formatted total. Continuing first checks that each required
 * group has a chosen item. onNewIntent rebuilds the whole screen from the new extras after
 * clearing the previous selection.
 */
package com.brirorel.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brirorel.android.R;
import com.brirorel.android.Util.DateTimeUtil;
import com.brirorel.android.api.objects.GroupItem;
import com.brirorel.android.api.objects.Groups;
import com.brirorel.android.api.objects.GroupsMenu;
import com.brirorel.android.api.objects.PlaceSummary;
import com.brirorel.android.api.objects.PromotionSummary;
import com.brirorel.android.api.objects.Visit;
import com.brirorel.android.interfaces.GroupMenuCallBack;
import com.brirorel.android.interfaces.PromotionPackagesFragmentCommunicator;
import com.brirorel.android.manager.ActionbarManager;
import com.brirorel.android.manager.AppResourcesManager;
import com.brirorel.android.manager.ApplicationFragmentManager;
import com.brirorel.android.manager.AvailabilityManager;
import com.brirorel.android.objects.MinSpent;
import com.brirorel.android.objects.Section;
import com.brirorel.android.objects.UserPackage;
import com.brirorel.android.objects.availability.CapacityReservationQueryResult;
import com.brirorel.android.objects.availability.ReservationResultElement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * ItemGroupMenu comes from GroupMenuCallBack, and onClick serves the continue button.
 * anyChangesClicked and updateTotal come from PromotionPackagesFragmentCommunicator.
 */
public class GroupOfItemsActivity extends AppCompatActivity implements GroupMenuCallBack,View.OnClickListener,PromotionPackagesFragmentCommunicator{

    /**
     * Class Variable
     */
    private Set<GroupItem> selectedGroupItemsBeforeAnyChanges;

    /**
     * Provides the group list that resetSelection, getMandatoryGroupsIds and the group fragment
     * all read.
     */
    private PlaceSummary placeSummary;

    /** Class Variable */
    private MinSpent             selectedMinSpent;
    private Section              selectedAreaSection;
    private ReservationResultElement reservationResultElement;
    private CapacityReservationQueryResult capacityReservationQueryResult;
    /**
     * Compared to the total with ==, so only a total of exactly 0.0 counts as nothing selected.
     */
    protected double mZeroAmount = 0.0;
    private String  smoking;
    private String  specialRequests;
    private boolean isWaiting;
    private boolean isResetAllGroupItems;

    /** View */
    private TextView mPlaceName,mAreaName;
    private TextView  mTotalPrice;
    private LinearLayout mLyAddToReservation;
    private Button mAddToReservation;

    private List<Groups> mListGroups = new ArrayList<>();
    private PromotionSummary promotionSummary;
    private Visit visit;
    /**
     * Holds the latest selection reported by the fragment; it stays null until the first
     * ItemGroupMenu call, and onNewIntent sets it back to null.
     */
    private Set<GroupItem> groupItems;
    private String groupsCurrency;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // After a restart request, no layout, toolbar or fields are set up for this instance.
        if (AppResourcesManager.isAppResourcesKilled())
            AppResourcesManager.restartApp(GroupOfItemsActivity.this);
        else
        {
            setContentView(R.layout.activity_group_of_items);
            initialToolBar();
            initializeExtras(getIntent());
            initialView();
            setData();
        }

    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // resetSelection must come after initializeExtras because it walks the groups of the newly
        // read placeSummary.
        setContentView(R.layout.activity_group_of_items);
        initialToolBar();
        groupItems = null;
        initializeExtras(intent);
        resetSelection();
        initialView();
        setData();

    }

    private void resetSelection()
    {
        // Sets the value of every item in every group back to 0; placeSummary must already be
        // loaded.
        for(Groups group: placeSummary.getGroupOfItems().getGroups())
        {
            for(GroupItem groupItem: group.getItems())
            {
                groupItem.setValue(0);
            }
        }
    }

    private void initializeExtras(Intent intent)
    {
        // Assumes the intent carries extras; keys that are absent yield null objects and false
        // booleans, and senders must use these exact key strings, including "IS_WAITNING".
        smoking = intent.getExtras().getString("SMOKING");
        specialRequests = intent.getExtras().getString("SPECIAL_REQUESTS");
        visit = (Visit) intent.getExtras().getSerializable("VISIT");
        placeSummary = (PlaceSummary) intent.getExtras().getSerializable("PLACE_SUMMARY");
        selectedGroupItemsBeforeAnyChanges = (Set<GroupItem>) intent.getExtras().getSerializable("SELECTED_GROUP_ITEMS");
        promotionSummary = (PromotionSummary) intent.getExtras().getSerializable("PROMOTION_SUMMARY");
        isWaiting = intent.getExtras().getBoolean("IS_WAITNING");
        reservationResultElement = (ReservationResultElement) intent.getExtras().getSerializable("AVAILABILITY");
        capacityReservationQueryResult = (CapacityReservationQueryResult) intent.getExtras().getSerializable("CAPACITY_RESERVATION_QUERY_RESULT");
        selectedAreaSection = (Section ) intent.getExtras().getSerializable("SELECTED_AREA_SECTION");
        selectedMinSpent = (MinSpent ) intent.getExtras().getSerializable("SELECTED_SECTION_MIN_SPEND");
        isResetAllGroupItems = intent.getExtras().getBoolean("RESET_ALL_GROUP_ITEM");
    }

    private void setItemsGroupIds()
    {
        for(Groups groups: placeSummary.getGroupOfItems().getGroups())
        {
            groups.setItemsGroupsIds();
        }
    }

    private void initialView()
    {
        mTotalPrice = (TextView) findViewById(R.id.tv_total_price_groups);
        mLyAddToReservation = (LinearLayout) findViewById(R.id.ly_group_continue_to_reservation);
        mAddToReservation = (Button)findViewById(R.id.btn_add_groups_to_reservation);
        mPlaceName = (TextView) findViewById(R.id.tv_restaurant_name);
        mAreaName = (TextView) findViewById(R.id.tv_area_name);
        mAddToReservation.setOnClickListener(this);

        // The continue bar starts disabled at 0.3 alpha until ItemGroupMenu reports something to
        // charge for, or a zero-price selection.
        setEnableLinearToReservation(false, 0.3f);
    }

    // Initial Title Toolbar
    private void initialToolBar(){
        Toolbar toolbar = (Toolbar)findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        ActionbarManager.cutomizeActionbarWithTitle(this.getSupportActionBar(), getString(R.string.select_items));
        View mUpImg = getSupportActionBar().getCustomView().findViewById(R.id.upImg);
        mUpImg.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                GroupOfItemsActivity.this.overridePendingTransition(R.animator.push_right_in, R.animator.push_right_out);
                GroupOfItemsActivity.this.finish();
            }
        });
    }
    private void setData(){

        // Falls back to the promotion's place name when the place has none; that path needs
        // promotionSummary to be present.
        String placeName = placeSummary.getName() != null ? placeSummary.getName() : promotionSummary.getPlaceName();
        mPlaceName.setText(placeName);
        // The area label stays hidden unless a section with a name was passed in.
        mAreaName.setVisibility(View.GONE);
        if(selectedAreaSection != null && selectedAreaSection.getName() != null){
            mAreaName.setText(selectedAreaSection.getName());
            mAreaName.setVisibility(View.VISIBLE);
        }


        addHeaderFragment();
        addGroupOfItemsFragment(placeSummary.getGroupOfItems());

    }

    private void addHeaderFragment(){

        // The header shows the time in 12-hour form, while anyChangesClicked formats it with
        // timeViewFormat.
        String selectedTime = DateTimeUtil.formatTime12(DateTimeUtil.getTime(reservationResultElement.getTime()));
        String selectedDate = DateTimeUtil.getLocalDate(reservationResultElement.getDate()).toString(DateTimeUtil.dateViewFormat);
        String selectedCovers = capacityReservationQueryResult.getCovers()+"";

        ApplicationFragmentManager.addReservationSummaryHeaderFragment(getSupportFragmentManager(), R.id.reservationHeaderFragmentContainer, selectedTime, selectedDate, selectedCovers, visit, isWaiting);

    }

    private void addGroupOfItemsFragment(GroupsMenu groupsMenu)
    {
        ApplicationFragmentManager.addGroupOfItemsFragment(getSupportFragmentManager(), R.id.frame_layout_group_of_items, groupsMenu, visit,selectedGroupItemsBeforeAnyChanges, isResetAllGroupItems);
    }


    /**
     * Only the first item the set's iterator returns is checked for a zero price. If that price is
     * 0.0, the bar is enabled even for a total of 0. For example, a currency of "EUR" with a total
     * of 0.0 shows "EUR 0.00". Otherwise, a total of exactly 0 disables the bar and blanks the
     * label. A null set also resets every item's value to 0.
     */
    @Override
    public void ItemGroupMenu(int t, double total,Set<GroupItem> groupItems,String groupsMenuCurrency) {
        this.groupItems = groupItems;
        this.groupsCurrency = groupsMenuCurrency;

        if(groupItems == null)
            resetSelection();

        if(groupItems != null && groupItems.size() > 0
                && groupItems.iterator().next().getPrice() == 0.0)
        {
            setTotalAmount(total,groupsMenuCurrency);
        }else if(total == mZeroAmount){
            setEnableLinearToReservation(false, 0.3f);
            mTotalPrice.setText(" ");
        }else{

            setTotalAmount(total, groupsMenuCurrency);

        }

    }

    private void setTotalAmount(double total,String groupsMenuCurrency)
    {
        setEnableLinearToReservation(true, 1.0f);
        // With currency "USD" and a total of 12.5, this gives "USD 12.50"; the decimal separator
        // follows the default locale, so some locales show a comma.
        String totalPrice = String.format(Locale.getDefault(),"%s %.2f", groupsMenuCurrency, total);
        mTotalPrice.setText(totalPrice);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // Action to Continue Book
            case R.id.btn_add_groups_to_reservation:

                continueToReserve();

                break;
        }
    }
    /**
     * Collects the ids of the groups marked required, in group order.
     */
    private List<String> getMandatoryGroupsIds(){
        List<String> mListGroups = new ArrayList<>();

        for(Groups groups: placeSummary.getGroupOfItems().getGroups()){
            if(groups.isRequired())
                mListGroups.add(groups.getId());
        }

        return mListGroups;
    }

    /**
     * Each selected item whose group id is on the required list removes one occurrence of that id,
     * and the check passes when none remain. For example, with required [A, B] and items in groups
     * A and C, B is left over, so the result is false.
     */
    private boolean checkMandatoryGroups(){

        List<String> mListGroups = getMandatoryGroupsIds();

        for(GroupItem groupItem: groupItems){
            if(groupItem.getGroupId() != null && mListGroups.contains(groupItem.getGroupId()))
                mListGroups.remove(groupItem.getGroupId());
        }

        return mListGroups.size() == 0;
    }

    /**
     * Opens the confirmation screen once every mandatory group has a selected item
     */
    private void continueToReserve(){
       // groupItems is set here, because the button is enabled only through setTotalAmount, and
       // that runs after ItemGroupMenu has stored the selection.
       if(!checkMandatoryGroups()){
           Toast.makeText(this, getString(R.string.please_select_from), Toast.LENGTH_SHORT).show();
       }else{
            // null is passed for the argument between selectedMinSpent and the selected items.
            AvailabilityManager.startConfirmationActivity(placeSummary, this, reservationResultElement, capacityReservationQueryResult, promotionSummary, visit, smoking, specialRequests, selectedAreaSection, selectedMinSpent,
                    null, groupItems, groupsCurrency);
       }
    }


    /**
     * This Method to toggling between Enable and Disable a LinearLayout by alpha and isEnable status
     * @param isEnable
     * @param alpha
     */
    private void setEnableLinearToReservation(boolean isEnable,float alpha)
    {
        // Each child is enabled or disabled. The alpha is applied to the whole layout, and only
        // when it has at least one child.
        for(int i=0;i <mLyAddToReservation.getChildCount(); i++)
        {
            View child = mLyAddToReservation.getChildAt(i);
            child.setEnabled(isEnable);
            mLyAddToReservation.setAlpha(alpha);
        }

    }

    @Override
    public void updateTotal(String total, List<UserPackage> userPackage)
    {

    }

    /**
     * Opens EditReservationActivity with request code 3, passing the current selection and the
     * time, date and covers formatted as text.
     */
    @Override
    public void anyChangesClicked() {
        String selectedTime = DateTimeUtil.getLocalTime(reservationResultElement.getTime()).toString(DateTimeUtil.timeViewFormat);
        String selectedDate = DateTimeUtil.getLocalDate(reservationResultElement.getDate()).toString(DateTimeUtil.dateViewFormat);
        String selectedCovers = capacityReservationQueryResult.getCovers()+"";

        Intent extras = new Intent(this, EditReservationActivity.class);
        extras.putExtra("PLACE_SUMMARY", placeSummary);
        extras.putExtra("PROMOTION_SUMMARY", promotionSummary);
        // The cast requires the Set the fragment passed to be a Serializable implementation.
        extras.putExtra("SELECTED_GROUP_ITEMS", (Serializable) groupItems);
        extras.putExtra("TIME", selectedTime);
        extras.putExtra("DATE", selectedDate);
        extras.putExtra("VISIT", visit);
        extras.putExtra("COVERS", selectedCovers);
        startActivityForResult(extras, 3);
    }
}
