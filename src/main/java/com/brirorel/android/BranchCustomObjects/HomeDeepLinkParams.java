/*
 * Plain mutable bean of nine string fields, each with a getter and a setter and no validation.
 * Values stay exactly as set until removeExtraChar strips whitespace from eight of them, leaving
 * src_home untouched.
 */
package com.brirorel.android.BranchCustomObjects;

public class HomeDeepLinkParams {
    private  String styles_ids;
    private  String availability_covers;
    private  String availability_date;
    private  String availability_time;
    private  String cuisines_ids;
    private String features_ids;
    private  String neighborhoods_ids;
    private  String src_home;
    private String tab;

    /**
     * Leaves every field null, so fill them through the setters before calling removeExtraChar.
     */
    public HomeDeepLinkParams() {
    }

    public String getStyles_ids() {
        return styles_ids;
    }

    public void setStyles_ids(String styles_ids) {
        this.styles_ids = styles_ids;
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

    public String getCuisines_ids() {
        return cuisines_ids;
    }

    public void setCuisines_ids(String cuisines_ids) {
        this.cuisines_ids = cuisines_ids;
    }

    public String getFeatures_ids() {
        return features_ids;
    }

    public void setFeatures_ids(String features_ids) {
        this.features_ids = features_ids;
    }

    public String getNeighborhoods_ids() {
        return neighborhoods_ids;
    }

    public void setNeighborhoods_ids(String neighborhoods_ids) {
        this.neighborhoods_ids = neighborhoods_ids;
    }

    public String getSrc_home() {
        return src_home;
    }

    public void setSrc_home(String src_home) {
        this.src_home = src_home;
    }

    public String getTab() {
        return tab;
    }

    public void setTab(String tab) {
        this.tab = tab;
    }

    /**
     * Removes every run of whitespace from each field except src_home, so cuisines_ids "3, 7, 12"
     * becomes "3,7,12". Each of the eight fields must be non-null here, because replaceAll is
     * called on it directly. A null field raises NullPointerException partway through, and the
     * fields handled before it stay stripped.
     */
    public void removeExtraChar(){
        tab = tab.replaceAll("\\s+","");
        availability_covers = availability_covers.replaceAll("\\s+","");
        availability_date = availability_date.replaceAll("\\s+","");
        availability_time = availability_time.replaceAll("\\s+","");
        cuisines_ids = cuisines_ids.replaceAll("\\s+","");
        styles_ids = styles_ids.replaceAll("\\s+","");
        features_ids = features_ids.replaceAll("\\s+","");
        neighborhoods_ids = neighborhoods_ids.replaceAll("\\s+","");
    }
}
