/*
 * Declares the mobile v2 backend's REST endpoints as Retrofit method signatures. Each returns a
 * Call typed to its response class, which the caller then executes or enqueues. Annotations turn
 * the arguments into the request: @Path fills a {placeholder} in the relative URL, @Query appends
 * a query parameter, @Header sets a header such as AUTH-TOKEN, and @Part adds a section to a
 * multipart body. Several endpoints are overloaded on the same path and differ only in which
 * parameters they send. Two string constants hold base addresses, read from system properties with
 * fixed defaults.
 */
package com.brirorel.android.interfaces;

import com.brirorel.android.api.response.ApiResponse;
import com.brirorel.android.api.response.AvailabilityApiResponse;
import com.brirorel.android.api.response.AvailablePromotionsApiResponse;
import com.brirorel.android.api.response.BulkAvailabilityApiResponse;
import com.brirorel.android.api.response.CCInfoApiResponse;
import com.brirorel.android.api.response.CancelReasonResponse;
import com.brirorel.android.api.response.CityApiResponse;
import com.brirorel.android.api.response.CleverTapUserPropertiesResponse;
import com.brirorel.android.api.response.CollectionApiResponse;
import com.brirorel.android.api.response.CollectionPlacesPageApiResponse;
import com.brirorel.android.api.response.CollectionsApiResponse;
import com.brirorel.android.api.response.ConnectApiResponse;
import com.brirorel.android.api.response.CountryCityApiResponse;
import com.brirorel.android.api.response.CreatePaymentOrderApiResponse;
import com.brirorel.android.api.response.FavoritesApiResponse;
import com.brirorel.android.api.response.FortSdkTokenApiResponse;
import com.brirorel.android.api.response.ImageApiResponse;
import com.brirorel.android.api.response.IsFavoriteApiResponse;
import com.brirorel.android.api.response.LatestPendingReviewApiResponse;
import com.brirorel.android.api.response.LoyaltyAvailablePointsApiResponse;
import com.brirorel.android.api.response.LoyaltyInfoApiResponse;
import com.brirorel.android.api.response.MapPlacesApiResponse;
import com.brirorel.android.api.response.PastReservationApiResponse;
import com.brirorel.android.api.response.PlaceDetailApiResponse;
import com.brirorel.android.api.response.PlacePromotionsApiResponse;
import com.brirorel.android.api.response.PlacesInitApiResponse;
import com.brirorel.android.api.response.PlacesPageApiResponse;
import com.brirorel.android.api.response.PromotionSummaryApiResponse;
import com.brirorel.android.api.response.PromotionsApiResponse;
import com.brirorel.android.api.response.RecentlyViewedRestaurantsApiResponse;
import com.brirorel.android.api.response.ReferralBalanceApiResponse;
import com.brirorel.android.api.response.ReservationsApiResponse;
import com.brirorel.android.api.response.ResetPasswordApiResponse;
import com.brirorel.android.api.response.ReviewsApiResponse;
import com.brirorel.android.api.response.SearchTagsApiResponse;
import com.brirorel.android.api.response.SimilarRestaurantsApiResponse;
import com.brirorel.android.api.response.SingleReservationApiResponse;
import com.brirorel.android.api.response.UpdateUserProfileResponse;
import com.brirorel.android.api.response.UpdateUserProfileResult;
import com.brirorel.android.api.response.UserProfileResponse;
import com.brirorel.android.api.response.VisitApiResponse;
import com.squareup.okhttp.RequestBody;

import java.util.List;

import retrofit.Call;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * Represents an interface for the Restful API calls.
 */
public interface BrirorelAPIV2 {

    // The system properties point the app at another backend, such as the replacement in stubs/.
    String END_POINT = System.getProperty("brirorel.endPoint", "https://api.booking.example");
    /**
     * Interface fields are implicitly static and final, so both System.getProperty calls run once,
     * when the interface is first initialized, and a property set after that point is never seen.
     * The two constants read separate property names, so each can be redirected on its own. If
     * neither is set, they differ only in the explicit port 1024 on this one.
     */
    String SELECT_CITY_END_POINT = System.getProperty("brirorel.selectCityEndPoint", "https://api.booking.example:1024");

