package com.brirorel.android.Dialog;

import android.Manifest;
import android.content.Context;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.brirorel.android.R;
import com.brirorel.android.Util.UtilSinglePermission;
import com.brirorel.android.adapter.SortByAdapter;
import com.brirorel.android.interfaces.MainActivityCommunicator;
import com.brirorel.android.manager.FilterPlaceManager;
import com.brirorel.android.manager.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom sheet listing sort options. Choosing one saves it to preferences and starts a place
 * reload. The outcome is passed to the caller through CallBackSortByDialog.
 */
public class SortByDialog extends BottomSheetDialog implements View.OnClickListener,
        SortByAdapter.CallBackSortByAdapter, FilterPlaceManager.CallBackFilterPlaceManager{

    private TextView mTvTitle;
    private Button mBtnCancel;
    private RecyclerView mRecyclerView;
    private SortByAdapter mAdapter;
    public Context mContext;
    private String mTitle;
    private List<String> mList = new ArrayList<String>();
    private LocationManager mLocationManager;

    //Call back functions from this dialog to whom implement it
    private CallBackSortByDialog mCallBackSortByDialog;
    //{@link CallBackSortByDialog} interface is used to pass the events
    //of this dialog to its caller
    public interface CallBackSortByDialog {
        /**
         * Called when distance is chosen but fine location permission is not granted, so the
         * caller can ask for it. No reload is started in that case.
         */
        void onClickDistanceCallBackSortByDialog();
        void onSuccessCallBackSortByDialog();
        void onFailureCallBackSortByDialog();
    }

    /**
     * Without a callback, permission requests and load results are not passed on to anyone.
     */
    public SortByDialog(@NonNull Context context) {
        super(context);
        this.mContext = context;
    }

    public SortByDialog(@NonNull Context context,CallBackSortByDialog callBackSortByDialog) {
        super(context);
        this.mContext = context;
        this.mCallBackSortByDialog = callBackSortByDialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_sort_by_dialog);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mTvTitle = (TextView) findViewById(R.id.tv_title_sort_by);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_sort_by);
        mBtnCancel = (Button) findViewById(R.id.btn_cancel_sort_by);
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The list is filled before createView, because createView builds the adapter only when
        // the list is not empty.
        setDefaultData();
        createView();
        setTitleToTextView();
    }

    /**
     *This method is used to set title to {@link mTvTitle} text view
     */
    public void setTitle(String title){
        // A null or empty title keeps the previous one, and the view then falls back to the
        // sort_by string. mTvTitle is found in onCreate, so this needs the dialog to be created
        // first.
        if(!TextUtils.isEmpty(title)){
            mTitle = title;
        }
        //set text
        setTitleToTextView();
    }

    private void setTitleToTextView() {
        //set text
        if(!TextUtils.isEmpty(mTitle)){
            mTvTitle.setText(mTitle);
        }
        else{
            mTvTitle.setText(mContext.getString(R.string.sort_by));
        }
    }

    private void createView(){
        //button cancel
        mBtnCancel.setOnClickListener(this);
        //recycler view
        if(mList != null && !mList.isEmpty()){
            createRecycleView();
        }
    }

    /**
     *This method is used to create Adapter and recycle view
     */
    private void createRecycleView(){
        mAdapter = new SortByAdapter(mContext,mList,this);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     *This method is used to set default list to {@link mList}
     */
    private void setDefaultData(){
        mList.clear();
        mList.add(mContext.getString(R.string.popularity));
        mList.add(mContext.getString(R.string.rating));
        mList.add(mContext.getString(R.string.distance));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            //button cancel
            case R.id.btn_cancel_sort_by:
                hide();
                break;
        }
    }

    /**
     * Needs API 23 because checkDistanceType is limited to that level.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onSortByItemSelected(String strItem) {
        //if select distance, check permission otherwise get data from api
        if(strItem.equalsIgnoreCase(mContext.getString(R.string.distance))){
            // checkDistanceType returns true when permission is missing. Loading then waits for
            // the caller.
            if(!checkDistanceType()){
                //get places from api
                getDataFromApi(strItem);
            }
        }
        else{
            //get places from api
            getDataFromApi(strItem);
        }
    }

    /**
     * The choice is saved first, then progress is shown when the context implements
     * MainActivityCommunicator. The manager is created with this dialog as its callback and is not
     * kept. On success the progress is left for the caller to hide; only failure hides it here.
     */
    public void getDataFromApi(String strItem) {
        //save sort by selected to shared preferences
        saveSortBySelected(strItem);
        //show progress dialog
        if(mContext instanceof MainActivityCommunicator){
            ((MainActivityCommunicator) mContext).showProgress();
        }
        //hide dialog
        hide();
        //get places from api
        FilterPlaceManager filterPlaceManager = new FilterPlaceManager(mContext,this);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private boolean checkDistanceType() {
        // Returns true when fine location permission is not granted and the caller has been told.
        // Returns false when it is granted.
        boolean gpsOrNetwork = false;
        //check permission
        if(UtilSinglePermission.checkPermissionGranted(mContext,
                Manifest.permission.ACCESS_FINE_LOCATION)){
            gpsOrNetwork = false;
        }
        else{
            gpsOrNetwork = true;
            //callback function to request permission
            if(mCallBackSortByDialog != null){
                mCallBackSortByDialog.onClickDistanceCallBackSortByDialog();
            }
        }
        return gpsOrNetwork;
    }

    /**
     *This method is used to save sort by selected value to shared preferences for later use
     */
    private void saveSortBySelected(String strItem) {
        // Saved upper-cased under PREF_FILTER_SORT, so a label "Rating" is stored as "RATING".
        PreferenceManager.savePreference(mContext, "PREF_FILTER_SORT",
                strItem.toUpperCase());
    }

    @Override
    public void onSuccessFilterPlaceManager() {
        //hide dialog
        hide();
        //callback function to controller main activity
        if (mCallBackSortByDialog != null) {
            mCallBackSortByDialog.onSuccessCallBackSortByDialog();
        }
    }

    /**
     * Failure hides the progress that getDataFromApi showed.
     */
    @Override
    public void onFailureFilterPlaceManager() {
        //hide progress
        if(mContext instanceof MainActivityCommunicator){
            ((MainActivityCommunicator) mContext).hideProgress();
        }
        //hide dialog
        hide();
        //callback function to controller main activity
        if (mCallBackSortByDialog != null) {
            mCallBackSortByDialog.onFailureCallBackSortByDialog();
        }
    }
}
