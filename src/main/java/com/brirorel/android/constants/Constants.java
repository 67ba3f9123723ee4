/*
 * Gathers the app's shared constants in one place: integer codes for requests, results and page or
 * screen selection; string keys that match only by exact, case-sensitive text; default filter
 * values; and pieces of an image path. Every member is static, so code reads them through the
 * class without creating an instance, and all but the last field are final. Java treats final int
 * and String fields set to literals as compile-time constants and copies their values into each
 * class that uses them, so a changed value only takes effect in classes compiled afterwards. The
 * one mutable field at the end is global state that any code may overwrite.
 */
package com.brirorel.android.constants;

/**
 * Holds only static members, so an instance of this class would carry no data of its own and every
 * reader shares the same values.
 */
public class Constants {
    /**
     * The codes 101, 102 and 103 in this group are distinct, so a caller that gets one back can
     * tell which request it belongs to with a plain equality test. Any code added beside them
     * should stay distinct from every other request code in the file.
     */
    public static final int PERMISSION_REQUEST_SETTING = 101;
    public static final int PERMISSION_CALLBACK_CONSTANT = 103;
    public static final int PERMISSION_CALLBACK_STORAGE = 102;
    /**
     * 142 here and 131 two lines below differ from each other and from the 101 to 103 group.
     * Reusing either value for a different request would make the two impossible to tell apart
     * wherever codes are compared.
     */
    public static final int REFRESH_DISCOVER_ITEM_OF_LIST = 142;
    public static final int USER_PROFILE_CROP_PICTURE = 131;
    /**
     * The only negative code in the file, so it cannot coincide with any of the positive request,
     * page or navigation codes declared here.
     */
    public static final int RESULT_FAILED = -2;
    /**
     * 4 is also the value of GO_TO_USER_PROFILE_PAGE, so code that receives a bare 4 cannot tell
     * these two apart unless the place where it is used separates them.
     */
    public static final int RESULT_REFRESH_MY_RESERVATION = 4;
    /**
     * Each key in this group is its own name written as text. Any comparison or lookup matches on
     * that text, not on the field name, so renaming the field is harmless while editing the string
     * changes what it matches.
     */
    public static final String PERMISSION_WRITE_EXTERNAL_STORAGE = "PERMISSION_WRITE_EXTERNAL_STORAGE";
    public static final String PERMISSION_READ_PHONE_STATE = "PERMISSION_READ_PHONE_STATE";
    public static final String PERMISSION_STATUS = "PERMISSION_STATUS";
    public static final String PERMISSION_STATUS_ACCESS_CALENDAR = "PERMISSION_STATUS_ACCESS_CALENDAR";
    public static final String PERMISSION_STATUS_ACCESS_FINE_LOCATION = "PERMISSION_STATUS_ACCESS_FINE_LOCATION";
    /**
     * DISCOVER_PAGE_NUMBER, RESTAURANTS_PAGE_NUMBER and PROMOTIONS_PAGE_NUMBER form the sequence
     * 0, 1, 2, although other declarations sit between them.
     */
    public static final int DISCOVER_PAGE_NUMBER = 0;
    public static final String PLACES = "PLACES";
    public static final String VISIT = "VISIT";
    public static final int RESTAURANTS_PAGE_NUMBER = 1;
    public static final String AREA_SECTIONS_LOUNGES = "AREA_SECTIONS_LOUNGES";
    public static final String SELECT_AREA_LOUNGES_FRAGMENT = "SELECT_AREA_LOUNGES_FRAGMENT";
    /**
     * 2 is also the value of GO_TO_FROM_USER_PROFILE_TO_MY_REWARDS_PAGE, so the two can only be
     * told apart by where they are used.
     */
    public static final int PROMOTIONS_PAGE_NUMBER = 2;
    /**
     * These three keys keep mixed case in both name and text, unlike most of the file. String
     * matching is case-sensitive, so a lookup must use exactly this spelling.
     */
    public static final String GroupItemsManager = "GroupItemsManager";
    public static final String PaidPromotionManager = "PaidPromotionManager";
    public static final String PackageUserSelection = "PackageUserSelection";
    public static final String REFRESH_RESERVATIONS = "REFRESH_RESERVATIONS";
    public static final String PREF_IMAGES_PREFIX = "PREF_IMAGES_PREFIX";
    /**
     * Several keys from here on have an RO_ prefix in their text that the field name lacks. An
     * entry written with one of them sits under the prefixed text, so changing the string would
     * stop it matching anything written with the old text.
     */
    public static final String PREF_LOGGED_IN_COUNTRY_ID = "RO_PREF_LOGGED_IN_COUNTRY_ID";
    public static final String PREF_LOGGED_IN_COUNTRY_CODE = "RO_PREF_LOGGED_IN_COUNTRY_CODE";
    public static final String PREF_LOGGED_IN_ISO_CODE = "RO_PREF_LOGGED_IN_ISO_CODE";
    public static final String PREF_TOKEN_LAST_DATE = "PREF_TOKEN_LAST_DATE";
    public static final String PREF_AUTH_TOKEN = "RO_PREF_AUTH_TOKEN";
    public static final String PREF_LOYALTY_POINTS = "PREF_LOYALTY_POINTS";
    public static final String PREF_REFERRAL_CODE = "PREF_REFERRAL_CODE";
    public static final String PREF_REFERRAL_AMOUNT = "PREF_REFERRAL_AMOUNT";
    /**
     * The text is PREF_REFERRAL_AMOUNT_CURRENCY, which is not the field name. It still differs
     * from PREF_REFERRAL_AMOUNT above, so the two keys never collide.
     */
    public static final String PREF_REFERRAL_CURRENCY = "PREF_REFERRAL_AMOUNT_CURRENCY";
    public static final String PREF_DURABLE_TOKEN = "RO_PREF_DURABLE_TOKEN";
    /**
     * The text ends in USERNAME while the field name ends in FIRST_NAME. Go by the text when
     * matching entries written under this key.
     */
    public static final String PREF_LOGGED_IN_USER_FIRST_NAME = "RO_PREF_LOGGED_IN_USERNAME";
    public static final String PREF_FIRST_OPEN = "PREF_FIRST_OPEN";
    public static final String PREF_FIRST_REFERRAL_ONBOARDING = "PREF_FIRST_REFERRAL_ONBOARDING";
    public static final String PREF_LOGGED_IN_IMAGE_URL = "PREF_LOGGED_IN_IMAGE_URL";
    public static final String DONT_SHOW_USER_AVAILABLE_LOYALTY_POINT_POP_UP = "DONT_SHOW_USER_AVAILABLE_LOYALTY_POINT_POP_UP";
    public static final String DONT_SHOW_RATE = "DONT_SHOW_RATE";
    public static final String PREF_LOGGED_IN_GENDER = "PREF_LOGGED_IN_GENDER";
    public static final String PREF_LOGGED_IN_PHONE = "RO_PREF_LOGGED_IN_PHONE";
    public static final String PREF_LOGGED_IN_DOB = "PREF_LOGGED_IN_DOB";
    public static final String PREF_LOGGED_IN_EMAIL = "RO_PREF_LOGGED_IN_EMAIL";
    public static final String PREF_USER_ID = "PREF_USER_ID";
    public static final String PREF_USER_LOCATION_LONG = "PREF_USER_LOCATION_LONG";
    public static final String PREF_USER_LOCATION_LAT = "PREF_USER_LOCATION_LAT";
    public static final String PREF_SELECTED_CITY_ID = "PREF_SELECTED_CITY_ID";
    public static final String IS_OFFLINE_PLACES = "IS_OFFLINE_PLACES";
    public static final String PLACE_LIST = "PLACE_LIST";
    public static final String RESERVATIONS_API_RESPONSE = "RESERVATIONS_API_RESPONSE";
    public static final String MENU_API_RESPONSE = "MENU_API_RESPONSE";
    public static final String MULTI_AREA = "MULTI_AREA";
    public static final String OFFLINE_SIMILAR = "OFFLINE_SIMILAR";
    public static final String REVIEWS_API_RESPONSE = "REVIEWS_API_RESPONSE";
    public static final String REVIEW_ADDED_SUCCESSFULY = "REVIEW_ADDED_SUCCESSFULY";
    public static final String REVIEW_UPDATED_SUCCESSFULY = "REVIEW_UPDATED_SUCCESSFULY";
    public static final String PENDING_VISIT_REVIEW_DISMISSED = "PENDING_VISIT_REVIEW_DISMISSED";
    public static final String LATEST_PENDING_REVIEW = "LATEST_PENDING_REVIEW";
    public static final String PROMOTIONS_LIST = "PROMOTIONS_LIST";
    public static final String PAYMENT_HISTORY = "PAYMENT_HISTORY";
    public static final String FAVORITES_API_RESPONSE = "FAVORITES_API_RESPONSE";
    public static final String SOURCE_SCREEN = "SOURCE_SCREEN";
    /**
     * The text is REFERRAL_VOUCHER_ID, not the field name. It differs from LOYALTY_VOUCHER_ID
     * further down, so referral and loyalty voucher ids are stored under separate keys.
     */
    public static final String VOUCHER_ID = "REFERRAL_VOUCHER_ID";
    public static final String PROMOTIONS_API_RESPONSE = "PROMOTIONS_API_RESPONSE";
    /**
     * Lower camel case in both name and text, so it never matches PROMOTIONS_API_RESPONSE on the
     * line above, even though the words are the same.
     */
    public static final String placePromotionsApiResponse = "placePromotionsApiResponse";
    public static final String USER_PROFILE_IN_DONT_RECIEVE_NOTIFICATION = "USER_PROFILE_IN_DONT_RECIEVE_NOTIFICATION";
    public static final String USER_PROFILE_IN_PROFILE_COMPLETED = "USER_PROFILE_IN_PROFILE_COMPLETED";
    public static final String USER_PROFILE_IN_HOME_COUNTRY_ID = "USER_PROFILE_IN_HOME_COUNTRY_ID";
    public static final String USER_PROFILE_IN_HOME_CITY_ID = "USER_PROFILE_IN_HOME_CITY_ID";
    public static final String USER_PROFILE_IN_HOME_NEIGHBORHOOD_ID  = "USER_PROFILE_IN_HOME_NEIGHBORHOOD_ID";
    public static final String USER_PROFILE_IN_WORK_COUNTRY_ID = "USER_PROFILE_IN_WORK_COUNTRY_ID";
    public static final String USER_PROFILE_IN_WORK_CITY_ID  = "USER_PROFILE_IN_WORK_CITY_ID";
    public static final String USER_PROFILE_IN_WORK_NEIGHBORHOOD_ID  = "USER_PROFILE_IN_WORK_NEIGHBORHOOD_ID";
    public static final String USER_PROFILE_IN_PERCENTAGE_PROGRESS_BAR = "USER_PROFILE_IN_PERCENTAGE_PROGRESS_BAR";
    public static final String USER_PROFILE_LOOK_UP_DATA_RESPONSE = "USER_PROFILE_LOOK_UP_DATA_RESPONSE";
    public static final String USER_PROFILE_FLAG_SCREEN = "USER_PROFILE_FLAG_SCREEN";
    public static final String USER_PROFILE_IN_TITLE = "USER_PROFILE_IN_TITLE";
    public static final String REFERRAL_DETAILS = "REFERRAL_DETAILS";

