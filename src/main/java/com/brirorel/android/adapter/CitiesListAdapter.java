/*
 * Shows the cities of a country-city API response as list rows, each with the country name, the
 * city's display name and an image. getView inflates or reuses a row through its ViewHolderItem
 * tag, fills the texts, and waits until the image view is measured so the image URL can carry its
 * size. Tapping a row stores the city id, sets it as the selected city and asks the host to go to
 * the home screen. The context must therefore be an Activity that implements
 * StartupActivityCommunicator.
 */
package com.brirorel.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirorel.android.R;
import com.brirorel.android.api.objects.CountryCity;
import com.brirorel.android.api.response.CountryCityApiResponse;
import com.brirorel.android.interfaces.StartupActivityCommunicator;
import com.brirorel.android.manager.CityManager;
import com.brirorel.android.manager.ImageManager;
import com.brirorel.android.manager.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

public class CitiesListAdapter extends ArrayAdapter<CountryCity> {

	private Context context;
	private List<CountryCity> cities = new ArrayList<>();
	private CountryCityApiResponse countryCityApiResponse;

	public CitiesListAdapter(Context context, CountryCityApiResponse countryCityApiResponse) {
		// The same cities list backs both the ArrayAdapter count and the cities field that getView
		// reads.
		super(context, R.layout.fragment_select_city_new, countryCityApiResponse.getResult().getCities());
		this.cities = countryCityApiResponse.getResult().getCities();
		this.countryCityApiResponse = countryCityApiResponse;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolderItem viewHolder;
		if (convertView == null) {
			// Inflating through the Activity's inflater is one reason the context passed in must
			// be an Activity.
			convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.city_list_item, parent, false);
			viewHolder = new ViewHolderItem();
			viewHolder.countryTxt = (TextView) convertView.findViewById(R.id.countryTxt);
			viewHolder.cityTxt = (TextView) convertView.findViewById(R.id.cityTxt);
			viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolderItem) convertView.getTag();
		}
		final CountryCity city = cities.get(position);
		if (city != null) {
			viewHolder.countryTxt.setText(city.getCountryName());
			viewHolder.cityTxt.setText(city.getDisplayName());
			ViewTreeObserver vto = viewHolder.image.getViewTreeObserver();
			final ViewHolderItem item = viewHolder;
            // The listener removes itself on its first call, so each bind requests the image once,
            // using the size measured just before that draw.
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
					item.image.getViewTreeObserver().removeOnPreDrawListener(this);
					int width = item.image.getMeasuredWidth();
					int height = item.image.getMeasuredHeight();
					if(context != null) {
						// The URL is the response's image prefix, then ImageManager.urlPrefix for
						// the measured width and height, then the city's image id;
						// wide_placeholder shows until the image loads.
						ImageManager.loadImg(context, countryCityApiResponse.getResult().getImagePrefix() + ImageManager.urlPrefix(width, height) + city.getImgId(), item.image, R.drawable.wide_placeholder);
					}
					return true;
                }
            });
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					StartupActivityCommunicator startupActivityCommunicator = (StartupActivityCommunicator) context;
					// The id is stored as a string before the selected city is set and the home
					// screen opened.
					PreferenceManager.savePreference(context, "PREF_SELECTED_CITY_ID", "" + city.getCityId());
					CityManager.setSelectedCity(city);
					startupActivityCommunicator.goToHomeActivity();
				}
			});
		}
		return convertView;
	}

	static class ViewHolderItem {
		TextView countryTxt;
		TextView cityTxt;
		ImageView image;
	}
}
