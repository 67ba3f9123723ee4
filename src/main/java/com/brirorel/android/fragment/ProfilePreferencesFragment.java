/*
 * Shows and edits a user's dining preferences and notification settings on a profile screen, and
 * forwards every change to the UserProfileFragment registered under tag "Fr". onAttach reads the
 * lookup lists from the arguments; onCreateView binds the views and fills them from values stored
 * through PreferenceManager. Each of the three list fields opens UserProfileAddDetailActivity with
 * request code 6 and its own tag, and onActivityResult uses that tag to update the right summary
 * text and replace the matching lookup list. The two yes/no toggles and the five switches report
 * through listener callbacks, and each change is sent on through one of three
 * passDataToUserProfileFragment overloads.
 */
package com.brirorel.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.brirorel.android.Dialog.GpsDialog;
import com.brirorel.android.R;
import com.brirorel.android.Util.CustomViews.CustomButtonLikeToggle;
import com.brirorel.android.Util.CustomViews.CustomFieldWithTextView;
import com.brirorel.android.Util.CustomViews.Utils;
import com.brirorel.android.Util.GpsUtil;
import com.brirorel.android.Util.ToolTipUtil;
import com.brirorel.android.Util.UIUtils;
import com.brirorel.android.activities.UserProfileAddDetailActivity;
import com.brirorel.android.api.objects.GenericObject;
import com.brirorel.android.api.objects.UserProfileData;
import com.brirorel.android.api.objects.UserProfileLookupData;
import com.brirorel.android.api.response.UserProfileResponse;
import com.brirorel.android.manager.PreferenceManager;
import com.tomergoldst.tooltips.ToolTipsManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the listener for all three list fields, both yes/no toggles and all five switches, so
 * each callback tells the source apart by tag, name or view id.
 */
