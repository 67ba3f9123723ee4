/*
 * Runs the search bar with its autocomplete list and the two panels under it, one for suggestions
 * and one for "no result". onAttach reads the IS_COLLECTION_SCREEN argument, and that flag chooses
 * the adapter, styling and panel behaviour in onCreateView and initViewLayout. Typing callbacks
 * from CustomAutoCompleteTextView switch between the no-result and suggestion panels. Picking an
 * item either opens PlaceActivity_ or saves a filter preference and asks a
 * MainActivityCommunicator host to apply it, then hides the keyboard and panels. Search actions
 * are sent to the analytics managers along the way.
 */
package com.brirorel.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.Tracker;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EFragment;
import com.brirorel.android.R;
import com.brirorel.android.Util.CustomViews.CustomAutoCompleteTextView;
import com.brirorel.android.Util.UIUtils;
import com.brirorel.android.activities.GlobalApplication;
import com.brirorel.android.activities.PlaceActivity_;
import com.brirorel.android.api.objects.PlaceSummaryInList;
import com.brirorel.android.api.objects.PromotionType;
import com.brirorel.android.api.response.PlacesInitApiResponse;
import com.brirorel.android.interfaces.MainActivityCommunicator;
import com.brirorel.android.manager.AdjustManager;
import com.brirorel.android.manager.ApplicationFragmentManager;
import com.brirorel.android.manager.CacheManagerUpdated;
import com.brirorel.android.manager.CleverTapManager;
import com.brirorel.android.manager.FacebookEventManager;
import com.brirorel.android.manager.GoogleAnalyticsManager;
import com.brirorel.android.manager.PlacesFiltersManager;
import com.brirorel.android.manager.PlacesManager;
import com.brirorel.android.manager.PreferenceManager;
import com.brirorel.android.manager.SearchManager;

import java.util.Collection;
import java.util.HashMap;