    //MAIN
    @GET("/mobile/v2/place/{placeId}/info")
    Call<PlaceDetailApiResponse> getPlaceDetails(@Path("placeId") String placeId);

    /**
     * Uses the same path as the preceding overload but adds the AUTH-TOKEN header, so choosing
     * between the two decides whether the request identifies the user. Retrofit URL-encodes the
     * placeId value it puts into {placeId}, so an id such as "a b" appears in the path as a%20b.
     */
    @GET("/mobile/v2/place/{placeId}/info")
    Call<PlaceDetailApiResponse> getPlaceDetails(@Header("AUTH-TOKEN") String userToken,
                                                 @Path("placeId") String placeId);

    //MAIN
    @GET("/mobile/v2/place/{placeId}/similar/{count}")
    Call<SimilarRestaurantsApiResponse> getPlaceSimilarDetails(@Path("placeId") String placeId,
                                                               @Path("count") String count);

    //MAIN
    @GET("/mobile/v2/city/{cityId}/searchTags")
    Call<SearchTagsApiResponse> getSearchTags(@Path("cityId") String cityId);

    //MAIN
    @GET("/mobile/v2/city/{cityId}/page")
    Call<PlacesPageApiResponse> getPageRestaurantsOfSelectedCity
    (@Path("cityId") String cityId, @Query("page") String page,
     @Query("pageSize") String pageSize, @Query("sortBy") String sortBy,
     @Query("cuisineId") List<String> cuisineId, @Query("neighborhoodId") List<String> neighborhoodId,
     @Query("featureId") List<String> featureId, @Query("styleId") List<String> styleId,
     @Query("priceRange") List<String> priceRange, @Query("exclusivePromotionsOnly") boolean exclusivePromotionsOnly
            , @Query("redeemPointsOnly") boolean redeemPoints, @Query("lat") String lat,
     @Query("lon") String lon, @Query("promotionTypeKey") String promotionTypeKey);
    //MAIN
    @GET("/mobile/v2/city/{cityId}/promotions")
    Call<PromotionsApiResponse> getPromotionsOfSelectedCity
    (@Path("cityId") String cityId, @Query("page") String page,
     @Query("pageSize") String pageSize, @Query("date") String date,
     @Query("cuisineId") List<String> cuisineId, @Query("neighborhoodId") List<String> neighborhoodId,
     @Query("featureId") List<String> featureId, @Query("styleId") List<String> styleId,
     @Query("priceRange") List<String> priceRange, @Query("type") String type,
     @Query("promotionTypeKey") List<String> promotionTypeKey);
    //MAIN
    @GET("/mobile/v2/city/{cityId}/init")
    Call<PlacesInitApiResponse> selectedCityPlacesInit(@Path("cityId") String cityId);

    //MAIN
    @GET("/mobile/v2/place/{placeId}/reviews")
    Call<ReviewsApiResponse> getReviewsOfRestaurant(@Path("placeId") String restaurantId, @Query("page") String pageNum);

    @GET("/mobile/v2/place/{placeId}/reviews-v2")
    Call<ReviewsApiResponse> getReviewsOfRestaurantV2(@Header("AUTH-TOKEN") String userToken,
                                                      @Path("placeId") String placeId
            , @Query("page") String page);

    /**
     * Adds pageSize to the query. With page "2" and pageSize "10", the request ends in
     * /reviews-v2?page=2&pageSize=10, with the query values in the declared parameter order.
     */
    @GET("/mobile/v2/place/{placeId}/reviews-v2")
    Call<ReviewsApiResponse> getReviewsOfRestaurantV2(@Header("AUTH-TOKEN") String userToken,
                                                      @Path("placeId") String placeId
            , @Query("page") String page, @Query("pageSize") String pageSize);

    //MAIN
    @GET("/mobile/v2/city/{cityId}/locations")
    Call<MapPlacesApiResponse> getRestaurantsMap(@Path("cityId") String cityId);

    /**
     * The path has no {…} placeholder, so every call requests the same URL and only the three
     * query values change. Argument order alone decides meaning: the first argument is sent as
     * lat, the second as lon and the third as distance, whatever the Java parameter names say.
     */
    @GET("/mobile/v2/city/cityId/radius")
    Call<MapPlacesApiResponse> getRestaurantsWithinRadius(@Query("lat") String return_count,
                                                          @Query("lon") String return_disc,
                                                          @Query("distance") String avgRating);