        /**
         * CANCEL_REASON_REQUEST_DIRECT_TO_REASON_OPTION and CANCEL_REASON_REQUEST_NORMAL take 10
         * and 11, which no other int in the file uses.
         */
        public static final int CANCEL_REASON_REQUEST_DIRECT_TO_REASON_OPTION = 10;
        public static final int CANCEL_REASON_REQUEST_NORMAL = 11;

    /**
     * The navigation codes are 2, 4, 5 and 6, and 3 is not used. A switch over them should list
     * each value rather than assume a contiguous range; 2 and 4 also equal values noted above.
     */
    public static final int GO_TO_FROM_USER_PROFILE_TO_MY_REWARDS_PAGE = 2;
    public static final int GO_TO_USER_PROFILE_PAGE = 4;
    public static final int GO_TO_USER_PROFILE_PERSONAL_INFO_PAGE = 5;
    public static final int GO_TO_USER_PROFILE_PREFERENCE_PAGE = 6;

    public static final String USER_PROFILE_IN_USER_LAST_NAME = "USER_PROFILE_IN_USER_LAST_NAME";
    /**
     * The text ends in the mixed-case NOTIFICATion. Case-sensitive matching accepts only that
     * exact spelling, so an all-upper-case variant of the same words would not match.
     */
    public static final String USER_PROFILE_IN_LOCATION_BASED_NOTIFICATION = "USER_PROFILE_IN_LOCATION_BASED_NOTIFICATion";
    public static final String USER_PROFILE_IN_BACKGROUND_LOCATION = "USER_PROFILE_IN_BACKGROUND_LOCATION";
    public static final String USER_PROFILE_IN_NEWLY_ADDED_RESTAURANTS = "USER_PROFILE_IN_NEWLY_ADDED_RESTAURANTS";
    public static final String  USER_PROFILE_IS_ALREADY_COMPLETED_PROFILE= "USER_PROFILE_IS_ALREADY_COMPLETED_PROFILE";
    public static final String COMPLETE_USER_PROFILE = "COMPLETE_USER_PROFILE";
    public static final String REFERRAL_IMAGE = "REFERRAL_IMAGE";
    public static final String USER_PROFILE_TO_SHOW_SPECIFIC_ICON_ON_RECYCLE_VIEW = "USER_PROFILE_TO_SHOW_SPECIFIC_ICON_ON_RECYCLE_VIEW";
    public static final String REFERRAL_TITLE = "REFERRAL_TITLE";
    public static final String USER_PROFILE_IS_MULTIPLE_SELECTION_FOM_LIST = "USER_PROFILE_IS_MULTIPLE_SELECTION_FOM_LIST";
    public static final String USER_PROFILE_ADD_DETAIL_LIST_OPTION = "USER_PROFILE_ADD_DETAIL_LIST_OPTION";
    public static final String USER_PROFILE_ADD_DETAIL_SCREEN_TITLE = "USER_PROFILE_ADD_DETAIL_SCREEN_TITLE";
    public static final String USER_PROFILE_TO_SELECTION_CITY = "USER_PROFILE_TO_SELECTION_CITY";
    public static final String USER_PROFILE_ADD_DETAIL_SCREEN_SELECTED_CITY = "USER_PROFILE_ADD_DETAIL_SCREEN_SELECTED_CITY";
    public static final String USER_PROFILE_IN_PROMOTIONS_OFFERS_NOTIFICATIONS = "USER_PROFILE_IN_PROMOTIONS_OFFERS_NOTIFICATIONS";
    public static final String USER_PROFILE_IN_SMOKER = "USER_PROFILE_IN_SMOKER";
    public static final String USER_PROFILE_IN_ALLERGIES = "USER_PROFILE_IN_ALLERGIES";
    /**
     * TRUE and FALSE are strings, not booleans, so readers must compare text, for example with
     * equals. Any other string, such as a lowercase true, matches neither constant.
     */
    public static final String SHOW_IMAGE_DIRECT_TRUE = "TRUE";
    public static final String SHOW_IMAGE_DIRECT_FALSE = "FALSE";
    public static final String SHOW_IMAGE_DIRECT = "SHOW_IMAGE_DIRECT";
    public static final String USER_PROFILE_IN_ALCOHOL = "USER_PROFILE_IN_ALCOHOL";
    public static final String USER_PROFILE_IN_PROFILE_PHONE_COUNTRY = "USER_PROFILE_IN_PROFILE_PHONE_COUNTRY";
    public static final String USER_PROFILE_IN_PREFERRED_CUISINES = "USER_PROFILE_IN_PREFERRED_CUISINES";
    public static final String USER_PROFILE_IN_JOB_ROLE = "USER_PROFILE_IN_JOB_ROLE";
    public static final String USER_PROFILE_IN_PREFERRED_FEATURES = "USER_PROFILE_IN_PREFERRED_FEATURES";
    /**
     * The available, redeemable and complete-profile loyalty entries each come as three keys:
     * points, currency and converted value. All nine texts differ, so the three groups never
     * overwrite one another.
     */
    public static final String USER_AVAILABLE_LOYALTY_POINT ="USER_AVAILABLE_LOYALTY_POINT";
    public static final String USER_AVAILABLE_LOYALTY_CURRENCY ="USER_AVAILABLE_LOYALTY_CURRENCY";
    public static final String USER_AVAILABLE_LOYALTY_CONVERTED_VALUE = "USER_AVAILABLE_LOYALTY_CONVERTED_VALUE";
    public static final String USER_REDEEMABLE_LOYALTY_POINT ="USER_REDEEMABLE_LOYALTY_POINT";
    public static final String USER_REDEEMABLE_LOYALTY_CURRENCY ="USER_REDEEMABLE_LOYALTY_CURRENCY";
    public static final String USER_REDEEMABLE_LOYALTY_CONVERTED_VALUE ="USER_REDEEMABLE_LOYALTY_CONVERTED_VALUE";
    public static final String USER_LOYALTY_COMPLETE_PROFILE_POINTS_VALUE ="USER_LOYALTY_COMPLETE_PROFILE_POINTS_VALUE";
    public static final String USER_LOYALTY_COMPLETE_PROFILE_CONVERTED_VALUE ="USER_LOYALTY_COMPLETE_PROFILE_CONVERTED_VALUE";
    public static final String USER_LOYALTY_COMPLETE_PROFILE_CURRENCY ="USER_LOYALTY_COMPLETE_PROFILE_CURRENCY";
    public static final String LOYALTY_HAVE_VOUCHER = "LOYALTY_HAVE_VOUCHER";

