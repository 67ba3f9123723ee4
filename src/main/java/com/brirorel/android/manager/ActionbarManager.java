/*
 * Static helpers that give a support ActionBar one of several custom layouts and wire up the views
 * inside them. Every public entry point except setAlpha first calls customizeActionbar to turn on
 * custom and home display, then sets a layout and fills its text; most of them also zero the
 * parent Toolbar's content insets. The home page variant also fills a city spinner from a
 * CountryCityApiResponse, preselects the city stored in preferences and reports later picks to the
 * hosting activity, which must implement MainActivityCommunicator. The static spinnerInitialized
 * flag is shared by every call and separates the spinner's setup selection from user picks.
 */
package com.brirorel.android.manager;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.brirorel.android.R;
import com.brirorel.android.activities.RestaurantsMapActivity;
import com.brirorel.android.api.objects.City;
import com.brirorel.android.api.objects.CountryCity;
import com.brirorel.android.api.response.CountryCityApiResponse;
import com.brirorel.android.interfaces.MainActivityCommunicator;

import java.util.List;

public class ActionbarManager {
	/**
	 * Reset to false each time a non-null city list is bound, then set true by the first
	 * onItemSelected callback. Only callbacks after that reach onCityChangedListner.
	 */
	static boolean spinnerInitialized = false;

	public static void cutomizeActionbarWithTitle(ActionBar actionBar, String title) {
		customizeActionbar(actionBar);
		// getCustomView returns this inflated layout only after setCustomView, so every lookup
		// below depends on this order. The layout must contain a TextView with id titleTxt, or the
		// next line throws.
		actionBar.setCustomView(R.layout.app_bar_general_custom_view);
		TextView titleTxt = (TextView) actionBar.getCustomView().findViewById(R.id.titleTxt);
		titleTxt.setText(title);
		Toolbar parent = (Toolbar) actionBar.getCustomView().getParent();
		// Zero insets let the custom view start at the Toolbar's left edge. The cast assumes the
		// action bar is backed by a Toolbar.
		parent.setContentInsetsAbsolute(0, 0);
	}
	
	public static void withTitleAndPromoShareAndFilter(ActionBar actionBar, boolean displayHomeAsUpEnabled) {
		customizeActionbar(actionBar);
		actionBar.setCustomView(R.layout.app_bar_promo_light);
		actionBar.setHomeAsUpIndicator(R.drawable.white_up);
		actionBar.setDisplayHomeAsUpEnabled(displayHomeAsUpEnabled);
		actionBar.setHomeButtonEnabled(true);
		// The empty title keeps the default title text from showing beside the custom layout and
		// the white up arrow.
		actionBar.setTitle("");
	}
	
	public static void cutomizeActionbarWithChatAndShare(ActionBar actionBar, String title) {
		customizeActionbar(actionBar);
		actionBar.setCustomView(R.layout.app_bar_promotion_page);
		TextView titleTxt = (TextView) actionBar.getCustomView().findViewById(R.id.titleTxt);
		titleTxt.setText(title);
		Toolbar parent = (Toolbar) actionBar.getCustomView().getParent();
		parent.setContentInsetsAbsolute(0, 0);
	}

	public static void cutomizeActionbarWithChat(ActionBar actionBar, String title) {
		customizeActionbar(actionBar);
		actionBar.setCustomView(R.layout.app_bar_area_selection);
		TextView titleTxt = (TextView) actionBar.getCustomView().findViewById(R.id.titleTxt);
		titleTxt.setText(title);
		Toolbar parent = (Toolbar) actionBar.getCustomView().getParent();
		parent.setContentInsetsAbsolute(0, 0);
	}
	/**
	 * Both the inflated layout and the next variant must contain titleTxt and applyTxt TextViews.
	 */
	public static void cutomizeFilterActionbar(ActionBar actionBar, String title, String applyTxt) {
		customizeActionbar(actionBar);
		actionBar.setCustomView(R.layout.app_bar_inner_filter_view);
		((TextView) actionBar.getCustomView().findViewById(R.id.titleTxt)).setText(title);
		((TextView) actionBar.getCustomView().findViewById(R.id.applyTxt)).setText(applyTxt);
		Toolbar parent = (Toolbar) actionBar.getCustomView().getParent();
		parent.setContentInsetsAbsolute(0, 0);
	}

	public static void cutomizeFilterSearchActionbar(ActionBar actionBar, String title, String applyTxt) {
		customizeActionbar(actionBar);
		actionBar.setCustomView(R.layout.app_bar_inner_filter);
		((TextView) actionBar.getCustomView().findViewById(R.id.titleTxt)).setText(title);
		((TextView) actionBar.getCustomView().findViewById(R.id.applyTxt)).setText(applyTxt);
		Toolbar parent = (Toolbar) actionBar.getCustomView().getParent();
		parent.setContentInsetsAbsolute(0, 0);
	}