@EFragment
public class SearchFragment extends Fragment implements
    CustomAutoCompleteTextView.callBackSearchBarAutoComplete,
    View.OnClickListener,
    SearchSuggestionsFragment.OnFragmentInteractionListener
{
  private ImageView mImgClearStringOnSearch;
  private FrameLayout mLayoutBackgroundSearchSuggestions;
  private FrameLayout mLayoutSearchNoResultFound;
  private FrameLayout mLayoutSearchSuggestions;
  private SearchNoResultFoundFragment mSearchNoResultFoundFragment;
  private SearchSuggestionsFragment mSearchSuggestionsFragment;
  private Tracker mTracker;
  private CustomAutoCompleteTextView txtAutoCompleteSearch;

  /**
   * Host listener told when the suggestion panel opens; it stays null until
   * setCallBackSearchFragment is called, so its use in the touch listener sits inside a try block.
   */
  private CallBackSearchFragment mCallBackSearchFragment;
  /**
   * Data behind the adapters, the promotion-key lookup and the no-result check;
   * updateSearchAdapter replaces it.
   */
  private PlacesInitApiResponse placesInitApiResponse;

  /**
   * When true, the field gets collection styling and the collection adapter, and the suggestion
   * panels are kept hidden; it stays false if the argument is absent.
   */
  private boolean isFromCollectionScreen;

  /**
   * Runs before onCreateView, so the flag is already set when initViewLayout and the touch
   * listener read it.
   */
  public void onAttach(Context context) {
    super.onAttach(context);
    Bundle args = getArguments();
    if (args.containsKey("IS_COLLECTION_SCREEN")) {
      isFromCollectionScreen=getArguments().getBoolean("IS_COLLECTION_SCREEN");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    //get tracker for adding hit
    GlobalApplication application = (GlobalApplication) getActivity().getApplication();
    mTracker = application.getTracker(GlobalApplication.TrackerName.APP_TRACKER);

    // A response in the saved state bundle wins over the cached copy, so a recreated fragment
    // keeps the data it had.
    if(savedInstanceState!=null && savedInstanceState.getSerializable("PLACES_INIT_API_RESPONSE")!=null) {
      placesInitApiResponse=(PlacesInitApiResponse)savedInstanceState.getSerializable("PLACES_INIT_API_RESPONSE");
    }
    else{
      placesInitApiResponse= CacheManagerUpdated.getInstance().getPlacesInitApiResponse();
    }
    View view = inflater.inflate(R.layout.fragment_search, null);
    mImgClearStringOnSearch= (ImageView) view.findViewById(R.id.img_clear_string_on_search_bar);
    mLayoutBackgroundSearchSuggestions= (FrameLayout) view.findViewById(R.id.fLayout_background_search_suggestions);
    mLayoutSearchNoResultFound= (FrameLayout) view.findViewById(R.id.fLayout_search_no_result_found);
    mLayoutSearchSuggestions= (FrameLayout) view.findViewById(R.id.fLayout_search_suggestions_fragment);
    txtAutoCompleteSearch = (CustomAutoCompleteTextView) view.findViewById(R.id.txtAutoCompleteSearch);



    // Both child fragments go into containers of this layout through getFragmentManager(), and
    // their returned instances are kept for later refresh and visibility checks.
    mSearchSuggestionsFragment= ApplicationFragmentManager.addSearchSuggestionsFragment(getFragmentManager(),R.id.fLayout_search_suggestions_fragment);
    mSearchNoResultFoundFragment=ApplicationFragmentManager.addSearchNoResultFoundFragment(getFragmentManager(),R.id.fLayout_search_no_result_found);

    // The suggestions fragment reports interactions back through
    // onSearchSuggestionFragmentInteractionCallBack, which hides the panels and clears the text.
    mSearchSuggestionsFragment.setCallBackSearchSuggestionsFragment(this);

    txtAutoCompleteSearch.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // Analytics fire only on ACTION_DOWN, because the listener also receives move and up
        // events and one tap should count once.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          GoogleAnalyticsManager.sendScreenEvent(getActivity(), mTracker,"UI Action"
                      , "Tap Event","Home - Search Box Tap");
          AdjustManager.addEvent("Home - Search Box Tap");
        }

        // Lets the tap focus the field again and shows the cursor after hideComponentToolsOnSearchBar
        // has cleared its focus and hidden the cursor.
        v.setFocusableInTouchMode(true);
        ((CustomAutoCompleteTextView)v).setCursorVisible(true);
        // If the field already holds text, the no-result panel is shown and the suggestions are
        // hidden; an empty field opens the suggestion panels instead.
        if(!TextUtils.isEmpty(((CustomAutoCompleteTextView)v).getText().toString())) {
          ApplicationFragmentManager.addSearchNoResultFoundFragment(getFragmentManager(),R.id.fLayout_search_no_result_found);
          showIfNoResultSearch(View.VISIBLE,View.GONE);
        }else{
          showExtraFrameLayoutUnderSearchBar(View.VISIBLE);

          //make sure of gone the no result
          mLayoutSearchNoResultFound.setVisibility(View.GONE);

          //to change search bar bg status after display suggestions View
          try {
            mCallBackSearchFragment.onSearchBarStatusWithSuggestionView(View.VISIBLE);
          } catch (Exception e) {
            e.getCause();
          }
        }

        // Returning false leaves the touch unconsumed, so the field still handles focus, the
        // cursor and its dropdown as usual.
        return false;
      }
    });

    initViewLayout(view);

    return view;
  }

  /**
   * On the collection screen a VISIBLE request is turned into GONE for both panels, while a GONE
   * request still hides them, so those panels never appear there.
   */
  private void showExtraFrameLayoutUnderSearchBar(int viewStatus) {
    try {
      mLayoutBackgroundSearchSuggestions.setVisibility(viewStatus);
      mLayoutSearchSuggestions.setVisibility(viewStatus);
      if(isFromCollectionScreen&&viewStatus==View.VISIBLE){
        mLayoutSearchSuggestions.setVisibility(View.GONE);
        mLayoutBackgroundSearchSuggestions.setVisibility(View.GONE);
      }
    } catch (Exception e) {
      e.getCause();
    }
  }

  /**
   * Sets styling and the adapter once the views exist; on the home screen an adapter is only set
   * when the host implements MainActivityCommunicator, otherwise the field has none from here.
   */
  private void initViewLayout(View view) {
    if(isFromCollectionScreen){
    FrameLayout main_view=(FrameLayout) view.findViewById(R.id.main_view);
      main_view.setBackgroundColor(ContextCompat.getColor(getActivity(),
              android.R.color.white));
      txtAutoCompleteSearch.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.rectangle_gray_with_border));
      txtAutoCompleteSearch.setHint(getResources().getString(R.string.search_for_restaurants));
      SearchManager.setCollectionScreenAdapter(txtAutoCompleteSearch, getActivity(),placesInitApiResponse);
    }else{
      if(getActivity() instanceof MainActivityCommunicator) {
        SearchManager.setHomeScreenAdapter(txtAutoCompleteSearch, getActivity(), placesInitApiResponse);
      }
    }

    // The item-click listener and the typing callback are attached after the adapter is set.
    handleSearchedItemClick();

    txtAutoCompleteSearch.setCallBackSearchBar(this);
  }

  /**
   * Empties the field and hides the clear icon; any exception is caught and ignored.
   */
  public void clear() {
    try {
      txtAutoCompleteSearch.getText().clear();
      mImgClearStringOnSearch.setVisibility(View.GONE);
    } catch (Exception e) {
      e.getCause();
    }

  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
  }


  /**
   * Rebuilds the search adapter from the given places init response.
   */
  public void updateSearchAdapter(PlacesInitApiResponse placesInitApiResponse) {
    // Stored first so that later promotion lookups and no-result checks use the new data, not only
    // the rebuilt adapter.
    this.placesInitApiResponse=placesInitApiResponse;
    if(isFromCollectionScreen){
      SearchManager.setCollectionScreenAdapter(txtAutoCompleteSearch, getActivity(), placesInitApiResponse);
    }else{
      SearchManager.setHomeScreenAdapter(txtAutoCompleteSearch, getActivity(), placesInitApiResponse);
    }
  }


  private void handleSearchedItemClick() {
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View clickedView, int position, long id) {
        // Filters are reset on each selection, so only the item chosen now ends up applied.
        PlacesFiltersManager.clearAllFilters(getActivity());

        FacebookEventManager.logEvent(getActivity(), "use search box");

        // Each adapter item is a map whose "key" entry names the search category and whose
        // "titleTxt" entry holds the shown text.
        HashMap<String, String> hm = (HashMap<String, String>) parent.getAdapter().getItem(position);


        // A place is looked up by its title; if no summary is found, goToPlace sends only the name
        // and the analytics event uses the title text.
        if (hm.get("key").equals("SEARCH_PLACES")) {

          PlaceSummaryInList place = PlacesManager.getPlaceSummary(getActivity(), hm.get("titleTxt"));
          goToPlace(place, hm.get("titleTxt"),false);
          txtAutoCompleteSearch.getText().clear();

          // add CleverTap event
          addSearchEventToCleverTap(place == null ? hm.get("titleTxt") : place.getName(), "SEARCH_PLACES");
        } else {
          txtAutoCompleteSearch.setText(hm.get("titleTxt"));

          txtAutoCompleteSearch.getText().clear();

          if (hm.get("key").equals("SEARCH_CUISINE")) {
            PreferenceManager.savePreference(getActivity(), "PREF_FILTER_CUISINE", hm.get("titleTxt"));

            // add CleverTap event
            addSearchEventToCleverTap(hm.get("titleTxt"), "SEARCH_CUISINE");

          } else if (hm.get("key").equals("SEARCH_PROMOTION_TYPES")) {
            // The stored value is the promotion type's key, not its shown title, and it is null
            // when no title matches.
            PreferenceManager.savePreference(getActivity(), "PREF_PROMOTION_TYPE", getPromotionTypeKey(hm.get("titleTxt")));

            // add CleverTap event
            addSearchEventToCleverTap(hm.get("titleTxt"), "SEARCH_PROMOTION_TYPES");
          } else if (hm.get("key").equals("SEARCH_NEIBORHOOD")) {
            PreferenceManager.savePreference(getActivity(), "PREF_FILTER_NEIBORHOOD", hm.get("titleTxt"));

            // add CleverTap event
            addSearchEventToCleverTap(hm.get("titleTxt"), "SEARCH_NEIBORHOOD");

          } else if (hm.get("key").equals("SEARCH_STYLE")) {
            PreferenceManager.savePreference(getActivity(), "PREF_FILTER_STYLES", hm.get("titleTxt"));

            // add CleverTap event
            addSearchEventToCleverTap(hm.get("titleTxt"), "SEARCH_STYLE");

          } else if (hm.get("key").equals("SEARCH_OFFLINE_PLACES")) {
            // An offline place has no summary, so it opens by name with the offline flag set.
            goToPlace(null, hm.get("titleTxt"),true);
            txtAutoCompleteSearch.getText().clear();
          }
          // The filter map is keyed by category, so picking another item of the same category
          // replaces the earlier value before the host reapplies filters; offline-place selections
          // also land here.
          if(getActivity() instanceof MainActivityCommunicator){
            PlacesManager.searchFilter.put(hm.get("key"), hm.get("titleTxt"));
            Activity activity=getActivity();
            ((MainActivityCommunicator)activity).applySearchFilter();
          }

        }



        // hide the keyboard and the suggestions after selecting an item.
        hideComponentToolsOnSearchBar(View.GONE);

      }
    };

    txtAutoCompleteSearch.setOnItemClickListener(itemClickListener);
  }

  /**
   * Scans the promotion types from the init response and returns the key of the first one whose
   * title equals the name exactly, or null if none does; for example, a title matching a type with
   * key "k1" returns "k1".
   */
  private String getPromotionTypeKey(String name) {

    HashMap<String, String> promotionTypeHashMap=new HashMap<>();
    Collection<PromotionType> promotionTypeList=placesInitApiResponse.getResult().getPromotionTypes().values();
    for(PromotionType promoType:promotionTypeList){
      if(promoType.getTitle().equals(name)){
        return promoType.getKey();
      }
    }
    return null;
  }

  /**
   * Hides the keyboard, applies viewStatus to the suggestion panels, then drops focus and hides
   * the cursor; the touch listener turns the cursor back on at the next tap.
   */
  public void hideComponentToolsOnSearchBar(int viewStatus){
    UIUtils.hideVirtualKeyboard(getActivity());
    showExtraFrameLayoutUnderSearchBar(viewStatus);
    try {
      mImgClearStringOnSearch.setVisibility(View.GONE);
      txtAutoCompleteSearch.clearFocus();
      txtAutoCompleteSearch.setCursorVisible(false);
    } catch (Exception e) {
      e.getCause();
    }
  }

  /**
   * Reads the child fragment's user-visible hint, not the visibility of its container layout.
   */
  public boolean isNoResultFragStillDisplay(){
   return mSearchNoResultFoundFragment!=null&&mSearchNoResultFoundFragment.getUserVisibleHint();
  }

  /**
   * Maps the internal category to an analytics label and sends it with the chosen city id; for
   * example SEARCH_CUISINE with "Pizza" sends search_type "cuisine", keyword "Pizza" and city_id.
   * Style uses a "style" entry instead of "keyword" and also logs a Facebook event, and any
   * unmatched type sends only city_id.
   */
  private void addSearchEventToCleverTap(String searchValue, String searchType) {
    HashMap<String, Object> prodViewedAction = new HashMap<String, Object>();

    // map the search type
    switch (searchType) {
      case "SEARCH_PLACES":
        prodViewedAction.put("search_type", "restaurant");
        prodViewedAction.put("keyword", searchValue);
        break;
      case "SEARCH_CUISINE":
        prodViewedAction.put("search_type", "cuisine");
        prodViewedAction.put("keyword", searchValue);
        break;
      case "SEARCH_PROMOTION_TYPES":
        prodViewedAction.put("search_type", "promotion type");
        prodViewedAction.put("keyword", searchValue);
        break;
      case "SEARCH_STYLE":
        FacebookEventManager.logEvent(getActivity(), "use filters");
        prodViewedAction.put("search_type", "style");
        prodViewedAction.put("style", searchValue);
        break;
      case "SEARCH_NEIBORHOOD":
        prodViewedAction.put("search_type", "neighborhood");
        prodViewedAction.put("keyword", searchValue);
        break;
    }

    prodViewedAction.put("city_id", PreferenceManager.readPreference(getActivity(), "PREF_SELECTED_CITY_ID"));

    CleverTapManager.pushEvent(getActivity(), prodViewedAction, "searched");
  }

  /**
   * A known place is passed as a full summary; otherwise the activity gets the name and the
   * offline flag and must resolve the place itself.
   */
  private void goToPlace(PlaceSummaryInList place, String placeName, boolean isOfflineRestaurant) {
    Intent intent = new Intent(getActivity(), PlaceActivity_.class);
    if (place != null) {
      intent.putExtra("PLACE_SUMMARY_IN_LIST", place);
    } else {
      intent.putExtra("PLACE_NAME", placeName);
      intent.putExtra("IS_OFFLINE_PLACES",isOfflineRestaurant);
    }
    getActivity().startActivity(intent);
  }


  @AfterViews
  public void prepare() {
  }


  @Override
  public void onResume() {
    // for CleverTap
    txtAutoCompleteSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
          InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
          imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);

         addEventToCleverTap(textView.getText().toString());
          if(txtAutoCompleteSearch.getAdapter()!=null && txtAutoCompleteSearch.getAdapter().getCount()==0) {
            Toast.makeText(getActivity(), getResources().getString(R.string.no_result), Toast.LENGTH_LONG)
                    .show();
          }
          handled = true;
        }
        return handled;
      }
    });

    super.onResume();
  }


  /**
   * Sends the raw typed query, unlike addSearchEventToCleverTap, which sends a chosen suggestion
   * with its category.
   */
  private void addEventToCleverTap(String  searchQueries) {
    HashMap<String, Object> prodViewedAction = new HashMap<String, Object>();

    prodViewedAction.put("Search query", searchQueries);

    CleverTapManager.pushEvent(getContext(), prodViewedAction, "search query");
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  @Override
  public void onSearchBarInputCharacters(String text) {
    // Resets to the suggestion panels first; for non-empty text showFragmentSearchNoResultFound
    // may then switch to the no-result panel.
    showIfNoResultSearch(View.GONE, View.VISIBLE);
    if(TextUtils.isEmpty(text)){
      mImgClearStringOnSearch.setVisibility(View.GONE);
    }else{
      showFragmentSearchNoResultFound(text);
      mImgClearStringOnSearch.setVisibility(View.VISIBLE);
      // The clear icon is shown only while there is text, and its click comes back to onClick
      // here.
      mImgClearStringOnSearch.setOnClickListener(this);
    }
  }

  /**
   * The first value goes to the no-result panel, the second to the suggestions and their
   * background, and callers pass opposite values.
   */
  private void showIfNoResultSearch(int searchNoResultFound, int searchSuggestions) {
    mLayoutSearchNoResultFound.setVisibility(searchNoResultFound);
    mLayoutSearchSuggestions.setVisibility(searchSuggestions);
    mLayoutBackgroundSearchSuggestions.setVisibility(searchSuggestions);
  }

  private void showFragmentSearchNoResultFound(String text) {
    // The no-result panel is shown when the length test holds, which is only for empty text, or
    // when SearchManager does not find the text in the init response.
    if((text.length()!=1 && text.length()<2)
        || !SearchManager.getStringValueFromAutoCompleteCollectionList(placesInitApiResponse, text)) {
      showIfNoResultSearch(View.VISIBLE, View.GONE);
    }else{
      showIfNoResultSearch(View.GONE, View.VISIBLE);
    }
  }

  @Override
  public void onSearchBarBackPressFromKeyBoard() {
  }

  @Override
  public void onClick(View view) {
    // Only the clear icon is handled; clicks from other views do nothing.
    switch (view.getId()){
      case R.id.img_clear_string_on_search_bar:
        clear();
        break;
    }
  }

  /**
   * Both hides the panels and empties the field, so the next tap starts from an empty search.
   */
  @Override
  public void onSearchSuggestionFragmentInteractionCallBack() {
    hideComponentToolsOnSearchBar(View.GONE);
    clear();
  }

  /**
   * Asks the suggestions fragment to rebuild its views; exceptions are swallowed, so a call made
   * before onCreateView has no effect.
   */
  public void setDisplayAndRefreshSearchSuggestionsFragment(){
    try{
      mSearchSuggestionsFragment.initViews();
    }catch(Exception e){
      e.getCause();
    }
  }

  public void setCallBackSearchFragment(CallBackSearchFragment callBackSearchFragment){
    this.mCallBackSearchFragment=callBackSearchFragment;
  }
  /**
   * Lets the host restyle the search bar; it receives View.VISIBLE when a tap on an empty field
   * opens the suggestion panels.
   */
  public interface CallBackSearchFragment{
    void onSearchBarStatusWithSuggestionView(int displayStatus);
  }
}