    /**
     * Both cancel-reason keys have texts that differ from each other and from the
     * CANCEL_REASON_REQUEST codes above, which are ints and not keys.
     */
    public static final String SHOW_CANCEL_REASON_IF_NOT_CANCEL_STATUS = "SHOW_CANCEL_REASON_IF_NOT_CANCEL_STATUS";
    public static final String SHOW_CANCEL_REASON_ACTIVITY_DIRECT = "SHOW_CANCEL_REASON_ACTIVITY_DIRECT";
    public static final String FILTER_BY_COLLECTION_PLACE_LIST_NAME = "FILTER_BY_COLLECTION_PLACE_LIST_NAME";
   public static final String FILTER_BY_COLLECTION_ACTIVITY = "FILTER_BY_COLLECTION_ACTIVITY";


    public static final String IS_GUARANTEED_PAYMENT_REQUIRED = "IS_GUARANTEED_PAYMENT_REQUIRED";
    public static final String SELECTED_SECTION_MIN_SPEND = "SELECTED_SECTION_MIN_SPEND";
    public static final String PREF_PROMOTIONS_FILTER_TYPE = "PREF_PROMOTIONS_FILTER_TYPE";
    public static final String PREF_PROMOTIONS_FILTER_CUISINE = "PREF_PROMOTIONS_FILTER_CUISINE";
    public static final String PREF_PROMOTIONS_FILTER_DATE = "PREF_PROMOTIONS_FILTER_DATE";
    public static final String PREF_PROMOTIONS_FILTER_FEATURES = "PREF_PROMOTIONS_FILTER_FEATURES";
    public static final String PREF_PROMOTIONS_FILTER_NEIBORHOOD = "PREF_PROMOTIONS_FILTER_NEIBORHOOD";
    public static final String PREF_PROMOTIONS_FILTER_PRICE_RANGE = "PREF_PROMOTIONS_FILTER_PRICE_RANGE";
    public static final String PREF_PROMOTIONS_FILTER_PROMOTION_TYPES = "PREF_PROMOTIONS_FILTER_PROMOTION_TYPES";
    public static final String PREF_PROMOTIONS_FILTER_STYLES = "PREF_PROMOTIONS_FILTER_STYLES";
    /**
     * PREF_PROMOTION_TYPE is a key, while PROMOTION_TYPE_DEFAULT_FILTER_PREF on the next line is a
     * value: the text All, which many defaults in this file share.
     */
    public static final String PREF_PROMOTION_TYPE = "PREF_PROMOTION_TYPE";
    /**
     * The same text as STYLES_, TYPES_, NEIBORHOOD_, CUISINE_, PRICE_RANGE_ and
     * FEATURES_DEFAULT_FILTER_PREF, and as DEFAULT and ALL. An equals test cannot tell which of
     * these a stored All came from, and changing only one would break their equality with the
     * rest.
     */
    public static final String PROMOTION_TYPE_DEFAULT_FILTER_PREF = "All";
    public static final String RESET_ALL_GROUP_ITEM = "RESET_ALL_GROUP_ITEM";
    public static final String SELECTED_GROUP_ITEMS = "SELECTED_GROUP_ITEMS";

