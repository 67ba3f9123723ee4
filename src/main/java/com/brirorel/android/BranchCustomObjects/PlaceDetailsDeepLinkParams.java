/*
 * Plain mutable bean of six string fields, each with a getter and a setter. It has only the
 * implicit no-argument constructor, so all fields start null, and unlike HomeDeepLinkParams it
 * offers no whitespace cleanup.
 */
package com.brirorel.android.BranchCustomObjects;

public class PlaceDetailsDeepLinkParams {
    /**
     * The only identifier held here; nothing in this class checks that it has been set.
     */
    private String place_id;
    private String availability_covers;
    private String availability_date;
    private String availability_time;
    private String tab;
    private String src_restaurant_details;

    public String getSrc_restaurant_details() {
        return src_restaurant_details;
    }

    public void setSrc_restaurant_details(String src_restaurant_details) {
        this.src_restaurant_details = src_restaurant_details;
    }

    public String getPlace_id() {
        return place_id;
    }

    public void setPlace_id(String place_id) {
        this.place_id = place_id;
    }

    public String getAvailability_covers() {
        return availability_covers;
    }

    public void setAvailability_covers(String availability_covers) {
        this.availability_covers = availability_covers;
    }

    public String getAvailability_date() {
        return availability_date;
    }

    public void setAvailability_date(String availability_date) {
        this.availability_date = availability_date;
    }

    public String getAvailability_time() {
        return availability_time;
    }

    public void setAvailability_time(String availability_time) {
        this.availability_time = availability_time;
    }

    public String getTab() {
        return tab;
    }

    public void setTab(String tab) {
        this.tab = tab;
    }
}
