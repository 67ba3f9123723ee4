/*
 * Converts the promotions filter choices, stored in preferences as ", "-joined strings, into
 * values for a promotions query. The cuisine, neighborhood, feature and style getters reverse the
 * matching map from the cached places-init response, so that each stored label looks up its key.
 * Each list getter returns null when its preference is empty or "All", and otherwise returns a
 * list. clearAllFilters writes back the default values that these getters read. The two static
 * fields are shared, process-wide state.
 */
package com.brirorel.android.manager;

import android.content.Context;

import com.brirorel.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;

public class PromotionsFilterManager {

    /**
     * Static, so one flag is shared by every caller for the life of the process; it starts false.
     */
    public static boolean applyPromotionsFilter = false;
    /**
     * A static int, so it starts at 0 until a caller sets it.
     */
    public static int promotionPageNumber;

    // clear promotions filter preferences
    public static void clearAllFilters(Context context){
        PreferenceManager.savePreference(context, "PREF_PROMOTIONS_FILTER_CUISINE", "All");
        PreferenceManager.savePreference(context, "PREF_PROMOTIONS_FILTER_NEIBORHOOD", "All");
        PreferenceManager.savePreference(context, "PREF_PROMOTIONS_FILTER_PRICE_RANGE", "All");
        PreferenceManager.savePreference(context, "PREF_PROMOTIONS_FILTER_FEATURES", "All");
        PreferenceManager.savePreference(context, "PREF_PROMOTIONS_FILTER_STYLES", "All");
        // The date default is "TODAY", not "All"; getDateFilter turns it into a date only if it
        // equals the R.string.today resource.
        PreferenceManager.savePreference(context, "PREF_PROMOTIONS_FILTER_DATE", "TODAY");
        PreferenceManager.savePreference(context, "PREF_PROMOTIONS_FILTER_TYPE", "All");
        PreferenceManager.savePreference(context, "PREF_PROMOTIONS_FILTER_PROMOTION_TYPES", "All");
    }

    public static List<String> getCuisineFilter(Context context){

        Map<Object, Object> cuisines = new HashMap<>();
        // Keys and values are trimmed and swapped, so the stored label becomes the lookup key; if
        // two entries share a label, the one iterated last wins.
        for(Map.Entry entry: CacheManagerUpdated.getInstance().getPlacesInitApiResponse().getResult().getCuisines().entrySet()){
            cuisines.put(entry.getValue().toString().trim(), entry.getKey().toString().trim());
        }

        List<String> cuisinesPreference = new ArrayList<>();
        // The result is compared with equals, so this reads a non-null preference value.
        String strCuisines = PreferenceManager.readPreference(context, "PREF_PROMOTIONS_FILTER_CUISINE");
        if(!strCuisines.equals("") && !strCuisines.equals("All")){
            // For example, "Italian, Thai" splits into "Italian" and "Thai"; a label with no
            // cached key is skipped, so the list can be empty but is not null.
            String[] strCuisinesArr = strCuisines.split(", ");
            for(String cuisine : strCuisinesArr){
                if(cuisines.get(cuisine) != null){
                    cuisinesPreference.add(cuisines.get(cuisine).toString());
                }
            }
        }else{
            // Null, not an empty list, marks the empty or "All" case, which callers can tell apart
            // from a selection whose labels all failed to match.
            cuisinesPreference = null;
        }
        return cuisinesPreference;
    }

    public static List<String> getNeighborhoodFilter(Context context){

        Map<Object, Object> neighborhoods = new HashMap<>();
        // Same reversal as for cuisines, built from the cached neighborhoods map.
        for(Map.Entry entry: CacheManagerUpdated.getInstance().getPlacesInitApiResponse().getResult().getNeighborhoods().entrySet()){
            neighborhoods.put(entry.getValue().toString().trim(), entry.getKey().toString().trim());
        }

        List<String> neighborhoodsPreference = new ArrayList<>();
        String strNeighborhoods = PreferenceManager.readPreference(context, "PREF_PROMOTIONS_FILTER_NEIBORHOOD");
        if(!strNeighborhoods.equals("") && !strNeighborhoods.equals("All")){
            String[] strNeighborhoodsArr = strNeighborhoods.split(", ");
            for(String neighborhood : strNeighborhoodsArr){
                // Neighborhood labels that are not in the cache are dropped without notice.
                if(neighborhoods.get(neighborhood) != null){
                    neighborhoodsPreference.add(neighborhoods.get(neighborhood).toString());
                }
            }
        }else{
            neighborhoodsPreference = null;
        }
        return neighborhoodsPreference;
    }

