// Stand-in for the country picker library's Country (com.countrypicker), which no registry serves.
// Written from the app's callers: SignupFragment, ProfilePersonalInfoFragment and
// CompleteDetailsActivity.
package com.countrypicker;

/**
 * One country of the {@link CountryPicker} list: English name, ISO 3166 alpha-2 code in upper case
 * and calling code with its "+".
 */
public class Country {

    private final String name;
    private final String code;
    private final String dial_code;

    public Country(String name, String code, String dial_code) {
        this.name = name;
        this.code = code;
        this.dial_code = dial_code;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getDial_code() {
        return dial_code;
    }
}
