package com.brirorel.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.brirorel.android.R;
import com.brirorel.android.adapter.UserProfileAddDetailAdapter;
import com.brirorel.android.api.objects.Cities;
import com.brirorel.android.api.objects.GenericObject;
import com.brirorel.android.interfaces.CallBackUserProfileDetailSelected;

import java.util.ArrayList;
import java.util.List;

/**
 * The pick screen of the profile: a list of GenericObject choices (job roles, cuisines, features,
 * allergies) or of Cities with their neighborhoods.
 *
 * Extras in: USER_PROFILE_ADD_DETAIL_SCREEN_TITLE (title), the list under
 * USER_PROFILE_ADD_DETAIL_LIST_OPTION or ListOfCityFromLocation, USER_PROFILE_IS_MULTIPLE_SELECTION_FOM_LIST,
 * USER_PROFILE_TO_SHOW_SPECIFIC_ICON_ON_RECYCLE_VIEW (checkmarks on selected rows),
 * USER_PROFILE_TO_SELECTION_CITY, USER_PROFILE_FLAG_SCREEN, TagOfScreen and TypeOfText.
 *
 * Picking works three ways. Several choices: taps toggle them and Done returns. One choice: a tap
 * returns it. A city: a tap on a city with neighborhoods lists them and a tap on one returns
 * both; a city without neighborhoods returns at once. Back leaves the neighborhoods for the
 * cities, and otherwise closes the screen without a result.
 *
 * Result extras: selectedItem (the picked GenericObjects), TagOfScreen, TypeOfText, titleType
 * (the title), and either USER_PROFILE_ADD_DETAIL_LIST_OPTION (the whole list with its selected
 * flags) or, for a city, USER_PROFILE_ADD_DETAIL_SCREEN_SELECTED_CITY (the city) and ListOfCity
 * (all cities with their flags).
 */
public class UserProfileAddDetailActivity extends AppCompatActivity implements
        UserProfileAddDetailAdapter.UserProfileDetailCallBack, CallBackUserProfileDetailSelected {

    private RecyclerView mRecyclerView;
    private String mTitle;
    private int mTag;
    private String mTypeOfText;
    private boolean mIsMultipleSelection;
    private boolean mShowSpecificIcon;
    private boolean mIsToSelectCity;
    private ArrayList<GenericObject> mListOption;
    /**
     * The city whose neighborhoods are listed; null while the main list shows.
     */
    private Cities mOpenCity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile_add_detail);

        readExtras();

        Toolbar toolbar = (Toolbar) findViewById(R.id.core_toolbar_add_detail);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle(mTitle);

        mRecyclerView = (RecyclerView) findViewById(R.id.core_recycler_add_detail);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        Button btnDone = (Button) findViewById(R.id.core_btn_add_detail_done);
        if (mIsMultipleSelection) {
            btnDone.setVisibility(View.VISIBLE);
            btnDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishWithSelection(getSelected(mListOption), null);
                }
            });
        }

        showList(mListOption);
    }

    private void readExtras() {
        Intent intent = getIntent();
        mTitle = intent.getStringExtra("USER_PROFILE_ADD_DETAIL_SCREEN_TITLE");
        mTag = intent.getIntExtra("TagOfScreen", 0);
        mTypeOfText = intent.getStringExtra("TypeOfText");
        mIsMultipleSelection = intent.getBooleanExtra("USER_PROFILE_IS_MULTIPLE_SELECTION_FOM_LIST", false);
        mShowSpecificIcon = intent.getBooleanExtra("USER_PROFILE_TO_SHOW_SPECIFIC_ICON_ON_RECYCLE_VIEW", false);
        mIsToSelectCity = intent.getBooleanExtra("USER_PROFILE_TO_SELECTION_CITY", false);

        ArrayList<GenericObject> list = intent.getParcelableArrayListExtra("USER_PROFILE_ADD_DETAIL_LIST_OPTION");
        if (list == null) {
            list = intent.getParcelableArrayListExtra("ListOfCityFromLocation");
        }
        mListOption = list != null ? list : new ArrayList<GenericObject>();
    }

    /**
     * The adapter is typed for Cities but only reads the GenericObject part of its rows, so plain
     * GenericObject lists are shown through it too.
     */
    @SuppressWarnings("unchecked")
    private void showList(List<? extends GenericObject> list) {
        mRecyclerView.setAdapter(new UserProfileAddDetailAdapter(this, (List<Cities>) (List<?>) list,
                mShowSpecificIcon, this));
    }

    @Override
    public void OnClickListener(int position, GenericObject item) {
        if (position < 0 || item == null) {
            return;
        }
        if (mOpenCity != null) {
            // A neighborhood of the open city.
            selectOnly(mOpenCity.getNeighborhoods(), item);
            ArrayList<GenericObject> selected = new ArrayList<>();
            selected.add(new GenericObject(item));
            finishWithSelection(selected, mOpenCity);
        } else if (mIsToSelectCity && item instanceof Cities) {
            Cities city = (Cities) item;
            selectOnly(mListOption, city);
            for (GenericObject other : mListOption) {
                if (other != city && other instanceof Cities && ((Cities) other).getNeighborhoods() != null) {
                    for (GenericObject neighborhood : ((Cities) other).getNeighborhoods()) {
                        neighborhood.setSelected(false);
                    }
                }
            }
            if (city.getNeighborhoods() == null || city.getNeighborhoods().isEmpty()) {
                finishWithSelection(new ArrayList<GenericObject>(), city);
            } else {
                mOpenCity = city;
                onCallBackUserProfileItemSelected(city.getName());
                showList(city.getNeighborhoods());
            }
        } else if (mIsMultipleSelection) {
            item.setSelected(!item.isSelected());
            mRecyclerView.getAdapter().notifyItemChanged(position);
        } else {
            selectOnly(mListOption, item);
            ArrayList<GenericObject> selected = new ArrayList<>();
            selected.add(item);
            finishWithSelection(selected, null);
        }
    }

    /**
     * The name picked on the way (a city whose neighborhoods are now listed) becomes the title.
     */
    @Override
    public void onCallBackUserProfileItemSelected(String itemSelected) {
        setTitle(itemSelected);
    }

    private static void selectOnly(List<GenericObject> list, GenericObject chosen) {
        if (list == null) {
            return;
        }
        for (GenericObject object : list) {
            object.setSelected(object == chosen);
        }
    }

    private static ArrayList<GenericObject> getSelected(List<GenericObject> list) {
        ArrayList<GenericObject> selected = new ArrayList<>();
        for (GenericObject object : list) {
            if (object.isSelected()) {
                selected.add(object);
            }
        }
        return selected;
    }

    private void finishWithSelection(ArrayList<GenericObject> selected, Cities city) {
        Intent result = new Intent();
        result.putParcelableArrayListExtra("selectedItem", selected);
        result.putExtra("TagOfScreen", mTag);
        result.putExtra("TypeOfText", mTypeOfText);
        result.putExtra("titleType", mTitle);
        if (city != null) {
            result.putExtra("USER_PROFILE_ADD_DETAIL_SCREEN_SELECTED_CITY", (Parcelable) city);
            result.putParcelableArrayListExtra("ListOfCity", mListOption);
        } else {
            result.putParcelableArrayListExtra("USER_PROFILE_ADD_DETAIL_LIST_OPTION", mListOption);
        }
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (mOpenCity != null) {
            mOpenCity = null;
            setTitle(mTitle);
            showList(mListOption);
        } else {
            super.onBackPressed();
        }
    }
}
