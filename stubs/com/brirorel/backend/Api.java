/*
 * Answers the app's backend calls from one shared Store: each handler takes a Request and returns
 * Json.ok or Json.fail, or Raw for pictures, building its answers with the shared JSON builders
 * for places, promotions, visits and availability, and the filter, sort and paging helpers at the
 * end. Because it only imitates the app's server, it shows nothing about how that server really
 * works out its answers.
 */
package com.brirorel.backend;

/*
 * Stand-in for the app's own backend (the server behind /mobile/v2/...): the endpoints of the
 * small replacement server. Each handler reads the query, header and body parts that
 * BrirorelAPIV2 declares, works on the Store and answers the JSON shape the app's response
 * classes read. Failures the app shows come back as HTTP 200 with success false and the error.
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import com.brirorel.backend.BackendServer.Part;
import com.brirorel.backend.BackendServer.Raw;
import com.brirorel.backend.BackendServer.Request;
import com.brirorel.backend.Store.Points;
import com.brirorel.backend.Store.Review;
import com.brirorel.backend.Store.Slot;
import com.brirorel.backend.Store.User;
import com.brirorel.backend.Store.Visit;

final class Api {

    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    private static final String AUTH = "AUTH-TOKEN";

    private final Store store;

    Api(Store store) {
        this.store = store;
    }

    // =============================================================== places and cities

    /** place/{placeId}/info: the place's full summary; a logged-in view is remembered. */
    Object placeInfo(Request r) {
        JsonObject place = store.places.get(Store.parseLong(r.path("placeId"), -1));
        if (place == null) {
            return Json.fail("Restaurant not found");
        }
        User u = store.userByToken(r.header(AUTH));
        if (u != null) {
            long id = Json.num(place, "placeId", 0);
            u.recentlyViewed.remove(id);
            u.recentlyViewed.addFirst(id);
            while (u.recentlyViewed.size() > 20) {
                u.recentlyViewed.removeLast();
            }
        }
        return Json.ok(placeSummary(place));
    }

    /**
     * place/{placeId}/similar/{count}: bookable places of the same city ranked by shared cuisines,
     * neighbourhood, styles and features, then rating.
     */
    Object similarPlaces(Request r) {
        final JsonObject place = store.places.get(Store.parseLong(r.path("placeId"), -1));
        if (place == null) {
            return Json.fail("Restaurant not found");
        }
        int count = (int) Store.parseLong(r.path("count"), 10);
        List<JsonObject> candidates = new ArrayList<>();
        for (JsonObject p : store.placesOfCity((int) Json.num(place, "cityId", 0))) {
            if (p != place && bookableListing(p)) {
                candidates.add(p);
            }
        }
        final Map<JsonObject, Integer> score = new LinkedHashMap<>();
        for (JsonObject p : candidates) {
            int s = 3 * shared(place, p, "cuisines") + 2 * shared(place, p, "styles") + shared(place, p, "features");
            if (Json.num(p, "neighborhoodId", 0) == Json.num(place, "neighborhoodId", -1)) {
                s += 2;
            }
            score.put(p, s);
        }
        Collections.sort(candidates, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                int c = Integer.compare(score.get(b), score.get(a));
                return c != 0 ? c : Double.compare(rate(b), rate(a));
            }
        });
        JsonArray list = new JsonArray();
        for (JsonObject p : candidates.subList(0, Math.min(count, candidates.size()))) {
            list.add(placeInList(p));
        }
        return Json.ok(list);
    }

    /** place/{placeId}/reviews-v2: a page of reviews with the asking user's own. */
    Object placeReviews(Request r) {
        JsonObject place = store.places.get(Store.parseLong(r.path("placeId"), -1));
        if (place == null) {
            return Json.fail("Restaurant not found");
        }
        long placeId = Json.num(place, "placeId", 0);
        User u = store.userByToken(r.header(AUTH));
        List<Review> all = store.reviewsOf(placeId);
        int page = (int) Store.parseLong(r.q("page"), 0);
        int size = (int) Store.parseLong(r.q("pageSize"), 10);
        JsonArray reviews = new JsonArray();
        for (Review review : page(all, page, size)) {
            reviews.add(review(review));
        }
        Review own = u == null ? null : store.reviewBy(u.personId, placeId);
        return Json.ok(Json.obj(
                "reviews", reviews,
                "userReview", own == null ? null : review(own),
                "canPersonReviewOutlet", store.canReview(u, placeId),
                "restaurantOverallRating", store.overallRate(placeId),
                "restaurantReviewCount", all.size()));
    }

    /** place/{placeId}/promotions: the place's promotions that run on some day ahead. */
    Object placePromotions(Request r) {
        JsonObject place = store.places.get(Store.parseLong(r.path("placeId"), -1));
        if (place == null) {
            return Json.fail("Restaurant not found");
        }
        JsonArray list = new JsonArray();
        for (JsonObject promotion : activePromotionsOf(place)) {
            list.add(promotionSummary(promotion));
        }
        return Json.ok(list);
    }

    /** place/{placeId}/promotion/{promotionId} */
    Object promotionSummary(Request r) {
        JsonObject promotion = store.promotions.get(Store.parseLong(r.path("promotionId"), -1));
        if (promotion == null || Json.num(promotion, "placeId", 0) != Store.parseLong(r.path("placeId"), -1)) {
            return Json.fail(Store.PROMOTION_NOT_AVAILABLE);
        }
        return Json.ok(promotionSummary(promotion));
    }

    /** city/active_countries_cities: every city with its country, and the image prefix. */
    Object activeCities(Request r) {
        JsonArray list = new JsonArray();
        for (JsonObject city : store.cities.values()) {
            list.add(countryCity(city));
        }
        return Json.ok(Json.obj("cities", list, "imagePrefix", store.imagePrefix()));
    }

    /** city/{cityId}/searchTags */
    Object searchTags(Request r) {
        int cityId = (int) Store.parseLong(r.path("cityId"), -1);
        if (!store.cities.containsKey(cityId)) {
            return Json.fail("City not found");
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : Json.array(store.seed, "searchTags")) {
            JsonObject tag = e.getAsJsonObject();
            if (Json.num(tag, "cityId", 0) == cityId) {
                list.add(Json.obj("tagName", Json.str(tag, "tagName"), "placeListId", Json.str(tag, "placeListId")));
            }
        }
        return Json.ok(list);
    }

    /**
     * city/{cityId}/page: one page of the city's bookable places after the cuisine, neighbourhood,
     * feature, style, price, exclusive-offer, redeem-points and promotion-type filters, sorted by
     * popularity (default), rating or distance from lat/lon.
     */
    Object cityPage(Request r) {
        int cityId = (int) Store.parseLong(r.path("cityId"), -1);
        if (!store.cities.containsKey(cityId)) {
            return Json.fail("City not found");
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject p : store.placesOfCity(cityId)) {
            if (bookableListing(p) && matchesPlaceFilters(p, r)
                    && (!notEmpty(r.q("promotionTypeKey")) || hasPromotionType(p, r.q("promotionTypeKey")))) {
                found.add(p);
            }
        }
        sortPlaces(found, r.q("sortBy"), parseDouble(r.q("lat")), parseDouble(r.q("lon")));
        JsonArray list = new JsonArray();
        for (JsonObject p : page(found, (int) Store.parseLong(r.q("page"), 0), (int) Store.parseLong(r.q("pageSize"), 20))) {
            list.add(placeInList(p));
        }
        return Json.ok(Json.obj("places", list));
    }

    /**
     * city/{cityId}/init: the city's filter values (cuisines, features, styles and neighbourhoods
     * its places use), the bookable and the content-only restaurants by id, loyalty rules,
     * promotion types with their place counts, the referral reward and the image prefix.
     */
    Object cityInit(Request r) {
        int cityId = (int) Store.parseLong(r.path("cityId"), -1);
        JsonObject city = store.cities.get(cityId);
        if (city == null) {
            return Json.fail("City not found");
        }
        JsonObject country = store.countryOfCity(city);
        Set<String> cuisines = new LinkedHashSet<>();
        Set<String> features = new LinkedHashSet<>();
        Set<String> styles = new LinkedHashSet<>();
        JsonObject restaurants = new JsonObject();
        JsonObject contentRestaurants = new JsonObject();
        int count = 0;
        for (JsonObject p : store.placesOfCity(cityId)) {
            if (!Json.bool(p, "active")) {
                continue;
            }
            String id = String.valueOf(Json.num(p, "placeId", 0));
            if (Store.isContentOnly(p)) {
                contentRestaurants.addProperty(id, Json.str(p, "name"));
                continue;
            }
            count++;
            restaurants.addProperty(id, Json.str(p, "name"));
            for (JsonElement c : Json.array(p, "cuisines")) {
                cuisines.add(c.getAsString());
            }
            for (JsonElement c : Json.array(p, "features")) {
                features.add(c.getAsString());
            }
            for (JsonElement c : Json.array(p, "styles")) {
                styles.add(c.getAsString());
            }
        }
        JsonObject neighborhoods = new JsonObject();
        for (JsonObject n : store.neighborhoods.values()) {
            if (Json.num(n, "cityId", 0) == cityId) {
                neighborhoods.addProperty(String.valueOf(Json.num(n, "id", 0)), Json.str(n, "name"));
            }
        }
        JsonObject promotionTypes = new JsonObject();
        for (JsonElement e : Json.array(store.seed, "promotionTypes")) {
            String key = Json.str(e.getAsJsonObject(), "key");
            int places = 0;
            for (JsonObject p : store.placesOfCity(cityId)) {
                if (bookableListing(p) && hasPromotionType(p, key)) {
                    places++;
                }
            }
            promotionTypes.add(key, Json.obj("key", key, "title", Json.str(e.getAsJsonObject(), "title"),
                    "placesCount", places, "selected", false));
        }
        JsonObject referral = null;
        if (Json.bool(city, "referralEnabled") && Json.object(country, "referral") != null) {
            referral = Json.copy(Json.object(country, "referral"));
        }
        return Json.ok(Json.obj(
                "placesCount", count,
                "cuisines", names(Json.object(store.seed, "cuisines"), cuisines),
                "features", names(Json.object(store.seed, "features"), features),
                "neighborhoods", neighborhoods,
                "restaurants", restaurants,
                "contentRestaurants", contentRestaurants,
                "styles", names(Json.object(store.seed, "styles"), styles),
                "loyalty", loyaltyRules(country),
                "imagePrefix", store.imagePrefix(),
                "referral", referral,
                "promotionTypes", promotionTypes));
    }

    /** city/{cityId}/locations: every active place of the city for the map. */
    Object cityLocations(Request r) {
        int cityId = (int) Store.parseLong(r.path("cityId"), -1);
        if (!store.cities.containsKey(cityId)) {
            return Json.fail("City not found");
        }
        JsonArray list = new JsonArray();
        for (JsonObject p : store.placesOfCity(cityId)) {
            if (Json.bool(p, "active")) {
                list.add(mapPlace(p));
            }
        }
        return Json.ok(list);
    }

    /**
     * city/{cityId}/promotions: the city's promotions running on the date (any day ahead without
     * one), of the type (EVENT or OFFER) and promotion types asked, at places matching the place
     * filters; paged, with the total count.
     */
    Object cityPromotions(Request r) {
        int cityId = (int) Store.parseLong(r.path("cityId"), -1);
        if (!store.cities.containsKey(cityId)) {
            return Json.fail("City not found");
        }
        // The date filter comes as yyyy-MM-dd, or as the app's labels TODAY / TOMORROW / ALL DAYS.
        String dateText = r.q("date") == null ? "" : r.q("date").trim();
        LocalDate today = LocalDate.now(store.clock.withZone(java.time.ZoneId.of(Json.str(store.cities.get(cityId), "dateTimeZone"))));
        LocalDate date = null;
        if (dateText.equalsIgnoreCase("today")) {
            date = today;
        } else if (dateText.equalsIgnoreCase("tomorrow")) {
            date = today.plusDays(1);
        } else if (!dateText.isEmpty() && !dateText.equalsIgnoreCase("all days") && !dateText.equalsIgnoreCase("all")) {
            date = Store.parseDate(dateText);
            if (date == null) {
                return Json.fail("Invalid date");
            }
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject promotion : store.promotions.values()) {
            JsonObject place = store.places.get(Json.num(promotion, "placeId", 0));
            if (place == null || Json.num(place, "cityId", 0) != cityId || !bookableListing(place)) {
                continue;
            }
            if (date != null ? !store.promotionDay(promotion, place, date) : store.promotionDates(promotion).isEmpty()) {
                continue;
            }
            if (r.q("type") != null && !r.q("type").isEmpty() && !r.q("type").equalsIgnoreCase(Json.str(promotion, "type"))) {
                continue;
            }
            if (!r.qs("promotionTypeKey").isEmpty() && !containsIgnoreCase(r.qs("promotionTypeKey"), Json.str(promotion, "promotionTypeKey"))) {
                continue;
            }
            if (!matchesPlaceFilters(place, r)) {
                continue;
            }
            found.add(promotion);
        }
        return Json.ok(promotionPage(found, r));
    }

    // =============================================================== account

    /** user/login?email&password&channel */
    Object login(Request r) {
        User u = store.userByEmail(r.q("email"));
        if (u == null || !store.checkPassword(u, r.q("password"))) {
            return Json.fail("Invalid e-mail or password");
        }
        return Json.ok(userBean(u, store.issueAuthToken(u)));
    }

    /** user/signup?email&password&name&city&phone&countryId&channel: a new e-mail account. */
    Object signup(Request r) {
        String email = trim(r.q("email"));
        String password = r.q("password");
        String name = trim(r.q("name"));
        if (email == null || !EMAIL.matcher(email).matches()) {
            return Json.fail("Please enter a valid e-mail address");
        }
        if (store.userByEmail(email) != null) {
            return Json.fail("An account with this e-mail address already exists");
        }
        if (password == null || password.length() < 6) {
            return Json.fail("The password must have at least 6 characters");
        }
        if (name == null) {
            return Json.fail("Please enter your name");
        }
        int space = name.indexOf(' ');
        User u = store.createUser(email, password, space < 0 ? name : name.substring(0, space),
                space < 0 ? "" : name.substring(space + 1).trim());
        u.phone = trim(r.q("phone"));
        u.phoneCountry = trim(r.q("countryId"));
        u.cityId = (int) Store.parseLong(r.q("city"), 0);
        u.userType = "EMAIL";
        return Json.ok(userBean(u, store.issueAuthToken(u)));
    }

    /**
     * user/social_login?provider&socialToken.token&socialToken.secret&appId&channel: logs in the
     * account linked to that provider token. A token this server cannot tie to an account is
     * refused (there is no way to ask the provider here).
     */
    Object socialLogin(Request r) {
        String provider = r.q("provider");
        String token = r.q("socialToken.token");
        String personId = token == null ? null : store.socialAccounts.get(Store.socialKey(provider, token));
        User u = personId == null ? null : store.users.get(personId);
        if (u == null) {
            return Json.fail("We could not verify your " + (provider == null ? "social" : provider.toLowerCase(Locale.ROOT)) + " account");
        }
        return Json.ok(userBean(u, store.issueAuthToken(u)));
    }

    /** user/login_dt?token: a new auth token for a durable token. */
    Object loginWithDurableToken(Request r) {
        String personId = r.q("token") == null ? null : store.durableTokens.get(r.q("token"));
        User u = personId == null ? null : store.users.get(personId);
        if (u == null) {
            return Json.fail("Your session has expired. Please log in again.");
        }
        return Json.ok(userBean(u, store.issueAuthToken(u)));
    }

    /**
     * user/user_city: the city nearest to the coordinates given as lat/lon (or
     * latitude/longitude), within 150 km. Without coordinates (the app sends none) the caller's
     * network address is looked up in the seed's address table; outside it the city cannot be
     * told and the app lets the user pick one.
     */
    Object userCity(Request r) {
        Double lat = parseDouble(first(r.q("lat"), r.q("latitude")));
        Double lon = parseDouble(first(r.q("lon"), r.q("longitude")));
        if (lat == null || lon == null) {
            JsonObject city = store.cityOfAddress(r.client);
            return city == null ? Json.fail("Your city could not be detected") : Json.ok(city(city));
        }
        JsonObject nearest = null;
        double best = Double.MAX_VALUE;
        for (JsonObject city : store.cities.values()) {
            double d = Store.distanceKm(lat, lon, Json.dbl(city, "lat", 0), Json.dbl(city, "lng", 0));
            if (d < best) {
                best = d;
                nearest = city;
            }
        }
        if (nearest == null || best > 150) {
            return Json.fail("We are not in your city yet");
        }
        return Json.ok(city(nearest));
    }

    /** user/getUserProfileLookupData: the choices of the profile screens. */
    Object profileLookupData(Request r) {
        JsonObject lookup = Json.object(store.seed, "profileLookup");
        JsonArray cities = new JsonArray();
        for (JsonObject city : store.cities.values()) {
            JsonArray hoods = new JsonArray();
            for (JsonObject n : store.neighborhoods.values()) {
                if (Json.num(n, "cityId", 0) == Json.num(city, "cityId", -1)) {
                    hoods.add(generic(String.valueOf(Json.num(n, "id", 0)), Json.str(n, "name")));
                }
            }
            JsonObject c = generic(String.valueOf(Json.num(city, "cityId", 0)), Json.str(city, "displayName"));
            c.add("neighborhoods", hoods);
            cities.add(c);
        }
        JsonObject data = Json.obj(
                "titles", Json.array(lookup, "titles"),
                "cities", cities,
                "citiesOfWorkLocation", cities,
                "allergies", generics(Json.array(lookup, "allergies")),
                "preferedCuisines", genericsOf(Json.object(store.seed, "cuisines")),
                "preferedFeatures", genericsOf(Json.object(store.seed, "features")),
                "jobRoles", generics(Json.array(lookup, "jobRoles")));
        return Json.obj("result", Json.obj("userProfileLookupData", data));
    }

    /** user/getUserProfileData */
    Object profileData(Request r) {
        User u = store.userByToken(r.header(AUTH));
        if (u == null) {
            return Json.fail(Store.NOT_AUTHENTICATED);
        }
        return Json.ok(profile(u));
    }

    /** user/general-user-info: the user's properties for the analytics profile. */
    Object generalUserInfo(Request r) {
        User u = store.userByToken(r.header(AUTH));
        if (u == null) {
            return Json.fail(Store.NOT_AUTHENTICATED);
        }
        List<Visit> visits = store.visitsOf(u.personId);
        Collections.sort(visits, (a, b) -> a.arrival.compareTo(b.arrival));
        Set<String> cuisines = new LinkedHashSet<>();
        Set<String> restaurants = new LinkedHashSet<>();
        Visit last = null;
        int reservations = 0;
        boolean usedDiscounts = false;
        for (Visit v : visits) {
            if (Store.CANCELLED.equals(store.status(v))) {
                continue;
            }
            reservations++;
            last = v;
            JsonObject place = store.places.get(v.placeId);
            restaurants.add(Json.str(place, "name"));
            for (JsonElement c : Json.array(place, "cuisines")) {
                cuisines.add(Json.str(Json.object(store.seed, "cuisines"), c.getAsString()));
            }
            usedDiscounts |= v.promotionId != null || v.coupon != null || v.redeemedPoints > 0;
        }
        Points points = store.points(u);
        int target = (int) Json.num(store.loyalty, "monthlyTarget", 3);
        int minimum = (int) Json.num(store.loyalty, "minPointsToRedeem", 500);
        List<String> favourites = new ArrayList<>();
        for (Long id : u.favourites) {
            favourites.add(Json.str(store.places.get(id), "name"));
        }
        int reviews = 0;
        for (Review review : store.reviews) {
            if (u.personId.equals(review.personId)) {
                reviews++;
            }
        }
        LocalDate created = u.created.toLocalDate();
        JsonObject country = countryByIso(u.phoneCountry);
        return Json.ok(Json.obj(
                "id", u.personId,
                "email", u.email,
                "name", u.name(),
                "firstName", u.firstName,
                "phoneNumber", u.phone,
                "phoneCallingCode", country == null ? null : Json.str(country, "dialCode"),
                "rewardPoints", String.valueOf(points.available),
                "lastDateOfReservation", last == null ? null : last.arrival.toLocalDate().toString(),
                "numberOfReservations", String.valueOf(reservations),
                "reservationsAwayFromBonus", String.valueOf(Math.max(0, target - points.completedThisMonth)),
                "userProfileData", profile(u),
                "pointsAwayFromClaim", String.valueOf(Math.max(0, minimum - points.available)),
                "claimedPoints", points.redeemed > 0,
                "bookedCuisines", new ArrayList<>(cuisines),
                "numberOfReviews", String.valueOf(reviews),
                "lastRestaurantReserved", last == null ? null : Json.str(store.places.get(last.placeId), "name"),
                "bookedRestaurants", new ArrayList<>(restaurants),
                "cohortMonth", created.getYear() + "-" + created.getMonthValue(),
                "cohortWeek", created.getYear() + "-W" + created.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR),
                "cohortYear", String.valueOf(created.getYear()),
                "mUserType", u.userType,
                "customerType", reservations > 1 ? "RETURNING" : reservations == 1 ? "FIRST_TIME" : "NEW",
                "mUsedDiscounts", usedDiscounts,
                "guest", false,
                "gender", u.gender,
                "dateOfBirth", u.dob == null ? null : u.dob.toString(),
                "favouriteRestaurants", favourites));
    }

    /** user/update_info: saves every profile field sent and answers the saved profile. */
    Object updateInfo(Request r) {
        User u = store.userByToken(r.header(AUTH));
        if (u == null) {
            return Json.fail(Store.NOT_AUTHENTICATED);
        }
        String email = trim(r.q("emailAddress"));
        if (email != null) {
            if (!EMAIL.matcher(email).matches()) {
                return Json.fail("Please enter a valid e-mail address");
            }
            User other = store.userByEmail(email);
            if (other != null && other != u) {
                return Json.fail("An account with this e-mail address already exists");
            }
            u.email = email;
        }
        if (r.q("dob") != null) {
            LocalDate dob = r.q("dob").isEmpty() ? null : Store.parseDate(r.q("dob"));
            if (!r.q("dob").isEmpty() && (dob == null || dob.isAfter(LocalDate.now(store.clock)))) {
                return Json.fail("Please enter a valid date of birth");
            }
            u.dob = dob;
        }
        if (r.q("firstName") != null) {
            u.firstName = r.q("firstName").trim();
        }
        if (r.q("lastName") != null) {
            u.lastName = r.q("lastName").trim();
        }
        if (r.q("phoneCountry") != null) {
            u.phoneCountry = r.q("phoneCountry").trim();
        }
        if (r.q("phoneNumber") != null) {
            u.phone = r.q("phoneNumber").trim();
        }
        if (r.q("gender") != null) {
            u.gender = r.q("gender").isEmpty() ? null : r.q("gender").toLowerCase(Locale.ROOT);
        }
        if (r.q("title") != null) {
            u.title = r.q("title").isEmpty() ? null : r.q("title");
        }
        if (r.q("city") != null && Store.parseLong(r.q("city"), 0) != 0) {
            u.cityId = (int) Store.parseLong(r.q("city"), 0);
        }
        u.homeCityId = intParam(r, "homeCityId", u.homeCityId);
        u.homeNeighborhoodId = intParam(r, "homeNeigborhoodId", u.homeNeighborhoodId);
        u.homeCountryId = intParam(r, "homeCountryId", u.homeCountryId);
        u.workCityId = intParam(r, "workCityId", u.workCityId);
        u.workNeighborhoodId = intParam(r, "workNeigborhoodId", u.workNeighborhoodId);
        u.workCountryId = intParam(r, "workCountryId", u.workCountryId);
        if (r.q("jobRole") != null) {
            long job = Store.parseLong(r.q("jobRole"), -1);
            u.jobRole = job < 0 ? null : job;
        }
        if (r.q("preferedCuisines") != null) {
            u.preferedCuisines = ids(r.q("preferedCuisines"));
        }
        if (r.q("preferedFeatures") != null) {
            u.preferedFeatures = ids(r.q("preferedFeatures"));
        }
        if (r.q("allergies") != null) {
            u.allergies = ids(r.q("allergies"));
        }
        if (r.q("smoker") != null) {
            u.smoker = Boolean.valueOf(r.q("smoker"));
        }
        if (r.q("alcohol") != null) {
            u.alcohol = Boolean.valueOf(r.q("alcohol"));
        }
        u.locationBasedNotification = boolParam(r, "locationBasedNotification", u.locationBasedNotification);
        u.promotionsOffersNotifications = boolParam(r, "promotionsOffersNotifications", u.promotionsOffersNotifications);
        u.newlyAddedRestaurants = boolParam(r, "newlyAddedRestaurants", u.newlyAddedRestaurants);
        u.dontRecieveNotification = boolParam(r, "dontRecieveNotification", u.dontRecieveNotification);
        u.backgroundLocation = boolParam(r, "backgroundLocation", u.backgroundLocation);
        if (u.dontRecieveNotification) {
            u.locationBasedNotification = false;
            u.promotionsOffersNotifications = false;
            u.newlyAddedRestaurants = false;
        }
        store.updateProfileCompletion(u);
        return Json.ok(profile(u));
    }

    /** user/update_password: checks the current password; other durable tokens stop working. */
    Object updatePassword(Request r) {
        User u = store.userByToken(r.header(AUTH));
        if (u == null) {
            return Json.fail(Store.NOT_AUTHENTICATED);
        }
        if (!store.checkPassword(u, r.q("oldPassword"))) {
            return Json.fail("The current password is incorrect");
        }
        String password = r.q("password");
        if (password == null || !password.equals(r.q("confirmPassword"))) {
            return Json.fail("The new passwords do not match");
        }
        if (password.length() < 6) {
            return Json.fail("The password must have at least 6 characters");
        }
        store.setPassword(u, password);
        store.issueDurableToken(u);
        return Json.ok(userBean(u, r.header(AUTH)));
    }

    /** user/upload_image (multipart "file" and "description"): stores the picture as the avatar. */
    Object uploadImage(Request r) {
        User u = store.userByToken(r.header(AUTH));
        if (u == null) {
            return Json.fail(Store.NOT_AUTHENTICATED);
        }
        Part file = r.parts.get("file");
        if (file == null || file.data.length == 0) {
            return Json.fail("No picture was received");
        }
        u.image = store.storeImage("users/" + u.personId, file.fileName, file.contentType, file.data);
        store.updateProfileCompletion(u);
        for (Review review : store.reviews) {
            if (u.personId.equals(review.personId)) {
                review.userImg = u.image;
            }
        }
        return Json.ok(Json.obj("image", u.image));
    }

    /**
     * user/forgotPassword?email: sets a temporary password and "mails" it (the mail is written to
     * the server's output); the old password works until the temporary one is used.
     */
    Object forgotPassword(Request r) {
        User u = store.userByEmail(r.q("email"));
        if (u == null) {
            return Json.fail("No account is registered with this e-mail address");
        }
        String temporary = store.resetPassword(u);
        System.out.println("[mail to " + u.email + "] Your temporary password is " + temporary);
        return Json.ok(null);
    }

    // =============================================================== reviews, favourites

    /** user/add-review: adds or updates the user's review of a place they visited. */
    Object addReview(Request r) {
        User u = store.userByToken(r.header(AUTH));
        if (u == null) {
            return Json.fail(Store.NOT_AUTHENTICATED);
        }
        JsonObject place = store.places.get(Store.parseLong(r.q("outletId"), -1));
        if (place == null) {
            return Json.fail("Restaurant not found");
        }
        long placeId = Json.num(place, "placeId", 0);
        if (!store.canReview(u, placeId)) {
            return Json.fail("You can review a restaurant after your visit");
        }
        Float food = rating(r.q("foodRating"));
        Float service = rating(r.q("serviceRating"));
        Float atmosphere = rating(r.q("atmosphereRating"));
        if (food == null || service == null || atmosphere == null) {
            return Json.fail("Please rate the food, the service and the atmosphere");
        }
        String comment = r.q("comment") == null ? null : r.q("comment").trim();
        store.addOrUpdateReview(u, placeId, food, service, atmosphere, comment);
        return Json.ok(null);
    }

    /** user/my_reviews: the user's reviews, newest first, paged. */
    Object myReviews(Request r) {
        User u = store.userByToken(r.header(AUTH));
        if (u == null) {
            return Json.fail(Store.NOT_AUTHENTICATED);
        }
        List<Review> own = new ArrayList<>();
        for (Review review : store.reviews) {
            if (u.personId.equals(review.personId)) {
                own.add(review);
            }
        }
        Collections.sort(own, (a, b) -> b.dateTime.compareTo(a.dateTime));
        JsonArray list = new JsonArray();
        for (Review review : page(own, (int) Store.parseLong(r.q("page"), 0), 10)) {
            list.add(review(review));
        }
        return Json.ok(Json.obj("reviews", list, "userReview", null, "canPersonReviewOutlet", false,
                "restaurantOverallRating", 0, "restaurantReviewCount", own.size()));
    }

    /** user/latest-pending-review?city: the latest visit of the last 30 days still to review. */
    Object latestPendingReview(Request r) {
        User u = store.userByToken(r.header(AUTH));
        if (u == null) {
            return Json.fail(Store.NOT_AUTHENTICATED);
        }
        long cityId = Store.parseLong(r.q("city"), -1);
        Visit latest = null;
        for (Visit v : store.visitsOf(u.personId)) {
            JsonObject place = store.places.get(v.placeId);
            if (!Store.HONORED.equals(store.status(v)) || (cityId >= 0 && Json.num(place, "cityId", 0) != cityId)
                    || store.reviewBy(u.personId, v.placeId) != null
                    || v.arrival.isBefore(store.now(place).minusDays(30))) {
                continue;
            }
            if (latest == null || v.arrival.isAfter(latest.arrival)) {
                latest = v;
            }
        }
        if (latest == null) {
            return Json.ok(null);
        }
        JsonObject place = store.places.get(latest.placeId);
        return Json.ok(Json.obj("visitId", latest.visitId, "restaurantId", latest.placeId,
                "restaurantName", Json.str(place, "name"), "restaurantImageUrl", Json.str(place, "imageUrl")));
    }

    /** user/my_favourites?page: the favourites, last added first, 10 a page. */
    Object myFavourites(Request r) {
        User u = store.userByToken(r.header(AUTH));
        if (u == null) {
            return Json.fail(Store.NOT_AUTHENTICATED);
        }
        List<Long> ids = new ArrayList<>(u.favourites);
        Collections.reverse(ids);
        JsonArray list = new JsonArray();
        for (Long id : page(ids, (int) Store.parseLong(r.q("page"), 0), 10)) {
            JsonObject place = store.places.get(id);
            JsonObject hood = store.neighborhoods.get((int) Json.num(place, "neighborhoodId", 0));
            list.add(Json.obj("placeId", id, "name", Json.str(place, "name"), "neighborhood", Json.str(hood, "name"),
                    "imageUrl", Json.str(place, "imageUrl"), "priceRange", Json.str(place, "priceRange"),
                    "cuisines", Json.array(place, "cuisines"), "ratings", store.ratings(id),
                    "city", city(store.cityOf(place)), "activePlace", Json.bool(place, "active") && !Store.isContentOnly(place)));
        }
        return Json.ok(list);
    }

    /** user/toggle_favourite?placeId */
    Object toggleFavourite(Request r) {
        User u = store.userByToken(r.header(AUTH));
        if (u == null) {
            return Json.fail(Store.NOT_AUTHENTICATED);
        }
        long placeId = Store.parseLong(r.q("placeId"), -1);
        if (!store.places.containsKey(placeId)) {
            return Json.fail("Restaurant not found");
        }
        if (!u.favourites.remove(placeId)) {
            u.favourites.add(placeId);
        }
        return Json.ok(Json.obj("favourite", u.favourites.contains(placeId)));
    }

    /** user/is_favourite?placeId */
    Object isFavourite(Request r) {
        User u = store.userByToken(r.header(AUTH));
        if (u == null) {
            return Json.fail(Store.NOT_AUTHENTICATED);
        }
        return Json.ok(Json.obj("favourite", u.favourites.contains(Store.parseLong(r.q("placeId"), -1))));
    }

    /** user/delete_favourite?places=..&places=.. (a comma list is read too) */
    Object deleteFavourites(Request r) {
        User u = store.userByToken(r.header(AUTH));
        if (u == null) {
            return Json.fail(Store.NOT_AUTHENTICATED);
        }
        for (String value : r.qs("places")) {
            for (String id : value.split(",")) {
                u.favourites.remove(Store.parseLong(id, -1));
            }
        }
        return Json.ok(null);
    }

    /** user/recentlyViewedRestaurants?cityId: places the user opened, latest first (10). */
    Object recentlyViewed(Request r) {
        User u = store.userByToken(r.header(AUTH));
        if (u == null) {
            return Json.fail(Store.NOT_AUTHENTICATED);
        }
        long cityId = Store.parseLong(r.q("cityId"), -1);
        JsonArray list = new JsonArray();
        for (Long id : u.recentlyViewed) {
            JsonObject place = store.places.get(id);
            if (place != null && (cityId < 0 || Json.num(place, "cityId", 0) == cityId) && list.size() < 10) {
                list.add(placeInList(place));
            }
        }
        return Json.ok(list);
    }

    // =============================================================== reservations

    /** user/upcoming-user-reservations?city: confirmed and waiting-list visits ahead, soonest first. */
    Object upcomingReservations(Request r) {
        User u = store.userByToken(r.header(AUTH));
        if (u == null) {
            return Json.fail(Store.NOT_AUTHENTICATED);
        }
        List<Visit> list = visitsInCity(u, r.q("city"), true);
        Collections.sort(list, (a, b) -> a.arrival.compareTo(b.arrival));
        JsonArray result = new JsonArray();
        for (Visit v : list) {
            result.add(visit(v));
        }
        return Json.ok(result);
    }

    /** user/past-user-reservations?city&page&size: past and cancelled visits, latest first. */
    Object pastReservations(Request r) {
        User u = store.userByToken(r.header(AUTH));
        if (u == null) {
            return Json.fail(Store.NOT_AUTHENTICATED);
        }
        List<Visit> list = visitsInCity(u, r.q("city"), false);
        Collections.sort(list, (a, b) -> b.arrival.compareTo(a.arrival));
        JsonArray result = new JsonArray();
        for (Visit v : page(list, (int) Store.parseLong(r.q("page"), 0), (int) Store.parseLong(r.q("size"), 10))) {
            result.add(visit(v));
        }
        JsonObject past = Json.obj("success", true, "error", null,
                "totalPastReservationCount", String.valueOf(list.size()), "pastReservations", result);
        return Json.ok(past);
    }

    /** The user's upcoming (or else past) visits in the city given, all cities without one. */
    private List<Visit> visitsInCity(User u, String city, boolean upcoming) {
        long cityId = Store.parseLong(city, -1);
        List<Visit> list = new ArrayList<>();
        for (Visit v : store.visitsOf(u.personId)) {
            if (store.isUpcoming(v) == upcoming && inCity(v, cityId)) {
                list.add(v);
            }
        }
        return list;
    }

    /** reservation/single_reservation?visitId&personId: the visit, and whether it is that person's. */
    Object singleReservation(Request r) {
        Visit v = store.visits.get(r.q("visitId"));
        if (v == null) {
            return Json.fail("Reservation not found");
        }
        return Json.ok(Json.obj("visit", visit(v), "sameUser", v.personId.equals(r.q("personId"))));
    }

    /**
     * reservation/availability-v2: the asked slot with the nearest earlier and later ones for
     * every area of the place, from the areas' hours and capacity less the covers already booked
     * (the visit being edited does not count), for the promotion when one is given.
     */
    Object availability(Request r) {
        JsonObject place = store.places.get(Store.parseLong(r.q("placeId"), -1));
        if (place == null) {
            return Json.fail("Restaurant not found");
        }
        LocalDate date = Store.parseDate(r.q("date"));
        LocalTime time = Store.parseTime(r.q("time"));
        Integer covers = Store.parseInt(r.q("covers"));
        if (date == null || time == null || covers == null || covers < 1) {
            return Json.fail("Please choose the number of people, a date and a time");
        }
        Visit editing = null;
        if (notEmpty(r.q("visitId"))) {
            editing = store.visits.get(r.q("visitId"));
            User u = store.userByToken(r.header(AUTH));
            if (editing == null || u == null || !editing.personId.equals(u.personId)) {
                return Json.fail("Reservation not found");
            }
        }
        JsonObject promotion = null;
        String promotionId = r.q("promotionId");
        if (notEmpty(promotionId) && !"-1".equals(promotionId.trim()) && !"0".equals(promotionId.trim())) {
            promotion = store.promotions.get(Store.parseLong(promotionId, -1));
            if (promotion == null) {
                promotion = Json.obj("id", -1, "placeId", -1);
            }
        }
        return Json.ok(capacityResult(place, date, time, covers, promotion, editing));
    }

    /** reservation/bulkAvailability-v2: the same for each place id, in the order asked. */
    Object bulkAvailability(Request r) {
        LocalDate date = Store.parseDate(r.q("date"));
        LocalTime time = Store.parseTime(r.q("time"));
        Integer covers = Store.parseInt(r.q("covers"));
        if (date == null || time == null || covers == null || covers < 1) {
            return Json.fail("Please choose the number of people, a date and a time");
        }
        JsonArray list = new JsonArray();
        for (String value : r.qs("placeIds")) {
            for (String id : value.split(",")) {
                JsonObject place = store.places.get(Store.parseLong(id, -1));
                if (place != null) {
                    list.add(capacityResult(place, date, time, covers, null, null));
                }
            }
        }
        return Json.ok(list);
    }

    /**
     * reservation/availablePromotions: the place's promotions valid for the slot and party;
     * prepaid ones only when hasPrePaidPromotion is true; required ones first.
     */
    Object availablePromotions(Request r) {
        JsonObject place = store.places.get(Store.parseLong(r.q("placeId"), -1));
        if (place == null) {
            return Json.fail("Restaurant not found");
        }
        LocalDate date = Store.parseDate(r.q("date"));
        LocalTime time = Store.parseTime(r.q("time"));
        Integer covers = Store.parseInt(r.q("covers"));
        if (date == null || time == null || covers == null) {
            return Json.fail("Please choose the number of people, a date and a time");
        }
        boolean prepaid = "true".equalsIgnoreCase(r.q("hasPrePaidPromotion"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject promotion : activePromotionsOf(place)) {
            if (!store.promotionValid(promotion, place, date, time, covers)) {
                continue;
            }
            if (Json.bool(promotion, "paymentRequired") && !prepaid) {
                continue;
            }
            found.add(promotion);
        }
        Collections.sort(found, (a, b) -> Boolean.compare(Json.bool(b, "promotionRequired"), Json.bool(a, "promotionRequired")));
        JsonArray list = new JsonArray();
        for (JsonObject promotion : found) {
            list.add(promotionSummary(promotion));
        }
        return Json.ok(list);
    }

    /**
     * reservation/reserve: books (or, with a visitId, changes) a table. It rechecks the slot,
     * applies the promotion with its packages (a promotion the time requires must be taken), the
     * group items, the section and its minimum spend,
     * the promo code and the points redeemed, and asks for the payment each of them needs: a card
     * on file for a guaranteed slot, an authorised payment for prepaid packages, items and paid
     * minimum spends.
     */
    Object reserve(Request r) {
        User u = store.userByToken(r.header(AUTH));
        if (u == null) {
            return Json.fail(Store.NOT_AUTHENTICATED);
        }
        JsonObject place = store.places.get(Store.parseLong(r.q("placeId"), -1));
        if (place == null) {
            return Json.fail("Restaurant not found");
        }
        long placeId = Json.num(place, "placeId", 0);
        LocalDate date = Store.parseDate(r.q("date"));
        LocalTime time = Store.parseTime(r.q("time"));
        Integer covers = Store.parseInt(r.q("covers"));
        if (date == null || time == null || covers == null || covers < 1) {
            return Json.fail("Please choose the number of people, a date and a time");
        }
        Visit editing = null;
        if (notEmpty(r.q("visitId"))) {
            editing = store.visits.get(r.q("visitId"));
            if (editing == null || !editing.personId.equals(u.personId)) {
                return Json.fail("Reservation not found");
            }
            if (!store.isUpcoming(editing)) {
                return Json.fail("This reservation can no longer be changed");
            }
        }
        JsonObject area = null;
        if (notEmpty(r.q("areaId"))) {
            area = store.area(place, Store.parseLong(r.q("areaId"), -1));
            if (area == null) {
                return Json.fail("Please choose an area of the restaurant");
            }
        }
        JsonObject promotion = null;
        String promotionId = r.q("promotionId");
        if (notEmpty(promotionId) && !"-1".equals(promotionId.trim()) && !"0".equals(promotionId.trim())) {
            promotion = store.promotions.get(Store.parseLong(promotionId, -1));
            if (promotion == null || Json.num(promotion, "placeId", 0) != placeId) {
                return Json.fail(Store.PROMOTION_NOT_AVAILABLE);
            }
        }
        if (promotion == null) {
            // Times a required promotion covers can only be booked with it (e.g. brunch-only seats).
            for (JsonObject required : activePromotionsOf(place)) {
                if (Json.bool(required, "promotionRequired") && store.promotionValid(required, place, date, time, covers)) {
                    return Json.fail("This time can only be booked with \"" + Json.str(required, "name") + "\"");
                }
            }
        }
        // The slot: the area asked, or the first area with room.
        Slot slot = null;
        for (JsonElement e : Json.array(place, "areas")) {
            JsonObject a = e.getAsJsonObject();
            if (area != null && a != area) {
                continue;
            }
            Slot s = store.slot(place, a, date, time, covers, promotion, editing);
            if (slot == null || (s.free() && !slot.free()) || (s.bookable() && !slot.bookable())) {
                slot = s;
                if (area == null && s.free()) {
                    area = a;
                }
            }
        }
        if (area == null && slot != null) {
            area = store.area(place, slot.areaId);
        }
        if (slot == null || !slot.bookable()) {
            return Json.fail(slot == null || slot.message == null ? "No tables are available at this time" : slot.message);
        }
        boolean waitingList = Store.WAITING_LIST.equals(slot.state);
        boolean paymentAuthorised = Boolean.parseBoolean(r.q("paymentStatus")) && notEmpty(r.q("paymentMerchantRef"));
        String currency = store.currencyCode(place);

        // Card guarantee
        if (Store.PAYMENT_REQUIRED.equals(slot.state) && u.cardLast4 == null && !paymentAuthorised) {
            return Json.fail("Please add a credit card to guarantee this reservation");
        }

        // Promotion packages (prepaid promotions)
        Map<String, Integer> packages = new LinkedHashMap<>();
        double packagesTotal = 0;
        if (promotion != null && Json.bool(promotion, "paymentRequired")) {
            JsonArray offered = Json.array(promotion, "packages");
            Map<String, Integer> asked = quantities(r.qs("selectedPackages"));
            if (asked.isEmpty() && Json.bool(promotion, "singlePackage") && offered.size() == 1) {
                asked.put(Json.str(offered.get(0).getAsJsonObject(), "id"), covers);
            }
            int total = 0;
            for (Map.Entry<String, Integer> e : asked.entrySet()) {
                JsonObject pkg = byId(offered, e.getKey());
                if (pkg == null) {
                    return Json.fail("Please choose the packages of this promotion");
                }
                if (e.getValue() > 0) {
                    packages.put(e.getKey(), e.getValue());
                    total += e.getValue();
                    packagesTotal += e.getValue() * Json.dbl(pkg, "pricePerPerson", 0);
                }
            }
            if (total != covers) {
                return Json.fail("Please choose one package for each person (" + covers + ")");
            }
            if (!paymentAuthorised) {
                return Json.fail("Payment is required to book this promotion");
            }
        }

        // Group of items
        Map<String, Integer> items = new LinkedHashMap<>();
        double itemsTotal = 0;
        JsonObject groupsMenu = Json.object(place, "groupOfItems");
        if (groupsMenu != null) {
            Map<String, Integer> asked = quantities(r.qs("items"));
            Set<String> groupsChosen = new HashSet<>();
            for (Map.Entry<String, Integer> e : asked.entrySet()) {
                JsonObject item = null;
                String groupId = null;
                for (JsonElement g : Json.array(groupsMenu, "groups")) {
                    JsonObject found = byId(Json.array(g.getAsJsonObject(), "items"), e.getKey());
                    if (found != null) {
                        item = found;
                        groupId = Json.str(g.getAsJsonObject(), "id");
                    }
                }
                if (item == null) {
                    return Json.fail("An item chosen is not on the menu");
                }
                if (e.getValue() > Json.num(item, "quantity", covers)) {
                    return Json.fail("Too many of \"" + Json.str(item, "subTitleItem") + "\"");
                }
                if (e.getValue() > 0) {
                    items.put(e.getKey(), e.getValue());
                    itemsTotal += e.getValue() * Json.dbl(item, "price", 0);
                    groupsChosen.add(groupId);
                }
            }
            for (JsonElement g : Json.array(groupsMenu, "groups")) {
                if (Json.bool(g.getAsJsonObject(), "required") && !groupsChosen.contains(Json.str(g.getAsJsonObject(), "id"))) {
                    return Json.fail("Please select from " + Json.str(g.getAsJsonObject(), "title"));
                }
            }
            if (!items.isEmpty() && !paymentAuthorised) {
                return Json.fail("Payment is required for the items chosen");
            }
        }

        // Section and minimum spend
        String sectionId = notEmpty(r.q("areaSectionId")) ? r.q("areaSectionId").trim() : null;
        Long minSpend = null;
        JsonObject minSpendInfo = Json.object(area, "minSpendInfo");
        if (sectionId != null) {
            JsonObject section = byId(Json.array(area, "sections"), sectionId);
            if (section == null) {
                return Json.fail("Please choose a section of " + Json.str(area, "name"));
            }
            LocalDateTime arrival = LocalDateTime.of(date, time);
            if (store.takenSections(placeId, Json.num(area, "id", 0), arrival, editing).contains(sectionId)) {
                return Json.fail(Json.str(section, "name") + " is already booked at this time");
            }
            if (notEmpty(r.q("minSpend"))) {
                minSpend = Store.parseLong(r.q("minSpend"), -1);
                boolean offered = false;
                for (JsonElement o : Json.array(section, "minSpendOptions")) {
                    offered |= Json.num(o.getAsJsonObject(), "value", -2) == minSpend;
                }
                if (!offered) {
                    return Json.fail("Please choose a minimum spend of " + Json.str(section, "name"));
                }
            } else if (Json.array(section, "minSpendOptions").size() > 0) {
                return Json.fail("Please choose a minimum spend of " + Json.str(section, "name"));
            }
        } else if (notEmpty(r.q("minSpend"))) {
            minSpend = Store.parseLong(r.q("minSpend"), -1);
        }
        if (minSpendInfo != null && Json.bool(minSpendInfo, "paymentRequired") && minSpend != null && !paymentAuthorised) {
            return Json.fail("Payment is required for the minimum spend");
        }

        // Promo code
        String coupon = trim(r.q("coupon"));
        if (coupon != null) {
            if (!Json.bool(place, "acceptCoupon") || coupon(coupon, place) == null) {
                return Json.fail("This promo code is not valid");
            }
        }

        // Points redeemed
        int redeem = (int) Store.parseLong(r.q("loyaltyPointRedemptionAmount"), 0);
        int alreadyRedeemed = editing == null ? 0 : editing.redeemedPoints;
        if (redeem > 0 && redeem != alreadyRedeemed) {
            int minimum = (int) Json.num(store.loyalty, "minPointsToRedeem", 500);
            Points points = store.points(u);
            if (!Json.bool(place, "loyaltyRedemptionEnabled")) {
                return Json.fail("Points cannot be redeemed at this restaurant");
            }
            if (redeem % minimum != 0 || redeem > points.available + alreadyRedeemed) {
                return Json.fail("You do not have enough points");
            }
        }

        Visit v = editing != null ? editing : new Visit();
        boolean isNew = editing == null;
        if (isNew) {
            v.visitId = store.newVisitId();
            v.personId = u.personId;
            v.code = store.reference();
            v.created = store.now(place);
            v.channel = r.q("channel");
        }
        v.placeId = placeId;
        v.areaId = Json.num(area, "id", 0);
        v.covers = covers;
        v.arrival = LocalDateTime.of(date, time);
        v.status = waitingList ? Store.WAITING : Store.CONFIRMED;
        v.promotionId = promotion == null ? null : Json.num(promotion, "id", 0);
        v.comment = trim(r.q("comment"));
        v.smoking = "true".equalsIgnoreCase(r.q("smoking")) ? "smoking" : "false".equalsIgnoreCase(r.q("smoking")) ? "non_smoking" : null;
        v.guestName = first(trim(r.q("name")), u.name());
        v.guestEmail = first(trim(r.q("email")), u.email);
        v.guestPhone = first(trim(r.q("phone")), u.phone);
        v.sectionId = sectionId;
        v.minSpendValue = minSpend;
        v.minSpendCurrency = minSpend == null ? null : first(trim(r.q("minSpendCurrency")), currency);
        v.packages.clear();
        v.packages.putAll(packages);
        v.items.clear();
        v.items.putAll(items);
        v.coupon = coupon;
        if (redeem > 0 && redeem != alreadyRedeemed) {
            v.redeemedPoints = redeem;
            v.voucherId = "V" + v.visitId + "-" + store.randomToken().substring(0, 6).toUpperCase(Locale.ROOT);
            v.voucherAmount = store.pointsValue(redeem, store.currency(place));
            v.voucherCurrency = currency;
        } else if (redeem == 0 && r.q("loyaltyPointRedemptionAmount") != null && alreadyRedeemed > 0) {
            // The voucher is given back: its points return and the visit keeps only the cancellation.
            v.voucherCancelTransaction = "T" + v.visitId + "-" + store.randomToken().substring(0, 6).toUpperCase(Locale.ROOT);
            v.redeemedPoints = 0;
            v.voucherId = null;
            v.voucherAmount = null;
            v.voucherCurrency = null;
        }
        // Payment kept with the visit
        double paidTotal = packagesTotal + itemsTotal;
        if (minSpend != null && minSpendInfo != null && Json.bool(minSpendInfo, "paymentRequired")) {
            paidTotal += minSpend;
        }
        Double previouslyAuthorised = isNew || v.paymentType == null ? null : v.authorizedAmount;
        if (paymentAuthorised) {
            v.paymentType = r.q("paymentOperation") == null ? "AUTHORIZATION" : r.q("paymentOperation");
            v.paymentMerchantRef = r.q("paymentMerchantRef");
            v.fortId = r.q("fortId");
            v.paymentCurrency = first(r.q("paymentCurrency"), currency);
            v.totalInvoice = paidTotal;
            Integer percentage = Store.parseInt(first(first(r.q("promotionPercentageAmount"), r.q("menuPercentageAmount")), r.q("minSpendPercentageAmount")));
            v.paymentPercentage = percentage == null || percentage == 0 ? 100 : percentage;
            v.authorizedAmount = paidTotal * v.paymentPercentage / 100.0;
        } else if (Store.PAYMENT_REQUIRED.equals(slot.state)) {
            v.paymentType = "GUARANTEE";
            v.paymentCurrency = slot.paymentCurrency;
            v.authorizedAmount = slot.authPaymentAmount / 100.0;
            v.totalInvoice = v.authorizedAmount;
            v.paymentPercentage = 100;
        } else {
            v.paymentType = null;
            v.authorizedAmount = 0;
        }
        v.oldAuthorizedAmount = previouslyAuthorised != null && previouslyAuthorised != v.authorizedAmount ? previouslyAuthorised : null;
        store.visits.put(v.visitId, v);
        return Json.ok(visit(v));
    }

    /** reservation/cancel?visitId: cancels an upcoming visit; points redeemed come back. */
    Object cancel(Request r) {
        User u = store.userByToken(r.header(AUTH));
        if (u == null) {
            return Json.fail(Store.NOT_AUTHENTICATED);
        }
        Visit v = store.visits.get(r.q("visitId"));
        if (v == null || !v.personId.equals(u.personId)) {
            return Json.fail("Reservation not found");
        }
        if (!store.isUpcoming(v)) {
            return Json.fail("This reservation can no longer be cancelled");
        }
        v.status = Store.CANCELLED;
        if (v.redeemedPoints > 0) {
            v.voucherCancelTransaction = "T" + v.visitId + "-" + store.randomToken().substring(0, 6).toUpperCase(Locale.ROOT);
        }
        return Json.ok(visit(v));
    }

    /** reservation/getVisitCancellationReasonOptions */
    Object cancelReasons(Request r) {
        JsonArray list = new JsonArray();
        for (JsonElement e : Json.array(store.seed, "cancelReasons")) {
            JsonObject o = e.getAsJsonObject();
            list.add(Json.obj("id", Json.str(o, "id"), "reason", Json.str(o, "reason"),
                    "includeText", String.valueOf(Json.bool(o, "includeText"))));
        }
        return Json.obj("elapsed", "0", "success", "true", "result", list);
    }

    /** reservation/saveVisitCancellationReason?id&visitId&text: why a cancelled visit was cancelled. */
    Object saveCancelReason(Request r) {
        User u = store.userByToken(r.header(AUTH));
        if (u == null) {
            return Json.fail(Store.NOT_AUTHENTICATED);
        }
        Visit v = store.visits.get(r.q("visitId"));
        if (v == null || !v.personId.equals(u.personId)) {
            return Json.fail("Reservation not found");
        }
        if (!Store.CANCELLED.equals(store.status(v))) {
            return Json.fail("This reservation is not cancelled");
        }
        JsonObject reason = byId(Json.array(store.seed, "cancelReasons"), r.q("id"));
        if (reason == null) {
            return Json.fail("Please choose a reason");
        }
        if (Json.bool(reason, "includeText") && !notEmpty(r.q("text"))) {
            return Json.fail("Please tell us the reason");
        }
        v.cancelReasonId = Json.str(reason, "id");
        v.cancelReasonText = trim(r.q("text"));
        v.cancelReasonSubmitted = true;
        return Json.ok(visit(v));
    }

    // =============================================================== loyalty and referral

    /** loyalty/user-info?countryId&cityId: points, redemption options and the monthly bonus. */
    Object loyaltyInfo(Request r) {
        User u = store.userByToken(r.header(AUTH));
        if (u == null) {
            return Json.fail(Store.NOT_AUTHENTICATED);
        }
        JsonObject city = store.cities.get((int) Store.parseLong(r.q("cityId"), -1));
        JsonObject country = countryParam(r.q("countryId"), city);
        Points points = store.points(u);
        int minimum = (int) Json.num(store.loyalty, "minPointsToRedeem", 500);
        int perReservation = (int) Json.num(store.loyalty, "reservationPoints", 100);
        int target = (int) Json.num(store.loyalty, "monthlyTarget", 3);
        JsonArray options = new JsonArray();
        int maxOptions = (int) Json.num(store.loyalty, "maxRedemptionOptions", 3);
        for (int k = 1; k <= maxOptions && k * minimum <= points.available; k++) {
            options.add(loyaltyPoints(k * minimum, country));
        }
        if (options.size() > 0) {
            options.add(loyaltyPoints(0, country));
        }
        int missing = Math.max(0, minimum - points.available);
        JsonObject redeemList = null;
        for (JsonObject list : store.placeLists.values()) {
            if (Json.bool(list, "redeemList") && (city == null || Json.num(list, "cityId", 0) == Json.num(city, "cityId", 0))) {
                redeemList = placeListJson(list);
                break;
            }
        }
        return Json.ok(Json.obj(
                "availablePoints", loyaltyPoints(points.available, country),
                "pendingPoints", loyaltyPoints(points.pending, country),
                "targetPoints", loyaltyPoints(minimum, country),
                "redeemPlaceList", redeemList,
                "reservationsNeededToRedeemPoints", String.valueOf((missing + perReservation - 1) / perReservation),
                "newLoyaltyMember", points.completedVisits == 0,
                "redemtionOptions", options,
                "monthlyUserReservationsBonus", Json.obj(
                        "month", LocalDate.now(store.clock).getMonth().getDisplayName(java.time.format.TextStyle.FULL, Locale.ENGLISH),
                        "loyaltyPoints", String.valueOf(Json.num(store.loyalty, "monthlyBonusPoints", 0)),
                        "earnedPoints", points.monthlyBonusThisMonth,
                        "completedTargetForMonth", points.targetReachedThisMonth,
                        "reservationsCount", points.completedThisMonth,
                        "targetReservationsCount", target)));
    }

    /** loyalty/summary-user-info?countryId */
    Object loyaltySummary(Request r) {
        User u = store.userByToken(r.header(AUTH));
        if (u == null) {
            return Json.fail(Store.NOT_AUTHENTICATED);
        }
        JsonObject country = countryParam(r.q("countryId"), store.cities.get(u.cityId));
        Points points = store.points(u);
        int minimum = (int) Json.num(store.loyalty, "minPointsToRedeem", 500);
        int maxOptions = (int) Json.num(store.loyalty, "maxRedemptionOptions", 3);
        int redeemable = Math.min(points.available / minimum, maxOptions) * minimum;
        return Json.ok(Json.obj(
                "availablePoints", loyaltyPoints(points.available, country),
                "maxRedemptionPoints", loyaltyPoints(redeemable, country),
                "completeProfilePoints", loyaltyPoints(u.completeProfilePointsGiven ? 0
                        : (int) Json.num(store.loyalty, "completeProfilePoints", 0), country),
                "completedTargetForMonth", points.targetReachedThisMonth,
                "reservationsCount", String.valueOf(points.completedThisMonth)));
    }

    // =============================================================== collections

    /** place_list?AUTH-TOKEN&city&userLongitude&userLatitude&version: the city's collections. */
    Object placeLists(Request r) {
        long cityId = Store.parseLong(r.q("city"), -1);
        if (!store.cities.containsKey((int) cityId)) {
            return Json.fail("City not found");
        }
        JsonArray list = new JsonArray();
        for (JsonObject pl : store.placeLists.values()) {
            if (Json.num(pl, "cityId", 0) == cityId && !Json.bool(pl, "hidden")) {
                list.add(placeListJson(pl));
            }
        }
        return Json.ok(list);
    }

    /** place_list/{placeListId} */
    Object placeList(Request r) {
        JsonObject pl = store.placeLists.get(r.path("placeListId").trim());
        if (pl == null) {
            return Json.fail("Collection not found");
        }
        return Json.ok(placeListJson(pl));
    }

    /** place_list/{placeListId}/places: the collection's places with the list filters and sort. */
    Object placeListPlaces(Request r) {
        JsonObject pl = store.placeLists.get(r.path("placeListId").trim());
        if (pl == null) {
            return Json.fail("Collection not found");
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject p : placesOfList(pl)) {
            if (matchesPlaceFilters(p, r)) {
                found.add(p);
            }
        }
        Double lat = parseDouble(first(r.q("lat"), r.q("userLatitude")));
        Double lon = parseDouble(first(r.q("lon"), r.q("userLongitude")));
        String sort = r.q("sortBy");
        if (sort == null && "FILTER".equalsIgnoreCase(Json.str(pl, "categoryType")) && lat != null && lon != null) {
            sort = "distance";
        }
        sortPlaces(found, sort, lat, lon);
        JsonArray list = new JsonArray();
        for (JsonObject p : page(found, (int) Store.parseLong(r.q("page"), 0), (int) Store.parseLong(r.q("pageSize"), 20))) {
            list.add(placeInList(p));
        }
        return Json.ok(Json.obj("places", list, "totalCount", found.size()));
    }

    /** place_list/{placeListId}/promotions: the promotions of a promotion collection, paged. */
    Object placeListPromotions(Request r) {
        JsonObject pl = store.placeLists.get(r.path("placeListId").trim());
        if (pl == null) {
            return Json.fail("Collection not found");
        }
        return Json.ok(promotionPage(promotionsOfList(pl), r));
    }

    // =============================================================== payments and tracking

    /** payment/getActiveToken: the card on file (result null without one). */
    Object activeCardToken(Request r) {
        User u = store.userByToken(r.header(AUTH));
        if (u == null) {
            return Json.fail(Store.NOT_AUTHENTICATED);
        }
        return Json.ok(u.cardLast4 == null ? null : Json.obj("last4", u.cardLast4));
    }

    /** payment/savePaymentToken?merchantRef&cardNumber&amount&expDate: keeps the card on file. */
    Object savePaymentToken(Request r) {
        User u = store.userByToken(r.header(AUTH));
        if (u == null) {
            return Json.fail(Store.NOT_AUTHENTICATED);
        }
        String digits = r.q("cardNumber") == null ? "" : r.q("cardNumber").replaceAll("[^0-9]", "");
        if (digits.length() < 4 || !notEmpty(r.q("merchantRef"))) {
            return Json.fail("The card could not be saved");
        }
        u.cardLast4 = digits.substring(digits.length() - 4);
        u.cardExpDate = r.q("expDate");
        u.cardMerchantRef = r.q("merchantRef");
        return Json.ok(null);
    }

    /** payment/createSdkToken?deviceId: a token for the payment SDK on that device. */
    Object createSdkToken(Request r) {
        User u = store.userByToken(r.header(AUTH));
        if (u == null) {
            return Json.fail(Store.NOT_AUTHENTICATED);
        }
        if (!notEmpty(r.q("deviceId"))) {
            return Json.fail("A device id is needed");
        }
        return Json.ok(Json.obj("sdkToken", store.randomToken()));
    }

    /**
     * /images/...: an uploaded picture, or a small generated PNG in a colour taken from the path,
     * for every image path the app builds (prefix + "crop/WxH/webp/" + path).
     */
    Object image(Request r) {
        String key = r.path("rest").replaceFirst("^crop/\\d+x\\d+/", "").replaceAll("^/+", "")
                .replaceFirst("^webp/", "").replaceAll("^/+", "");
        byte[] uploaded = store.uploadedImage(key);
        if (uploaded != null) {
            String type = store.imageTypes.get(key);
            return new Raw(type == null ? "image/jpeg" : type, uploaded);
        }
        return new Raw("image/png", png(key.replaceFirst("\\.(jpg|jpeg|png|webp)$", "")));
    }

    // =============================================================== JSON of places

    /** The full place summary (PlaceSummary), also the base of the list entries. */
    JsonObject placeSummary(JsonObject place) {
        long placeId = Json.num(place, "placeId", 0);
        JsonObject city = store.cityOf(place);
        JsonObject country = store.countryOfCity(city);
        JsonObject hood = store.neighborhoods.get((int) Json.num(place, "neighborhoodId", 0));
        JsonObject exclusive = exclusivePromotion(place);
        String discount = exclusive == null ? null : Json.str(exclusive, "dicountPercentage");
        List<LocalTime> allTimes = new ArrayList<>();
        JsonArray dayTimeslots = new JsonArray();
        for (DayOfWeek day : DayOfWeek.values()) {
            List<LocalTime> times = store.placeSeatingTimes(place, day);
            allTimes.addAll(times);
            if (!times.isEmpty()) {
                dayTimeslots.add(Json.obj("dayName", day.name(), "timeslots", times));
            }
        }
        Collections.sort(allTimes);
        JsonArray areas = new JsonArray();
        for (JsonElement e : Json.array(place, "areas")) {
            JsonObject a = e.getAsJsonObject();
            areas.add(Json.obj("id", Json.num(a, "id", 0), "name", Json.str(a, "name"), "areaSections", sections(a, null)));
        }
        String phone = Json.str(place, "phone");
        return Json.obj(
                "placeId", placeId,
                "name", Json.str(place, "name"),
                "neighborhood", Json.str(hood, "name"),
                "neighborhoodId", Json.num(place, "neighborhoodId", 0),
                "mainNeighborhood", first(Json.str(hood, "main"), Json.str(hood, "name")),
                "imageUrl", Json.str(place, "imageUrl"),
                "logoUrl", Json.str(place, "logoUrl"),
                "about", Json.str(place, "about"),
                "headline", Json.str(place, "headline"),
                "dressCode", Json.str(place, "dressCode"),
                "diningStyle", Json.str(place, "diningStyle"),
                "chef", Json.str(place, "chef"),
                "priceRange", Json.str(place, "priceRange"),
                "cleanUrl", slug(Json.str(place, "name")),
                "operatingHours", store.operatingHours(place),
                "noneGurenteed", Json.num(place, "guaranteePerCover", 0) == 0 && !takesPayment(place),
                "dicountPercentage", discount,
                "disclaimer", Json.str(place, "disclaimer"),
                "shareLink", store.baseUrl() + "/mobile/v2/place/" + placeId + "/info",
                "refundPolicy", Json.str(place, "refundPolicy"),
                "message", Json.str(place, "message"),
                "phone", phone == null ? null : Json.obj(
                        "phoneId", placeId,
                        "number", Store.parseLong(phone, 0),
                        "countryId", Json.num(country, "countryId", 0),
                        "extension", null,
                        "defaultNumber", "+" + Json.str(country, "dialCode") + " " + phone,
                        "confirmed", true,
                        "countryCode", Json.str(country, "dialCode")),
                "engineType", "CAPACITY",
                "address", Json.obj("streetName", Json.str(place, "street")),
                "ratings", store.ratings(placeId),
                "styles", Json.array(place, "styles"),
                "cuisines", Json.array(place, "cuisines"),
                "features", Json.array(place, "features"),
                "loyaltyRedemptionEnabled", Json.bool(place, "loyaltyRedemptionEnabled"),
                "referralEnabled", Json.bool(place, "referralEnabled"),
                "acceptOnlinePayment", Json.bool(place, "acceptOnlinePayment"),
                "acceptCoupon", Json.bool(place, "acceptCoupon"),
                "showPhoneNumber", Json.bool(place, "showPhoneNumber"),
                "minimumCover", Json.num(place, "minimumCover", 1),
                "maximumCover", Json.num(place, "maximumCover", 20),
                "openTime", allTimes.isEmpty() ? null : allTimes.get(0),
                "closeTime", allTimes.isEmpty() ? null : allTimes.get(allTimes.size() - 1),
                "images", Json.array(place, "images"),
                "areas", areas,
                "disclaimerRequired", Json.bool(place, "disclaimerRequired"),
                "showAreaSections", Json.bool(place, "showAreaSections"),
                "groupOfItems", groupsMenu(place),
                "overallRate", store.overallRate(placeId),
                "smoking", Json.bool(place, "smoking"),
                "lng", Json.dbl(place, "lng", 0),
                "lat", Json.dbl(place, "lat", 0),
                "city", city(city),
                "promotions", activePromotionsOf(place).size(),
                "menus", menus(place),
                "useLogoOnly", Json.bool(place, "useLogoOnly"),
                "visitAttributes", new JsonArray(),
                "displayOrder", String.valueOf(Json.num(place, "displayOrder", 99)),
                "dynamicMessages", Json.bool(place, "acceptOnlinePayment") ? Json.array(store.seed, "dynamicMessages") : new JsonArray(),
                "dayTimeslots", dayTimeslots,
                "exclusiveDiscountPromotion", exclusive == null ? null : promotionSummary(exclusive),
                "dicountPercentageNumber", discount == null ? null : discount.replaceAll("[^0-9.]", ""));
    }

    /** A list entry (PlaceSummaryInList): the summary plus its badges. */
    JsonObject placeInList(JsonObject place) {
        JsonObject o = placeSummary(place);
        o.add("badges", badges(place));
        return o;
    }

    JsonObject badges(JsonObject place) {
        JsonObject exclusive = exclusivePromotion(place);
        return Json.obj(
                "newlyOpned", Json.bool(place, "newlyOpened"),
                "newlyAdded", Json.bool(place, "newlyAdded"),
                "bookedCount", store.bookedToday(place),
                "dicountPercentage", exclusive == null ? null : Json.str(exclusive, "dicountPercentage"));
    }

    JsonObject mapPlace(JsonObject place) {
        return Json.obj("name", Json.str(place, "name"), "imageUrl", Json.str(place, "imageUrl"),
                "lat", Json.dbl(place, "lat", 0), "lng", Json.dbl(place, "lng", 0));
    }

    /** Sections of an area (Section), leaving out those in taken. */
    JsonArray sections(JsonObject area, Set<String> taken) {
        JsonArray list = new JsonArray();
        for (JsonElement e : Json.array(area, "sections")) {
            JsonObject s = e.getAsJsonObject();
            if (taken != null && taken.contains(Json.str(s, "id"))) {
                continue;
            }
            list.add(Json.obj("id", Json.str(s, "id"), "name", Json.str(s, "name"), "desc", Json.str(s, "desc"),
                    "descImg", Json.str(s, "descImg"), "colorCode", Json.str(s, "colorCode"),
                    // A section without minimum spends has none (null): the section list reads an empty list as a choice to make.
                    "minSpendOptions", Json.array(s, "minSpendOptions").size() == 0 ? null : minSpends(Json.array(s, "minSpendOptions")), "open", false));
        }
        return list;
    }

    static JsonArray minSpends(JsonArray options) {
        JsonArray list = new JsonArray();
        for (JsonElement e : options) {
            list.add(minSpent(e.getAsJsonObject()));
        }
        return list;
    }

    static JsonObject minSpent(JsonObject o) {
        return Json.obj("id", Json.str(o, "id"), "value", Json.num(o, "value", 0), "currency", Json.str(o, "currency"),
                "description", Json.str(o, "description"), "pricePerPerson", null, "totalQuantity", 0, "totalPrice", 0);
    }

    JsonObject groupsMenu(JsonObject place) {
        JsonObject menu = Json.object(place, "groupOfItems");
        if (menu == null) {
            return null;
        }
        JsonArray groups = new JsonArray();
        int position = 0;
        for (JsonElement g : Json.array(menu, "groups")) {
            JsonObject group = g.getAsJsonObject();
            JsonArray items = new JsonArray();
            for (JsonElement i : Json.array(group, "items")) {
                JsonObject item = i.getAsJsonObject();
                items.add(groupItem(item, Json.str(group, "id"), 0));
            }
            groups.add(Json.obj("id", Json.str(group, "id"), "title", Json.str(group, "title"), "items", items,
                    "isOpen", false, "order", Json.num(group, "order", position + 1), "shortName", Json.str(group, "shortName"),
                    "infoText", Json.str(group, "infoText"), "required", Json.bool(group, "required"),
                    "multSelection", Json.bool(group, "multSelection"), "sectionDependOn", Json.str(group, "sectionDependOn"),
                    "haveSelectItem", false, "position", position, "totalValueSelected", 0));
            position++;
        }
        return Json.obj("currency", first(Json.str(menu, "currency"), store.currencyCode(place)), "groups", groups,
                "paymentPercentage", Json.num(menu, "paymentPercentage", 100),
                "authPaymentAmount", Json.num(menu, "authPaymentAmount", 0));
    }

    static JsonObject groupItem(JsonObject item, String groupId, int chosen) {
        double price = Json.dbl(item, "price", 0);
        return Json.obj("id", Json.str(item, "id"), "groupId", groupId, "subParentId", Json.str(item, "subParentId"),
                "subTitleItem", Json.str(item, "subTitleItem"), "description", Json.str(item, "description"),
                "price", price, "quantity", Json.num(item, "quantity", 10), "value", chosen, "selectedQty", chosen,
                "selected", chosen > 0, "position", 0, "totalPrice", chosen * price, "pricePerPerson", price,
                "totalQuantity", chosen);
    }

    JsonArray menus(JsonObject place) {
        JsonArray list = new JsonArray();
        for (JsonElement e : Json.array(place, "menus")) {
            JsonObject m = Json.copy(e.getAsJsonObject());
            if (!m.has("currency")) {
                m.addProperty("currency", store.currencyCode(place));
            }
            list.add(m);
        }
        return list;
    }

    JsonObject city(JsonObject city) {
        if (city == null) {
            return null;
        }
        return Json.obj("cityId", Json.num(city, "cityId", 0), "displayName", Json.str(city, "displayName"),
                "dateTimeZone", Json.str(city, "dateTimeZone"));
    }

    JsonObject countryCity(JsonObject city) {
        JsonObject o = city(city);
        JsonObject country = store.countryOfCity(city);
        o.addProperty("countryId", Json.num(country, "countryId", 0));
        o.addProperty("countryName", Json.str(country, "name"));
        o.addProperty("imgId", Json.str(city, "imgId"));
        o.addProperty("referralEnabled", Json.bool(city, "referralEnabled"));
        return o;
    }

    // =============================================================== JSON of promotions

    JsonObject promotionSummary(JsonObject promotion) {
        JsonObject place = store.places.get(Json.num(promotion, "placeId", 0));
        JsonObject hood = store.neighborhoods.get((int) Json.num(place, "neighborhoodId", 0));
        String typeKey = Json.str(promotion, "promotionTypeKey");
        String typeTitle = null;
        for (JsonElement e : Json.array(store.seed, "promotionTypes")) {
            if (Json.str(e.getAsJsonObject(), "key").equals(typeKey)) {
                typeTitle = Json.str(e.getAsJsonObject(), "title");
            }
        }
        JsonArray packages = new JsonArray();
        for (JsonElement e : Json.array(promotion, "packages")) {
            packages.add(pkg(e.getAsJsonObject(), 0, store.currencyCode(place)));
        }
        List<LocalDate> dates = store.promotionDates(promotion);
        long promotionId = Json.num(promotion, "id", 0);
        return Json.obj(
                "id", promotionId,
                "name", Json.str(promotion, "name"),
                "type", Json.str(promotion, "type"),
                "typeTitle", typeTitle,
                "pageTitle", Json.str(promotion, "pageTitle"),
                "summary", Json.str(promotion, "summary"),
                "description", Json.str(promotion, "description"),
                "temporaRule", temporalRule(promotion),
                "imageUrl", first(Json.str(promotion, "imageUrl"), Json.str(place, "imageUrl")),
                "shareLink", store.baseUrl() + "/mobile/v2/place/" + Json.num(place, "placeId", 0) + "/promotion/" + promotionId,
                "placeId", Json.num(place, "placeId", 0),
                "placeName", Json.str(place, "name"),
                "placeNeighborhood", Json.str(hood, "name"),
                "dicountPercentage", Json.str(promotion, "dicountPercentage"),
                "exclusive", Json.bool(promotion, "exclusive"),
                "minCover", Json.num(promotion, "minCover", 0),
                "maxCover", Json.num(promotion, "maxCover", 0),
                "dates", dates,
                "startTime", Json.str(promotion, "startTime") == null ? null : LocalTime.parse(Json.str(promotion, "startTime")),
                "endTime", Json.str(promotion, "endTime") == null ? null : LocalTime.parse(Json.str(promotion, "endTime")),
                "promotionRequired", Json.bool(promotion, "promotionRequired"),
                "paymentRequired", Json.bool(promotion, "paymentRequired"),
                "singlePackage", Json.bool(promotion, "singlePackage"),
                "packages", packages,
                "authPaymentAmount", Json.num(promotion, "authPaymentAmount", 0),
                "paymentCurrency", Json.bool(promotion, "paymentRequired") ? store.currencyCode(place) : null);
    }

    static JsonObject pkg(JsonObject p, int quantity, String currency) {
        double price = Json.dbl(p, "pricePerPerson", 0);
        return Json.obj("id", Json.str(p, "id"), "description", Json.str(p, "description"),
                "currency", first(Json.str(p, "currency"), currency), "pricePerPerson", price,
                "totalQuantity", quantity, "totalPrice", quantity * price);
    }

    /** "Every day, 12:00 - 23:00, 2 to 8 people" built from the promotion's rules. */
    static String temporalRule(JsonObject promotion) {
        StringBuilder sb = new StringBuilder();
        JsonArray days = Json.array(promotion, "days");
        if (days.size() == 0) {
            sb.append("Every day");
        } else {
            List<String> names = new ArrayList<>();
            for (JsonElement d : days) {
                names.add(DayOfWeek.valueOf(d.getAsString().toUpperCase(Locale.ROOT))
                        .getDisplayName(java.time.format.TextStyle.FULL, Locale.ENGLISH));
            }
            sb.append(String.join(", ", names));
        }
        if (Json.str(promotion, "startTime") != null || Json.str(promotion, "endTime") != null) {
            sb.append(", ").append(first(Json.str(promotion, "startTime"), "opening")).append(" - ")
                    .append(first(Json.str(promotion, "endTime"), "closing"));
        }
        long min = Json.num(promotion, "minCover", 0);
        long max = Json.num(promotion, "maxCover", 0);
        if (min > 0 || max > 0) {
            sb.append(", ").append(min > 0 ? min : 1).append(" to ").append(max > 0 ? String.valueOf(max) : "any number of").append(" people");
        }
        return sb.toString();
    }

    JsonObject promotionPage(List<JsonObject> found, Request r) {
        JsonArray list = new JsonArray();
        for (JsonObject promotion : page(found, (int) Store.parseLong(r.q("page"), 0), (int) Store.parseLong(r.q("pageSize"), 20))) {
            list.add(promotionSummary(promotion));
        }
        return Json.obj("promotions", list, "totalCount", found.size());
    }

    List<JsonObject> activePromotionsOf(JsonObject place) {
        List<JsonObject> list = new ArrayList<>();
        long placeId = Json.num(place, "placeId", 0);
        for (JsonObject promotion : store.promotions.values()) {
            if (Json.num(promotion, "placeId", 0) == placeId && !store.promotionDates(promotion).isEmpty()) {
                list.add(promotion);
            }
        }
        return list;
    }

    JsonObject exclusivePromotion(JsonObject place) {
        for (JsonObject promotion : activePromotionsOf(place)) {
            if (Json.bool(promotion, "exclusive") && Json.str(promotion, "dicountPercentage") != null) {
                return promotion;
            }
        }
        return null;
    }

    /** Whether the place takes payment: online, or for paid packages, items or a minimum spend. */
    boolean takesPayment(JsonObject place) {
        boolean paid = Json.bool(place, "acceptOnlinePayment") || Json.object(place, "groupOfItems") != null;
        for (JsonObject promotion : activePromotionsOf(place)) {
            paid |= Json.bool(promotion, "paymentRequired");
        }
        for (JsonElement area : Json.array(place, "areas")) {
            JsonObject minSpendInfo = Json.object(area.getAsJsonObject(), "minSpendInfo");
            paid |= minSpendInfo != null && Json.bool(minSpendInfo, "paymentRequired");
        }
        return paid;
    }

    boolean hasPromotionType(JsonObject place, String key) {
        for (JsonObject promotion : activePromotionsOf(place)) {
            if (key.equalsIgnoreCase(Json.str(promotion, "promotionTypeKey"))) {
                return true;
            }
        }
        return false;
    }

    // =============================================================== JSON of collections

    JsonObject placeListJson(JsonObject pl) {
        boolean promotionList = PROMOTION_TYPE.equals(Json.str(pl, "type"));
        int count = promotionList ? promotionsOfList(pl).size() : placesOfList(pl).size();
        return Json.obj("id", Json.str(pl, "id"), "title", Json.str(pl, "title"), "type", Json.str(pl, "type"),
                "categoryType", Json.str(pl, "categoryType"), "placesCount", String.valueOf(count),
                "image", Json.str(pl, "image"), "shareLink", store.baseUrl() + "/mobile/v2/place_list/" + Json.str(pl, "id"));
    }

    private static final String PROMOTION_TYPE = "PROMOTION";

    /**
     * A collection's places: the listed ones, or for a FILTER collection the bookable places of
     * its city that match its criteria (cuisines, features, styles, neighbourhoods, redeemable).
     */
    List<JsonObject> placesOfList(JsonObject pl) {
        List<JsonObject> list = new ArrayList<>();
        if (Json.array(pl, "placeIds").size() > 0) {
            for (JsonElement e : Json.array(pl, "placeIds")) {
                JsonObject p = store.places.get(e.getAsLong());
                if (p != null && bookableListing(p)) {
                    list.add(p);
                }
            }
            return list;
        }
        JsonObject criteria = Json.object(pl, "criteria");
        for (JsonObject p : store.placesOfCity((int) Json.num(pl, "cityId", 0))) {
            if (!bookableListing(p) || criteria == null) {
                continue;
            }
            if (anyOf(Json.array(criteria, "cuisines"), Json.array(p, "cuisines"))
                    && anyOf(Json.array(criteria, "features"), Json.array(p, "features"))
                    && anyOf(Json.array(criteria, "styles"), Json.array(p, "styles"))
                    && (Json.array(criteria, "neighborhoods").size() == 0
                    || contains(Json.array(criteria, "neighborhoods"), String.valueOf(Json.num(p, "neighborhoodId", 0))))
                    && (!Json.bool(criteria, "loyaltyRedemptionEnabled") || Json.bool(p, "loyaltyRedemptionEnabled"))) {
                list.add(p);
            }
        }
        return list;
    }

    /** A promotion collection's promotions: the listed ones or those of its promotion types. */
    List<JsonObject> promotionsOfList(JsonObject pl) {
        List<JsonObject> list = new ArrayList<>();
        JsonArray ids = Json.array(pl, "promotionIds");
        JsonObject criteria = Json.object(pl, "criteria");
        for (JsonObject promotion : store.promotions.values()) {
            JsonObject place = store.places.get(Json.num(promotion, "placeId", 0));
            if (store.promotionDates(promotion).isEmpty() || !bookableListing(place)) {
                continue;
            }
            if (ids.size() > 0) {
                if (contains(ids, String.valueOf(Json.num(promotion, "id", 0)))) {
                    list.add(promotion);
                }
            } else if (Json.num(place, "cityId", 0) == Json.num(pl, "cityId", -1) && criteria != null
                    && contains(Json.array(criteria, "promotionTypes"), Json.str(promotion, "promotionTypeKey"))) {
                list.add(promotion);
            }
        }
        return list;
    }

    // =============================================================== JSON of accounts

    JsonObject userBean(User u, String token) {
        JsonObject country = countryByIso(u.phoneCountry);
        return Json.obj(
                "personId", u.personId,
                "token", token,
                "durableToken", store.durableToken(u),
                "userType", u.userType,
                "name", u.name(),
                "email", u.email,
                "phone", u.phone,
                "countryId", u.phoneCountry,
                "countryCode", country == null ? null : Json.str(country, "dialCode"),
                "countryIso2", u.phoneCountry,
                "image", u.image,
                "gender", u.gender,
                "dob", u.dob,
                "userProfileData", profile(u));
    }

    JsonObject profile(User u) {
        JsonArray notification = new JsonArray();
        notification.add(Json.obj("key", "locationBasedNotification", "value", String.valueOf(u.locationBasedNotification)));
        notification.add(Json.obj("key", "promotionsOffersNotifications", "value", String.valueOf(u.promotionsOffersNotifications)));
        notification.add(Json.obj("key", "newlyAddedRestaurants", "value", String.valueOf(u.newlyAddedRestaurants)));
        notification.add(Json.obj("key", "dontRecieveNotification", "value", String.valueOf(u.dontRecieveNotification)));
        notification.add(Json.obj("key", "backgroundLocation", "value", String.valueOf(u.backgroundLocation)));
        return Json.obj(
                "progressPercent", store.profileProgress(u),
                "personId", u.personId,
                "title", u.title,
                "firstName", u.firstName,
                "lastName", u.lastName,
                "email", u.email,
                "gender", u.gender == null ? "" : u.gender,
                "dob", u.dob,
                "profileImage", u.image,
                "profileCompleted", u.profileCompleted,
                "city", u.cityId == 0 ? null : String.valueOf(u.cityId),
                "homeCityId", u.homeCityId,
                "homeNeigborhoodId", u.homeNeighborhoodId,
                "homeCountryId", u.homeCountryId,
                "workCityId", u.workCityId,
                "workNeigborhoodId", u.workNeighborhoodId,
                "workCountryId", u.workCountryId,
                "countryId", u.phoneCountry,
                "phone", u.phone,
                "jobRole", u.jobRole,
                "preferedCuisines", u.preferedCuisines,
                "preferedFeatures", u.preferedFeatures,
                "allergies", u.allergies,
                "smoker", u.smoker,
                "alcohol", u.alcohol,
                "locationBasedNotification", u.locationBasedNotification,
                "promotionsOffersNotifications", u.promotionsOffersNotifications,
                "newlyAddedRestaurants", u.newlyAddedRestaurants,
                "dontRecieveNotification", u.dontRecieveNotification,
                "backgroundLocation", u.backgroundLocation,
                "userAlreadyCompletedProfile", u.completeProfilePointsGiven,
                "notification", notification);
    }

    /** Loyalty rules of init: the minimum to redeem and the ways to collect points. */
    JsonObject loyaltyRules(JsonObject country) {
        JsonArray collectable = new JsonArray();
        for (JsonElement e : Json.array(store.loyalty, "collectablePoints")) {
            JsonObject c = e.getAsJsonObject();
            int points = (int) Json.num(store.loyalty, Json.str(c, "pointsSetting"), 0);
            collectable.add(Json.obj("key", Json.str(c, "key"), "name", Json.str(c, "name"), "img", Json.str(c, "img"),
                    "value", loyaltyPoints(points, country)));
        }
        return Json.obj("minPointsToRedeem", loyaltyPoints((int) Json.num(store.loyalty, "minPointsToRedeem", 500), country),
                "collectablePoints", collectable, "loyaltyEnabled", Json.bool(store.loyalty, "enabled"));
    }

    JsonObject loyaltyPoints(int points, JsonObject country) {
        return Json.obj("value", String.valueOf(points), "convertedValue", store.pointsValue(points, country),
                "currency", Json.str(country, "currency"));
    }

    JsonObject review(Review review) {
        return Json.obj("reviewId", review.reviewId, "userName", review.userName, "userImg", review.userImg,
                "comment", review.comment, "reviewDateTime", review.dateTime, "overallRating", review.overall(),
                "foodRating", review.food, "serviceRating", review.service, "atmosphereRating", review.atmosphere);
    }

    // =============================================================== JSON of availability and visits

    /**
     * CapacityReservationQueryResult: per area the asked slot (current) and the nearest earlier
     * and later ones, the area's sections still free and its minimum-spend rules; match is the
     * best current slot over the areas.
     */
    JsonObject capacityResult(JsonObject place, LocalDate date, LocalTime time, int covers, JsonObject promotion, Visit editing) {
        long placeId = Json.num(place, "placeId", 0);
        JsonArray results = new JsonArray();
        JsonObject match = null;
        Slot best = null;
        LocalDateTime arrival = LocalDateTime.of(date, time);
        for (JsonElement e : Json.array(place, "areas")) {
            JsonObject area = e.getAsJsonObject();
            Slot current = store.slot(place, area, date, time, covers, promotion, editing);
            Slot previous = store.nearest(place, area, date, time, covers, promotion, editing, -1);
            Slot next = store.nearest(place, area, date, time, covers, promotion, editing, +1);
            JsonObject currentJson = element(current);
            if (best == null || (current.free() && !best.free()) || (current.bookable() && !best.bookable())) {
                best = current;
                match = currentJson;
            }
            Set<String> taken = store.takenSections(placeId, Json.num(area, "id", 0), arrival, editing);
            JsonObject info = Json.copy(Json.object(area, "minSpendInfo"));
            if (info != null) {
                info.addProperty("authPaymentAmount", String.valueOf(Json.num(info, "authPaymentAmount", 0)));
            }
            results.add(Json.obj(
                    "minSpendInfo", info,
                    "minSpendOptions", minSpends(Json.array(area, "minSpendOptions")),
                    "areaId", Json.num(area, "id", 0),
                    "areaSections", sections(area, taken),
                    "areaName", Json.str(area, "name"),
                    "previous", previous == null ? null : element(previous),
                    "current", currentJson,
                    "next", next == null ? null : element(next)));
        }
        return Json.obj(
                "placeId", placeId,
                "covers", covers,
                "arrival", arrival,
                "departure", arrival.plusMinutes(store.setting("visitMinutes", 120)),
                "match", match,
                "results", results);
    }

    static JsonObject element(Slot s) {
        return Json.obj("available", s.state, "message", s.message, "date", s.date, "time", s.time, "areaId", s.areaId,
                "paymentMessages", s.paymentMessages, "authPaymentAmount", s.authPaymentAmount,
                "paymentAmount", s.authPaymentAmount, "paymentCurrency", s.paymentCurrency, "paymentInfo", null);
    }

    /** Visit as the app reads it; the section, minimum spend, items and packages stay null when unused. */
    JsonObject visit(Visit v) {
        JsonObject place = store.places.get(v.placeId);
        JsonObject area = store.area(place, v.areaId);
        String status = store.status(v);
        JsonArray comments = new JsonArray();
        if (v.comment != null && !v.comment.isEmpty()) {
            comments.add(Json.obj("commentCode", "COMMENT", "comment", v.comment));
        }
        if (v.smoking != null) {
            comments.add(Json.obj("commentCode", "SMOKING", "comment", v.smoking));
        }
        if (v.sectionId != null) {
            comments.add(Json.obj("commentCode", "SELECTED_AREA_SECTION_ID", "comment", v.sectionId));
        }
        JsonObject section = v.sectionId == null ? null : byId(Json.array(area, "sections"), v.sectionId);
        JsonObject minSpendOption = null;
        if (v.minSpendValue != null) {
            JsonArray options = section != null ? Json.array(section, "minSpendOptions") : Json.array(area, "minSpendOptions");
            for (JsonElement o : options) {
                if (Json.num(o.getAsJsonObject(), "value", -1) == v.minSpendValue) {
                    minSpendOption = o.getAsJsonObject();
                }
            }
            if (minSpendOption != null) {
                comments.add(Json.obj("commentCode", "SELECTED_SECTION_MIN_SPEND", "comment", Json.str(minSpendOption, "id")));
            }
        }
        if (v.voucherId != null) {
            comments.add(Json.obj("commentCode", "LOYALTY_VOUCHER_ID", "comment", v.voucherId));
            comments.add(Json.obj("commentCode", "LOYALTY_VOUCHER_CONVERTED_AMOUNT", "comment", v.voucherAmount));
            comments.add(Json.obj("commentCode", "LOYALTY_VOUCHER_CURRENCY_UNIT", "comment", v.voucherCurrency));
        }
        if (v.voucherCancelTransaction != null) {
            comments.add(Json.obj("commentCode", "LOYALTY_VOUCHER_CANCELLED_TRANSACTION_ID", "comment", v.voucherCancelTransaction));
        }
        JsonObject promotion = v.promotionId == null ? null : store.promotions.get(v.promotionId);
        JsonObject minSpendInfo = Json.object(area, "minSpendInfo");
        boolean paid = v.paymentType != null && !"GUARANTEE".equals(v.paymentType);
        Integer percentage = v.paymentPercentage;
        JsonObject selectedMinSpend = null;
        if (v.minSpendValue != null) {
            JsonObject option = minSpendOption != null ? minSpent(minSpendOption)
                    : Json.obj("id", null, "value", v.minSpendValue, "currency", v.minSpendCurrency, "description", null,
                    "pricePerPerson", null, "totalQuantity", 0, "totalPrice", 0);
            boolean minSpendPaid = minSpendInfo != null && Json.bool(minSpendInfo, "paymentRequired");
            selectedMinSpend = Json.obj("minspend", option,
                    "minSpendPerType", minSpendInfo == null ? null : Json.str(minSpendInfo, "minSpendPerType"),
                    "minSpendScope", minSpendInfo == null ? null : Json.str(minSpendInfo, "minSpendScope"),
                    "paymentRequired", minSpendPaid, "covers", v.covers, "refundAmount", 0,
                    "paymentPercentage", minSpendPaid ? percentage : null,
                    "totalPaid", minSpendPaid ? v.minSpendValue * (percentage == null ? 100 : percentage) / 100.0 : 0);
        }
        JsonObject itemsGroup = null;
        if (!v.items.isEmpty()) {
            JsonArray userItems = new JsonArray();
            double total = 0;
            for (JsonElement g : Json.array(Json.object(place, "groupOfItems"), "groups")) {
                for (JsonElement i : Json.array(g.getAsJsonObject(), "items")) {
                    Integer qty = v.items.get(Json.str(i.getAsJsonObject(), "id"));
                    if (qty != null) {
                        userItems.add(groupItem(i.getAsJsonObject(), Json.str(g.getAsJsonObject(), "id"), qty));
                        total += qty * Json.dbl(i.getAsJsonObject(), "price", 0);
                    }
                }
            }
            itemsGroup = Json.obj("userItems", userItems, "totalPaid", total * (percentage == null ? 100 : percentage) / 100.0,
                    "paymentPercentage", percentage, "refundAmount", 0, "currency", store.currencyCode(place));
        }
        JsonObject prePaid = null;
        if (!v.packages.isEmpty() && promotion != null) {
            JsonArray userPackages = new JsonArray();
            double total = 0;
            int selected = 0;
            for (JsonElement e : Json.array(promotion, "packages")) {
                Integer qty = v.packages.get(Json.str(e.getAsJsonObject(), "id"));
                if (qty != null) {
                    userPackages.add(Json.obj("promotionPackage", pkg(e.getAsJsonObject(), qty, store.currencyCode(place)),
                            "selectedQty", qty));
                    total += qty * Json.dbl(e.getAsJsonObject(), "pricePerPerson", 0);
                    selected += qty;
                }
            }
            prePaid = Json.obj("userPackages", userPackages, "singlePackage", Json.bool(promotion, "singlePackage"),
                    "refundAmount", 0, "paymentPercentage", percentage,
                    "totalPaid", total * (percentage == null ? 100 : percentage) / 100.0, "numberOfSelectedElements", selected);
        }
        JsonObject paymentHistory = null;
        if (v.paymentType != null) {
            // Nothing is captured before the visit, so the captured and refunded amounts stay empty.
            paymentHistory = Json.obj("paymentType", v.paymentType,
                    "authorizedAmount", money(v.authorizedAmount),
                    "oldAuthorizedAmount", v.oldAuthorizedAmount == null ? null : money(v.oldAuthorizedAmount),
                    "capturedAmount", null, "refundedAmount", null, "totalInvoice", money(v.totalInvoice),
                    "paymentPercentage", percentage == null ? null : String.valueOf(percentage),
                    "refundAmount", Store.CANCELLED.equals(status) && paid ? money(v.authorizedAmount) : null);
        }
        JsonObject exclusive = exclusivePromotion(place);
        return Json.obj(
                "visitId", v.visitId,
                "placeId", String.valueOf(v.placeId),
                "areaId", String.valueOf(v.areaId),
                "code", v.code,
                "placeName", Json.str(place, "name"),
                "placeLatitude", String.valueOf(Json.dbl(place, "lat", 0)),
                "placeLongitude", String.valueOf(Json.dbl(place, "lng", 0)),
                "status", status,
                "covers", v.covers,
                "arrival", v.arrival,
                "createTimestamp", v.created,
                "image", Json.str(place, "imageUrl"),
                "imageUrl", Json.str(place, "imageUrl"),
                // A visit is reviewed once it was honoured and its place has the user's review.
                "reviewed", Store.HONORED.equals(status) && store.reviewBy(v.personId, v.placeId) != null,
                "guestName", v.guestName,
                "guestPhoneNumber", v.guestPhone,
                "comments", comments,
                "promotionId", v.promotionId == null ? null : String.valueOf(v.promotionId),
                "promotionTitle", promotion == null ? null : Json.str(promotion, "name"),
                "refundPolicy", Json.str(place, "refundPolicy"),
                "selectedMinSpend", selectedMinSpend,
                "selectedItemsGroup", itemsGroup,
                "paymentHistory", paymentHistory,
                "selectedSection", section == null ? null : sectionJson(section),
                "venueHasTerminal", Json.bool(place, "acceptOnlinePayment"),
                "venueBadges", badges(place),
                "prePaidPromotionDetails", prePaid,
                "cancelReasonSubmited", v.cancelReasonSubmitted,
                "dicountPercentage", exclusive == null ? null : Json.str(exclusive, "dicountPercentage"),
                "cityId", String.valueOf(Json.num(place, "cityId", 0)),
                "activePlace", Json.bool(place, "active") && !Store.isContentOnly(place),
                "coupon", v.coupon,
                "captured", false,
                // A cancelled visit or a no-show earns nothing (Store.points counts honoured ones).
                "loyaltyPoints", Store.CANCELLED.equals(status) || Store.NO_SHOW.equals(status) ? 0 : store.reservationPoints(place),
                "promoCode", v.coupon);
    }

    static JsonObject sectionJson(JsonObject s) {
        return Json.obj("id", Json.str(s, "id"), "name", Json.str(s, "name"), "desc", Json.str(s, "desc"),
                "descImg", Json.str(s, "descImg"), "colorCode", Json.str(s, "colorCode"),
                "minSpendOptions", minSpends(Json.array(s, "minSpendOptions")), "open", false);
    }

    // =============================================================== filters, sorting, paging

    /** Listed on pages and collections: active and taking reservations. */
    static boolean bookableListing(JsonObject place) {
        return place != null && Json.bool(place, "active") && !Store.isContentOnly(place);
    }

    /**
     * The place filters of the page and promotion calls: any of the cuisines, of the
     * neighbourhoods, of the features, of the styles and of the price levels asked; exclusive
     * offers only; redeemable only.
     */
    boolean matchesPlaceFilters(JsonObject p, Request r) {
        if (!anyOf(r.qs("cuisineId"), Json.array(p, "cuisines"))) {
            return false;
        }
        if (!anyOf(r.qs("featureId"), Json.array(p, "features"))) {
            return false;
        }
        if (!anyOf(r.qs("styleId"), Json.array(p, "styles"))) {
            return false;
        }
        List<String> hoods = split(r.qs("neighborhoodId"));
        if (!hoods.isEmpty() && !hoods.contains(String.valueOf(Json.num(p, "neighborhoodId", 0)))) {
            return false;
        }
        List<String> prices = split(r.qs("priceRange"));
        if (!prices.isEmpty() && !prices.contains(Json.str(p, "priceRange"))) {
            return false;
        }
        if ("true".equalsIgnoreCase(r.q("exclusivePromotionsOnly")) && exclusivePromotion(p) == null) {
            return false;
        }
        if ("true".equalsIgnoreCase(r.q("redeemPointsOnly")) && !Json.bool(p, "loyaltyRedemptionEnabled")) {
            return false;
        }
        return true;
    }

    /**
     * Sorts by rating, by distance from lat/lon (when given), or by popularity: bookings of the
     * last 30 days and reviews, then the place's display order.
     */
    void sortPlaces(List<JsonObject> places, String sortBy, final Double lat, final Double lon) {
        final String sort = sortBy == null ? "popularity" : sortBy.toLowerCase(Locale.ROOT);
        final Map<JsonObject, Integer> popularity = new LinkedHashMap<>();
        for (JsonObject p : places) {
            popularity.put(p, popularity(p));
        }
        Collections.sort(places, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                int c = 0;
                if (sort.equals("rating")) {
                    c = Double.compare(rate(b), rate(a));
                } else if (sort.equals("distance") && lat != null && lon != null) {
                    c = Double.compare(Store.distanceKm(lat, lon, Json.dbl(a, "lat", 0), Json.dbl(a, "lng", 0)),
                            Store.distanceKm(lat, lon, Json.dbl(b, "lat", 0), Json.dbl(b, "lng", 0)));
                } else {
                    c = Integer.compare(popularity.get(b), popularity.get(a));
                }
                return c != 0 ? c : Long.compare(Json.num(a, "displayOrder", 99), Json.num(b, "displayOrder", 99));
            }
        });
    }

    private int popularity(JsonObject place) {
        long placeId = Json.num(place, "placeId", 0);
        LocalDateTime since = store.now(place).minusDays(30);
        int score = store.reviewsOf(placeId).size();
        for (Visit v : store.visits.values()) {
            if (v.placeId == placeId && !Store.CANCELLED.equals(v.status) && v.created != null && v.created.isAfter(since)) {
                score += 2;
            }
        }
        return score;
    }

    private double rate(JsonObject place) {
        return store.overallRate(Json.num(place, "placeId", 0));
    }

    static <T> List<T> page(List<T> all, int page, int size) {
        if (size <= 0) {
            size = 20;
        }
        int from = Math.max(0, page) * size;
        if (from >= all.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    // =============================================================== small helpers

    private boolean inCity(Visit v, long cityId) {
        return cityId < 0 || Json.num(store.places.get(v.placeId), "cityId", 0) == cityId;
    }

    private JsonObject countryParam(String countryId, JsonObject city) {
        JsonObject country = store.countries.get((int) Store.parseLong(countryId, -1));
        if (country == null) {
            country = countryByIso(countryId);
        }
        if (country == null && city != null) {
            country = store.countryOfCity(city);
        }
        return country != null ? country : store.countries.values().iterator().next();
    }

    private JsonObject countryByIso(String iso) {
        if (iso == null) {
            return null;
        }
        for (JsonObject c : store.countries.values()) {
            if (iso.equalsIgnoreCase(Json.str(c, "iso2"))) {
                return c;
            }
        }
        return null;
    }

    private JsonObject coupon(String code, JsonObject place) {
        JsonObject country = store.currency(place);
        for (JsonElement e : Json.array(store.seed, "coupons")) {
            JsonObject c = e.getAsJsonObject();
            if (code.equalsIgnoreCase(Json.str(c, "code")) && Json.num(c, "countryId", 0) == Json.num(country, "countryId", -1)) {
                return c;
            }
        }
        return null;
    }

    /** "id-qty" entries (as the app sends packages and items) to quantities by id. */
    private static Map<String, Integer> quantities(List<String> values) {
        Map<String, Integer> map = new LinkedHashMap<>();
        for (String value : split(values)) {
            int dash = value.lastIndexOf('-');
            if (dash <= 0) {
                continue;
            }
            Integer qty = Store.parseInt(value.substring(dash + 1));
            if (qty != null) {
                String id = value.substring(0, dash).trim();
                Integer before = map.get(id);
                map.put(id, before == null ? qty : before + qty);
            }
        }
        return map;
    }

    private static JsonObject byId(JsonArray array, String id) {
        if (id == null) {
            return null;
        }
        for (JsonElement e : array) {
            if (e.isJsonObject() && id.trim().equals(Json.str(e.getAsJsonObject(), "id"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** True when nothing is asked or the place has any of the ids asked. */
    private static boolean anyOf(List<String> asked, JsonArray has) {
        List<String> ids = split(asked);
        if (ids.isEmpty()) {
            return true;
        }
        for (JsonElement e : has) {
            if (ids.contains(e.getAsString())) {
                return true;
            }
        }
        return false;
    }

    private static boolean anyOf(JsonArray asked, JsonArray has) {
        List<String> ids = new ArrayList<>();
        for (JsonElement e : asked) {
            ids.add(e.getAsString());
        }
        return anyOf(ids, has);
    }

    private static boolean contains(JsonArray array, String value) {
        for (JsonElement e : array) {
            if (e.getAsString().equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }

    private static boolean containsIgnoreCase(List<String> values, String value) {
        for (String v : split(values)) {
            if (v.equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }

    /** Repeated values, each of which may also be a comma list; blanks dropped. */
    private static List<String> split(List<String> values) {
        List<String> list = new ArrayList<>();
        for (String value : values) {
            for (String part : value.split(",")) {
                if (!part.trim().isEmpty()) {
                    list.add(part.trim());
                }
            }
        }
        return list;
    }

    private static int shared(JsonObject a, JsonObject b, String key) {
        Set<String> left = new HashSet<>();
        for (JsonElement e : Json.array(a, key)) {
            left.add(e.getAsString());
        }
        int n = 0;
        for (JsonElement e : Json.array(b, key)) {
            n += left.contains(e.getAsString()) ? 1 : 0;
        }
        return n;
    }

    private static JsonObject names(JsonObject all, Set<String> ids) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> e : all.entrySet()) {
            if (ids.contains(e.getKey())) {
                o.add(e.getKey(), e.getValue());
            }
        }
        return o;
    }

    private static JsonObject generic(String id, String name) {
        return Json.obj("id", id, "name", name, "selected", false);
    }

    private static JsonArray generics(JsonArray items) {
        JsonArray list = new JsonArray();
        for (JsonElement e : items) {
            list.add(generic(Json.str(e.getAsJsonObject(), "id"), Json.str(e.getAsJsonObject(), "name")));
        }
        return list;
    }

    private static JsonArray genericsOf(JsonObject map) {
        JsonArray list = new JsonArray();
        for (Map.Entry<String, JsonElement> e : map.entrySet()) {
            list.add(generic(e.getKey(), e.getValue().getAsString()));
        }
        return list;
    }

    private static List<Long> ids(String text) {
        List<Long> list = new ArrayList<>();
        for (String part : text.split(",")) {
            long id = Store.parseLong(part, -1);
            if (id >= 0) {
                list.add(id);
            }
        }
        return list;
    }

    private static int intParam(Request r, String name, int current) {
        Integer value = Store.parseInt(r.q(name));
        return value == null ? current : value;
    }

    private static boolean boolParam(Request r, String name, boolean current) {
        return r.q(name) == null ? current : Boolean.parseBoolean(r.q(name));
    }

    /** A rating from 1 to 5 (floored at 1, as the app's bars are), or null when missing. */
    private static Float rating(String value) {
        try {
            return value == null ? null : Math.max(1f, Math.min(5f, Float.parseFloat(value.trim())));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Double parseDouble(String value) {
        try {
            return value == null || value.trim().isEmpty() ? null : Double.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String money(double amount) {
        return amount == Math.rint(amount) ? String.valueOf((long) amount) : String.format(Locale.US, "%.2f", amount);
    }

    private static String slug(String name) {
        return name == null ? null : name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-").replaceAll("(^-|-$)", "");
    }

    private static boolean notEmpty(String s) {
        return s != null && !s.trim().isEmpty();
    }

    private static String trim(String s) {
        return s == null || s.trim().isEmpty() ? null : s.trim();
    }

    private static String first(String a, String b) {
        return a != null && !a.isEmpty() ? a : b;
    }

    // =============================================================== generated pictures

    /** A 16 x 12 PNG in one colour derived from the image path (so different images differ). */
    static byte[] png(String key) {
        int hash = key.hashCode();
        int red = 80 + ((hash >> 16) & 0x7f);
        int green = 80 + ((hash >> 8) & 0x7f);
        int blue = 80 + (hash & 0x7f);
        int width = 16;
        int height = 12;
        byte[] raw = new byte[height * (1 + width * 3)];
        int i = 0;
        for (int y = 0; y < height; y++) {
            raw[i++] = 0;
            for (int x = 0; x < width; x++) {
                raw[i++] = (byte) red;
                raw[i++] = (byte) green;
                raw[i++] = (byte) blue;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        while (!deflater.finished()) {
            int n = deflater.deflate(buffer);
            compressed.write(buffer, 0, n);
        }
        deflater.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        ByteBuffer header = ByteBuffer.allocate(13);
        header.putInt(width).putInt(height).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0);
        chunk(out, "IHDR", header.array());
        chunk(out, "IDAT", compressed.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array(), 0, 4);
        out.write(typeBytes, 0, 4);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array(), 0, 4);
    }
}