    public static final String PLACE_ID = "PLACE_ID";
    public static final String PLACE_SUMMARY = "PLACE_SUMMARY";
    public static final String PLACE_SUMMARY_IN_LIST = "PLACE_SUMMARY_IN_LIST";
    public static final String PROMOTION_SUMMARY = "PROMOTION_SUMMARY";

    // Filter shared preference constants
    public static final String PREF_FILTER_SORT = "PREF_FILTER_SORT";
    /**
     * These keys mirror the PREF_PROMOTIONS_FILTER_ keys above but use a shorter prefix, so the
     * two families never share text. The spelling NEIBORHOOD is part of the key text in both
     * families and must stay unchanged for existing entries to match.
     */
    public static final String PREF_FILTER_AVAILABILITY = "PREF_FILTER_AVAILABILITY";
    public static final String PREF_FILTER_PRICE_RANGE = "PREF_FILTER_PRICE_RANGE";
    public static final String PREF_FILTER_FEATURES = "PREF_FILTER_FEATURES";
    public static final String PREF_FILTER_STYLES = "PREF_FILTER_STYLES";
    public static final String PREF_FILTER_PROMOTION = "PREF_FILTER_PROMOTION";
    public static final String PREF_FILTER_NEIBORHOOD = "PREF_FILTER_NEIBORHOOD";
    public static final String PREF_FILTER_CUISINE = "PREF_FILTER_CUISINE";
    /**
     * The two only-style filter keys have no counterpart in the PREF_PROMOTIONS_FILTER_ family
     * above.
     */
    public static final String PREF_FILTER_EXCLUSIVE_PROMOTIONS_ONLY = "PREF_FILTER_EXCLUSIVE_PROMOTIONS_ONLY";
    public static final String PREF_FILTER_REDEEM_POINTS_ONLY = "PREF_FILTER_REDEEM_POINTS_ONLY";
    /**
     * Loyalty voucher id, converted amount and currency unit each differ in text from their
     * referral counterparts, VOUCHER_ID, VOUCHER_AMMOUNT and REFERRAL_VOUCHER_CURRENCY_UNIT.
     */
    public static final String LOYALTY_VOUCHER_ID = "LOYALTY_VOUCHER_ID";
    public static final String LOYALTY_VOUCHER_CONVERTED_AMOUNT = "LOYALTY_VOUCHER_CONVERTED_AMOUNT";
    public static final String LOYALTY_VOUCHER_CURRENCY_UNIT = "LOYALTY_VOUCHER_CURRENCY_UNIT";



