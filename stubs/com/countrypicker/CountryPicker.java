// Stand-in for the country picker library's CountryPicker (com.countrypicker), which no registry
// serves. Written from the app's callers: SignupFragment, ProfilePersonalInfoFragment and
// CompleteDetailsActivity. A support-library dialog listing a short, fixed list of countries; the
// callers show the drawable "flag_" + the lower-cased ISO code of the country picked.
package com.countrypicker;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Dialog listing the countries with name, ISO code and dial code. A tap is reported to the
 * listener; the caller dismisses the dialog. The look-ups answer from the same list.
 */
public class CountryPicker extends DialogFragment {

    private static final String ARG_DIALOG_TITLE = "dialogTitle";

    /**
     * The app's markets (around the Gulf) and the countries their users most often come from.
     * Each dial code appears once, so a dial code names one country.
     */
    private static final Country[] COUNTRIES = {
            new Country("Algeria", "DZ", "+213"),
            new Country("Australia", "AU", "+61"),
            new Country("Bahrain", "BH", "+973"),
            new Country("Cyprus", "CY", "+357"),
            new Country("Egypt", "EG", "+20"),
            new Country("France", "FR", "+33"),
            new Country("Germany", "DE", "+49"),
            new Country("India", "IN", "+91"),
            new Country("Iraq", "IQ", "+964"),
            new Country("Jordan", "JO", "+962"),
            new Country("Kuwait", "KW", "+965"),
            new Country("Lebanon", "LB", "+961"),
            new Country("Morocco", "MA", "+212"),
            new Country("Oman", "OM", "+968"),
            new Country("Pakistan", "PK", "+92"),
            new Country("Palestine", "PS", "+970"),
            new Country("Philippines", "PH", "+63"),
            new Country("Qatar", "QA", "+974"),
            new Country("Saudi Arabia", "SA", "+966"),
            new Country("Sri Lanka", "LK", "+94"),
            new Country("Syria", "SY", "+963"),
            new Country("Tunisia", "TN", "+216"),
            new Country("Turkey", "TR", "+90"),
            new Country("United Arab Emirates", "AE", "+971"),
            new Country("United Kingdom", "GB", "+44"),
            new Country("United States", "US", "+1"),
    };

    private CountryPickerListener listener;

    public static CountryPicker newInstance(String dialogTitle) {
        CountryPicker picker = new CountryPicker();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_DIALOG_TITLE, dialogTitle);
        picker.setArguments(bundle);
        return picker;
    }

    public void setListener(CountryPickerListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(getArguments().getString(ARG_DIALOG_TITLE));

        // One row per country, for example "Jordan (JO)  +962".
        String[] rows = new String[COUNTRIES.length];
        for (int i = 0; i < COUNTRIES.length; i++) {
            rows[i] = COUNTRIES[i].getName() + " (" + COUNTRIES[i].getCode() + ")  " + COUNTRIES[i].getDial_code();
        }

        ListView listView = new ListView(getActivity());
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    Country country = COUNTRIES[position];
                    listener.onSelectCountry(country.getName(), country.getCode(), country.getDial_code());
                }
            }
        });
        return listView;
    }

    /**
     * @param dialCode the calling code with its "+", for example "+962"
     * @return the country with that dial code, or null when none in the list has it
     */
    public Country getCountryOfDialCode(Context context, String dialCode) {
        for (Country country : COUNTRIES) {
            if (country.getDial_code().equals(dialCode)) {
                return country;
            }
        }
        return null;
    }

    /**
     * @param isoCode the ISO 3166 alpha-2 code, in either case
     * @return the country with that code, or null when none in the list has it
     */
    public Country getCountryOfISOCode(Context context, String isoCode) {
        for (Country country : COUNTRIES) {
            if (country.getCode().equalsIgnoreCase(isoCode)) {
                return country;
            }
        }
        return null;
    }
}