    //region Login
    @POST("/mobile/v2/user/login")
    Call<ConnectApiResponse> login(@Query("email") String email,
                                   @Query("password") String password,
                                   @Query("channel") String channel);

    /**
     * Signup sends every field, the password included, as a query parameter of a POST that
     * declares no body. Any argument passed as null is dropped from the query string rather than
     * sent empty, so the server receives no key at all for that field.
     */
    @POST("/mobile/v2/user/signup")
    Call<ConnectApiResponse> signup(
            @Query("email") String email,
            @Query("password") String password,
            @Query("name") String name,
            @Query("city") String city,
            @Query("phone") String phone,
            @Query("countryId") String countryId,
            @Query("channel") String channel);

    /**
     * Only the query names carry the dot. The request contains socialToken.token=… and
     * socialToken.secret=… literally, while the Java parameters are simply token and secret.
     */
    @POST("/mobile/v2/user/social_login")
    Call<ConnectApiResponse> socialLogin(@Query("provider") String provider,
                                         @Query("socialToken.token") String token,
                                         @Query("socialToken.secret") String secret,
                                         @Query("appId") String appId,
                                         @Query("channel") String channel);

    /**
     * Sends only the token query value and no header. It returns the same ConnectApiResponse type
     * as login, signup and socialLogin, so one result handler can serve all four calls.
     */
    @POST("/mobile/v2/user/login_dt")
    Call<ConnectApiResponse> reLoginUsingDurableToken(@Query("token") String token);

    /**
     * Takes no arguments and declares no AUTH-TOKEN header, so nothing in this declaration
     * identifies the user.
     */
    @GET("/mobile/v2/user/user_city")
    Call<CityApiResponse> getUserCity();
//endregion

    //region User Profile


    @GET("/mobile/v2/user/getUserProfileLookupData")
    Call<UserProfileResponse> getUserProfileResponse();

    /**
     * Unlike getUserProfileResponse above, which takes no token and reads
     * getUserProfileLookupData, this call requires the AUTH-TOKEN header and returns
     * UpdateUserProfileResponse.
     */
    @GET("/mobile/v2/user/getUserProfileData")
    Call<UpdateUserProfileResponse> getUserProfileResponseCall(@Header("AUTH-TOKEN") String userToken);

    /**
     * Sends both countryId and cityId with the token. getLoyaltyAvailablePoints below takes only
     * countryId and reads a different path.
     */
    @GET("/mobile/v2/loyalty/user-info")
    Call<LoyaltyInfoApiResponse> getLoyaltyInfo(@Header("AUTH-TOKEN") String userToken,
                                                @Query("countryId") String countryId,
                                                @Query("cityId") String cityId);

    /**
     * Only the token and countryId go out. A null countryId is omitted from the query, leaving a
     * request with no country at all.
     */
    @GET("/mobile/v2/loyalty/summary-user-info")
    Call<LoyaltyAvailablePointsApiResponse> getLoyaltyAvailablePoints(@Header("AUTH-TOKEN") String userToken,
                                                @Query("countryId") String countryId);
    /**
     * countryId is the only input besides the token, so asking about another country means passing
     * a different countryId with the same token.
     */
    @GET("/mobile/v2/referral/credit-balance")
    Call<ReferralBalanceApiResponse> getReferralBalance(@Header("AUTH-TOKEN") String userToken,
                                                                @Query("countryId") String countryId);

    /**
     * A token-only GET. The AUTH-TOKEN header is the only thing that selects whose properties come
     * back.
     */
    @GET("/mobile/v2/user/general-user-info")
    Call<CleverTapUserPropertiesResponse> getUserPropertiesResponseCall(@Header("AUTH-TOKEN") String userToken);