public class ProfilePreferencesFragment extends Fragment implements CustomFieldWithTextView.CallBackCustomFieldWithTextView
    ,CustomButtonLikeToggle.CallBackButtonLikeToggle,CompoundButton.OnCheckedChangeListener{

    private Context mContext;
    private CustomFieldWithTextView mCustomPreferredCuisine;
    private CustomFieldWithTextView mCustomPreferredFeatures;
    private CustomFieldWithTextView mCustomAllergies;
    private CustomButtonLikeToggle mCustomButtonLikeToggleOne;
    private CustomButtonLikeToggle mCustomButtonLikeToggleTwo;
    private Switch mSwitchBasedLocation;
    private Switch mSwitchPromotion;
    private Switch mSwitchNewlyAdded;
    private Switch mSwitchDontReceive;
    private Switch mSwitchBackgroundLocation;

    /**
     * Lookup lists of selectable cuisines, features and allergies. Items are marked selected in
     * place, and whole lists are replaced after the detail screen returns, so the next time that
     * screen opens it shows the current selection.
     */
    private UserProfileLookupData mProfileLookupData;
    private RelativeLayout mRootLayout;

    /**
     * Null means the user has not touched this toggle since the fragment was created; the two
     * fields are set only in onCallBackButtonLikeToggle.
     */
    private Boolean isSmokingSelected = null;
    private Boolean isAlcoholSelected = null;

    private ToolTipsManager mToolTipsManager;
    /**
     * Anchor views that the tooltips attach to; addToolTipToFields passes each view's id to
     * ToolTipsManager.dismiss.
     */
    private View tooltipPreferredCuisine;
    private View tooltipPreferredFeature;
    private View tooltipPreferredSmoker;
    private View tooltipAlchol;
    private View tooltipAllergies;

    private LocationManager mLocationManager;
    /****************************** Life cycle of fragment******************************************/
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Precondition: the arguments bundle must hold a UserProfileResponse under this key,
        // otherwise getArguments() or the parcelable is null and the next call throws
        // NullPointerException.
        UserProfileResponse userProfileResponse=getArguments().getParcelable("USER_PROFILE_LOOK_UP_DATA_RESPONSE");
        mProfileLookupData=userProfileResponse.getResult().getUserProfileLookupData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_preferences_info,container,false);
        // The context is taken from the inflated view so the PreferenceManager reads and tooltip
        // calls in the following steps have one available.
        mContext = view.getContext();
        mToolTipsManager = new ToolTipsManager();
        // Views must be bound before addDataToView, which writes into every one of them.
        createView(view);
        addDataToView();
        return view;
    }

    private void createView(View view) {
        // Kept so that onCheckedChanged can check whether the GPS provider is on when the
        // background-location switch changes.
        mLocationManager = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE );
        mCustomPreferredCuisine = (CustomFieldWithTextView) view.findViewById(R.id.custom_preferred_cuisine);
        mCustomPreferredFeatures = (CustomFieldWithTextView) view.findViewById(R.id.custom_preferred_feature);
        mCustomAllergies = (CustomFieldWithTextView) view.findViewById(R.id.custom_allergies);

        mCustomButtonLikeToggleOne = (CustomButtonLikeToggle) view.findViewById(R.id.custom_toggle_option_one);
        mCustomButtonLikeToggleTwo = (CustomButtonLikeToggle) view.findViewById(R.id.custom_toggle_option_two);

        mSwitchBasedLocation = (Switch) view.findViewById(R.id.switch_based_location);
        mSwitchPromotion = (Switch) view.findViewById(R.id.switch_promotion);
        mSwitchNewlyAdded = (Switch) view.findViewById(R.id.switch_newly_added);
        mSwitchDontReceive = (Switch) view.findViewById(R.id.switch_dont_receive);
        mSwitchBackgroundLocation = (Switch) view.findViewById(R.id.switch_background_location);
        mRootLayout = (RelativeLayout) view.findViewById(R.id.ly_content_profile_preference);

        /**
         *  View for tooltip
         * */
        tooltipPreferredCuisine = view.findViewById(R.id.view_preferred_cuisine);
        tooltipPreferredFeature = view.findViewById(R.id.view_preferred_feature);
        tooltipPreferredSmoker = view.findViewById(R.id.view_smoker);
        tooltipAllergies = view.findViewById(R.id.view_allergies);
        tooltipAlchol = view.findViewById(R.id.view_alcohol);
    }

    /**
     * Must run after onCreateView, since it uses the anchor views, the root layout and the tooltip
     * manager. Each anchor's tooltip is dismissed first, so repeated calls never stack tooltips. A
     * new one is added only when a list is null or empty, or when the smoker or alcohol answer is
     * null.
     */
    public void addToolTipToFields(UserProfileData userProfileData)
    {
        mToolTipsManager.dismiss(tooltipPreferredCuisine.getId());
        if (userProfileData.getPreferedCuisines() == null || userProfileData.getPreferedCuisines().size() == 0) {
            ToolTipUtil.setCustomToolTip(mContext,mToolTipsManager,tooltipPreferredCuisine,mRootLayout);
        }

        mToolTipsManager.dismiss(tooltipPreferredFeature.getId());
        if (userProfileData.getPreferedFeatures() == null || userProfileData.getPreferedFeatures().size() == 0) {
            ToolTipUtil.setCustomToolTip(mContext, mToolTipsManager, tooltipPreferredFeature,mRootLayout);
        }

        mToolTipsManager.dismiss(tooltipAllergies.getId());
        if (userProfileData.getAllergies() == null || userProfileData.getAllergies().size() == 0) {
            ToolTipUtil.setCustomToolTip(mContext, mToolTipsManager, tooltipAllergies,mRootLayout);
        }

        mToolTipsManager.dismiss(tooltipPreferredSmoker.getId());
        if (userProfileData.isSmoker()== null) {
            ToolTipUtil.setCustomToolTip(mContext, mToolTipsManager, tooltipPreferredSmoker,mRootLayout);
        }

        mToolTipsManager.dismiss(tooltipAlchol.getId());
        if (userProfileData.isAlcohol()== null) {
            ToolTipUtil.setCustomToolTip(mContext, mToolTipsManager, tooltipAlchol,mRootLayout);
        }
    }

    /**
     * Add Data to view
     * */
    private void addDataToView() {
        // get data from preferences
        String prefCuisine = PreferenceManager.readPreference(mContext, "USER_PROFILE_IN_PREFERRED_CUISINES").replace("]","").replace("[","");
        // Square brackets are stripped so a stored list such as [3, 7] becomes 3, 7 before
        // UIUtils.getIdsFromString parses it.
        String prefFeatures = PreferenceManager.readPreference(mContext, "USER_PROFILE_IN_PREFERRED_FEATURES").replace("]", "").replace("[", "");
        String prefAllergies = PreferenceManager.readPreference(mContext, "USER_PROFILE_IN_ALLERGIES").replace("]", "").replace("[", "");

        String prefSmoker = null;
        // An empty stored value is turned into null, so addButtonLikeToggle enables neither yes
        // nor no for an unanswered question.
        if (!PreferenceManager.readPreference(mContext, "USER_PROFILE_IN_SMOKER").equalsIgnoreCase(""))
        prefSmoker = PreferenceManager.readPreference(mContext, "USER_PROFILE_IN_SMOKER");

        String prefAlcohol = null;
        if (!PreferenceManager.readPreference(mContext, "USER_PROFILE_IN_ALCOHOL").equalsIgnoreCase(""))
        prefAlcohol = PreferenceManager.readPreference(mContext, "USER_PROFILE_IN_ALCOHOL");

        // text for preferred cuisine
        addFieldToView(mCustomPreferredCuisine, R.string.text_preferred_cuisine, R.string.text_select_your_preferred_cuisine, getSelectedItemAndConvertToStringBuilder(mProfileLookupData.getPreferedCuisines(), prefCuisine), R.string.text_select_your_preferred_cuisine);
        // select item cuisine
        addSelectedItemTypeOfList(mProfileLookupData.getPreferedCuisines(),prefCuisine,R.string.text_select_cuisine);

        // text for preferred feature
        addFieldToView(mCustomPreferredFeatures, R.string.text_preferred_features, R.string.text_select_your_preferred_features, getSelectedItemAndConvertToStringBuilder(mProfileLookupData.getPreferedFeatures(), prefFeatures), R.string.text_preferred_features);

        // select item feature
        addSelectedItemTypeOfList(mProfileLookupData.getPreferedFeatures(),prefFeatures,R.string.text_select_features);
        // text for allergies
        addFieldToView(mCustomAllergies, R.string.text_allergies, R.string.allergies_hint, getSelectedItemAndConvertToStringBuilder(mProfileLookupData.getAllergies(), prefAllergies), R.string.text_select_your_allergies);

        // select item allergies
        addSelectedItemTypeOfList(mProfileLookupData.getAllergies(),prefAllergies,R.string.text_select_allergies);
        // Add button like toggle
        addButtonLikeToggle(mCustomButtonLikeToggleOne, R.string.text_smoker, prefSmoker);
        // The titles passed here are also what onCallBackButtonLikeToggle compares the callback
        // name against, so the two must stay the same string resources.
        addButtonLikeToggle(mCustomButtonLikeToggleTwo, R.string.text_alcohol_consumer, prefAlcohol);
        // Add toggle
        addSwitchToggle();
    }

    /**
     * Get String form list selected item
     * */
    private String getSelectedItemAndConvertToStringBuilder(List<GenericObject> listAll,String ids){
        // Builds the summary text for a field from the stored ids: up to three names, then a red
        // "+N More" for the rest, as HTML font markup.
        StringBuilder str = new StringBuilder();
        String finalString = "";
        final int maxNumber = 3;
        // With no stored ids an empty string is returned, and addFieldToView then shows the hint
        // text.
        if (UIUtils.getIdsFromString(ids)==null ||UIUtils.getIdsFromString(ids).size()==0||UIUtils.getIdsFromString(ids).isEmpty())
            return finalString;

        // i counts positions in the id list, not matches. An id missing from listAll still uses up
        // one of the three slots, and an id matched by two lookup items appends two names.
        for (int i = 0; i < UIUtils.getIdsFromString(ids).size(); i++) {
            for (GenericObject genericObject : listAll) {
                if (genericObject.getId().equals(UIUtils.getIdsFromString(ids).get(i))) {
                    if (i<maxNumber) {
                        str.append(genericObject.getName()).append(" ,");
                    }
                }
            }
        }

        // Example: five ids all found yields the first three names, each followed by " ,", then
        // "+2 More" inside a red font tag. The trailing separator is kept in this branch.
        if (UIUtils.getIdsFromString(ids).size()>3){
            String tempColor = "+"+String.valueOf(UIUtils.getIdsFromString(ids).size()-maxNumber)+" More";
            String textColor = "<font color='red'>"+tempColor+"</font>";
            finalString = str + textColor;
        } else
        if (TextUtils.isEmpty(str)){
            // A single space rather than empty, so it is no longer empty for the TextUtils.isEmpty
            // check in addFieldToView.
            finalString = " ";
        } else {
            // Only the last character, the comma, is cut; for two names the result is "A ,B " with
            // a trailing space.
            finalString = str.substring(0, str.length() - 1);
        }
        return finalString;
    }

    /**
     * Mark the stored items as selected and show them
     * */
    private void addSelectedItemTypeOfList(List<GenericObject> listAll,String ids,int type){
       // Marks the lookup items whose ids are stored as selected, then sends the selected list on.
       // setSelected changes the shared lookup objects, which goToDetailOption later passes to the
       // detail screen.
       List<GenericObject> listSelected = new ArrayList<>();
        for (GenericObject genericObject : listAll) {
            // The check sits inside the loop, so with no stored ids the method returns before
            // setDataAfterSelectFromRecycleView runs and nothing is sent. With an empty listAll
            // the loop body never runs and an empty selection is sent.
            if (UIUtils.getIdsFromString(ids)==null ||UIUtils.getIdsFromString(ids).size()==0||UIUtils.getIdsFromString(ids).isEmpty())
                return;
            for (String id : UIUtils.getIdsFromString(ids)) {
                if (genericObject.getId().equals(id)) {
                    genericObject.setSelected(true);
                    listSelected.add(genericObject);
                }
            }
        }

        // Tag 0 updates a field's text only if its getmTag returns 0; the fields are tagged with
        // string resource ids. Its effect here is to push the selection to UserProfileFragment
        // under the type title.
        setDataAfterSelectFromRecycleView(listSelected, getString(type), 0);
    }

    /**
     * The tag must be different for each field, because onItemClickCustomFieldWithText,
     * onActivityResult and setDataAfterSelectFromRecycleView pick the field by comparing tags.
     */
    private void addFieldToView(CustomFieldWithTextView customFieldWithTextView, int title, int subtitle, String pref, int tag) {
        customFieldWithTextView.setTitle(getString(title));
        if (!TextUtils.isEmpty(pref))
            customFieldWithTextView.setTextOptionItemSelected(pref, TextView.BufferType.SPANNABLE); // (e.g : chinese , italian , seafood)
        else
            customFieldWithTextView.setTextOptionItemSelected(getString(subtitle), TextView.BufferType.SPANNABLE);

        customFieldWithTextView.setmTag(tag);
        customFieldWithTextView.setCallBackCustomTextView(this);
        customFieldWithTextView.setClickListener();
    }

    /**
     * Stored values go through Utils.isTrue to become booleans. The checked states are restored
     * before the listeners are attached, so restoring them does not run the onCheckedChanged
     * rules.
     */
    private void addSwitchToggle() {
        String prefBasedLocation = PreferenceManager.readPreference(mContext, "USER_PROFILE_IN_LOCATION_BASED_NOTIFICATion");
        String prefPromotion = PreferenceManager.readPreference(mContext, "USER_PROFILE_IN_PROMOTIONS_OFFERS_NOTIFICATIONS");
        String prefNewlyAdded = PreferenceManager.readPreference(mContext, "USER_PROFILE_IN_NEWLY_ADDED_RESTAURANTS");
        String prefDontReceieve = PreferenceManager.readPreference(mContext, "USER_PROFILE_IN_DONT_RECIEVE_NOTIFICATION");
        String prefBackfroudLoc = PreferenceManager.readPreference(mContext, "USER_PROFILE_IN_BACKGROUND_LOCATION");

        mSwitchBasedLocation.setChecked(Utils.isTrue(prefBasedLocation));
        mSwitchPromotion.setChecked(Utils.isTrue(prefPromotion));
        mSwitchNewlyAdded.setChecked(Utils.isTrue(prefNewlyAdded));
        mSwitchDontReceive.setChecked(Utils.isTrue(prefDontReceieve));
        mSwitchBackgroundLocation.setChecked(Utils.isTrue(prefBackfroudLoc));

        mSwitchBasedLocation.setOnCheckedChangeListener(this);
        mSwitchPromotion.setOnCheckedChangeListener(this);
        mSwitchNewlyAdded.setOnCheckedChangeListener(this);
        mSwitchDontReceive.setOnCheckedChangeListener(this);
        mSwitchBackgroundLocation.setOnCheckedChangeListener(this);

        // onCheckedChanged did not fire during the restore, so the restored states are sent to
        // UserProfileFragment here once.
        passDataToUserProfileFragment(Utils.isTrue(prefBasedLocation), Utils.isTrue(prefPromotion), Utils.isTrue(prefNewlyAdded), Utils.isTrue(prefDontReceieve), Utils.isTrue(prefBackfroudLoc));
    }

    /**
     * "true" in any letter case enables yes, any other non-null value enables no, and null leaves
     * both unset.
     */
    private void addButtonLikeToggle(CustomButtonLikeToggle customButtonLikeToggle, int title, String value) {
        customButtonLikeToggle.setTitle(getString(title));
        customButtonLikeToggle.setCallBackButtonLikeToggle(this);
        if (value != null) {
            if (value.equalsIgnoreCase("true")) {
                customButtonLikeToggle.setEnableBtnYes();
            } else {
                customButtonLikeToggle.setEnableBtnNo();
            }
        }
    }

    @Override
    public void onItemClickCustomFieldWithText(int tag) {
        // All three lists open as multi-select with icons, and each passes its own tag so the
        // result can be routed back to the same field.
        if (tag == mCustomPreferredCuisine.getmTag()) {
            goToDetailOption(mProfileLookupData.getPreferedCuisines(),R.string.text_select_cuisine,true,true,mCustomPreferredCuisine.getmTag());
        } else if (tag == mCustomPreferredFeatures.getmTag()) {
            goToDetailOption(mProfileLookupData.getPreferedFeatures(),R.string.text_select_features,true,true,mCustomPreferredFeatures.getmTag());
        } else if (tag == mCustomAllergies.getmTag()) {
            goToDetailOption(mProfileLookupData.getAllergies(),R.string.text_select_allergies,true,true,mCustomAllergies.getmTag());
        }
    }

    /**
     * Get Data when user finish activity add detail option
     * */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 6 is the one goToDetailOption starts the activity with. A null intent or
        // missing extras leaves everything unchanged.
        if (requestCode == 6) {
            Bundle bundle = null;
            if (data != null) {
                bundle = data.getExtras();
            }
            if (bundle != null) {
                List<GenericObject> mListSelectedItem = bundle.getParcelableArrayList("selectedItem");
                List<GenericObject> ListRefreshOriginalList = bundle.getParcelableArrayList("USER_PROFILE_ADD_DETAIL_LIST_OPTION");
                String type = bundle.getString("titleType");
                int tag = bundle.getInt("TagOfScreen");

                // Updates the summary first, then stores the returned full list, whose selection
                // flags replace the ones held in mProfileLookupData.
                setDataAfterSelectFromRecycleView(mListSelectedItem, type, tag);
                // update list of selected item
                if (tag == mCustomPreferredCuisine.getmTag()) {
                    mProfileLookupData.setPreferedCuisines(ListRefreshOriginalList);
                }
                if (tag == mCustomPreferredFeatures.getmTag()) {
                    mProfileLookupData.setPreferedFeatures(ListRefreshOriginalList);
                }
                if (tag == mCustomAllergies.getmTag()) {
                    mProfileLookupData.setAllergies(ListRefreshOriginalList);
                }
            }
        }
    }

    /**
     *  get data from addDetailOption activity and add it to text view
     * */
    private void setDataAfterSelectFromRecycleView(List<GenericObject> listSelectedItem,String type,int tag) {
        // Unlike getSelectedItemAndConvertToStringBuilder, names come from the selected list
        // itself, joined by a bare ",".
        StringBuilder str = new StringBuilder();
        int maxNumber=3;

        // maxNumber stays 3 for zero items or more than three. With zero the loop does nothing,
        // and the text becomes a single space.
        if (listSelectedItem.size()==1||listSelectedItem.size()==2||listSelectedItem.size()==3)
        {
            maxNumber=listSelectedItem.size();
        }

        for (int i = 0; i < listSelectedItem.size(); i++) {
            if (i<maxNumber) {
                str.append(listSelectedItem.get(i).getName()).append(",");
            }
        }

        String strPlus;

        // Example: five selected items give "A,B,C," followed by a red "+2 More"; three items give
        // "A,B,C" once the last comma is cut.
        if (listSelectedItem.size()>maxNumber){
            String tempColor = "+"+String.valueOf(listSelectedItem.size()-maxNumber)+" More";
            String textColor = "<font color='red'>"+tempColor+"</font>";
            strPlus=str+textColor;
        } else
            if (TextUtils.isEmpty(str)){
            strPlus=" ";
        }
        else {
            strPlus= str.substring(0, str.length() - 1);
        }

        // A tag that matches no field skips every text update, but the selection is still sent on
        // below.
        if (tag == mCustomPreferredCuisine.getmTag()) {
            mCustomPreferredCuisine.setTextOptionItemSelected(strPlus, TextView.BufferType.SPANNABLE);
        }
        if (tag == mCustomPreferredFeatures.getmTag()) {
            mCustomPreferredFeatures.setTextOptionItemSelected(strPlus, TextView.BufferType.SPANNABLE);
        }
        if (tag == mCustomAllergies.getmTag()) {
            mCustomAllergies.setTextOptionItemSelected(strPlus, TextView.BufferType.SPANNABLE);
        }
        passDataToUserProfileFragment(type, listSelectedItem);
    }

    /**
     * Navigate to item option
     * */
    private void goToDetailOption(List<GenericObject> listOption , int titleToolBar , boolean isMultiple,boolean isShowSpecificIcon,int tag) {
        // listOption must be an ArrayList at runtime, or the cast to ArrayList throws
        // ClassCastException.
        Intent intent=new Intent(mContext, UserProfileAddDetailActivity.class);
        intent.putExtra("USER_PROFILE_ADD_DETAIL_SCREEN_TITLE", mContext.getString(titleToolBar));
        intent.putParcelableArrayListExtra("USER_PROFILE_ADD_DETAIL_LIST_OPTION", (ArrayList<? extends Parcelable>) listOption);
        intent.putExtra("USER_PROFILE_IS_MULTIPLE_SELECTION_FOM_LIST", isMultiple);
        intent.putExtra("USER_PROFILE_TO_SHOW_SPECIFIC_ICON_ON_RECYCLE_VIEW", isShowSpecificIcon);
        // The value 6 matches the check in onActivityResult; the "TagOfScreen" extra is read back
        // from the result bundle there.
        intent.putExtra("USER_PROFILE_FLAG_SCREEN", 6);
        intent.putExtra("TagOfScreen", tag);
        startActivityForResult(intent, 6);
    }

    /*************************** Callback from custom Toggle *********************************************/
    @Override
    public void onCallBackButtonLikeToggle(String title, String name, Boolean value) {
        // The toggle is identified by its displayed name, which matches the titles set in
        // addDataToView. Both current answers are sent each time, and one the user has not touched
        // is sent as null.
        if (name.equals(getString(R.string.text_smoker))) {
            isSmokingSelected = value;
        }
        if (name.equals(getString(R.string.text_alcohol_consumer))) {
            isAlcoholSelected = value;
        }
        passDataToUserProfileFragment(isSmokingSelected, isAlcoholSelected);
    }

    /**
     *   A method for better user experience
     *   if user choose Do Not Receive Notification turn off others automatically and vice versa
     * */
    private void setBehaviorToSwitchToggle(Switch switchOn){
        // Turning on a notification switch clears "don't receive". Clearing it fires
        // onCheckedChanged for that switch, which sends the states again.
        if (switchOn.isChecked()){
            if (mSwitchDontReceive.isChecked()){
                switchOn.setChecked(true);
                mSwitchDontReceive.setChecked(false);
            }
        }
    }

    /**
     *   A method for better user experience
     *   if user choose Do Not Receive Notification turn off others automatically and vice versa
     * */
    @SuppressWarnings("ResourceType")
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The view ids must be constants here because they are switch case labels.
        switch (buttonView.getId()) {
            case R.id.switch_based_location:
                if (isChecked) {
                    setBehaviorToSwitchToggle(mSwitchBasedLocation);
                }
                break;
            case R.id.switch_promotion:
                if (isChecked) {
                    setBehaviorToSwitchToggle(mSwitchPromotion);
                }
                break;
            case R.id.switch_newly_added:
                if (isChecked) {
                    setBehaviorToSwitchToggle(mSwitchNewlyAdded);
                }
                break;
            case R.id.switch_dont_receive:
                if (isChecked){
                    // Each of these three calls fires onCheckedChanged again with isChecked false,
                    // so the states are sent once for each switch actually cleared and once more
                    // at the end.
                    mSwitchBasedLocation.setChecked(false);
                    mSwitchPromotion.setChecked(false);
                    mSwitchNewlyAdded.setChecked(false);
                    break;
                }
                // Unchecking pushes all five states. When setBehaviorToSwitchToggle clears this
                // switch, the handler call for the switch that was turned on pushes them again.
                break;
            case R.id.switch_background_location:
                // Runs on every change, on or off. The dialog is offered only when the GPS
                // provider is disabled, but GpsUtil.startGetLocation is called in both cases.
                if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    GpsDialog.showGPSAlertToUser(mContext,null);
                }
                GpsUtil.startGetLocation(mContext);
                break;
        }
        // Every branch reaches this call, so UserProfileFragment receives all five current states
        // after any switch change.
        passDataToUserProfileFragment(mSwitchBasedLocation.isChecked(), mSwitchPromotion.isChecked()
                ,mSwitchNewlyAdded.isChecked(),mSwitchDontReceive.isChecked(),mSwitchBackgroundLocation.isChecked());
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /*************************************  Interface Callback  ***********************************************/
    /**
     * Send Data to UserProfileFragment
     * */
    private void passDataToUserProfileFragment(String type, List<GenericObject> listSelectedItem) {
        // Looked up on each call rather than held as a field. If no fragment with tag "Fr" exists,
        // or it is of another type, the data is dropped. getActivity() is null after detach, so
        // these methods need the fragment to be attached.
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag("Fr");
        if (fragment != null) {
            if (fragment instanceof UserProfileFragment) {
                ((UserProfileFragment) fragment).setDataFromProfilePreferenceToUserProfileObjectToUserProfileObject(type, listSelectedItem);
            }
        }
    }

    /**
     * The Boolean parameters carry the null "no answer" state through to UserProfileFragment.
     */
    private void passDataToUserProfileFragment(Boolean isSmokingSelected, Boolean isAlcoholSelected) {
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag("Fr");
        if (fragment != null) {
            if (fragment instanceof UserProfileFragment) {
                ((UserProfileFragment) fragment).setDataBooleanToUserProfileObject(isSmokingSelected, isAlcoholSelected);
            }
        }
    }

    /**
     *  Send the notification switch states to UserProfileFragment
     * */
    private void passDataToUserProfileFragment(boolean isCheckedBasedLocation,boolean isCheckedPromotion
            ,boolean isCheckedNewlyAdded,boolean isCheckedDontReceive,boolean isCheckedBackgroundLocation) {
        // All five values are sent together each time, rather than only the one that changed.
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag("Fr");
        if (fragment != null) {
            if (fragment instanceof UserProfileFragment) {
                ((UserProfileFragment) fragment).setDataToggleBooleanToUserProfileObject(isCheckedBasedLocation, isCheckedPromotion, isCheckedNewlyAdded,isCheckedDontReceive,isCheckedBackgroundLocation);
            }
        }
    }
}
