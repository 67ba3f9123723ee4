package com.brirorel.backend;

/*
 * Stand-in for the app's own backend (the server behind /mobile/v2/...): the store of the small
 * replacement server. It holds the seed data (seed.json beside this class) and everything later
 * calls add: accounts and tokens, reservations, reviews, favourites, recently viewed places,
 * uploaded images and tracking events, all in memory. Availability and loyalty are computed here.
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Clock;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class Store {

    // Availability states, as the app's resources spell them (available_state, waiting_list_state,
    // payment_required_state, state_closed); any other state shows as not bookable.
    static final String AVAILABLE = "AVAILABLE";
    static final String WAITING_LIST = "WAITING_LIST";
    static final String PAYMENT_REQUIRED = "PAYMENT_REQUIRED";
    static final String CLOSED = "CLOSED";
    static final String NOT_AVAILABLE = "NOT_AVAILABLE";

    // Visit statuses, as the app's StatusNameReservation keys spell them.
    static final String CONFIRMED = "confirmed";
    static final String WAITING = "waiting_list";
    static final String CANCELLED = "cancelled";
    static final String HONORED = "honored";
    static final String NO_SHOW = "no_show";

    /** The message the app compares with its promotion_not_available_api_msg resource. */
    static final String PROMOTION_NOT_AVAILABLE = "Promotion not available";
    static final String NOT_AUTHENTICATED = "Not authenticated";

    static final class User {
        String personId;
        String email;
        String passwordSalt;
        String passwordHash;
        String temporaryPasswordHash;
        String firstName;
        String lastName;
        String phone;
        String phoneCountry;
        String title;
        String gender;
        LocalDate dob;
        String image;
        String userType = "EMAIL";
        int cityId;
        int homeCityId;
        int homeNeighborhoodId;
        int homeCountryId;
        int workCityId;
        int workNeighborhoodId;
        int workCountryId;
        Long jobRole;
        List<Long> preferedCuisines = new ArrayList<>();
        List<Long> preferedFeatures = new ArrayList<>();
        List<Long> allergies = new ArrayList<>();
        Boolean smoker;
        Boolean alcohol;
        boolean locationBasedNotification = true;
        boolean promotionsOffersNotifications = true;
        boolean newlyAddedRestaurants = true;
        boolean dontRecieveNotification;
        boolean backgroundLocation;
        boolean profileCompleted;
        boolean completeProfilePointsGiven;
        LocalDateTime created;
        String cardLast4;
        String cardExpDate;
        String cardMerchantRef;
        final Set<Long> favourites = new LinkedHashSet<>();
        final LinkedList<Long> recentlyViewed = new LinkedList<>();

        String name() {
            return (nz(firstName) + " " + nz(lastName)).trim();
        }
    }

    static final class Visit {
        String visitId;
        String personId;
        long placeId;
        long areaId;
        int covers;
        LocalDateTime arrival;
        LocalDateTime created;
        String status;
        String code;
        Long promotionId;
        String comment;
        String smoking;
        String guestName;
        String guestEmail;
        String guestPhone;
        String channel;
        String sectionId;
        Long minSpendValue;
        String minSpendCurrency;
        final Map<String, Integer> packages = new LinkedHashMap<>();
        final Map<String, Integer> items = new LinkedHashMap<>();
        String coupon;
        int redeemedPoints;
        String voucherId;
        String voucherAmount;
        String voucherCurrency;
        String voucherCancelTransaction;
        String paymentType;
        String paymentMerchantRef;
        String paymentCurrency;
        String fortId;
        double authorizedAmount;
        Double oldAuthorizedAmount;
        double totalInvoice;
        Integer paymentPercentage;
        String cancelReasonId;
        String cancelReasonText;
        boolean cancelReasonSubmitted;
    }

    static final class Review {
        long reviewId;
        long placeId;
        String personId;
        String userName;
        String userImg;
        float food;
        float service;
        float atmosphere;
        String comment;
        LocalDateTime dateTime;

        double overall() {
            return Math.round((food + service + atmosphere) / 3.0 * 10) / 10.0;
        }
    }

    /** One answered slot: its state, message and, for guaranteed bookings, the payment asked. */
    static final class Slot {
        String state;
        String message;
        LocalDate date;
        LocalTime time;
        long areaId;
        int authPaymentAmount;
        String paymentCurrency;
        List<String> paymentMessages;

        boolean bookable() {
            return AVAILABLE.equals(state) || PAYMENT_REQUIRED.equals(state) || WAITING_LIST.equals(state);
        }

        boolean free() {
            return AVAILABLE.equals(state) || PAYMENT_REQUIRED.equals(state);
        }
    }

    final JsonObject seed;
    final JsonObject settings;
    final JsonObject loyalty;
    final Map<Integer, JsonObject> countries = new LinkedHashMap<>();
    final Map<Integer, JsonObject> cities = new LinkedHashMap<>();
    final Map<Integer, JsonObject> neighborhoods = new LinkedHashMap<>();
    final Map<Long, JsonObject> places = new LinkedHashMap<>();
    final Map<Long, JsonObject> promotions = new LinkedHashMap<>();
    final Map<String, JsonObject> placeLists = new LinkedHashMap<>();

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> authTokens = new HashMap<>();
    final Map<String, String> durableTokens = new HashMap<>();
    final Map<String, String> socialAccounts = new HashMap<>();
    final Map<String, Visit> visits = new LinkedHashMap<>();
    final List<Review> reviews = new ArrayList<>();
    final Map<String, byte[]> images = new HashMap<>();
    final Map<String, String> imageTypes = new HashMap<>();

    /**
     * The server's time; every "now" of the replacement reads it. The system property
     * brirorel.backend.now (an ISO instant) stops it at that instant, as the tests do.
     */
    final Clock clock = System.getProperty("brirorel.backend.now") == null ? Clock.systemDefaultZone()
            : Clock.fixed(Instant.parse(System.getProperty("brirorel.backend.now")), ZoneId.systemDefault());

    private final SecureRandom random = new SecureRandom();
    private long nextPersonId = 7100;
    private long nextVisitId = 90001;
    private long nextReviewId = 5001;
    private String baseUrl = "http://127.0.0.1";

    private Store(JsonObject seed) {
        this.seed = seed;
        this.settings = Json.object(seed, "settings");
        this.loyalty = Json.object(seed, "loyalty");
        for (JsonElement e : Json.array(seed, "countries")) {
            countries.put((int) Json.num(e.getAsJsonObject(), "countryId", 0), e.getAsJsonObject());
        }
        for (JsonElement e : Json.array(seed, "cities")) {
            cities.put((int) Json.num(e.getAsJsonObject(), "cityId", 0), e.getAsJsonObject());
        }
        for (JsonElement e : Json.array(seed, "neighborhoods")) {
            neighborhoods.put((int) Json.num(e.getAsJsonObject(), "id", 0), e.getAsJsonObject());
        }
        for (JsonElement e : Json.array(seed, "places")) {
            places.put(Json.num(e.getAsJsonObject(), "placeId", 0), e.getAsJsonObject());
        }
        for (JsonElement e : Json.array(seed, "promotions")) {
            promotions.put(Json.num(e.getAsJsonObject(), "id", 0), e.getAsJsonObject());
        }
        for (JsonElement e : Json.array(seed, "placeLists")) {
            placeLists.put(Json.str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        }
        loadUsers();
        loadVisits();
        loadReviews();
    }

    /** Reads seed.json from the class path, next to this class. */
    static Store fromSeed() {
        InputStream in = Store.class.getResourceAsStream("seed.json");
        if (in == null) {
            throw new IllegalStateException("seed.json is not on the class path beside " + Store.class.getName());
        }
        try {
            JsonObject seed = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            return new Store(seed);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
                // nothing more to read
            }
        }
    }

    void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    String baseUrl() {
        return baseUrl;
    }

    /** The prefix the app puts before every image path (plus its "crop/WxH/webp/" part). */
    String imagePrefix() {
        return baseUrl + "/images/";
    }

    // ---------------------------------------------------------------- seed loading

    private void loadUsers() {
        for (JsonElement e : Json.array(seed, "users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.personId = Json.str(o, "personId");
            u.email = Json.str(o, "email");
            setPassword(u, Json.str(o, "password"));
            u.firstName = Json.str(o, "firstName");
            u.lastName = Json.str(o, "lastName");
            u.phone = Json.str(o, "phone");
            u.phoneCountry = Json.str(o, "phoneCountry");
            u.title = Json.str(o, "title");
            u.gender = Json.str(o, "gender");
            u.dob = Json.str(o, "dob") == null ? null : LocalDate.parse(Json.str(o, "dob"));
            u.image = Json.str(o, "image");
            if (Json.str(o, "userType") != null) {
                u.userType = Json.str(o, "userType");
            }
            u.cityId = (int) Json.num(o, "cityId", 0);
            u.homeCityId = (int) Json.num(o, "homeCityId", 0);
            u.homeCountryId = (int) Json.num(o, "homeCountryId", 0);
            u.homeNeighborhoodId = (int) Json.num(o, "homeNeighborhoodId", 0);
            u.jobRole = o.has("jobRole") ? Json.num(o, "jobRole", 0) : null;
            for (JsonElement c : Json.array(o, "preferedCuisines")) {
                u.preferedCuisines.add(c.getAsLong());
            }
            u.created = LocalDateTime.now(clock).minusDays(Json.num(o, "memberForDays", 0));
            JsonObject card = Json.object(o, "card");
            if (card != null) {
                u.cardLast4 = Json.str(card, "last4");
                u.cardExpDate = Json.str(card, "expDate");
                u.cardMerchantRef = Json.str(card, "merchantRef");
            }
            for (JsonElement f : Json.array(o, "favourites")) {
                u.favourites.add(f.getAsLong());
            }
            for (JsonElement r : Json.array(o, "recentlyViewed")) {
                u.recentlyViewed.add(r.getAsLong());
            }
            for (JsonElement s : Json.array(o, "social")) {
                JsonObject so = s.getAsJsonObject();
                socialAccounts.put(socialKey(Json.str(so, "provider"), Json.str(so, "token")), u.personId);
            }
            if (Json.str(o, "durableToken") != null) {
                durableTokens.put(Json.str(o, "durableToken"), u.personId);
            }
            users.put(u.personId, u);
            nextPersonId = Math.max(nextPersonId, parseLong(u.personId, 0) + 1);
            updateProfileCompletion(u);
        }
    }

    /** Seed visits carry a day offset from today (in the place's city), so they stay relative. */
    private void loadVisits() {
        for (JsonElement e : Json.array(seed, "visits")) {
            JsonObject o = e.getAsJsonObject();
            Visit v = new Visit();
            v.visitId = String.valueOf(nextVisitId++);
            v.personId = Json.str(o, "personId");
            v.placeId = Json.num(o, "placeId", 0);
            JsonObject place = places.get(v.placeId);
            v.areaId = Json.num(o, "areaId", Json.num(Json.array(place, "areas").get(0).getAsJsonObject(), "id", 0));
            v.covers = (int) Json.num(o, "covers", 2);
            LocalDate day = today(place).plusDays(Json.num(o, "daysFromToday", 0));
            v.arrival = LocalDateTime.of(day, LocalTime.parse(Json.str(o, "time")));
            LocalDateTime booked = o.has("bookedDaysAgo") ? now(place).minusDays(Json.num(o, "bookedDaysAgo", 0)).minusHours(1)
                    : v.arrival.minusDays(3);
            v.created = booked.isAfter(now(place)) ? now(place) : booked;
            v.status = Json.str(o, "status");
            v.code = reference();
            v.comment = Json.str(o, "comment");
            v.channel = "ANDROID";
            User u = users.get(v.personId);
            if (u != null) {
                v.guestName = u.name();
                v.guestEmail = u.email;
                v.guestPhone = u.phone;
            }
            if (o.has("promotionId")) {
                v.promotionId = Json.num(o, "promotionId", 0);
            }
            v.cancelReasonSubmitted = Json.bool(o, "cancelReasonSubmitted");
            visits.put(v.visitId, v);
        }
    }

    private void loadReviews() {
        for (JsonElement e : Json.array(seed, "reviews")) {
            JsonObject o = e.getAsJsonObject();
            Review r = new Review();
            r.reviewId = nextReviewId++;
            r.placeId = Json.num(o, "placeId", 0);
            r.personId = Json.str(o, "personId");
            User u = r.personId == null ? null : users.get(r.personId);
            r.userName = u != null ? u.name() : Json.str(o, "userName");
            r.userImg = u != null ? u.image : Json.str(o, "userImg");
            r.food = (float) Json.dbl(o, "food", 4);
            r.service = (float) Json.dbl(o, "service", 4);
            r.atmosphere = (float) Json.dbl(o, "atmosphere", 4);
            r.comment = Json.str(o, "comment");
            r.dateTime = now(places.get(r.placeId)).minusDays(Json.num(o, "daysAgo", 1)).withSecond(0).withNano(0);
            reviews.add(r);
        }
    }

    // ---------------------------------------------------------------- places, cities, time

    /**
     * The city of a client's network address, from the seed's address table (network, prefix
     * length, cityId), as a server places a caller that sends no coordinates; null when no
     * network of the table holds the address.
     */
    JsonObject cityOfAddress(InetAddress address) {
        byte[] client = address.getAddress();
        for (JsonElement e : Json.array(seed, "networks")) {
            JsonObject network = e.getAsJsonObject();
            byte[] base;
            try {
                base = InetAddress.getByName(Json.str(network, "network")).getAddress();
            } catch (UnknownHostException ex) {
                continue;
            }
            int bits = (int) Json.num(network, "prefix", 0);
            boolean inside = base.length == client.length;
            for (int i = 0; inside && i < bits; i++) {
                int mask = 0x80 >> (i % 8);
                inside = (base[i / 8] & mask) == (client[i / 8] & mask);
            }
            if (inside) {
                return cities.get((int) Json.num(network, "cityId", 0));
            }
        }
        return null;
    }

    JsonObject cityOf(JsonObject place) {
        return cities.get((int) Json.num(place, "cityId", 0));
    }

    JsonObject countryOfCity(JsonObject city) {
        return countries.get((int) Json.num(city, "countryId", 0));
    }

    ZoneId zone(JsonObject place) {
        JsonObject city = place == null ? null : cityOf(place);
        return city == null ? ZoneId.systemDefault() : ZoneId.of(Json.str(city, "dateTimeZone"));
    }

    LocalDateTime now(JsonObject place) {
        return LocalDateTime.now(clock.withZone(zone(place))).withNano(0);
    }

    LocalDate today(JsonObject place) {
        return now(place).toLocalDate();
    }

    List<JsonObject> placesOfCity(int cityId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : places.values()) {
            if (Json.num(p, "cityId", 0) == cityId) {
                list.add(p);
            }
        }
        return list;
    }

    /** Content-only places are shown but take no reservations. */
    static boolean isContentOnly(JsonObject place) {
        return Json.bool(place, "content");
    }

    JsonObject area(JsonObject place, long areaId) {
        for (JsonElement e : Json.array(place, "areas")) {
            if (Json.num(e.getAsJsonObject(), "id", 0) == areaId) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    JsonObject currency(JsonObject place) {
        return countryOfCity(cityOf(place));
    }

    String currencyCode(JsonObject place) {
        return Json.str(currency(place), "currency");
    }

    int setting(String key, int def) {
        return (int) Json.num(settings, key, def);
    }

    /** The seating periods of an area on a weekday: [open, last seating] pairs, "HH:mm". */
    static JsonArray hours(JsonObject area, DayOfWeek day) {
        JsonObject hours = Json.object(area, "hours");
        if (hours == null) {
            return new JsonArray();
        }
        JsonElement periods = hours.get(day.name());
        if (periods == null) {
            periods = hours.get("ALL");
        }
        return periods == null || !periods.isJsonArray() ? new JsonArray() : periods.getAsJsonArray();
    }

    /** The half-hour seating times of an area on a date, in order. */
    List<LocalTime> seatingTimes(JsonObject area, DayOfWeek day) {
        List<LocalTime> times = new ArrayList<>();
        int step = setting("slotMinutes", 30);
        for (JsonElement period : hours(area, day)) {
            LocalTime t = LocalTime.parse(period.getAsJsonArray().get(0).getAsString());
            LocalTime last = LocalTime.parse(period.getAsJsonArray().get(1).getAsString());
            while (!t.isAfter(last)) {
                if (!times.contains(t)) {
                    times.add(t);
                }
                LocalTime next = t.plusMinutes(step);
                if (next.isBefore(t)) {
                    break;
                }
                t = next;
            }
        }
        Collections.sort(times);
        return times;
    }

    /** Seating times of every area of a place on a weekday, merged. */
    List<LocalTime> placeSeatingTimes(JsonObject place, DayOfWeek day) {
        Set<LocalTime> set = new java.util.TreeSet<>();
        for (JsonElement a : Json.array(place, "areas")) {
            set.addAll(seatingTimes(a.getAsJsonObject(), day));
        }
        return new ArrayList<>(set);
    }

    /** "Mon - Thu: 12:00 - 23:00<br>..." built from the areas' hours, days with equal hours joined. */
    String operatingHours(JsonObject place) {
        StringBuilder sb = new StringBuilder();
        DayOfWeek[] week = {DayOfWeek.MONDAY, DayOfWeek.TUESDAY, DayOfWeek.WEDNESDAY, DayOfWeek.THURSDAY,
                DayOfWeek.FRIDAY, DayOfWeek.SATURDAY, DayOfWeek.SUNDAY};
        int i = 0;
        while (i < week.length) {
            String text = dayHours(place, week[i]);
            int j = i;
            while (j + 1 < week.length && dayHours(place, week[j + 1]).equals(text)) {
                j++;
            }
            if (sb.length() > 0) {
                sb.append("<br>");
            }
            sb.append(week[i].getDisplayName(TextStyle.SHORT, Locale.ENGLISH));
            if (j > i) {
                sb.append(" - ").append(week[j].getDisplayName(TextStyle.SHORT, Locale.ENGLISH));
            }
            sb.append(": ").append(text);
            i = j + 1;
        }
        return sb.toString();
    }

    /** "12:00 - 15:00, 18:30 - 00:30": each seating period to its last seating plus a visit. */
    private String dayHours(JsonObject place, DayOfWeek day) {
        List<LocalTime[]> periods = new ArrayList<>();
        for (JsonElement a : Json.array(place, "areas")) {
            for (JsonElement p : hours(a.getAsJsonObject(), day)) {
                periods.add(new LocalTime[]{LocalTime.parse(p.getAsJsonArray().get(0).getAsString()),
                        LocalTime.parse(p.getAsJsonArray().get(1).getAsString())});
            }
        }
        if (periods.isEmpty()) {
            return "Closed";
        }
        Collections.sort(periods, (x, y) -> x[0].compareTo(y[0]));
        List<LocalTime[]> merged = new ArrayList<>();
        for (LocalTime[] p : periods) {
            LocalTime[] last = merged.isEmpty() ? null : merged.get(merged.size() - 1);
            if (last != null && p[0].toSecondOfDay() <= last[1].toSecondOfDay() + 60 * setting("slotMinutes", 30)) {
                if (p[1].isAfter(last[1])) {
                    last[1] = p[1];
                }
            } else {
                merged.add(new LocalTime[]{p[0], p[1]});
            }
        }
        StringBuilder sb = new StringBuilder();
        for (LocalTime[] p : merged) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(p[0]).append(" - ").append(p[1].plusMinutes(setting("visitMinutes", 120)));
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- accounts and tokens

    static String socialKey(String provider, String token) {
        return (provider == null ? "" : provider.toUpperCase(Locale.ROOT)) + ":" + token;
    }

    User userByEmail(String email) {
        if (email == null) {
            return null;
        }
        for (User u : users.values()) {
            if (u.email != null && u.email.equalsIgnoreCase(email.trim())) {
                return u;
            }
        }
        return null;
    }

    /** The user of an auth token, or null for a missing or unknown token. */
    User userByToken(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        String personId = authTokens.get(token);
        return personId == null ? null : users.get(personId);
    }

    String issueAuthToken(User u) {
        String token = randomToken();
        authTokens.put(token, u.personId);
        return token;
    }

    /** A durable token for re-login; the user's earlier durable tokens stop working. */
    String issueDurableToken(User u) {
        durableTokens.values().removeIf(id -> id.equals(u.personId));
        String token = randomToken();
        durableTokens.put(token, u.personId);
        return token;
    }

    /** The user's current durable token, issuing one if there is none. */
    String durableToken(User u) {
        for (Map.Entry<String, String> e : durableTokens.entrySet()) {
            if (e.getValue().equals(u.personId)) {
                return e.getKey();
            }
        }
        return issueDurableToken(u);
    }

    User createUser(String email, String password, String firstName, String lastName) {
        User u = new User();
        u.personId = String.valueOf(nextPersonId++);
        u.email = email.trim();
        setPassword(u, password);
        u.firstName = firstName;
        u.lastName = lastName;
        u.created = LocalDateTime.now(clock);
        users.put(u.personId, u);
        return u;
    }

    void setPassword(User u, String password) {
        byte[] salt = new byte[8];
        random.nextBytes(salt);
        u.passwordSalt = hex(salt);
        u.passwordHash = password == null ? null : hash(u.passwordSalt, password);
        u.temporaryPasswordHash = null;
    }

    /**
     * True when the password is the user's own or the temporary one sent by "forgot password";
     * logging in with the temporary one makes it the password.
     */
    boolean checkPassword(User u, String password) {
        if (password == null) {
            return false;
        }
        if (u.passwordHash != null && hash(u.passwordSalt, password).equals(u.passwordHash)) {
            return true;
        }
        if (u.temporaryPasswordHash != null && hash(u.passwordSalt, password).equals(u.temporaryPasswordHash)) {
            u.passwordHash = u.temporaryPasswordHash;
            u.temporaryPasswordHash = null;
            return true;
        }
        return false;
    }

    /** Sets a temporary password (the old one keeps working until the new one is used). */
    String resetPassword(User u) {
        String temporary = "Tmp" + randomToken().substring(0, 8);
        u.temporaryPasswordHash = hash(u.passwordSalt, temporary);
        return temporary;
    }

    private static String hash(String salt, String password) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            return hex(md.digest((salt + ":" + password).getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    String randomToken() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        return hex(b);
    }

    String reference() {
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder sb = new StringBuilder("BR-");
        for (int i = 0; i < 6; i++) {
            sb.append(letters.charAt(random.nextInt(letters.length())));
        }
        return sb.toString();
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /**
     * The share of the 16 profile items that are filled, as the app counts them (name, e-mail,
     * phone longer than 7, gender, birthday, title, job, home, work, cuisines, features, allergies,
     * smoker, alcohol, picture).
     */
    int profileProgress(User u) {
        int filled = 0;
        filled += notEmpty(u.firstName) ? 1 : 0;
        filled += notEmpty(u.lastName) ? 1 : 0;
        filled += notEmpty(u.email) ? 1 : 0;
        filled += u.phone != null && u.phone.length() > 7 ? 1 : 0;
        filled += notEmpty(u.gender) ? 1 : 0;
        filled += u.dob != null ? 1 : 0;
        filled += notEmpty(u.title) ? 1 : 0;
        filled += u.jobRole != null ? 1 : 0;
        filled += u.homeCityId != 0 || u.homeCountryId == -1 ? 1 : 0;
        filled += u.workCityId != 0 || u.workCountryId == -1 ? 1 : 0;
        filled += u.preferedCuisines.isEmpty() ? 0 : 1;
        filled += u.preferedFeatures.isEmpty() ? 0 : 1;
        filled += u.allergies.isEmpty() ? 0 : 1;
        filled += u.smoker != null ? 1 : 0;
        filled += u.alcohol != null ? 1 : 0;
        filled += notEmpty(u.image) ? 1 : 0;
        return (int) Math.round(filled / 16.0 * 100.0);
    }

    /** Marks the profile complete at 100% and grants the complete-profile points once. */
    void updateProfileCompletion(User u) {
        if (profileProgress(u) == 100) {
            u.profileCompleted = true;
            u.completeProfilePointsGiven = true;
        }
    }

    // ---------------------------------------------------------------- visits

    /**
     * The status a visit has now: confirmed visits become honored once their time has passed, and
     * waiting-list requests that were never confirmed are cancelled.
     */
    String status(Visit v) {
        if (CONFIRMED.equals(v.status) || WAITING.equals(v.status)) {
            LocalDateTime end = v.arrival.plusMinutes(setting("visitMinutes", 120));
            if (now(places.get(v.placeId)).isAfter(end)) {
                return CONFIRMED.equals(v.status) ? HONORED : CANCELLED;
            }
        }
        return v.status;
    }

    boolean isUpcoming(Visit v) {
        String s = status(v);
        return CONFIRMED.equals(s) || WAITING.equals(s);
    }

    List<Visit> visitsOf(String personId) {
        List<Visit> list = new ArrayList<>();
        for (Visit v : visits.values()) {
            if (v.personId.equals(personId)) {
                list.add(v);
            }
        }
        return list;
    }

    /** Visits that hold seats: confirmed and not yet over (waiting-list requests hold none). */
    private boolean holdsSeats(Visit v) {
        return CONFIRMED.equals(v.status);
    }

    /** Covers seated in an area at a moment, from every confirmed visit overlapping it. */
    int coversSeated(long placeId, long areaId, LocalDateTime moment, Visit excluded) {
        int duration = setting("visitMinutes", 120);
        int covers = 0;
        for (Visit v : visits.values()) {
            if (v == excluded || v.placeId != placeId || v.areaId != areaId || !holdsSeats(v)) {
                continue;
            }
            if (!moment.isBefore(v.arrival) && moment.isBefore(v.arrival.plusMinutes(duration))) {
                covers += v.covers;
            }
        }
        return covers;
    }

    /** The most covers seated at any time a new booking at arrival would overlap. */
    int peakCovers(long placeId, long areaId, LocalDateTime arrival, Visit excluded) {
        int duration = setting("visitMinutes", 120);
        int step = setting("slotMinutes", 30);
        int peak = 0;
        for (int m = 0; m < duration; m += step) {
            peak = Math.max(peak, coversSeated(placeId, areaId, arrival.plusMinutes(m), excluded));
        }
        return peak;
    }

    /** Sections of an area already taken by a confirmed visit overlapping the arrival. */
    Set<String> takenSections(long placeId, long areaId, LocalDateTime arrival, Visit excluded) {
        int duration = setting("visitMinutes", 120);
        Set<String> taken = new LinkedHashSet<>();
        for (Visit v : visits.values()) {
            if (v == excluded || v.placeId != placeId || v.areaId != areaId || !holdsSeats(v) || v.sectionId == null) {
                continue;
            }
            if (arrival.isBefore(v.arrival.plusMinutes(duration)) && v.arrival.isBefore(arrival.plusMinutes(duration))) {
                taken.add(v.sectionId);
            }
        }
        return taken;
    }

    /** Confirmed or waiting bookings made today at a place (the "booked N times today" badge). */
    int bookedToday(JsonObject place) {
        LocalDate today = today(place);
        long placeId = Json.num(place, "placeId", 0);
        int count = 0;
        for (Visit v : visits.values()) {
            if (v.placeId == placeId && v.created != null && v.created.toLocalDate().equals(today)
                    && !CANCELLED.equals(v.status)) {
                count++;
            }
        }
        return count;
    }

    // ---------------------------------------------------------------- availability

    /**
     * The state of one slot of one area for a party: closed outside the area's seating hours, in
     * the past, beyond the booking window, outside the place's party sizes or outside the
     * promotion's dates, times and party sizes; otherwise free while the covers already seated
     * over the visit's length leave room, then waiting list (where the area keeps one) or full.
     */
    Slot slot(JsonObject place, JsonObject area, LocalDate date, LocalTime time, int covers, JsonObject promotion, Visit editing) {
        Slot s = new Slot();
        s.date = date;
        s.time = time;
        s.areaId = Json.num(area, "id", 0);
        long placeId = Json.num(place, "placeId", 0);
        LocalDateTime arrival = LocalDateTime.of(date, time);
        int minimum = (int) Json.num(place, "minimumCover", 1);
        int maximum = (int) Json.num(place, "maximumCover", 20);
        if (isContentOnly(place) || !Json.bool(place, "active")) {
            return state(s, CLOSED, "This restaurant does not take online reservations.");
        }
        if (!arrival.isAfter(now(place))) {
            return state(s, CLOSED, "This time has already passed. Please choose a later time.");
        }
        if (date.isAfter(today(place).plusDays(setting("bookingDays", 90) - 1))) {
            return state(s, CLOSED, "Reservations open " + setting("bookingDays", 90) + " days ahead.");
        }
        if (!seatingTimes(area, date.getDayOfWeek()).contains(time)) {
            return state(s, CLOSED, "The restaurant is closed at this time.");
        }
        if (covers < minimum || covers > maximum) {
            return state(s, CLOSED, "This restaurant takes reservations for " + minimum + " to " + maximum + " people.");
        }
        if (promotion != null && !promotionValid(promotion, place, date, time, covers)) {
            return state(s, CLOSED, PROMOTION_NOT_AVAILABLE);
        }
        int capacity = (int) Json.num(area, "capacity", 0);
        int seated = peakCovers(placeId, s.areaId, arrival, editing);
        if (seated + covers <= capacity) {
            int guarantee = (int) Json.num(place, "guaranteePerCover", 0);
            if (guarantee > 0) {
                state(s, PAYMENT_REQUIRED, null);
                s.paymentCurrency = currencyCode(place);
                s.authPaymentAmount = guarantee * covers * 100;
                s.paymentMessages = new ArrayList<>();
                s.paymentMessages.add("A credit card guarantee of " + (guarantee * covers) + " " + s.paymentCurrency
                        + " is needed to confirm this reservation.");
                s.paymentMessages.add("Your card is charged only if you do not show up or cancel less than 24 hours before.");
                return s;
            }
            return state(s, AVAILABLE, null);
        }
        if (Json.bool(area, "waitingList")) {
            return state(s, WAITING_LIST, "The restaurant is fully booked at this time. You can join the waiting list.");
        }
        return state(s, NOT_AVAILABLE, "The restaurant is fully booked at this time.");
    }

    private static Slot state(Slot s, String state, String message) {
        s.state = state;
        s.message = message;
        return s;
    }

    /**
     * The nearest slot before (direction -1) or after (+1) the asked time on the same day, within
     * the alternatives window, that is free, or failing that on the waiting list; null if none.
     */
    Slot nearest(JsonObject place, JsonObject area, LocalDate date, LocalTime time, int covers, JsonObject promotion,
                 Visit editing, int direction) {
        int window = setting("alternativeWindowMinutes", 150);
        List<LocalTime> times = seatingTimes(area, date.getDayOfWeek());
        Slot waiting = null;
        if (direction < 0) {
            Collections.reverse(times);
        }
        for (LocalTime t : times) {
            boolean onSide = direction < 0 ? t.isBefore(time) : t.isAfter(time);
            long distance = Math.abs(java.time.Duration.between(time, t).toMinutes());
            if (!onSide || distance > window) {
                continue;
            }
            Slot s = slot(place, area, date, t, covers, promotion, editing);
            if (s.free()) {
                return s;
            }
            if (waiting == null && WAITING_LIST.equals(s.state)) {
                waiting = s;
            }
        }
        return waiting;
    }

    /**
     * True when a promotion applies to the place at the date, time and party size: its weekdays,
     * its date range, its start and end times and its party sizes.
     */
    boolean promotionValid(JsonObject promotion, JsonObject place, LocalDate date, LocalTime time, int covers) {
        if (Json.num(promotion, "placeId", 0) != Json.num(place, "placeId", 0)) {
            return false;
        }
        if (!promotionDay(promotion, place, date)) {
            return false;
        }
        LocalTime start = Json.str(promotion, "startTime") == null ? null : LocalTime.parse(Json.str(promotion, "startTime"));
        LocalTime end = Json.str(promotion, "endTime") == null ? null : LocalTime.parse(Json.str(promotion, "endTime"));
        if (start != null && time.isBefore(start)) {
            return false;
        }
        if (end != null && time.isAfter(end)) {
            return false;
        }
        int minCover = (int) Json.num(promotion, "minCover", 0);
        int maxCover = (int) Json.num(promotion, "maxCover", 0);
        return (minCover == 0 || covers >= minCover) && (maxCover == 0 || covers <= maxCover);
    }

    /** True when the promotion runs on that date (weekday and validity range, in days from today). */
    boolean promotionDay(JsonObject promotion, JsonObject place, LocalDate date) {
        JsonArray days = Json.array(promotion, "days");
        if (days.size() > 0) {
            boolean found = false;
            for (JsonElement d : days) {
                if (d.getAsString().equalsIgnoreCase(date.getDayOfWeek().name())) {
                    found = true;
                }
            }
            if (!found) {
                return false;
            }
        }
        LocalDate today = today(place);
        LocalDate first = today.plusDays(Json.num(promotion, "startsInDays", 0));
        LocalDate last = today.plusDays(Json.num(promotion, "validForDays", setting("bookingDays", 90)) - 1);
        return !date.isBefore(first) && !date.isAfter(last);
    }

    /** The dates a promotion runs on from today within the booking window. */
    List<LocalDate> promotionDates(JsonObject promotion) {
        JsonObject place = places.get(Json.num(promotion, "placeId", 0));
        List<LocalDate> dates = new ArrayList<>();
        LocalDate today = today(place);
        for (int i = 0; i < setting("bookingDays", 90); i++) {
            LocalDate d = today.plusDays(i);
            if (promotionDay(promotion, place, d)) {
                dates.add(d);
            }
        }
        return dates;
    }

    // ---------------------------------------------------------------- reviews and ratings

    List<Review> reviewsOf(long placeId) {
        List<Review> list = new ArrayList<>();
        for (Review r : reviews) {
            if (r.placeId == placeId) {
                list.add(r);
            }
        }
        Collections.sort(list, (a, b) -> b.dateTime.compareTo(a.dateTime));
        return list;
    }

    Review reviewBy(String personId, long placeId) {
        for (Review r : reviews) {
            if (r.placeId == placeId && personId != null && personId.equals(r.personId)) {
                return r;
            }
        }
        return null;
    }

    Review addOrUpdateReview(User u, long placeId, float food, float service, float atmosphere, String comment) {
        Review r = reviewBy(u.personId, placeId);
        if (r == null) {
            r = new Review();
            r.reviewId = nextReviewId++;
            r.placeId = placeId;
            r.personId = u.personId;
            reviews.add(r);
        }
        r.userName = u.name();
        r.userImg = u.image;
        r.food = food;
        r.service = service;
        r.atmosphere = atmosphere;
        r.comment = comment;
        r.dateTime = now(places.get(placeId)).withSecond(0);
        return r;
    }

    /** The average overall rating of a place, one decimal; 0 without reviews. */
    double overallRate(long placeId) {
        List<Review> list = reviewsOf(placeId);
        if (list.isEmpty()) {
            return 0.0;
        }
        double sum = 0;
        for (Review r : list) {
            sum += (r.food + r.service + r.atmosphere) / 3.0;
        }
        return Math.round(sum / list.size() * 10) / 10.0;
    }

    /** [["Food", 4.5], ["Service", 4.0], ["Atmosphere", 4.2]] averaged over the reviews. */
    JsonArray ratings(long placeId) {
        JsonArray ratings = new JsonArray();
        List<Review> list = reviewsOf(placeId);
        if (list.isEmpty()) {
            return ratings;
        }
        double food = 0;
        double service = 0;
        double atmosphere = 0;
        for (Review r : list) {
            food += r.food;
            service += r.service;
            atmosphere += r.atmosphere;
        }
        int n = list.size();
        ratings.add(Json.arr("Food", Math.round(food / n * 10) / 10.0));
        ratings.add(Json.arr("Service", Math.round(service / n * 10) / 10.0));
        ratings.add(Json.arr("Atmosphere", Math.round(atmosphere / n * 10) / 10.0));
        return ratings;
    }

    /** A user may review a place after a visit there that took place (honored). */
    boolean canReview(User u, long placeId) {
        if (u == null) {
            return false;
        }
        for (Visit v : visitsOf(u.personId)) {
            if (v.placeId == placeId && HONORED.equals(status(v))) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- loyalty

    /** A user's points, all computed from completed visits, the profile and redemptions. */
    static final class Points {
        int earned;
        int redeemed;
        int pending;
        int available;
        int completedThisMonth;
        boolean targetReachedThisMonth;
        int monthlyBonusThisMonth;
        int completedVisits;
    }

    int reservationPoints(JsonObject place) {
        return (int) Json.num(place, "loyaltyPoints", Json.num(loyalty, "reservationPoints", 100));
    }

    Points points(User u) {
        Points p = new Points();
        p.earned = (int) Json.num(loyalty, "welcomePoints", 0);
        if (u.completeProfilePointsGiven) {
            p.earned += (int) Json.num(loyalty, "completeProfilePoints", 0);
        }
        int target = (int) Json.num(loyalty, "monthlyTarget", 3);
        int bonus = (int) Json.num(loyalty, "monthlyBonusPoints", 0);
        Map<String, Integer> perMonth = new HashMap<>();
        String thisMonth = LocalDate.now(clock).toString().substring(0, 7);
        for (Visit v : visitsOf(u.personId)) {
            JsonObject place = places.get(v.placeId);
            String s = status(v);
            if (HONORED.equals(s)) {
                p.earned += reservationPoints(place);
                p.completedVisits++;
                String month = v.arrival.toLocalDate().toString().substring(0, 7);
                Integer n = perMonth.get(month);
                perMonth.put(month, n == null ? 1 : n + 1);
            } else if (CONFIRMED.equals(s)) {
                p.pending += reservationPoints(place);
            }
            if (!CANCELLED.equals(s)) {
                p.redeemed += v.redeemedPoints;
            }
        }
        for (Map.Entry<String, Integer> e : perMonth.entrySet()) {
            if (e.getValue() >= target) {
                p.earned += bonus;
                if (e.getKey().equals(thisMonth)) {
                    p.monthlyBonusThisMonth = bonus;
                }
            }
        }
        Integer done = perMonth.get(thisMonth);
        p.completedThisMonth = done == null ? 0 : done;
        p.targetReachedThisMonth = p.completedThisMonth >= target;
        p.available = Math.max(0, p.earned - p.redeemed);
        return p;
    }

    /** The money value of points in a country's currency, e.g. "25.00". */
    String pointsValue(int points, JsonObject country) {
        double perUnit = Json.dbl(country, "pointsPerCurrencyUnit", 20);
        return String.format(Locale.US, "%.2f", points / perUnit);
    }

    // ---------------------------------------------------------------- images

    /**
     * The picture uploaded under an image path (the path without the "crop/WxH/" and "webp/" parts
     * the app adds); null when nothing was uploaded under it.
     */
    byte[] uploadedImage(String key) {
        return images.get(key);
    }

    String storeImage(String folder, String fileName, String contentType, byte[] data) {
        String extension = fileName != null && fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')) : ".jpg";
        String key = folder + "/" + randomToken().substring(0, 12) + extension;
        images.put(key, data);
        imageTypes.put(key, contentType != null ? contentType : "image/jpeg");
        return key;
    }

    // ---------------------------------------------------------------- small helpers

    static boolean notEmpty(String s) {
        return s != null && !s.trim().isEmpty();
    }

    static String nz(String s) {
        return s == null ? "" : s;
    }

    static long parseLong(String s, long def) {
        try {
            return s == null ? def : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static Integer parseInt(String s) {
        try {
            return s == null || s.trim().isEmpty() ? null : Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** "2024-05-01" (also "2024-5-1"), or null. */
    static LocalDate parseDate(String s) {
        if (s == null) {
            return null;
        }
        try {
            String[] parts = s.trim().split("-");
            return LocalDate.of(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** "20:00", "9:00" or "8:5" as the app writes times, also "08:00 PM"; null when unreadable. */
    static LocalTime parseTime(String s) {
        if (s == null) {
            return null;
        }
        String t = s.trim().toUpperCase(Locale.ROOT);
        try {
            if (t.endsWith("AM") || t.endsWith("PM")) {
                return LocalTime.parse(t, DateTimeFormatter.ofPattern("h:mm a", Locale.ENGLISH));
            }
            String[] parts = t.split(":");
            return LocalTime.of(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
        } catch (RuntimeException e) {
            return null;
        }
    }

    String newVisitId() {
        return String.valueOf(nextVisitId++);
    }

    /** Distance in kilometres between two coordinates. */
    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371.0;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.sqrt(a));
    }
}