    /**
     * Every profile field travels as a query parameter of one POST. The primitive int and boolean
     * parameters are always sent, so an unset id must still be passed as a number: homeCityId 0
     * goes out as homeCityId=0, and each boolean appears as true or false. The String parameters
     * and the boxed Boolean smoker and alcohol may be null, and Retrofit then omits them entirely.
     * Query keys are sent exactly as spelled here, so changing a spelling changes the parameter
     * the server receives.
     */
    @POST("/mobile/v2/user/update_info")
    Call<UpdateUserProfileResult> updateInfo(@Header("AUTH-TOKEN") String userToken,
                                             @Query("emailAddress") String email,
                                             @Query("city") String city,
                                             @Query("firstName") String firstName,
                                             @Query("lastName") String lastName,
                                             @Query("phoneCountry") String phoneCountry,
                                             @Query("phoneNumber") String phoneNumber,
                                             @Query("gender") String gender,
                                             @Query("dob") String date,
                                             @Query("homeCityId") int homeCityId,
                                             @Query("homeNeigborhoodId") int homeNeigborhoodId,
                                             @Query("title") String title,
                                             @Query("homeCountryId") int homeCountryId,
                                             @Query("workCityId") int workCityId,
                                             @Query("workNeigborhoodId") int workNeigborhoodId,
                                             @Query("workCountryId") int workCountryId,
                                             @Query("jobRole") String jobRole,
                                             @Query("preferedCuisines") String preferedCuisines,
                                             @Query("preferedFeatures") String preferedFeatures,
                                             @Query("allergies") String allergies,
                                             @Query("smoker") Boolean isSmoker,
                                             @Query("alcohol") Boolean drinksAlcohol,
                                             @Query("locationBasedNotification") boolean locationBasedNotification,
                                             @Query("promotionsOffersNotifications") boolean promotionsOffersNotifications,
                                             @Query("newlyAddedRestaurants") boolean newlyAddedRestaurants,
                                             @Query("dontRecieveNotification") boolean dontRecieveNotification,
                                             @Query("backgroundLocation") boolean backgroundLocation,
                                             @Query("profileCompleted") boolean profileCompleted);


    /**
     * oldPassword, password and confirmPassword are three separate query values. Nothing in this
     * declaration compares password with confirmPassword.
     */
    @POST("/mobile/v2/user/update_password")
    Call<ConnectApiResponse> changePassword(@Header("AUTH-TOKEN") String userToken,
                                     @Query("oldPassword") String oldPassword,
                                     @Query("password") String password,
                                     @Query("confirmPassword") String confirmPassword);

    @Multipart
    @POST("/mobile/v2/user/upload_image")
    Call<ImageApiResponse> uploadImage(@Header("AUTH-TOKEN") String userToken,
                              @Part("file\"; filename=\"image.jpeg\" ") RequestBody file,
                              @Part("description") RequestBody description);

    /**
     * Sends only the email query value and no AUTH-TOKEN header. It returns
     * ResetPasswordApiResponse rather than the ConnectApiResponse of the other account calls.
     */
    @POST("/mobile/v2/user/forgotPassword")
    Call<ResetPasswordApiResponse> resetPassword(@Query("email") String email);
//endregion


    @POST("/mobile/v2/user/add-review")
    Call<ApiResponse> addUserReview(@Header("AUTH-TOKEN") String userToken,
                                    @Query("outletId") String placeId,
                                    @Query("foodRating") String food,
                                    @Query("serviceRating") String service,
                                    @Query("atmosphereRating") String atmosphere,
                                    @Query("comment") String comment);

    /**
     * The paged variant of my_reviews. The next overload uses the same path but sends no page
     * value at all.
     */
    @GET("/mobile/v2/user/my_reviews")
    Call<ReviewsApiResponse> getUserReviews(@Header("AUTH-TOKEN") String userToken,
                                            @Query("page") String page);

    /**
     * Without a page parameter, the request is just /mobile/v2/user/my_reviews with the token
     * header, leaving the choice of page entirely to the server.
     */
    @GET("/mobile/v2/user/my_reviews")
    Call<ReviewsApiResponse> getUserReviews(@Header("AUTH-TOKEN") String userToken);


    //MY RESERVATIONS
    @GET("/mobile/v2/user/upcoming-user-reservations")
    Call<ReservationsApiResponse> getMyReservations(@Header("AUTH-TOKEN") String userToken,
                                                    @Query("city") String city);