    // Shared filter - filter elements
    public static final int INFINITY_NUMBER = 1000;

    /**
     * Unlike the other defaults, the date default is TODAY rather than All. The all-days value on
     * the next line contains a space, so trimming, splitting on whitespace or replacing spaces
     * would change it.
     */
    public static final String DATE_DEFAULT_FILTER_PREF = "TODAY";
    public static final String DATE_ALL_DAYS_FILTER_PREF = "ALL DAYS";
    public static final String STYLES_DEFAULT_FILTER_PREF = "All";
    public static final String TYPES_DEFAULT_FILTER_PREF = "All";
    public static final String NEIBORHOOD_DEFAULT_FILTER_PREF = "All";
    public static final String CUISINE_DEFAULT_FILTER_PREF = "All";
    public static final String PRICE_RANGE_DEFAULT_FILTER_PREF = "All";
    public static final String FEATURES_DEFAULT_FILTER_PREF = "All";


    /**
     * The base path and each size segment end in a slash. Joining the base, a size segment and a
     * final name by plain concatenation therefore gives single separators, with crop/200x200/webp/
     * placed directly after the base.
     */
    public static final String IMAGE_AREA_SECTION_PATH = "https://cdn-images.example/cdn/x/";
    /**
     * The 200 and 100 segments differ only in their dimensions; both ask for webp and end in a
     * slash.
     */
    public static final String IMAGE_SIZE_200_200 = "crop/200x200/webp/";
    public static final String IMAGE_SIZE_100_100 = "crop/100x100/webp/";
    public static final String SEARCH_PLACES = "SEARCH_PLACES";
    public static final String SEARCH_FRAGMENT_TAG = "SEARCH_FRAGMENT_TAG";
    public static final String CC_INFO = "CC_INFO";
    public static final String  SEARCH_CUISINE ="SEARCH_CUISINE";
    /**
     * DEFAULT and ALL hold the same text All, so a value equal to one is equal to the other.
     */
    public static final String  DEFAULT ="All";
    public static final String  ALL ="All";
    public static final String  SEARCH_NEIBORHOOD ="SEARCH_NEIBORHOOD";
    public static final String  SEARCH_PROMOTION_TYPES ="SEARCH_PROMOTION_TYPES";
    public static final String  SEARCH_OFFLINE_PLACES ="SEARCH_OFFLINE_PLACES";
    public static final String  SEARCH_STYLE ="SEARCH_STYLE";
    public static final String  SELECTED_MENU_ITEM ="SELECTED_MENU_ITEM";
    public static final String  GROUP_CURRENCY ="GROUP_CURRENCY";
    public static final String  ORDER_REFERENCE ="ORDER_REFERENCE";

