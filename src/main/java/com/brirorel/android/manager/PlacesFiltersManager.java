/*
 * Turns the place-list filter choices saved in preferences into the values used to filter and sort
 * places, and builds a short HTML summary of them. Each choice is kept as a preference string,
 * where "" or "All" means no filter and multi-choice filters hold comma-separated display names.
 * The list getters swap those names for their keys in the cached places-init response, so that
 * response must be loaded before they are called. clearAllFilters resets every choice and sets
 * PlacesManager.applyFilters to false.
 */
package com.brirorel.android.manager;

import android.content.Context;
import android.support.annotation.NonNull;

import com.brirorel.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlacesFiltersManager {

    /**
     * The constant names are the values stored under PREF_FILTER_SORT, which getSortType maps to
     * lowercase strings.
     */
    public enum SortType {
        POPULARITY,
        RATING,
        DISTANCE
    }


    /**
     * Lists go back to "All", checkbox flags to "0", sort to "" and the two only-flags to "false";
     * isEmptyFilter treats "" and "All" alike, so each reset list reads as empty.
     */
    public static void clearAllFilters(Context context){
        PlacesManager.applyFilters = false;
        PreferenceManager.savePreference(context, "PREF_FILTER_CUISINE", "All");
        PreferenceManager.savePreference(context, "PREF_FILTER_NEIBORHOOD", "All");
        PreferenceManager.savePreference(context, "PREF_FILTER_PRICE_RANGE", "All");
        PreferenceManager.savePreference(context, "PREF_FILTER_FEATURES", "All");
        PreferenceManager.savePreference(context, "PREF_FILTER_STYLES", "All");
        PreferenceManager.savePreference(context, "PREF_PROMOTION_TYPE", "All");
        PreferenceManager.savePreference(context, "PREF_FILTER_PROMOTION", "0"); //0 uncheck 1 checked.
        PreferenceManager.savePreference(context, "PREF_FILTER_SORT", "");
        PreferenceManager.savePreference(context, "PREF_FILTER_AVAILABILITY", "0"); //0 uncheck 1 checked.

        PreferenceManager.savePreference(context, "PREF_FILTER_EXCLUSIVE_PROMOTIONS_ONLY", "false");
        PreferenceManager.savePreference(context, "PREF_FILTER_REDEEM_POINTS_ONLY", "false");
    }


    /**
     * Counts as active only the five lists, the sort choice and the promotion checkbox;
     * availability, exclusive-promotion and redeem-points flags are ignored here.
     */
    public static boolean hasActiveFilter(Context context){
        return !isEmptyFilter(context, "PREF_FILTER_NEIBORHOOD")
                || !isEmptyFilter(context, "PREF_FILTER_STYLES")
                || !isEmptyFilter(context, "PREF_FILTER_CUISINE")
                || !isEmptyFilter(context, "PREF_FILTER_SORT")
                || !isEmptyFilter(context, "PREF_FILTER_FEATURES")
                || !isEmptyFilter(context, "PREF_FILTER_PRICE_RANGE")
                || !PreferenceManager.readPreference(context, "PREF_FILTER_PROMOTION").equals("0");
    }

    /**
     * Because readPreference turns a missing key or stored "null" into "", a never-set filter also
     * counts as empty.
     */
    public static boolean isEmptyFilter(Context context, String filter){

        PreferenceManager.readPreference(context, filter);

        return PreferenceManager.readPreference(context, filter).equals("")
                || PreferenceManager.readPreference(context, filter).equals("All");
    }

    public static void clearUserLocation(Context context){
        PreferenceManager.savePreference(context, "PREF_USER_LOCATION_LAT", "");
        PreferenceManager.savePreference(context, "PREF_USER_LOCATION_LONG", "");
    }

    /**
     * The cached cuisines map is inverted so each trimmed value, the name saved in the preference,
     * points to its trimmed key. For "Italian, Thai" the two trimmed names are looked up and their
     * keys returned in the saved order. An empty or "All" preference returns null rather than an
     * empty list.
     */
    public static List<String> getCuisineFilter(Context context){
        Map<Object, Object> cuisineFacetTypeItems = new HashMap<>();

        for(Map.Entry entry : CacheManagerUpdated.getInstance().getPlacesInitApiResponse().getResult().getCuisines().entrySet()){
            cuisineFacetTypeItems.put(entry.getValue().toString().trim(), entry.getKey().toString().trim());
        }

        List<String> desiredCuisines = new ArrayList<>();
        String desiredCuisinesNames = PreferenceManager.readPreference(context, "PREF_FILTER_CUISINE");
        if(!desiredCuisinesNames.equals("") && !desiredCuisinesNames.equals("All") ){
            String[] cuisinesArray = desiredCuisinesNames.split(",");
            for (String cuisine : cuisinesArray) {
                desiredCuisines.add(cuisineFacetTypeItems.get(cuisine.trim()).toString());

            }
        }else{
            desiredCuisines = null;
        }

        return desiredCuisines;
    }


    /**
     * Same inversion as the cuisine filter, over the cached neighborhoods map; returns the keys of
     * the saved names in order, or null when the preference is "" or "All".
     */
    public static List<String> getNeighborhoodFilter(Context context){
        Map<Object, Object> neighborhoods = new HashMap<>();

        for(Map.Entry entry: CacheManagerUpdated.getInstance().getPlacesInitApiResponse().getResult().getNeighborhoods().entrySet()){
            neighborhoods.put(entry.getValue().toString().trim(), entry.getKey().toString().trim());
        }

        List<String> desiredNeighborhoods = new ArrayList<>();
        String desiredNeighborhoodsNames = PreferenceManager.readPreference(context, "PREF_FILTER_NEIBORHOOD");
        if(!desiredNeighborhoodsNames.equals("") && !desiredNeighborhoodsNames.equals("All") ){
            String[] neighborhoodsArray = desiredNeighborhoodsNames.split(",");
            for (String neighborhood : neighborhoodsArray) {
                desiredNeighborhoods.add(neighborhoods.get(neighborhood.trim()).toString());
            }
        }else{
            desiredNeighborhoods = null;
        }
        return desiredNeighborhoods;
    }

    /**
     * Returns each level as a digit string, so "$, $$$" gives ["1", "3"]; null when the preference
     * is "" or "All".
     */
    public static List<String> getPriceRangeFilter(Context context){

        List<String> desiredPriceLevels = new ArrayList<>();
        String desiredPriceLevelsByName = PreferenceManager.readPreference(context, "PREF_FILTER_PRICE_RANGE");
        if(!desiredPriceLevelsByName.equals("") && !desiredPriceLevelsByName.equals("All") ){
            String[] neighborhoodsArray = desiredPriceLevelsByName.split(",");
            // the price level is the number of characters in the entry (e.g. "$$" -> 2)
            for(int i=0; i<neighborhoodsArray.length;i++){
                desiredPriceLevels.add(String.valueOf(neighborhoodsArray[i].trim().length()));
            }
        }else{
            desiredPriceLevels = null;
        }
        return desiredPriceLevels;
    }


    /**
     * Inverts the cached features map and returns the keys of the saved feature names, or null
     * when nothing is chosen.
     */
    public static List<String> getFeaturesFilter(Context context){
        Map<Object, Object> choices = new HashMap<>();
        for(Map.Entry entry: CacheManagerUpdated.getInstance().getPlacesInitApiResponse().getResult().getFeatures().entrySet()){
            choices.put(entry.getValue().toString().trim(), entry.getKey().toString().trim());
        }

        List<String> desiredChoices = new ArrayList<>();
        String desiredChoicesNames = PreferenceManager.readPreference(context, "PREF_FILTER_FEATURES");
        if(!desiredChoicesNames.equals("") && !desiredChoicesNames.equals("All") ){
            String[] choicesArray = desiredChoicesNames.split(",");
            for (String neighborhood : choicesArray) {
                desiredChoices.add(choices.get(neighborhood.trim()).toString());
            }
        }else{
            desiredChoices = null;
        }
        return desiredChoices;
    }

    /**
     * Inverts the cached styles map and returns the keys of the saved style names, or null when
     * nothing is chosen.
     */
    public static List<String> getStylesFilter(Context context){
        Map<Object, Object> choices = new HashMap<>();
        for(Map.Entry entry: CacheManagerUpdated.getInstance().getPlacesInitApiResponse().getResult().getStyles().entrySet()){
            choices.put(entry.getValue().toString().trim(), entry.getKey().toString().trim());
        }

        List<String> desiredChoices = new ArrayList<>();
        String desiredChoicesNames = PreferenceManager.readPreference(context, "PREF_FILTER_STYLES");
        if(!desiredChoicesNames.equals("") && !desiredChoicesNames.equals("All") ){
            String[] choicesArray = desiredChoicesNames.split(",");
            for (String choice : choicesArray) {
                desiredChoices.add(choices.get(choice.trim()).toString());

            }
        }else{
            desiredChoices = null;
        }
        return desiredChoices;
    }


    /**
     * Returns the saved promotion-type text as stored, not a key from the cached map; "" or "All"
     * give null.
     */
    public static String getPromotionTypeFilter(Context context){
        Map<Object, Object> choices = new HashMap<>();
        for(Map.Entry entry: CacheManagerUpdated.getInstance().getPlacesInitApiResponse().getResult().getPromotionTypes().entrySet()){
            choices.put(entry.getValue().toString().trim(), entry.getKey().toString().trim());
        }


        String desiredChoicesNames = PreferenceManager.readPreference(context, "PREF_PROMOTION_TYPE");
        if(desiredChoicesNames.equals("") || desiredChoicesNames.equals("All") ){
            desiredChoicesNames = null;
        }
        return desiredChoicesNames;
    }

    /**
     * Gives the string "true" only when the checkbox flag is "1"; "0" or any other value gives
     * null.
     */
    public static String hasPromotion(Context context){
        return PreferenceManager.readPreference(context, "PREF_FILTER_PROMOTION").equals("1") ? "true" : null;
    }


    /**
     * Case-insensitive, so "TRUE" also counts; a missing value reads as "" and gives false.
     */
    public static boolean hasExclusivePromotions(Context context) {
        return PreferenceManager.readPreference(context, "PREF_FILTER_EXCLUSIVE_PROMOTIONS_ONLY").equalsIgnoreCase("true");
    }

    public static boolean hasRedeemPoints(Context context){
        return PreferenceManager.readPreference(context, "PREF_FILTER_REDEEM_POINTS_ONLY").equalsIgnoreCase("true");
    }

    /**
     * Each non-empty list adds " (n) label, " with the singular string when n is at most 1. With
     * two neighborhoods and one cuisine the suffix is "  (2) <neighborhoods>,  (1) <cuisine>, "
     * and the last ", " is cut before wrapping.
     */
    @NonNull
    public static String getFilterString(Context context){
        //get a string that include the filter summary, such as:
        //"Filters (5) Neighborhoods, (2) Cuisines"

        String prefix = context.getString(R.string.filters);
        // Starts with one space so the text keeps a gap after the bold prefix.
        String filterSuffix = " ";
        if(!isEmptyFilter(context, "PREF_FILTER_NEIBORHOOD")){
            filterSuffix += " (";//add spacing
            int count = getFilterCount(PreferenceManager.readPreference(context, "PREF_FILTER_NEIBORHOOD"));
            filterSuffix += count
                    + ") "
                    + (count <= 1 ? context.getString(R.string.neighborhood) : context.getString(R.string.neighborhoods))
                    + ", ";
        }
        if(!isEmptyFilter(context, "PREF_FILTER_CUISINE")){
            filterSuffix += " (";//add spacing
            int count = getFilterCount(PreferenceManager.readPreference(context, "PREF_FILTER_CUISINE"));
            filterSuffix +=  count + ") "
                    + (count <= 1 ? context.getString(R.string.cuisine) : context.getString(R.string.cuisines))
                    + ", ";
        }
        if(!isEmptyFilter(context, "PREF_FILTER_FEATURES")){
            filterSuffix += " (";//add spacing
            int count = getFilterCount(PreferenceManager.readPreference(context, "PREF_FILTER_FEATURES"));
            filterSuffix +=  count + ") "
                    + (count <= 1 ? context.getString(R.string.feature) : context.getString(R.string.features))
                    + ", ";
        }
        if(!isEmptyFilter(context, "PREF_FILTER_STYLES")){
            filterSuffix += " (";//add spacing
            int count = getFilterCount(PreferenceManager.readPreference(context, "PREF_FILTER_STYLES"));
            filterSuffix +=  count + ") "
                    + (count <= 1 ? context.getString(R.string.style) : context.getString(R.string.styles))
                    + ", ";
        }

        // Prefix is wrapped in bold tags and the counts in a red font tag, so the result is HTML
        // markup, not plain text.
        return "<b>" + prefix + "</b>" + "<font color='red'>" + filterSuffix.substring(0, filterSuffix.lastIndexOf(", ")) + "</font>";
    }

    /**
     * String.split drops trailing empty parts, so "a,b," counts 2 and "a" counts 1.
     */
    private static int getFilterCount(String preference){

        String[] array = preference.split(",");
        return array.length;
    }


    /**
     * Empty or unrecognized saved values fall through to null; the three enum names map to their
     * lowercase forms.
     */
    public static String getSortType(Context context) {
        String sortType = PreferenceManager.readPreference(context, "PREF_FILTER_SORT");
        if(!sortType.equals("")) {
            switch (sortType) {

                case "POPULARITY":
                    return "popularity";
                case "RATING":
                    return "rating";
                case "DISTANCE":
                    return "distance";
            }
        }
        return null;
    }

}