    //PAST RESERVAION
    @GET("/mobile/v2/user/past-user-reservations")
    Call<PastReservationApiResponse> getMyReservationsPast(@Header("AUTH-TOKEN") String userToken,
                                                           @Query("city") String city,
                                                           @Query("page") String page,
                                                           @Query("size") String size);


    /**
     * The reservation is identified only by the visitId and personId query values, with no
     * AUTH-TOKEN header. A caller therefore needs both ids, not a session token, to fetch it.
     */
    @GET("/mobile/v2/reservation/single_reservation")
    Call<SingleReservationApiResponse> getSingleReservation(@Query("visitId") String visitId,
                                                            @Query("personId") String personId);



    /**
     * Takes no parameters and declares no header, so the request is identical for every caller.
     */
    @GET("/mobile/v2/city/active_countries_cities")
    Call<CountryCityApiResponse> getActiveCities();

    //FAVORITES
    @GET("/mobile/v2/user/my_favourites")
    Call<FavoritesApiResponse> getUserFavorites(@Header("AUTH-TOKEN") String authToken,
                                                @Query("page") String page);

    /**
     * A POST on placeId that returns IsFavoriteApiResponse, the same type as isFavorites below, so
     * one piece of code can handle both results.
     */
    @POST("/mobile/v2/user/toggle_favourite")
    Call<IsFavoriteApiResponse> toggleFavorites(@Header("AUTH-TOKEN") String authToken,
                                                @Query("placeId") String placeId);


    /**
     * A GET using the same placeId query key and token as toggleFavorites, so it reads the state
     * without sending a POST.
     */
    @GET("/mobile/v2/user/is_favourite")
    Call<IsFavoriteApiResponse> isFavorites(@Header("AUTH-TOKEN") String authToken,
                                            @Query("placeId") String placeId);

    /**
     * The recently viewed list is selected by the cityId query value together with the token. A
     * null cityId is omitted from the query.
     */
    @GET("/mobile/v2/user/recentlyViewedRestaurants")
    Call<RecentlyViewedRestaurantsApiResponse> getRecentlyViewedRestaurants(@Header("AUTH-TOKEN") String authToken,
                                                @Query("cityId") String cityId);

    /**
     * Retrofit expands the list into one repeated query parameter per element, so ["12", "34"]
     * becomes places=12&places=34. An empty list adds no places parameter, and null elements are
     * skipped.
     */
    @POST("/mobile/v2/user/delete_favourite")
    Call<ApiResponse> deleteFavorites(@Header("AUTH-TOKEN") String authToken,
                                        @Query("places") List<String> places);

    //MAIN
    @GET("/mobile/v2/place/{placeId}/promotions")
    Call<PlacePromotionsApiResponse> getPlacePromotions(@Path("placeId") String placeId );

    /**
     * Get promotion details regardless of its type
     *
     * @param placeId
     * @param promotionId
     */
    @GET("/mobile/v2/place/{placeId}/promotion/{promotionId}")
    Call<PromotionSummaryApiResponse> getPromotionSummary(
            @Path("placeId") String placeId,
            @Path("promotionId") String promotionId);