    /**
     * Another flag key. Its text differs from COLLECTION_SCREEN and FILTER_BY_COLLECTION_ACTIVITY,
     * so the three never match each other.
     */
    public static final String  IS_COLLECTION_SCREEN ="IS_COLLECTION_SCREEN";

    public static final String  PROMOTION_ID ="PROMOTION_ID";
    public static final String  LOST_PROMOTION_WITH_MIN_SPEND ="LOST_PROMOTION_WITH_MIN_SPEND";

    public static final String  COMPLETED_USER_RESERVATIONS_IN_MONTH ="COMPLETED_USER_RESERVATIONS_IN_MONTH";
    public static final String  COMPLETED_RESERVATION_TARGET_FOR_MONTH ="COMPLETED_RESERVATION_TARGET_FOR_MONTH";
    public static final String FIRST_RESERVATION ="FIRST_RESERVATION";
    public static final String  PLACE_LIST_ID ="PLACE_LIST_ID";

    public static final String ON_BOARDING_1 ="ON_BOARDING_1";
    public static final String ON_BOARDING_2 ="ON_BOARDING_2";
    public static final String ON_BOARDING_3 ="ON_BOARDING_3";
    public static final String ON_BOARDING_4 ="ON_BOARDING_4";
    public static final String ON_BOARDING_5 ="ON_BOARDING_5";
    public static final String HAS_SKIP_BUTTON ="HAS_SKIP_BUTTON";
    public static final String DESCRIPTION ="DESCRIPTION";
    public static final String RESTAURANT_REVIEW ="RESTAURANT_REVIEW";
    public static final String RATING ="RATING";
    public static final String SMOKING ="SMOKING";
    /**
     * The text of BROADCAST_ACTION is GET_LOCATION, unlike its name. ACTION_FILTER and ACTION
     * share the SERVICE_ACTION wording but are different strings.
     */
    public static final String BROADCAST_ACTION = "GET_LOCATION";
    public static final String ACTION_FILTER = "SERVICE_ACTION_FILTER";
    public static final String ACTION = "SERVICE_ACTION";
    public static final String REQUESTING_LOCATION_UPDATES_KEY = "REQUESTING_LOCATION_UPDATES_KEY";
    public static final String LOCATION_KEY = "LOCATION_KEY";
    public static final String COVERS ="COVERS";
    public static final String PLACE_NAME ="PLACE_NAME";
    public static final String AREA ="AREA";
    public static final String CITY ="CITY";
    public static final String MAIN_SCREEN ="MAIN_SCREEN";
    public static final String  DATE ="DATE";
    public static final String  IS_WAITNING ="IS_WAITNING";
    public static final String  PLACES_INIT_API_RESPONSE ="PLACES_INIT_API_RESPONSE";
    /**
     * The text uses a hyphen, AUTH-TOKEN, where other keys use underscores, and token on the next
     * line is lowercase. Both match only as written.
     */
    public static final String AUTH_TOKEN= "AUTH-TOKEN";
    public static final String token= "token";
    /**
     * The text is lowercase, unlike the field name, so an upper-case lookup would miss it.
     */
    public static final String CHAT_FRAGMENT= "chat_fragment";
    public static final String HISTORY= "HISTORY";
    public static final String TIME= "TIME";
    public static final String TITLE= "TITLE";
    public static final String VISIT_ID= "VISIT_ID";
    public static final String IMAGES= "IMAGES";
    public static final String APP_VERSION= "APP_VERSION";
    public static final String SPECIAL_REQUESTS= "SPECIAL_REQUESTS";
    public static final String SELECTED_TAB= "SELECTED_TAB";
    public static final String IS_PLACE_PROMOTION_LIST= "IS_PLACE_PROMOTION_LIST";
    public static final String RESERVATIONS_API_RESPONSE_PAST= "RESERVATIONS_API_RESPONSE_PAST";
    public static final String RESERVATION_ENGINE= "RESERVATION_ENGINE";
    /**
     * ReservationResultArea and ReservationResultElement keep mixed case in their text as well as
     * in their names.
     */
    public static final String ReservationResultArea= "ReservationResultArea";
    public static final String ReservationResultElement= "ReservationResultElement";
    public static final String PAYMENT_COMPONENT_INFO= "PAYMENT_COMPONENT_INFO";
    public static final String PAYMENT_MASSAGE= "PAYMENT_MASSAGE";
    public static final String IS_EDIT= "IS_EDIT";
    public static final String UPDATE= "UPDATE";
    public static final String IS_CAPTURE= "IS_CAPTURE";
    public static final String SHOW_REFUND= "SHOW_REFUND";
    public static final String LOGIN_TYPE= "LOGIN_TYPE";
    /**
     * EMAIL and FACEBOOK are values meant to go under the LOGIN_TYPE key above; they are not keys
     * themselves.
     */
    public static final String EMAIL_LOGIN_TYPE= "EMAIL";
    public static final String FACEBOOK_LOGIN_TYPE= "FACEBOOK";
    public static final String RESERVATION_BONUS_POINTS= "RESERVATION_BONUS_POINTS";
    /**
     * The text is REFERRAL_VOUCHER_CONVERTED_AMOUNT, which differs from
     * LOYALTY_VOUCHER_CONVERTED_AMOUNT, so referral and loyalty amounts stay separate.
     */
    public static final String VOUCHER_AMMOUNT= "REFERRAL_VOUCHER_CONVERTED_AMOUNT";
    /**
     * The spellings RESERVSTION and BEFOR are part of each value. The five values differ in update
     * or not, before or after capture, and decreased or increased, so every one is a distinct
     * string.
     */
    public static final String RESERVSTION_AFTER_CAPTURE_DECREASED_AMOUNT_NO_REFUND= "RESERVSTION_AFTER_CAPTURE_DECREASED_AMOUNT_NO_REFUND";
    public static final String UPDATE_RESERVSTION_BEFOR_CAPTURE_DECREASED_AMOUNT= "UPDATE_RESERVSTION_BEFOR_CAPTURE_DECREASED_AMOUNT";
    public static final String UPDATE_RESERVSTION_BEFOR_CAPTURE_INCREASED_AMOUNT= "UPDATE_RESERVSTION_BEFOR_CAPTURE_INCREASED_AMOUNT";
    public static final String UPDATE_RESERVSTION_AFTER_CAPTURE_DECREASED_AMOUNT= "UPDATE_RESERVSTION_AFTER_CAPTURE_DECREASED_AMOUNT";
    public static final String UPDATE_RESERVSTION_AFTER_CAPTURE_INCREASED_AMOUNT= "UPDATE_RESERVSTION_AFTER_CAPTURE_INCREASED_AMOUNT";
    /**
     * Plain SUCCESS text, unrelated to the int result codes at the top, so it cannot be compared
     * with RESULT_FAILED.
     */
    public static final String SUCCESS= "SUCCESS";
    public static final String CAPACITY_RESERVATION_QUERY_RESULT = "CAPACITY_RESERVATION_QUERY_RESULT";
    public static final String  AVAILABILITY = "AVAILABILITY";
    public static final String AVAILABILITY_VALUES = "AVAILABILITY_VALUES";
    public static final String GROUPS_MENU = "GROUPS_MENU";
    public static final String SELECTED_IMAGE_POSITION = "SELECTED_IMAGE_POSITION";

