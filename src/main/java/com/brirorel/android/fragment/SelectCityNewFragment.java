/*
 * Shows a list of cities from the CountryCityApiResponse passed in the fragment arguments, built
 * through CitiesListAdapter. The view comes from inflating fragment_select_city_new directly in
 * onCreateView.
 */
package com.brirorel.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.googlecode.androidannotations.annotations.EFragment;
import com.brirorel.android.R;
import com.brirorel.android.adapter.CitiesListAdapter;
import com.brirorel.android.api.response.CountryCityApiResponse;

@EFragment(R.layout.fragment_restaurants)
public class SelectCityNewFragment extends Fragment{


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View view=inflater.inflate(R.layout.fragment_select_city_new, null);
    ListView citiesListView = (ListView) view.findViewById(R.id.citiesListView);
    // The arguments must hold the response under COUNTRY_CITIES_API_RESPONSE, and it is passed to
    // the adapter as is.
    CountryCityApiResponse countryCityApiResponse = (CountryCityApiResponse)getArguments().getSerializable("COUNTRY_CITIES_API_RESPONSE");
    CitiesListAdapter citiesListAdapter = new CitiesListAdapter(getActivity(), countryCityApiResponse);
    citiesListView.setAdapter(citiesListAdapter);
    return view;
  }

}