    /**
     * DO RESERVATION
     *
     * @param placeId
     * @param date
     * @param time
     * @param name
     * @param phone
     * @param email
     * @param comment
     * @param covers
     * @param packageList this should be filled with one or more packages if there are that are chosen by the user, otherwise it should be null
     */
    @GET("/mobile/v2/reservation/reserve")
    Call<VisitApiResponse> reserve(@Header("AUTH-TOKEN") String userToken,
                                         @Query("placeId") String placeId,
                                         @Query("covers") String covers,
                                         @Query("date") String date,
                                         @Query("time") String time,
                                         @Query("comment") String comment,
                                         @Query("areaId") String areaId,
                                         @Query("smoking") String smoking,
                                         @Query("promotionId") String promotionId,
                                         @Query("cityId") String cityId,
                                         @Query("countryId") String countryId,
                                         @Query("visitId") String visitId,
                                         @Query("name") String name,
                                         @Query("email") String email,
                                         @Query("phone") String phone,
                                         @Query("waitingList") String waitingList,
                                         @Query("loyaltyPointRedemptionAmount") String loyaltyPointRedemptionAmount,
                                         @Query("channel") String channel,
                                         @Query("fortPayment") boolean fortPayment,
                                         @Query("selectedPackages") List<String> packageList,
                                         @Query("promotionPaidAmount") String promotionPaidAmount ,
                                         @Query("promotionPercentageAmount") String promotionPercentageAmount ,
                                         @Query("promotionTotalInvoiceAmount") String promotionTotalInvoiceAmount ,
                                         @Query("paymentOperation") String paymentOperation ,
                                         @Query("paymentMerchantRef") String paymentMerchantRef ,
                                         @Query("paymentStatus") Boolean paymentStatus ,
                                         @Query("paymentCurrency") String paymentCurrency ,
                                         @Query("fortId") String fortId,
                                         @Query("areaSectionId") String areaSectionId,
                                         @Query("minSpend") String minSpend,
                                         @Query("minSpendCurrency") String minSpendCurrency,
                                         @Query("acceptDisclaimer") Boolean acceptDisclaimer,
                                         @Query("items") List<String> items,
                                         @Query("menuPaidAmount") String menuPaidAmount ,
                                         @Query("menuPercentageAmount") String menuPercentageAmount ,
                                         @Query("menuTotalInvoiceAmount") String menuTotalInvoiceAmount,
                                         @Query("menuEnabled") boolean menuEnabled,
                                   @Query("coupon") String coupon,
                                   @Query("minSpendPaidAmount") String minSpendPaidAmount,
                                   @Query("minSpendPercentageAmount") String minSpendPercentageAmount,
                                   @Query("minSpendTotalInvoiceAmount") String minSpendTotalInvoiceAmount,
                                   @Query("version") int version
                                   );


    /**
     * DO RESERVATION
     *
     * @param placeId
     * @param date
     * @param time
     * @param name
     * @param phone
     * @param email
     * @param comment
     * @param covers
     * @param packageList this should be filled with one or more packages if there are that are chosen by the user, otherwise it should be null
     */
    @GET("/mobile/v2/reservation/reserve")
    Call<VisitApiResponse> reserve(@Header("AUTH-TOKEN") String userToken,
                                   @Query("placeId") String placeId,
                                   @Query("covers") String covers,
                                   @Query("date") String date,
                                   @Query("time") String time,
                                   @Query("comment") String comment,
                                   @Query("areaId") String areaId,
                                   @Query("smoking") String smoking,
                                   @Query("promotionId") String promotionId,
                                   @Query("cityId") String cityId,
                                   @Query("countryId") String countryId,
                                   @Query("name") String name,
                                   @Query("email") String email,
                                   @Query("phone") String phone,
                                   @Query("waitingList") String waitingList,
                                   @Query("loyaltyPointRedemptionAmount") String loyaltyPointRedemptionAmount,
                                   @Query("channel") String channel,
                                   @Query("fortPayment") boolean fortPayment,
                                   @Query("selectedPackages") List<String> packageList,
                                   @Query("promotionPaidAmount") String promotionPaidAmount ,
                                   @Query("promotionPercentageAmount") String promotionPercentageAmount ,
                                   @Query("promotionTotalInvoiceAmount") String promotionTotalInvoiceAmount ,
                                   @Query("paymentOperation") String paymentOperation ,
                                   @Query("paymentMerchantRef") String paymentMerchantRef ,
                                   @Query("paymentStatus") Boolean paymentStatus ,
                                   @Query("paymentCurrency") String paymentCurrency ,
                                   @Query("fortId") String fortId,
                                   @Query("areaSectionId") String areaSectionId,
                                   @Query("minSpend") String minSpend,
                                   @Query("minSpendCurrency") String minSpendCurrency,
                                   @Query("acceptDisclaimer") Boolean acceptDisclaimer,
                                   @Query("items") List<String> items,
                                   @Query("menuPaidAmount") String menuPaidAmount ,
                                   @Query("menuPercentageAmount") String menuPercentageAmount ,
                                   @Query("menuTotalInvoiceAmount") String menuTotalInvoiceAmount,
                                   @Query("menuEnabled") boolean menuEnabled,
                                   @Query("coupon") String coupon,
                                   @Query("minSpendPaidAmount") String minSpendPaidAmount,
                                   @Query("minSpendPercentageAmount") String minSpendPercentageAmount,
                                   @Query("minSpendTotalInvoiceAmount") String minSpendTotalInvoiceAmount,
                                   @Query("version") int version);

