// Stand-in for the country picker library's CountryPickerListener (com.countrypicker), which no
// registry serves. Written from the app's callers: SignupFragment, ProfilePersonalInfoFragment and
// CompleteDetailsActivity.
package com.countrypicker;

/**
 * Told which country the user tapped in a {@link CountryPicker}.
 */
public interface CountryPickerListener {

    /**
     * @param name     the country's English name, for example "Jordan"
     * @param code     the ISO 3166 alpha-2 code in upper case, for example "JO"
     * @param dialCode the calling code with its "+", for example "+962"
     */
    void onSelectCountry(String name, String code, String dialCode);
}
