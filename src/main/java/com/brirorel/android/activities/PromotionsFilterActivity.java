/*
 * Lets the user edit the promotion filters, which live in shared preferences, and then fetch
 * promotions that match them. When the screen opens, it backs up the current filter values. After
 * the views are injected, it writes default values and fills the labels. Each filter row opens the
 * inner filter screen with a list of choices and the current value, and onActivityResult writes
 * the picked value back and refreshes the labels. "See all" saves the checked promotion types,
 * sends one filtered request, caches the response and finishes with result 3. Up or back restores
 * the backup and finishes with the same result code.
 */
package com.brirorel.android.activities;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.Tracker;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.Extra;
import com.googlecode.androidannotations.annotations.ViewById;
import com.brirorel.android.R;
import com.brirorel.android.Util.DateTimeUtil;
import com.brirorel.android.Util.UIUtils;
import com.brirorel.android.Util.Validator;
import com.brirorel.android.adapter.PromotionTypesFilterAdapter;
import com.brirorel.android.api.objects.PromotionType;
import com.brirorel.android.api.response.PlacesInitApiResponse;
import com.brirorel.android.api.response.PromotionsApiResponse;
import com.brirorel.android.constants.Constants;
import com.brirorel.android.fragment.HomeFragment;
import com.brirorel.android.interfaces.BrirorelAPIV2;
import com.brirorel.android.manager.ActionbarManager;
import com.brirorel.android.manager.AdjustManager;
import com.brirorel.android.manager.CacheManagerUpdated;
import com.brirorel.android.manager.CleverTapManager;
import com.brirorel.android.manager.FacebookEventManager;
import com.brirorel.android.manager.GoogleAnalyticsManager;
import com.brirorel.android.manager.PreferenceManager;
import com.brirorel.android.manager.PromotionsFilterManager;

import java.io.Serializable;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Call;
import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * The generated subclass does the view injection and extra binding, so the fields below are filled
 * in by that subclass, not by this class.
 */
@EActivity
public class PromotionsFilterActivity extends AppCompatActivity {
    @ViewById(R.id.btnSeeAllPromotions)
    Button btnSeeAllPromotions;
    @ViewById(R.id.tool_bar)
    Toolbar toolbar;

    @ViewById(R.id.txtFeatures)
    TextView txtFeatures;

    @ViewById(R.id.viewSelectPriceRangePromotion)
    RelativeLayout viewSelectPriceRangePromotion;

    @ViewById(R.id.txtStyles)
    TextView txtStyles;

    @ViewById(R.id.txtNeighborhood)
    TextView txtNeighborhood;

    @ViewById(R.id.imgSelectDate)
    ImageView imgSelectDate;

    @ViewById(R.id.imgSelectType)
    ImageView imgSelectType;

    @ViewById(R.id.txtCuisine)
    TextView txtCuisine;

    @ViewById(R.id.viewSelectFeatures)
    RelativeLayout viewSelectFeatures;

    @ViewById(R.id.viewSelectNeighborhood)
    RelativeLayout viewSelectNeighborhood;

    @ViewById(R.id.viewSelectCuisine)
    RelativeLayout viewSelectCuisine;

    @ViewById(R.id.txtPriceRange)
    TextView txtPriceRange;

    @ViewById(R.id.viewSelectStyles)
    RelativeLayout viewSelectStyles;

    @ViewById(R.id.viewSelectDate)
    RelativeLayout viewSelectDate;

    @ViewById(R.id.txtDate)
    TextView txtDate;

    @ViewById(R.id.txtType)
    TextView txtType;

    @ViewById(R.id.viewSelectType)
    RelativeLayout viewSelectType;

    /**
     * Supplies the choice lists for cuisine, features, styles and neighborhoods, plus the optional
     * map of promotion types, all read through getResult().
     */
    @Extra("PLACES_INIT_API_RESPONSE")
    PlacesInitApiResponse placesInitApiResponse;

    @ViewById(R.id.mainView)
    ScrollView mainView;

    @ViewById(R.id.progressBar)
    ProgressBar progressBar;