    /**
     *
     * @param placeId
     * @param date
     * @param time
     * @param covers
     * @param promotionId Optional. Used only if it’s a specific promotion
     * @param visitId     Used only if it’s modify reservation
     */
    @GET("/mobile/v2/reservation/availability-v2")
    Call<AvailabilityApiResponse> getAvailability(@Header("AUTH-TOKEN") String userToken,
                                                  @Query("placeId") String placeId,
                                                  @Query("covers") String covers,
                                                  @Query("date") String date,
                                                  @Query("time") String time,
                                                  @Query("promotionId") String promotionId,
                                                  @Query("visitId") String visitId,
                                                    @Query("fortPayment") boolean fortPayment,
                                                    @Query("menuEnabled") boolean menuEnabled,
                                                    @Query("version") int version
                                                    );
    /**
     *
     * @param placeId
     * @param date
     * @param time
     * @param covers
     * @param visitId     Used only if it’s modify reservation
     */
    @GET("/mobile/v2/reservation/availability-v2")
    Call<AvailabilityApiResponse> getAvailability(@Header("AUTH-TOKEN") String userToken,
                                                  @Query("placeId") String placeId,
                                                  @Query("covers") String covers,
                                                  @Query("date") String date,
                                                  @Query("time") String time,
                                                  @Query("visitId") String visitId,
                                                  @Query("fortPayment") boolean fortPayment,
                                                  @Query("menuEnabled") boolean menuEnabled,
                                                    @Query("version") int version
                                                    );

    /**
     * The two primitive booleans, fortPayment and hasPrePaidPromotion, are always sent. Null
     * String values such as visitId or sectionId are left out, so a null visitId means no visitId
     * key in the query at all.
     */
    @GET("/mobile/v2/reservation/availablePromotions")
    Call<AvailablePromotionsApiResponse> getAvailablePromotions(@Header("AUTH-TOKEN") String userToken,
                                                  @Query("date") String date,
                                                  @Query("time") String time,
                                                  @Query("covers") String covers,
                                                                @Query("areaId") String areaId,
                                                                @Query("placeId") String placeId,
                                                                @Query("visitId") String visitId,
                                                                @Query("fortPayment") boolean fortPayment,
                                                                @Query("sectionId") String sectionId,
                                                                @Query("hasPrePaidPromotion") boolean hasPrePaidPromotion
                                                                );
    /**
     * This is made to make availability calls with chunks.
     *
     * @param covers
     * @param date
     * @param time
     * @param placesIds
     */
    @POST("/mobile/v2/reservation/bulkAvailability-v2")
    Call<BulkAvailabilityApiResponse> getBulkAvailability(@Query("covers") String covers,
                                                          @Query("date") String date,
                                                          @Query("time") String time,
                                                          @Query("placeIds") List<String> placesIds,
                                                          @Query("fortPayment") boolean fortPayment,
                                                          @Query("menuEnabled") boolean menuEnabled
    );

    //TRACK
    @GET("/mobile/v2/track/add")
    Call<ApiResponse> brirorelUserTracking(@Query("deviceId") String deviceId,
                                             @Query("email") String email,
                                             @Query("userId") String userId,
                                             @Query("channel") String channel);

    //Get user cc token
    @GET("/mobile/v2/payment/getActiveToken")
    Call<CCInfoApiResponse> getCCToken(@Header("AUTH-TOKEN") String userToken);

    //save user cc token
    @POST("/mobile/v2/payment/savePaymentToken")
    Call<ApiResponse> savePaymentToken(@Header("AUTH-TOKEN") String userToken,
                                       @Query("merchantRef") String merchantRef,
                                       @Query("cardNumber") String cardNumber,
                                       @Query("amount") String amount,
                                       @Query("expDate") String expDate);


    //Collections
    @GET("/mobile/v2/place_list")
    Call<CollectionsApiResponse> getCollectionsOfSelectedCity(@Query("AUTH-TOKEN") String authToken,
                                                         @Query("city") String city,
                                                         @Query("userLongitude") String userLongitude,
                                                         @Query("userLatitude") String userLatitude,
                                                         @Query("version") String version);