    public static List<String> getFeaturesFilter(Context context){

        Map<Object, Object> features = new HashMap<>();
        // Same reversal as for cuisines, built from the cached features map.
        for(Map.Entry entry: CacheManagerUpdated.getInstance().getPlacesInitApiResponse().getResult().getFeatures().entrySet()){
            features.put(entry.getValue().toString().trim(), entry.getKey().toString().trim());
        }

        List<String> featuresPreference = new ArrayList<>();
        String strFeatures = PreferenceManager.readPreference(context, "PREF_PROMOTIONS_FILTER_FEATURES");
        if(!strFeatures.equals("") && !strFeatures.equals("All")){
            String[] strFeaturesArr = strFeatures.split(", ");
            for(String feature : strFeaturesArr){
                if(features.get(feature) != null){
                    featuresPreference.add(features.get(feature).toString());
                }
            }
        }else{
            featuresPreference = null;
        }
        return featuresPreference;
    }

    public static List<String> getPromotionTypesFilter(Context context){
        List<String> promotionTypesPreference = new ArrayList<>();
        String strFeatures = PreferenceManager.readPreference(context, "PREF_PROMOTIONS_FILTER_PROMOTION_TYPES");
        if(!strFeatures.equals("") && !strFeatures.equals("All")){
            String[] strFeaturesArr = strFeatures.split(", ");
            for(String feature : strFeaturesArr){
                // Promotion types are passed on as stored, with no lookup and no trimming.
                promotionTypesPreference.add(feature);
            }
        }else{
            promotionTypesPreference = null;
        }
        return promotionTypesPreference;
    }

    public static List<String> getStylesFilter(Context context){
        Map<Object, Object> styles = new HashMap<>();
        // Same reversal as for cuisines, built from the cached styles map.
        for(Map.Entry entry: CacheManagerUpdated.getInstance().getPlacesInitApiResponse().getResult().getStyles().entrySet()){
            styles.put(entry.getValue().toString().trim(), entry.getKey().toString().trim());
        }

        List<String> stylesPreference = new ArrayList<>();
        String strStyles = PreferenceManager.readPreference(context, "PREF_PROMOTIONS_FILTER_STYLES");
        if(!strStyles.equals("") && !strStyles.equals("All")){
            String[] strStylesArr = strStyles.split(", ");
            for(String style : strStylesArr){
                if(styles.get(style) != null){
                    stylesPreference.add(styles.get(style).toString());
                }
            }
        }else{
            stylesPreference = null;
        }
        return stylesPreference;
    }

    public static List<String> getPriceRangeFilter(Context context){

        List<String> priceRanges = new ArrayList<>();
        String priceRangeFilter = PreferenceManager.readPreference(context, "PREF_PROMOTIONS_FILTER_PRICE_RANGE");
        if(!priceRangeFilter.equals("") && !priceRangeFilter.equals("All")){

            String[] arrPriceRanges = priceRangeFilter.split(", ");
            for(int i = 0; i < arrPriceRanges.length; i++){
                // Each range is sent as its trimmed character count: "$, $$$" gives ["1", "3"].
                priceRanges.add(String.valueOf(arrPriceRanges[i].trim().length()));
            }
        }else{
            priceRanges = null;
        }
        return priceRanges;
    }

    public static String getDateFilter(Context context){

        String strDate = PreferenceManager.readPreference(context, "PREF_PROMOTIONS_FILTER_DATE");
        // An empty value, or "ALL DAYS", is saved back as "ALL DAYS" so later reads see it, and
        // the method returns null.
        if(strDate.equals("") || strDate.equals("ALL DAYS")){
            PreferenceManager.savePreference(context, "PREF_PROMOTIONS_FILTER_DATE", "ALL DAYS");
            strDate = null;
        }else{
            // The today and tomorrow labels become dates formatted with api_date_pattern; any
            // other stored string is returned unchanged.
            if(strDate.equals(context.getResources().getString(R.string.today))){
                strDate = LocalDate.now().toString(context.getResources().getString(R.string.api_date_pattern));
            }

            if(strDate.equals(context.getResources().getString(R.string.tomorrow))){
                strDate = LocalDate.now().plusDays(1).toString(context.getResources().getString(R.string.api_date_pattern));
            }
        }
        return strDate;
    }

    public static String getTypeFilter(Context context){

        String strTypes = PreferenceManager.readPreference(context, "PREF_PROMOTIONS_FILTER_TYPE");
        String strType = null;
        if(!strTypes.equals("") && !strTypes.equals("All")){

            String[] arrTypes = strTypes.split(", ");
            // Only a single selected type maps to a value, ignoring case: "Event" gives "EVENT"
            // and "offer" gives "OFFER". Two types such as "Event, Offer", or one unknown value,
            // return null just as "All" does.
            if(arrTypes.length != 2 && arrTypes.length == 1){
                if(arrTypes[0].equalsIgnoreCase("event")){
                    strType = "EVENT";
                }else if(arrTypes[0].equalsIgnoreCase("offer")){
                    strType = "OFFER";
                }
            }

        }
        return strType;
    }
}