	/**
	 * The home button is turned off here, so only the sideMenuImg click, routed to the activity,
	 * serves as the navigation control.
	 */
	public static void cutomizeMainActionbarWithTitle(final Context context, ActionBar actionBar, String title) {
		customizeActionbar(actionBar);
		actionBar.setCustomView(R.layout.app_bar_main_fragments_custom_view);
		TextView titleTxt = (TextView) actionBar.getCustomView().findViewById(R.id.titleTxt);
		titleTxt.setText(title);
		setHomeClickListner(context,actionBar);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setHomeButtonEnabled(false);
		Toolbar parent = (Toolbar) actionBar.getCustomView().getParent();
		parent.setContentInsetsAbsolute(0, 0);

	}
	public static void cutomizeActionbarHomePage(final Context context, ActionBar actionBar, CountryCityApiResponse countryCityApiResponse) {
		customizeActionbar(actionBar);
		actionBar.setCustomView(R.layout.app_bar_home_page);
		
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setHomeButtonEnabled(false);
		Toolbar parent = (Toolbar) actionBar.getCustomView().getParent();
		parent.setContentInsetsAbsolute(0, 0);
		// This and the next two calls look up views inside the home page layout, so they must come
		// after setCustomView above.
		setHomeClickListner(context, actionBar);
		addCitiesToActionBarView(context,actionBar.getCustomView(),countryCityApiResponse);
		mapClicked(context,actionBar.getCustomView());
	}
	private static void setHomeClickListner(final Context context,ActionBar actionbar){
		ImageView sideMenuImg = (ImageView) actionbar.getCustomView().findViewById(R.id.sideMenuImg);
		sideMenuImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				((MainActivityCommunicator)context).homeClicked();
			}
		});
	}

	/**
	 * The drawable takes alpha as 0 to 255, while View.setAlpha takes 0 to 1, hence the division;
	 * for example alpha 128 gives 128 / 255f, about 0.50, for the title.
	 */
	public static void setAlpha(Context context, ActionBar actionBar, int alpha){
		ColorDrawable colorDrawable
				= new ColorDrawable(context.getResources().getColor(R.color.dark_red));
		colorDrawable.setAlpha(alpha);
		actionBar.setBackgroundDrawable(colorDrawable);
		((TextView) actionBar.getCustomView().findViewById(R.id.titleTxt))
			.setAlpha(alpha / 255f);
	}

	public static void cutomizeActionbarPlacePage(final Context context, ActionBar actionBar, String title, boolean fromHome) {
		ColorDrawable colorDrawable
				= new ColorDrawable(ContextCompat.getColor(context, R.color.dark_red));
		// Alpha 1 out of 255 leaves the dark red background almost fully transparent when the page
		// opens.
		colorDrawable.setAlpha(1);
		actionBar.setBackgroundDrawable(colorDrawable);

		customizeActionbar(actionBar);
		actionBar.setDisplayHomeAsUpEnabled(fromHome);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setCustomView(R.layout.app_bar_place_page);
		TextView titleTxt = (TextView) actionBar.getCustomView().findViewById(R.id.titleTxt);
		titleTxt.setText(title);
		actionBar.setHomeAsUpIndicator(R.drawable.white_up);
	}

	private static void customizeActionbar(ActionBar actionBar) {
		// Bits are ORed into the current options, so flags set earlier stay on.
		actionBar.setDisplayOptions(actionBar.getDisplayOptions() | ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);
		actionBar.setDisplayUseLogoEnabled(false);
		ActionBar.LayoutParams mParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		mParams.rightMargin = 40;
	}
	private static void mapClicked(final Context context, View view){
		LinearLayout mapView = (LinearLayout) view.findViewById(R.id.mapView);

		mapView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both analytics events are logged before the map activity starts.
				FacebookEventManager.logEvent(context, "tap map screen");
				addMapClickedEventEventToCleverTap(context);
				Intent intent = new Intent(context, RestaurantsMapActivity.class);
				context.startActivity(intent);
			}
		});
	}
	private static void addMapClickedEventEventToCleverTap(Context context) {
		CleverTapManager.pushEvent(context, "home screen map viewed");
	}

	private static void addCitiesToActionBarView(final Context context, View view, CountryCityApiResponse countryCityApiResponse) {
		// With a null response the spinner keeps no adapter and no listener.
		if(countryCityApiResponse!=null) {
			spinnerInitialized = false;
			Spinner countrySpinner = (Spinner) view.findViewById(R.id.citySpinner);
			List<CountryCity> countryCityList = countryCityApiResponse.getResult().getCities();
			// ArrayAdapter shows each CountryCity through its toString inside
			// general_spinner_text.
			ArrayAdapter<CountryCity> cityAdapter = new ArrayAdapter<>(context, R.layout.general_spinner, R.id.general_spinner_text, countryCityList);
			cityAdapter.setDropDownViewResource(R.layout.layout_spinner_dropdown_item);
			countrySpinner.setAdapter(cityAdapter);
			countrySpinner.setSelection(getCityPosition(context, countryCityApiResponse.getResult().getCities()));
			countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// Child 0 is the view showing the current selection; its second child must be
					// the arrow ImageView, which is made visible on every selection.
					LinearLayout v = (LinearLayout) parent.getChildAt(0);
					ImageView arrowImg = (ImageView)(v.getChildAt(1));
					arrowImg.setVisibility(View.VISIBLE);
					// The first selection comes from setSelection during setup, not from the user
					if(spinnerInitialized) {
						((MainActivityCommunicator) context).onCityChangedListner("" + ((City)parent.getItemAtPosition(position)).getCityId());
					}
					// Set after the check, so the first callback, including one for a repeated
					// setup, is skipped.
					spinnerInitialized = true;
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});
		}
	}


	private static int getCityPosition(Context context, List<CountryCity> countryCityList) {
		// The stored preference is read again on each pass and compared as a string with each city
		// id.
		for(int i = 0; i<countryCityList.size(); i++) {
			if(String.valueOf(countryCityList.get(i).getCityId()).equals(PreferenceManager.readPreference(context, "PREF_SELECTED_CITY_ID"))) {
				// Returns the first match: with ids 3, 7, 12 and stored "7" the result is 1.
				return i;
			}
		}
		// No match, an unset preference or an empty list all give 0, the first entry.
		return  0;
	}


}