    /**
     * The placeholder is placelistid while the Java parameter is named placeId. Retrofit matches
     * by the annotation value, so this argument fills the list id. Each list-valued filter repeats
     * its key per element, so two cuisines give cuisineId=3&cuisineId=7. The three booleans always
     * appear in the query.
     */
    @GET("/mobile/v2/place_list/{placelistid}/places")
    Call<CollectionPlacesPageApiResponse> getCollectionsRestaurants
            (@Header("AUTH-TOKEN") String userToken,
             @Path("placelistid") String placeId, @Query("page") String page,
    @Query("pageSize") String pageSize, @Query("city") String city,
    @Query("sortBy") String sortBy, @Query("cuisineId") List<String> cuisineId,
             @Query("neighborhoodId") List<String> neighborhoodId,
             @Query("featureId") List<String> featureId, @Query("styleId") List<String> styleId,
             @Query("priceRange") List<String> priceRange, @Query("exclusivePromotionsOnly") boolean exclusivePromotionsOnly
            , @Query("redeemPointsOnly") boolean redeemPoints, @Query("lat") String lat,
             @Query("lon") String lon,  @Query("userLatitude") String userLatitude,
             @Query("userLongitude") String userLongitude, @Query("filtered") boolean filtered
    );


    /**
     * Uses the same {placelistid} placeholder and parameter naming as getCollectionsRestaurants,
     * paged by page and pageSize.
     */
    @GET("/mobile/v2/place_list/{placelistid}/promotions")
    Call<PromotionsApiResponse> getCollectionsPromotions(@Header("AUTH-TOKEN") String authToken,
             @Path("placelistid") String placeId, @Query("page") String page,
             @Query("pageSize") String pageSize);

    @GET("/mobile/v2/place_list/{placeListId}")
    Call<CollectionApiResponse> getCollection(@Header("AUTH-TOKEN") String authToken,
                                                   @Path("placeListId") String placeListId);


    //Cancel reasons
    @GET("/mobile/v2/reservation/getVisitCancellationReasonOptions")
    Call<CancelReasonResponse> getCancelReasonResponse();

    /**
     * Cancellation is a GET carrying only the token and visitId. A reason goes through
     * saveVisitCancellationReason below, a separate POST keyed by the same visitId.
     */
    @GET("/mobile/v2/reservation/cancel")
    Call<VisitApiResponse> cancelReservation(@Header("AUTH-TOKEN") String userToken,
                                             @Query("visitId") String visitId);

    //Add the reason for cancellation the reservation
    @POST("/mobile/v2/reservation/saveVisitCancellationReason")
    Call<VisitApiResponse> saveVisitCancellationReason(@Header("AUTH-TOKEN") String userToken,
                                                       @Query("id") String id,
                                                       @Query("visitId") String visitId,
                                                       @Query("text") String text);


    /**
     * Asks for the latest pending review for the given city. city is a query value, and when it is
     * null Retrofit omits it.
     */
    @GET("/mobile/v2/user/latest-pending-review")
    Call<LatestPendingReviewApiResponse> getLatestPendingReview(@Header("AUTH-TOKEN") String userToken,
                                                                @Query("city") String city);



    /**
     * amount and currency are plain strings, so the caller fixes any number formatting before the
     * call. The request also carries orderId and visitId, and any of these that is null is left
     * out.
     */
    @POST("/mobile/v2/payment/createOrder")
    Call<CreatePaymentOrderApiResponse> createPaymentOrder(@Header("AUTH-TOKEN") String authToken,
                                                           @Query("currency") String currency,
                                                           @Query("amount") String amount,
                                                           @Query("description") String description,
                                                           @Query("orderId") String orderId,
                                                           @Query("visitId") String visitId);

    /**
     * Only deviceId and the AUTH-TOKEN header are sent. A null deviceId produces a request with an
     * empty query.
     */
    @POST("/mobile/v2/payment/createSdkToken")
    Call<FortSdkTokenApiResponse> getFortSdkToken(@Header("AUTH-TOKEN") String authToken,
                                                  @Query("deviceId") String deviceId);




}
