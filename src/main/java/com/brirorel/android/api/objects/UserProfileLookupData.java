/*
 * Holds the lookup lists a user profile form can pick from: titles as plain strings, two city
 * lists, and several lists of GenericObject entries. Apart from plain getters and setters, the
 * class is Parcelable, so writeToParcel and the Parcel constructor must walk the fields in the
 * same order for an instance to survive being passed through a Parcel.
 */
package com.brirorel.android.api.objects;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class UserProfileLookupData implements Parcelable {

    /**
     * The only list stored as strings, so it is written with writeStringList and read back with
     * createStringArrayList rather than through a CREATOR.
     */
    private List<String> titles;
    private List<Cities> cities;
    private List<Cities> citiesOfWorkLocation;
    private List<GenericObject> allergies;
    private List<GenericObject> preferedCuisines;
    private List<GenericObject> preferedFeatures;
    private List<GenericObject> jobRoles;

    public UserProfileLookupData() {
    }

    public List<String> getTitles() {
        return titles;
    }

    public void setTitles(List<String> titles) {
        this.titles = titles;
    }

    public List<Cities> getCities() {
        return cities;
    }

    public void setCities(List<Cities> cities) {
        this.cities = cities;
    }

    public List<GenericObject> getAllergies() {
        return allergies;
    }

    public void setAllergies(List<GenericObject> allergies) {
        this.allergies = allergies;
    }

    public List<GenericObject> getPreferedCuisines() {
        return preferedCuisines;
    }

    public void setPreferedCuisines(List<GenericObject> preferedCuisines) {
        this.preferedCuisines = preferedCuisines;
    }

    public List<GenericObject> getPreferedFeatures() {
        return preferedFeatures;
    }

    public void setPreferedFeatures(List<GenericObject> preferedFeatures) {
        this.preferedFeatures = preferedFeatures;
    }

    public List<GenericObject> getJobRoles() {
        return jobRoles;
    }

    public void setJobRoles(List<GenericObject> jobRoles) {
        this.jobRoles = jobRoles;
    }

    public List<Cities> getCitiesOfWorkLocation() {
        return citiesOfWorkLocation;
    }

    public void setCitiesOfWorkLocation(List<Cities> citiesOfWorkLocation) {
        this.citiesOfWorkLocation = citiesOfWorkLocation;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is cities, citiesOfWorkLocation, jobRoles, allergies, preferedCuisines,
        // preferedFeatures, titles, which differs from the declaration order; the constructor
        // below reads in exactly this order, so reordering one side alone makes each list decode
        // as the wrong data.
        dest.writeTypedList(this.cities);
        dest.writeTypedList(this.citiesOfWorkLocation);
        dest.writeTypedList(this.jobRoles);
        dest.writeTypedList(this.allergies);
        dest.writeTypedList(this.preferedCuisines);
        dest.writeTypedList(this.preferedFeatures);
        dest.writeStringList(this.titles);
    }

    protected UserProfileLookupData(Parcel in) {
        // A null list written by writeTypedList comes back as null here, not as an empty list, so
        // callers may see null for any of these fields.
        this.cities = in.createTypedArrayList(Cities.CREATOR);
        this.citiesOfWorkLocation = in.createTypedArrayList(Cities.CREATOR);
        this.jobRoles = in.createTypedArrayList(GenericObject.CREATOR);
        this.allergies = in.createTypedArrayList(GenericObject.CREATOR);
        this.preferedCuisines = in.createTypedArrayList(GenericObject.CREATOR);
        this.preferedFeatures = in.createTypedArrayList(GenericObject.CREATOR);
        this.titles = in.createStringArrayList();
    }

    public static final Creator<UserProfileLookupData> CREATOR = new Creator<UserProfileLookupData>() {
        @Override
        public UserProfileLookupData createFromParcel(Parcel source) {
            return new UserProfileLookupData(source);
        }

        @Override
        public UserProfileLookupData[] newArray(int size) {
            return new UserProfileLookupData[size];
        }
    };
}