    public static final String PAYMENT_INFO_TITLE_ITEM = "PAYMENT_INFO_TITLE_ITEM";
    public static final String PAYMENT_INFO_SELECTED_QUANTITY = "PAYMENT_INFO_SELECTED_QUANTITY";
    public static final String PAYMENT_INFO_CURRENCY = "PAYMENT_INFO_CURRENCY";
    public static final String INNER_FILTER_TITLE = "INNER_FILTER_TITLE";
    public static final String INNER_FILTER_VALUES = "INNER_FILTER_VALUES";
    public static final String INNER_FILTER_INITIAL_VALUES = "INNER_FILTER_INITIAL_VALUES";
    public static final String INNER_FILTER_SELECTED_VALUE = "INNER_FILTER_SELECTED_VALUE";
    public static final String SINGLE_RESERVATION = "SINGLE_RESERVATION";
    public static final String SHOWN_AT_THIS_SESSION = "SHOWN_AT_THIS_SESSION";

    public static final String COLLECTIONS_API_RESPONSE = "COLLECTIONS_API_RESPONSE";
    public static final String COLLECTION_SCREEN = "COLLECTION_SCREEN";
    public static final String COUNTRY_CITIES_API_RESPONSE = "COUNTRY_CITIES_API_RESPONSE";
    public static final String SELECTED_AREA_SECTION = "SELECTED_AREA_SECTION";
    public static final String SELECTED_AREA_SECTION_ID = "SELECTED_AREA_SECTION_ID";
    /**
     * REFERRAL_VOUCHER_CURRENCY_UNIT and LOYALTY_VOUCHER_CURRENCY_UNIT have different texts, so
     * each voucher kind keeps its own currency entry.
     */
    public static final String REFERRAL_VOUCHER_CURRENCY_UNIT = "REFERRAL_VOUCHER_CURRENCY_UNIT";
    public static final String SELECTED_AREA_MIN_SPEND = "SELECTED_AREA_MIN_SPEND";
    public static final String LOYALTY_VOUCHER_CANCELLED_TRANSACTION_ID = "LOYALTY_VOUCHER_CANCELLED_TRANSACTION_ID";

    /**
     * The only non-final field. It starts at 0, and all code that uses the class shares it, so the
     * last write decides what every reader sees. It is not a compile-time constant, so unlike the
     * rest it is read at run time instead of being copied into callers.
     */
    public static int mShortAnimationDuration = 0;

}