    /**
     * Filter values read in onCreate; discardChanges writes them back so leaving without applying
     * undoes edits made on the inner screens.
     */
    private String neiborhoodBackUp;
    private String featureBackUp;
    private String styleBackUp;
    private String cuisineBackUp;
    private String priceRangeBackUp;
    private String dateBackUp;
    private String typeBackUp;

    /**
     * Stays null when the init response has no promotion types, which is why clear and submit
     * check it before use.
     */
    private List<PromotionType> mPromotionTypes;
    private PromotionTypesFilterAdapter mPromotionTypesFilterAdapter;

    /**
     * Every request started here is recorded so onStop and onDestroy can cancel it; entries are
     * removed only by cancelActiveApiCalls.
     */
    private List<Call> apiCalls = new ArrayList<>();

    /**
     * Gives every grid cell the same margin on all four sides, so two neighbouring cells end up
     * two margins apart.
     */
    class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        /**
         * With the 1 dp space used below, each cell gets 1 dp on every side, which makes a 2 dp
         * gap between adjacent cells.
         */
        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            outRect.left = space;
            outRect.right = space;
            outRect.bottom = space;
            outRect.top = space;
        }
    }

    /**
     * The analytics tracker must be set here, before onResume sends the screen view with it.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GlobalApplication application = (GlobalApplication) getApplication();
        this.mTracker = application.getTracker(GlobalApplication.TrackerName.APP_TRACKER);
        setContentView(R.layout.activity_promotions_filter);
        // The toolbar field is usable here only because the generated subclass injects views as
        // part of setContentView.
        setSupportActionBar(toolbar);
        ActionbarManager.cutomizeFilterActionbar(getSupportActionBar(),
                getResources().getString(R.string.promotions_filter), getResources().getString(R.string.reset));
        // Set upimg on click listener
        ImageView img = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.upImg);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishAndDiscard();
            }
        });
        // Runs once per creation, so the backup holds the values that were stored when the screen
        // opened, not later edits.
        storeFiltersPreviousState();
        // The text view that carries the reset label acts as reset: it clears every filter instead
        // of applying them.
        TextView applyTextView = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.applyTxt);
        applyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearAll();
            }
        });
    }

    /**
     * Reports the screen view on every resume, including a return from an inner filter screen.
     */
    @Override
    protected void onResume() {
        super.onResume();

        GoogleAnalyticsManager.sendScreenView(this, mTracker, "Home - Promotions Filter");
        AdjustManager.addEvent("Home - Promotions Filter");
    }

    /**
     * Copies the seven single-value filters. The promotion types preference is not part of this
     * backup.
     */
    private void storeFiltersPreviousState() {
        neiborhoodBackUp = PreferenceManager.readPreference(this, "PREF_PROMOTIONS_FILTER_NEIBORHOOD");
        featureBackUp = PreferenceManager.readPreference(this, "PREF_PROMOTIONS_FILTER_FEATURES");
        styleBackUp = PreferenceManager.readPreference(this, "PREF_PROMOTIONS_FILTER_STYLES");
        cuisineBackUp = PreferenceManager.readPreference(this, "PREF_PROMOTIONS_FILTER_CUISINE");
        priceRangeBackUp = PreferenceManager.readPreference(this, "PREF_PROMOTIONS_FILTER_PRICE_RANGE");
        dateBackUp = PreferenceManager.readPreference(this, "PREF_PROMOTIONS_FILTER_DATE");
        typeBackUp = PreferenceManager.readPreference(this, "PREF_PROMOTIONS_FILTER_TYPE");
    }


    /**
     * Called once the views are injected. The promotion type grid is built first, then missing
     * defaults are written, and only then are the labels filled, so no label shows a value that is
     * still unset.
     */
    @AfterViews
    void prepare() {
        initPromotionTypesView();

        initializeFiltersPreferences();
        fillSelecion();
    }

    /**
     * Shows the grid only when the init response holds at least one promotion type. Otherwise the
     * grid stays hidden and no adapter is created.
     */
    private void initPromotionTypesView() {
        if (placesInitApiResponse.getResult().getPromotionTypes() != null && placesInitApiResponse.getResult().getPromotionTypes().size() != 0) {
            // Show promotion type view
            findViewById(R.id.promotionTypesView).setVisibility(View.VISIBLE);
            initPromotionTypesSelection();
            initPromotionTypesAdapter();
        }
    }

    /**
     * Rebuilds the selection marks from the saved promotion types string, so the grid shows what
     * was applied last time.
     */
    private void initPromotionTypesSelection() {
        // Build promotion types list
        mPromotionTypes = new ArrayList<>(placesInitApiResponse.getResult().getPromotionTypes().values());
        // Indexes the types by key so each saved key can be found directly rather than by scanning
        // the list.
        Map<String, PromotionType> promotionTypeMap = new HashMap<>();
        for (PromotionType promoType : mPromotionTypes) {
            promotionTypeMap.put(promoType.getKey(), promoType);
        }

        String feature = PreferenceManager.readPreference(this, "PREF_PROMOTIONS_FILTER_PROMOTION_TYPES");
        // An empty string or "All" means nothing is selected. A saved value such as "a, c, "
        // splits into "a" and "c", because split drops the empty piece after the trailing
        // separator.
        if (!feature.equals("") && !feature.equals("All")) {
            // Get features as array
            String[] keys = feature.split(", ");
            for (String promotionTypeKey : keys) {
                // Mark the promotion type with this key as selected
                promotionTypeMap.get(promotionTypeKey).setSelected(true);
            }
        }
    }

    /**
     * Lays the promotion types out three per row. The adapter shares mPromotionTypes, so selection
     * changes made there are seen by submit and clear.
     */
    private void initPromotionTypesAdapter() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rvPromotionTypes);
        int numberOfColumns = 3;
        recyclerView.setLayoutManager(new GridLayoutManager(this, numberOfColumns));
        mPromotionTypesFilterAdapter = new PromotionTypesFilterAdapter(this, mPromotionTypes);
        // dpToPx turns 1 dp into pixels for this screen's density before it is used as the cell
        // margin.
        recyclerView.addItemDecoration(new SpacesItemDecoration(UIUtils.dpToPx(this, 1)));
        recyclerView.setAdapter(mPromotionTypesFilterAdapter);
    }

    // If a filter is not stored yet, set its default value
    private void initializeFiltersPreferences() {
        // Only keys that are absent get a default, so values the user chose earlier are kept.
        // Every filter defaults to "All" except the date.
        if (!PreferenceManager.containsProperty(this, "PREF_PROMOTIONS_FILTER_CUISINE")) {
            PreferenceManager.savePreference(this, "PREF_PROMOTIONS_FILTER_CUISINE", "All");
        }
        if (!PreferenceManager.containsProperty(this, "PREF_PROMOTIONS_FILTER_NEIBORHOOD")) {
            PreferenceManager.savePreference(this, "PREF_PROMOTIONS_FILTER_NEIBORHOOD", "All");
        }
        if (!PreferenceManager.containsProperty(this, "PREF_PROMOTIONS_FILTER_PRICE_RANGE")) {
            PreferenceManager.savePreference(this, "PREF_PROMOTIONS_FILTER_PRICE_RANGE", "All");
        }
        if (!PreferenceManager.containsProperty(this, "PREF_PROMOTIONS_FILTER_FEATURES")) {
            PreferenceManager.savePreference(this, "PREF_PROMOTIONS_FILTER_FEATURES", "All");
        }
        if (!PreferenceManager.containsProperty(this, "PREF_PROMOTIONS_FILTER_STYLES")) {
            PreferenceManager.savePreference(this, "PREF_PROMOTIONS_FILTER_STYLES", "All");
        }
        if (!PreferenceManager.containsProperty(this, "PREF_PROMOTIONS_FILTER_TYPE")) {
            PreferenceManager.savePreference(this, "PREF_PROMOTIONS_FILTER_TYPE", "All");
        }
        // The date filter defaults to "TODAY" instead of "All".
        if (!PreferenceManager.containsProperty(this, "PREF_PROMOTIONS_FILTER_DATE")) {
            PreferenceManager.savePreference(this, "PREF_PROMOTIONS_FILTER_DATE", "TODAY");
        }
    }

    /**
     * Copies each stored filter value into its label. The date goes through setDateFormat, which
     * also updates mSetFilterDate.
     */
    private void fillSelecion() {
        txtCuisine.setText(PreferenceManager.readPreference(this, "PREF_PROMOTIONS_FILTER_CUISINE"));
        txtFeatures.setText(PreferenceManager.readPreference(this, "PREF_PROMOTIONS_FILTER_FEATURES"));
        txtStyles.setText(PreferenceManager.readPreference(this, "PREF_PROMOTIONS_FILTER_STYLES"));
        txtNeighborhood.setText(PreferenceManager.readPreference(this, "PREF_PROMOTIONS_FILTER_NEIBORHOOD"));
        txtType.setText(PreferenceManager.readPreference(this, "PREF_PROMOTIONS_FILTER_TYPE"));
        setDateFormat();
        txtPriceRange.setText(PreferenceManager.readPreference(this, "PREF_PROMOTIONS_FILTER_PRICE_RANGE"));
    }

    /**
     * If the validator accepts the stored date, it is parsed as yyyy-MM-dd and shown in the form
     * "E, MMM d" followed by the suffix for the day number. For example, a date on the 3rd of a
     * month gets the suffix returned for 3. Any other value, such as "TODAY", is shown as stored.
     */
    private void setDateFormat() {
        mSetFilterDate = PreferenceManager.readPreference(this, "PREF_PROMOTIONS_FILTER_DATE");
        if (Validator.isNumeric(mSetFilterDate)) {
            String formatDate = DateTimeUtil.formatDate(mSetFilterDate, "yyyy-MM-dd", "E, MMM d");
            String formatGetDay = DateTimeUtil.formatDate(mSetFilterDate, "yyyy-MM-dd", "d");
            String dayOfMonthSuffix = DateTimeUtil.getDayOfMonthSuffix(Integer.parseInt(formatGetDay));
            // mSetFilterDate now holds the display text instead of the stored value, and
            // selectDate passes this text as the inner screen's initial value.
            mSetFilterDate = formatDate + dayOfMonthSuffix;
            txtDate.setText(mSetFilterDate);
        } else {
            txtDate.setText(mSetFilterDate);
        }
    }

    /**
     * Unchecks the promotion types in memory first, then resets the stored filters, then refreshes
     * the labels from the reset preferences.
     */
    void clearAll() {
        // Clear promotion types filter
        clearSelectedPromotionTypes();

        PromotionsFilterManager.clearAllFilters(this);

        // Update UI
        fillSelecion();
    }

    /**
     * Does nothing when the grid was never built. Otherwise it unchecks every type and redraws the
     * grid through the adapter.
     */
    private void clearSelectedPromotionTypes() {
        if (mPromotionTypes == null) {
            return;
        }
        for (PromotionType promoType : mPromotionTypes) {
            promoType.setSelected(false);
        }
        // Update UI
        mPromotionTypesFilterAdapter.notifyDataSetChanged();
    }

    /**
     * Joins the keys of the checked types, each followed by ", ". Checking "a" and "c" gives "a,
     * c, ", and checking none gives "", which initPromotionTypesSelection treats as no selection.
     */
    private void submitSelectedPromotionTypes() {
        String promoTypes = "";
        if (mPromotionTypes != null) {
            for (PromotionType promoType : mPromotionTypes) {
                if (promoType.isSelected()) {
                    promoTypes += promoType.getKey() + ", ";
                }
            }
        }
        // Written before the request is built so that getPromotionTypesFilter reads the current
        // selection.
        PreferenceManager.savePreference(this, "PREF_PROMOTIONS_FILTER_PROMOTION_TYPES", promoTypes);
    }

    @Click(R.id.btnSeeAllPromotions)
    void seeAllPromotions() {
        apply();
    }

    /**
     * Logs the event, stores the promotion types, then starts the request, which reads every
     * filter back from preferences.
     */
    private void apply() {
        FacebookEventManager.logEvent(this, "use filters");
        // Must run before getFilteredPromotions, which reads this preference when it builds the
        // request.
        submitSelectedPromotionTypes();

        getFilteredPromotions();
    }

    /**
     * Showing the spinner always hides the form. Hiding the spinner brings the form back only when
     * showMainLayout is true.
     */
    private void showProgress(boolean show, boolean showMainLayout) {
        if (show) {
            progressBar.setVisibility(View.VISIBLE);
            mainView.setVisibility(View.GONE);
        } else {
            if (showMainLayout) {
                mainView.setVisibility(View.VISIBLE);
            }
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a Retrofit client with a Gson converter for this request. The city id and every
     * filter value come from preferences, passed together with the fixed strings "0" and "20".
     */
    public void getFilteredPromotions() {
        // Show loading progress
        showProgress(true, true);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BrirorelAPIV2.END_POINT)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);
        Call<PromotionsApiResponse> call = service.getPromotionsOfSelectedCity(PreferenceManager.readPreference(this, "PREF_SELECTED_CITY_ID"),
                "0", "20",
                PromotionsFilterManager.getDateFilter(this),
                PromotionsFilterManager.getCuisineFilter(this),
                PromotionsFilterManager.getNeighborhoodFilter(this),
                PromotionsFilterManager.getFeaturesFilter(this),
                PromotionsFilterManager.getStylesFilter(this),
                PromotionsFilterManager.getPriceRangeFilter(this),
                PromotionsFilterManager.getTypeFilter(this),
                PromotionsFilterManager.getPromotionTypesFilter(this));

        // Recorded before enqueue so that a stop or destroy arriving while the request is in
        // flight can cancel it.
        apiCalls.add(call);
        call.enqueue(new Callback<PromotionsApiResponse>() {
            @Override
            public void onResponse(Response<PromotionsApiResponse> response, Retrofit retrofit) {
                // A response with no body leaves the screen open, shows the generic error and
                // brings the form back.
                if (response.body() != null) {
                    // Set result to CacheManager
                    CacheManagerUpdated.getInstance().setSelectedPromotionsApiResponse(response.body());

                    // Analytics are sent only after a successful response, so a failed request
                    // reports no filter usage.
                    addFilterEventToCleverTap();

                    // Sets a static field so the home screen opens on the promotions page when
                    // control returns to it.
                    HomeFragment.selectedTab = Constants.PROMOTIONS_PAGE_NUMBER;

                    Intent intent = new Intent(PromotionsFilterActivity.this, MainActivity_.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // Result code 3 is the same code used when leaving without applying, so the
                    // caller cannot tell the two apart by code alone.
                    setResult(3, intent);
                    finish();
                    overridePendingTransition(R.animator.push_right_in, R.animator.push_right_out);
                } else {
                    Toast.makeText(PromotionsFilterActivity.this, getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                }
                // The form is shown again only when there was no body, as otherwise the activity
                // is already finishing.
                showProgress(false, response.body() == null);
            }

            // Unknown host and timeout errors, and a SocketException whose message equals the
            // socket_timeout string, show the no-connectivity message. Other SocketExceptions show
            // nothing, and any other error shows the generic message.
            @Override
            public void onFailure(Throwable throwable) {
                if ((throwable instanceof UnknownHostException) || (throwable instanceof SocketTimeoutException) ||
                        ((throwable instanceof SocketException) && getResources().getString(R.string.socket_timeout).equalsIgnoreCase(throwable.getMessage()))) {
                    Toast.makeText(PromotionsFilterActivity.this, getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
                }
                else if (!(throwable instanceof SocketException))
                    Toast.makeText(PromotionsFilterActivity.this, getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                // The form is always shown again after a failure, so the user can retry.
                showProgress(false, true);
            }
        });
    }

    /**
     * Each filter row works the same way. It opens the inner screen with request code 1, a title,
     * the list of choices and the current value; onActivityResult stores whatever is picked.
     */
    @Click(R.id.viewSelectCuisine)
    void selectCuisine() {
        List<String> valueList = new ArrayList<>(placesInitApiResponse.getResult().getCuisines().values());
        Intent intent = new Intent(this, InnerFilterActivity_.class);
        intent.putExtra("INNER_FILTER_TITLE", getResources().getString(R.string.cuisine));
        intent.putExtra("INNER_FILTER_VALUES", (Serializable) valueList);
        intent.putExtra("INNER_FILTER_INITIAL_VALUES", PreferenceManager.readPreference(this, "PREF_PROMOTIONS_FILTER_CUISINE"));
        startActivityForResult(intent, 1);
        overridePendingTransition(R.animator.push_left_in, R.animator.push_left_out);
    }

    @Click(R.id.viewSelectFeatures)
    void selectFeatures() {
        List<String> valueList = new ArrayList<>(placesInitApiResponse.getResult().getFeatures().values());
        Intent intent = new Intent(this, InnerFilterActivity_.class);
        intent.putExtra("INNER_FILTER_TITLE", getResources().getString(R.string.features));
        intent.putExtra("INNER_FILTER_VALUES", (Serializable) valueList);
        intent.putExtra("INNER_FILTER_INITIAL_VALUES", PreferenceManager.readPreference(this, "PREF_PROMOTIONS_FILTER_FEATURES"));
        startActivityForResult(intent, 1);
        overridePendingTransition(R.animator.push_left_in, R.animator.push_left_out);
    }

    @Click(R.id.viewSelectStyles)
    void selectStyles() {
        List<String> valueList = new ArrayList<>(placesInitApiResponse.getResult().getStyles().values());
        Intent intent = new Intent(this, InnerFilterActivity_.class);
        intent.putExtra("INNER_FILTER_TITLE", getResources().getString(R.string.styles));
        intent.putExtra("INNER_FILTER_VALUES", (Serializable) valueList);
        intent.putExtra("INNER_FILTER_INITIAL_VALUES", PreferenceManager.readPreference(this, "PREF_PROMOTIONS_FILTER_STYLES"));
        startActivityForResult(intent, 1);
        overridePendingTransition(R.animator.push_left_in, R.animator.push_left_out);
    }

    @Click(R.id.viewSelectNeighborhood)
    void selectNeighborhood() {
        List<String> valueList = new ArrayList<>(placesInitApiResponse.getResult().getNeighborhoods().values());
        Intent intent = new Intent(this, InnerFilterActivity_.class);
        intent.putExtra("INNER_FILTER_TITLE", getResources().getString(R.string.neighborhood));
        intent.putExtra("INNER_FILTER_VALUES", (Serializable) valueList);
        intent.putExtra("INNER_FILTER_INITIAL_VALUES", PreferenceManager.readPreference(this, "PREF_PROMOTIONS_FILTER_NEIBORHOOD"));
        startActivityForResult(intent, 1);
        overridePendingTransition(R.animator.push_left_in, R.animator.push_left_out);
    }

    /**
     * The date choices are a fixed list of four strings instead of values from the init response.
     */
    @Click(R.id.viewSelectDate)
    void selectDate() {
        Intent intent = new Intent(this, InnerFilterActivity_.class);
        intent.putExtra("INNER_FILTER_TITLE", getResources().getString(R.string.date));
        List<String> lst = new ArrayList<>();
        lst.add("1");
        lst.add("2");
        lst.add("3");
        lst.add("4");
        intent.putExtra("INNER_FILTER_VALUES", (Serializable) lst);
        // Passes the formatted display text made by setDateFormat, not the raw stored date.
        intent.putExtra("INNER_FILTER_INITIAL_VALUES", mSetFilterDate);

        startActivityForResult(intent, 1);
        overridePendingTransition(R.animator.push_left_in, R.animator.push_left_out);
    }

    @Click(R.id.viewSelectType)
    void selectType() {
        Intent intent = new Intent(this, InnerFilterActivity_.class);
        intent.putExtra("INNER_FILTER_TITLE", getResources().getString(R.string.type));
        intent.putExtra("INNER_FILTER_INITIAL_VALUES", PreferenceManager.readPreference(this, "PREF_PROMOTIONS_FILTER_TYPE"));
        List<String> lst = new ArrayList<>();
        lst.add("Event");
        lst.add("Offer");
        intent.putExtra("INNER_FILTER_VALUES", (Serializable) lst);

        startActivityForResult(intent, 1);
        overridePendingTransition(R.animator.push_left_in, R.animator.push_left_out);
    }

    @Click(R.id.viewSelectPriceRangePromotion)
    void selectPriceRange() {
        Intent intent = new Intent(this, InnerFilterActivity_.class);
        intent.putExtra("INNER_FILTER_TITLE", getResources().getString(R.string.price_range));
        intent.putExtra("INNER_FILTER_INITIAL_VALUES", PreferenceManager.readPreference(this, "PREF_PROMOTIONS_FILTER_PRICE_RANGE"));
        List<String> lst = new ArrayList<>();
        lst.add("0");
        lst.add("1");
        lst.add("2");
        lst.add("3");
        intent.putExtra("INNER_FILTER_VALUES", (Serializable) lst);

        startActivityForResult(intent, 1);
        overridePendingTransition(R.animator.push_left_in, R.animator.push_left_out);
    }

    /**
     * Only result code 1 with data stores a value. The labels are refreshed on every return,
     * whatever the code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 1) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                String filterTitle = bundle.getString("INNER_FILTER_TITLE");

                // The returned title is matched against fixed English strings. A title that
                // matches none of them stores nothing.
                switch (filterTitle) {
                    case "Neighborhood":
                        PreferenceManager.savePreference(this, "PREF_PROMOTIONS_FILTER_NEIBORHOOD", bundle.getString("INNER_FILTER_SELECTED_VALUE"));
                        break;
                    case "Cuisine":
                        PreferenceManager.savePreference(this, "PREF_PROMOTIONS_FILTER_CUISINE", bundle.getString("INNER_FILTER_SELECTED_VALUE"));
                        break;
                    case "Features":
                        PreferenceManager.savePreference(this, "PREF_PROMOTIONS_FILTER_FEATURES", bundle.getString("INNER_FILTER_SELECTED_VALUE"));
                        break;
                    case "Styles":
                        PreferenceManager.savePreference(this, "PREF_PROMOTIONS_FILTER_STYLES", bundle.getString("INNER_FILTER_SELECTED_VALUE"));
                        break;
                    case "Price Range":
                        PreferenceManager.savePreference(this, "PREF_PROMOTIONS_FILTER_PRICE_RANGE", bundle.getString("INNER_FILTER_SELECTED_VALUE"));
                        break;
                    case "Date":
                        PreferenceManager.savePreference(this, "PREF_PROMOTIONS_FILTER_DATE", bundle.getString("INNER_FILTER_SELECTED_VALUE"));
                        break;
                    case "Type":
                        PreferenceManager.savePreference(this, "PREF_PROMOTIONS_FILTER_TYPE", bundle.getString("INNER_FILTER_SELECTED_VALUE"));
                        break;
                }
            }
        }
        fillSelecion();
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Holds the date text exactly as shown in its label. It is set by setDateFormat and read by
     * selectDate.
     */
    private String mSetFilterDate;
    /**
     * The app-level analytics tracker, taken from the application object in onCreate.
     */
    private Tracker mTracker;

    /**
     * Restores the backed-up filters and finishes with result 3 before the default back handling
     * runs.
     */
    @Override
    public void onBackPressed() {
        finishAndDiscard();
        super.onBackPressed();
    }

    /**
     * Shared by the up arrow and back. It restores the backup, sets result 3 and finishes with the
     * slide-right animation.
     */
    private void finishAndDiscard() {
        discardChanges();
        Intent intent = new Intent(this, MainActivity_.class);
        setResult(3, intent);
        finish();
        overridePendingTransition(R.animator.push_right_in, R.animator.push_right_out);
    }

    /**
     * Overwrites all seven single-value filters with the values read in onCreate, including any
     * defaults written since then.
     */
    private void discardChanges() {
        // Change preference values by previous backup values
        PreferenceManager.savePreference(this, "PREF_PROMOTIONS_FILTER_NEIBORHOOD", neiborhoodBackUp);
        PreferenceManager.savePreference(this, "PREF_PROMOTIONS_FILTER_CUISINE", cuisineBackUp);
        PreferenceManager.savePreference(this, "PREF_PROMOTIONS_FILTER_FEATURES", featureBackUp);
        PreferenceManager.savePreference(this, "PREF_PROMOTIONS_FILTER_STYLES", styleBackUp);
        PreferenceManager.savePreference(this, "PREF_PROMOTIONS_FILTER_PRICE_RANGE", priceRangeBackUp);
        PreferenceManager.savePreference(this, "PREF_PROMOTIONS_FILTER_DATE", dateBackUp);
        PreferenceManager.savePreference(this, "PREF_PROMOTIONS_FILTER_TYPE", typeBackUp);
    }

    /**
     * Sends one event for each filter whose value is not "All". Date and type are never reported.
     * The cuisine filter is also sent as an Adjust event.
     */
    private void addFilterEventToCleverTap() {
        String pageName = getResources().getString(R.string.restaurants_filter);
        String nameEvent;
        String value;

        if (!PreferenceManager.readPreference(this, "PREF_PROMOTIONS_FILTER_NEIBORHOOD").equals("All")) {
            nameEvent = "neighborhood filter";
            value = PreferenceManager.readPreference(this, "PREF_PROMOTIONS_FILTER_NEIBORHOOD");
            addClevertapFilter(nameEvent, value, pageName);
        }
        if (!PreferenceManager.readPreference(this, "PREF_PROMOTIONS_FILTER_FEATURES").equals("All")) {
            nameEvent = "features filter";
            value = PreferenceManager.readPreference(this, "PREF_PROMOTIONS_FILTER_FEATURES");
            addClevertapFilter(nameEvent, value, pageName);
        }
        if (!PreferenceManager.readPreference(this, "PREF_PROMOTIONS_FILTER_CUISINE").equals("All")) {
            nameEvent = "cuisine filter";
            value = PreferenceManager.readPreference(this, "PREF_PROMOTIONS_FILTER_CUISINE");
            addClevertapFilter(nameEvent, value, pageName);
            AdjustManager.addEvent(nameEvent, "ADJUST_EVENT_TOKEN");
        }
        if (!PreferenceManager.readPreference(this, "PREF_PROMOTIONS_FILTER_STYLES").equals("All")) {
            nameEvent = "styles filter";
            value = PreferenceManager.readPreference(this, "PREF_PROMOTIONS_FILTER_STYLES");
            addClevertapFilter(nameEvent, value, pageName);
        }
        // The price range must be neither "All" nor empty before it is reported.
        if (!PreferenceManager.readPreference(this, "PREF_PROMOTIONS_FILTER_PRICE_RANGE").equals("All")){
            if (!PreferenceManager.readPreference(this, "PREF_PROMOTIONS_FILTER_PRICE_RANGE").equals("")) {
                nameEvent = "price filter";
                value = PreferenceManager.readPreference(this, "PREF_PROMOTIONS_FILTER_PRICE_RANGE");
                addClevertapFilter(nameEvent, value, pageName);
            }
        }
    }

    /**
     * An empty filter name sends nothing. The value is added only when it is non-null and
     * non-empty, and the selected city id is always attached.
     */
    private void addClevertapFilter(String filterName, String value, String pageName) {
        if (!filterName.equals("")) {
            HashMap<String, Object> prodViewedAction = new HashMap<>();
            prodViewedAction.put("page name", pageName);

            if (value != null && !value.equals("")) {
                prodViewedAction.put("feature name", value);
            }

            prodViewedAction.put("city_id", PreferenceManager.readPreference(this, "PREF_SELECTED_CITY_ID"));

            CleverTapManager.pushEvent(this, prodViewedAction, filterName);
        }
    }

    /**
     * Cancels every recorded call, finished or not, then empties the list so it does not grow
     * across requests.
     */
    private void cancelActiveApiCalls() {
        for (Call call : apiCalls) {
            call.cancel();
        }
        apiCalls.clear();
    }

    /**
     * Cancelling here drops the callback of a request still running while the screen is not
     * visible.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Cancel all active api calls
        cancelActiveApiCalls();
    }

    /**
     * By this point onStop has usually emptied the list already, so this call is normally a no-op.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancel all active api calls
        cancelActiveApiCalls();
    }
}
