/*
 * Builds the rows of a search autocomplete box from a places-init response and checks whether
 * typed text starts any known name. Each row is a HashMap with "titleTxt" (the shown name),
 * "resourceId" (a drawable id written as a decimal string) and "key" (a category tag such as
 * "SEARCH_PLACES"). The two public setters collect rows through getAutoCompleteList and hand them
 * to a SimpleAdapter, which binds only the icon and title. The home screen gets every category,
 * while the collection screen gets restaurant names only. The prefix check reads the response maps
 * directly and does not build rows.
 */
package com.brirorel.android.manager;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.SimpleAdapter;

import com.brirorel.android.R;
import com.brirorel.android.Util.CustomViews.CustomAutoCompleteTextView;
import com.brirorel.android.api.objects.PlacesInit;
import com.brirorel.android.api.objects.PromotionType;
import com.brirorel.android.api.response.PlacesInitApiResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchManager {

    /**
     * The "from" keys pair by position with the view ids, so "resourceId" fills R.id.img and
     * "titleTxt" fills R.id.title. SimpleAdapter treats a string bound to an ImageView as a
     * resource id when it parses as an integer, which is why the drawable id is stored as a
     * string.
     */
    public static void setHomeScreenAdapter(CustomAutoCompleteTextView txtSearch, Activity context, PlacesInitApiResponse placesInitApiResponse) {
        String[] from = {"resourceId", "titleTxt"};
        SimpleAdapter adapter = new SimpleAdapter(context.getBaseContext(),
                getAutoCompleteAdapterList(context, placesInitApiResponse), R.layout.search_list_item, from,
                new int[]{R.id.img, R.id.title});
        txtSearch.setAdapter(adapter);

    }

    /**
     * Same binding as the home screen, but the rows hold restaurant names only.
     */
    public static void setCollectionScreenAdapter(CustomAutoCompleteTextView txtSearch, Activity context, PlacesInitApiResponse placesInitApiResponse) {
        String[] from = {"resourceId", "titleTxt"};
        SimpleAdapter adapter = new SimpleAdapter(context.getBaseContext(),
                getAutoCompleteCollectionAdapterList(context, placesInitApiResponse), R.layout.search_list_item, from,
                new int[]{R.id.img, R.id.title});
        txtSearch.setAdapter(adapter);
    }

    /**
     * A null response yields an empty list, so the box simply offers no suggestions.
     */
    private static List<HashMap<String, String>> getAutoCompleteCollectionAdapterList(Context context, PlacesInitApiResponse placesInitApiResponse) {
        List<HashMap<String, String>> aList = new ArrayList<>();

        if (placesInitApiResponse != null) {
            getAutoCompleteList(aList, getRestaurantArray(context, placesInitApiResponse), R.drawable.restaurants_header,
                    "SEARCH_PLACES");
        }
        return aList;
    }

    /**
     * Rows come out in call order: restaurants, promotion types, neighborhoods, cuisines, styles,
     * then content restaurants. Within each group the order follows the map's value iteration.
     */
    private static List<HashMap<String, String>> getAutoCompleteAdapterList(Context context, PlacesInitApiResponse placesInitApiResponse) {
        List<HashMap<String, String>> aList = new ArrayList<>();

        if (placesInitApiResponse != null) {
            getAutoCompleteList(aList, getRestaurantArray(context, placesInitApiResponse), R.drawable.restaurants_header,
                    "SEARCH_PLACES");
            getAutoCompleteList(aList, getPromotionsTypeArray(placesInitApiResponse), R.drawable.promotion_gray,
                    "SEARCH_PROMOTION_TYPES");
            getAutoCompleteList(aList, placesInitApiResponse.getResult().getNeighborhoods().values().toArray(), R.drawable.locations_header,
                    "SEARCH_NEIBORHOOD");
            getAutoCompleteList(aList, placesInitApiResponse.getResult().getCuisines().values().toArray(), R.drawable.cuisines_header,
                    "SEARCH_CUISINE");
            getAutoCompleteList(aList, placesInitApiResponse.getResult().getStyles().values().toArray(), R.drawable.style,
                    "SEARCH_STYLE");
            // Content restaurants are optional and skipped when absent, while the other maps are
            // read without a null check.
            if(placesInitApiResponse.getResult().getContentRestaurants()!=null)
                getAutoCompleteList(aList,placesInitApiResponse.getResult().getContentRestaurants().values().toArray(),R.drawable.restaurants_header, "SEARCH_OFFLINE_PLACES");
        }
        return aList;
    }

    /**
     * Copies the restaurant names into an Object[] so they fit the shared getAutoCompleteList
     * signature. The array is sized from the list, so every slot is filled.
     */
    private static Object[] getRestaurantArray(Context context, PlacesInitApiResponse placesInitApiResponse) {
        List<String> restaurantList = new ArrayList<String>(placesInitApiResponse.getResult().getRestaurants().values());
        Object[] list = new Object[restaurantList.size()];
        int i = 0;

        for(String s : restaurantList){
            list[i] = s;
            i++;
        }

        return list;
    }

    /**
     * Keeps the PromotionType objects themselves, so each row's title later comes from
     * PromotionType.toString().
     */
    private static Object[] getPromotionsTypeArray(PlacesInitApiResponse placesInitApiResponse) {
        Object[] list = new Object[placesInitApiResponse.getResult().getPromotionTypes().size()];
        int i = 0;

        for (Map.Entry<String, PromotionType> entry : placesInitApiResponse.getResult().getPromotionTypes().entrySet()) {
            PromotionType promotionType = entry.getValue();
            list[i] = promotionType;
            i++;
        }
        return list;
    }

    /**
     * Appends one row per element to result rather than returning a new list. This lets callers
     * stack several categories into one list. Equal titles are not merged, so a name found in two
     * maps appears twice with different keys.
     */
    private static void getAutoCompleteList(List<HashMap<String, String>> result, Object[] list, int resourceId, String key) {
        for (Object title : list) {
            HashMap<String, String> hm = new HashMap<>();
            hm.put("titleTxt", title.toString());
            hm.put("resourceId", "" + resourceId);
            hm.put("key", key);
            result.add(hm);
        }
    }

    /**
     * Returns true at the first name that starts with specialText, checking content restaurants,
     * restaurants, cuisines, features, then neighborhoods. Names and specialText are both lowercased.
     * Null or empty text returns false without reading the response.
     */
    public static boolean getStringValueFromAutoCompleteCollectionList(PlacesInitApiResponse placesInitApiResponse, String specialText) {
        boolean startsWithCheck = false;
        if (!TextUtils.isEmpty(specialText)) {
            PlacesInit placesInit = placesInitApiResponse.getResult();
            specialText = specialText.toLowerCase();
            // Unlike the home-screen rows, this checks features and leaves out styles and
            // promotion types. Only content restaurants may be null here.
            if (placesInit.getContentRestaurants() != null)
            for (String value : placesInit.getContentRestaurants().values()) {
                if (value.toLowerCase().startsWith(specialText)){
                    startsWithCheck = true;
                    return startsWithCheck;
                }
            }
            for (String value : placesInit.getRestaurants().values()) {
                if (value.toLowerCase().startsWith(specialText)){
                    startsWithCheck = true;
                    return startsWithCheck;
                }
            }
            for (String value : placesInit.getCuisines().values()) {
                if (value.toLowerCase().startsWith(specialText)){
                    startsWithCheck = true;
                    return startsWithCheck;
                }
            }
            for (String value : placesInit.getFeatures().values()) {
                if (value.toLowerCase().startsWith(specialText)){
                    startsWithCheck = true;
                    return startsWithCheck;
                }
            }
            for (String value : placesInit.getNeighborhoods().values()) {
                if (value.toLowerCase().startsWith(specialText)){
                    startsWithCheck = true;
                    return startsWithCheck;
                }
            }
        }
        // Reached with false when the text is empty or no name in any map starts with it.
        return startsWithCheck;
    }

}
