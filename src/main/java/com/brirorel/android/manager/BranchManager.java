/*
 * Holds one process-wide JSON object of parameters and answers yes/no questions about which keys
 * it contains. Each check tests only whether one fixed key is present, never its value, and every
 * check returns false while no object has been set. Other code fills the object through
 * setBranchParameters on the shared instance from getInstance and then queries it.
 */
package com.brirorel.android.manager;

import org.json.JSONObject;

public class BranchManager {
    /**
     * Null until setBranchParameters is called, and every check treats null as "no keys present".
     */
    private JSONObject branchParameters;

    /**
     * These are the keys looked up in branchParameters. Only has() is used, so a key that is
     * present with any value, even JSON null, counts as a match.
     */
    private static final String sq_referralCode = "sq_referralCode";
    private static final String src_profile = "src_profile";
    private static final String src_loyalty_user_profile = "src_loyalty_user_profile";
    /**
     * The key text differs from the constant name: isLoyaltyLanding looks for "src_loyalty". That
     * is a separate key from "src_loyalty_user_profile", because has() matches whole names only.
     */
    private static final String src_loyalty_landing = "src_loyalty";
    private static final String src_login = "src_login";
    private static final String src_referral_invite = "src_referral_invite";
    private static final String src_signup = "src_signup";
    private static final String src_home = "src_home";
    private static final String src_reservation = "src_reservation";
    private static final String open_app = "open_app";
    private static final String src_restaurant_details = "src_restaurant_details";
    private static final String src_promotion_details = "src_promotion_details";
    private static final String src_collection_details = "src_collection_details";

    /**
     * These public constants are shared with other code and none of them is read inside this
     * class.
     */
    public static final String city_id = "city_id";
    /**
     * The pattern gives the weekday name, then the day, the month as a number (MM, not a name) and
     * a four-digit year.
     */
    public static final String date_format = "EEE dd, MM yyyy";
    public static final String home_restaurants = "home_restaurants";
    public static final String home_promotions = "home_promotions";
    public static final String home_collections = "home_collections";

    public static final String restaurant_overview = "restaurant_overview";
    public static final String restaurant_promotions = "restaurant_promotions";
    public static final String restaurant_menu = "restaurant_menu";
    public static final String restaurant_photos = "restaurant_photos";
    public static final String restaurant_reviews = "restaurant_reviews";

    /**
     * The instance of the manager.
     */
    private static BranchManager instance = null;

    /**
     * Protected constructor.
     * <p/>
     * Use that in order to extend the class.
     */
    protected BranchManager() {
    }

    /**
     * Creates the shared instance on the first call, and later calls return that same object, so
     * parameters set through one caller are seen by all.
     */
    public static BranchManager getInstance() {
        if (instance == null) {
            instance = new BranchManager();
        }
        return instance;
    }

    public JSONObject getBranchParameters() {
        return branchParameters;
    }

    /**
     * Replaces the stored object, and passing null makes every check return false.
     */
    public void setBranchParameters(JSONObject branchParameters) {
        this.branchParameters = branchParameters;
    }

    /**
     * Matches the referral-code key, not src_referral_invite, which is_referral_invite checks
     * separately. Both can be true at once, and nothing here ranks one check above another.
     */
    public boolean isInviteFriend() {
        return branchParameters != null && branchParameters.has(sq_referralCode);
    }

    public boolean isSrcProfile() {
        return branchParameters != null && branchParameters.has(src_profile);
    }

    public boolean isLoyaltyLanding() {
        return branchParameters != null && branchParameters.has(src_loyalty_landing);
    }

    public boolean isLoyaltyProfile() {
        return branchParameters != null && branchParameters.has(src_loyalty_user_profile);
    }

    public boolean isLogin() {
        return branchParameters != null && branchParameters.has(src_login);
    }

    public boolean is_referral_invite() {
        return branchParameters != null && branchParameters.has(src_referral_invite);
    }

    public boolean isSignUp() {
        return branchParameters != null && branchParameters.has(src_signup);
    }

    public boolean isHome() {
        return branchParameters != null && branchParameters.has(src_home);
    }

    public boolean isReservation() {
        return branchParameters != null && branchParameters.has(src_reservation);
    }

    public boolean isOpenApp() {
        // open_app is the only key without the src_ prefix.
        return branchParameters != null && branchParameters.has(open_app);
    }

    public boolean isRestaurantPage() {
        return branchParameters != null && branchParameters.has(src_restaurant_details);
    }

    public boolean isPromotionPage() {
        return branchParameters != null && branchParameters.has(src_promotion_details);
    }

    public boolean isCollectionPage() {
        return branchParameters != null && branchParameters.has(src_collection_details);
    }
}
