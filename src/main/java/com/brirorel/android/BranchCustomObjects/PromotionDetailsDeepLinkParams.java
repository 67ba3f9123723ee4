/*
 * Plain mutable bean pairing a promotion_id with a place_id, both strings that start null and
 * change only through their setters.
 */
package com.brirorel.android.BranchCustomObjects;

public class PromotionDetailsDeepLinkParams {
    private String promotion_id;
    private String place_id;

    public String getPromotion_id() {
        return promotion_id;
    }

    public void setPromotion_id(String promotion_id) {
        this.promotion_id = promotion_id;
    }

    public String getPlace_id() {
        return place_id;
    }

    public void setPlace_id(String place_id) {
        this.place_id = place_id;
    }
}
