package com.brirorel.backend;

/*
 * Stand-in for the app's own backend (the server behind /mobile/v2/..., reached through
 * BrirorelAPIV2.END_POINT and SELECT_CITY_END_POINT): a small working replacement on the JDK's
 * HttpServer. This file holds the server, the request parsing and the routing table.
 */

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The replacement backend. {@code main} starts it alone (port as the first argument, 0 = any free
 * port) and prints its URL; tests call {@link #start(int)} and later {@link #stop()}. Point the app
 * at it with the system properties {@code brirorel.endPoint} and {@code brirorel.selectCityEndPoint}
 * set to {@link #url()}. State lives in memory and starts from the seed file on each start.
 */
public final class BackendServer {

    /** One parsed request: path parameters, query parameters (repeatable), headers, body parts. */
    static final class Request {
        final String method;
        final String path;
        final Map<String, String> pathParams = new LinkedHashMap<>();
        final Map<String, List<String>> query = new LinkedHashMap<>();
        final Map<String, String> headers = new LinkedHashMap<>();
        final Map<String, Part> parts = new LinkedHashMap<>();
        final InetAddress client;

        Request(String method, String path, InetAddress client) {
            this.method = method;
            this.path = path;
            this.client = client;
        }

        /** The first value of a query parameter, or null when it was not sent. */
        String q(String name) {
            List<String> values = query.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        /** Every value of a repeated query parameter (Retrofit sends a list as repeated keys). */
        List<String> qs(String name) {
            List<String> values = query.get(name);
            return values == null ? Collections.<String>emptyList() : values;
        }

        String path(String name) {
            return pathParams.get(name);
        }

        /** A header, looked up without regard to case. */
        String header(String name) {
            return headers.get(name.toLowerCase(Locale.ROOT));
        }
    }

    /** One part of a multipart body. */
    static final class Part {
        final String name;
        final String fileName;
        final String contentType;
        final byte[] data;

        Part(String name, String fileName, String contentType, byte[] data) {
            this.name = name;
            this.fileName = fileName;
            this.contentType = contentType;
            this.data = data;
        }

        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    /** A raw answer other than JSON (the images). */
    static final class Raw {
        final String contentType;
        final byte[] data;

        Raw(String contentType, byte[] data) {
            this.contentType = contentType;
            this.data = data;
        }
    }

    interface Handler {
        Object handle(Request request);
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final List<String> names;
        final Handler handler;

        Route(String method, String template, Handler handler) {
            this.method = method;
            this.handler = handler;
            this.names = new ArrayList<>();
            Matcher m = Pattern.compile("\\{(\\w+)\\}").matcher(template);
            StringBuffer regex = new StringBuffer();
            while (m.find()) {
                names.add(m.group(1));
                m.appendReplacement(regex, "([^/]+)");
            }
            m.appendTail(regex);
            this.pattern = Pattern.compile(regex.toString());
        }
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final List<Route> routes = new ArrayList<>();
    final Store store;
    private final Api api;

    private BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        store = Store.fromSeed();
        api = new Api(store);
        store.setBaseUrl(url());
        registerRoutes();
        executor = Executors.newFixedThreadPool(8, runnable -> {
            Thread thread = new Thread(runnable, "backend-worker");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", new com.sun.net.httpserver.HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
    }

    /** Starts a fresh backend on 127.0.0.1; port 0 picks any free port. */
    public static BackendServer start(int port) throws IOException {
        BackendServer backend = new BackendServer(port);
        backend.server.start();
        return backend;
    }

    /** The base URL, e.g. {@code http://127.0.0.1:8080}, without a trailing slash. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * Starts the backend alone: {@code BackendServer [port]}, 0 or nothing for any free port. It
     * prints its URL and the two system properties that point the app at it, then runs until
     * stopped.
     */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 && !args[0].trim().isEmpty() ? Integer.parseInt(args[0].trim()) : 0;
        final BackendServer backend = start(port);
        System.out.println("Backend listening on " + backend.url());
        System.out.println("  -Dbrirorel.endPoint=" + backend.url() + " -Dbrirorel.selectCityEndPoint=" + backend.url());
        System.out.flush();
        Runtime.getRuntime().addShutdownHook(new Thread(backend::stop));
        try {
            // Runs until the process is stopped (Ctrl-C), also under mvn exec:java.
            new CountDownLatch(1).await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void get(String template, Handler handler) {
        routes.add(new Route("GET", template, handler));
    }

    private void post(String template, Handler handler) {
        routes.add(new Route("POST", template, handler));
    }

    /** Every call of BrirorelAPIV2 that the app makes (plus the city promotions), with the method it declares. */
    private void registerRoutes() {
        String v2 = "/mobile/v2";
        // Places and cities
        get(v2 + "/place/{placeId}/info", api::placeInfo);
        get(v2 + "/place/{placeId}/similar/{count}", api::similarPlaces);
        get(v2 + "/place/{placeId}/reviews-v2", api::placeReviews);
        get(v2 + "/place/{placeId}/promotions", api::placePromotions);
        get(v2 + "/place/{placeId}/promotion/{promotionId}", api::promotionSummary);
        get(v2 + "/city/active_countries_cities", api::activeCities);
        get(v2 + "/city/{cityId}/searchTags", api::searchTags);
        get(v2 + "/city/{cityId}/page", api::cityPage);
        get(v2 + "/city/{cityId}/init", api::cityInit);
        get(v2 + "/city/{cityId}/locations", api::cityLocations);
        get(v2 + "/city/{cityId}/promotions", api::cityPromotions);
        // Account
        post(v2 + "/user/login", api::login);
        post(v2 + "/user/signup", api::signup);
        post(v2 + "/user/social_login", api::socialLogin);
        post(v2 + "/user/login_dt", api::loginWithDurableToken);
        get(v2 + "/user/user_city", api::userCity);
        get(v2 + "/user/getUserProfileLookupData", api::profileLookupData);
        get(v2 + "/user/getUserProfileData", api::profileData);
        get(v2 + "/user/general-user-info", api::generalUserInfo);
        post(v2 + "/user/update_info", api::updateInfo);
        post(v2 + "/user/update_password", api::updatePassword);
        post(v2 + "/user/upload_image", api::uploadImage);
        post(v2 + "/user/forgotPassword", api::forgotPassword);
        // Reviews, favourites, recently viewed
        post(v2 + "/user/add-review", api::addReview);
        get(v2 + "/user/my_reviews", api::myReviews);
        get(v2 + "/user/latest-pending-review", api::latestPendingReview);
        get(v2 + "/user/my_favourites", api::myFavourites);
        post(v2 + "/user/toggle_favourite", api::toggleFavourite);
        get(v2 + "/user/is_favourite", api::isFavourite);
        post(v2 + "/user/delete_favourite", api::deleteFavourites);
        get(v2 + "/user/recentlyViewedRestaurants", api::recentlyViewed);
        // Reservations
        get(v2 + "/user/upcoming-user-reservations", api::upcomingReservations);
        get(v2 + "/user/past-user-reservations", api::pastReservations);
        get(v2 + "/reservation/single_reservation", api::singleReservation);
        get(v2 + "/reservation/availability-v2", api::availability);
        post(v2 + "/reservation/bulkAvailability-v2", api::bulkAvailability);
        get(v2 + "/reservation/availablePromotions", api::availablePromotions);
        get(v2 + "/reservation/reserve", api::reserve);
        get(v2 + "/reservation/cancel", api::cancel);
        get(v2 + "/reservation/getVisitCancellationReasonOptions", api::cancelReasons);
        post(v2 + "/reservation/saveVisitCancellationReason", api::saveCancelReason);
        // Loyalty and referral
        get(v2 + "/loyalty/user-info", api::loyaltyInfo);
        get(v2 + "/loyalty/summary-user-info", api::loyaltySummary);
        // Collections
        get(v2 + "/place_list", api::placeLists);
        get(v2 + "/place_list/{placeListId}/places", api::placeListPlaces);
        get(v2 + "/place_list/{placeListId}/promotions", api::placeListPromotions);
        get(v2 + "/place_list/{placeListId}", api::placeList);
        // Payments
        get(v2 + "/payment/getActiveToken", api::activeCardToken);
        post(v2 + "/payment/savePaymentToken", api::savePaymentToken);
        post(v2 + "/payment/createSdkToken", api::createSdkToken);
        // Pictures for every image URL the app builds from the image prefix
        get("/images/{rest}", api::image);
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String rawPath = exchange.getRequestURI().getRawPath();
            String path = decode(rawPath);
            String method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
            Route route = null;
            Matcher match = null;
            boolean pathKnown = false;
            if (path.startsWith("/images/")) {
                // Image paths hold slashes, so they are matched by prefix.
                for (Route r : routes) {
                    if (r.pattern.pattern().startsWith("/images/")) {
                        route = r;
                    }
                }
                pathKnown = true;
                if (!"GET".equals(method)) {
                    route = null;
                }
            } else {
                for (Route r : routes) {
                    Matcher m = r.pattern.matcher(path);
                    if (m.matches()) {
                        pathKnown = true;
                        if (r.method.equals(method)) {
                            route = r;
                            match = m;
                            break;
                        }
                    }
                }
            }
            if (route == null) {
                JsonObject error = Json.fail(pathKnown ? "Method not allowed" : "Not found: " + path);
                send(exchange, pathKnown ? 405 : 404, "application/json; charset=utf-8",
                        error.toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            Request request = new Request(method, path, exchange.getRemoteAddress().getAddress());
            if (match != null) {
                for (int i = 0; i < route.names.size(); i++) {
                    request.pathParams.put(route.names.get(i), match.group(i + 1));
                }
            } else {
                request.pathParams.put("rest", path.substring("/images/".length()));
            }
            parseQuery(exchange.getRequestURI().getRawQuery(), request.query);
            for (Map.Entry<String, List<String>> h : exchange.getRequestHeaders().entrySet()) {
                if (h.getValue() != null && !h.getValue().isEmpty()) {
                    request.headers.put(h.getKey().toLowerCase(Locale.ROOT), h.getValue().get(0));
                }
            }
            byte[] body = readAll(exchange.getRequestBody());
            String contentType = request.header("Content-Type");
            if (contentType != null && contentType.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
                parseMultipart(contentType, body, request.parts);
            } else if (contentType != null && contentType.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded")) {
                parseQuery(new String(body, StandardCharsets.UTF_8), request.query);
            }

            Object answer;
            synchronized (store) {
                answer = route.handler.handle(request);
            }
            if (answer instanceof Raw) {
                Raw raw = (Raw) answer;
                send(exchange, 200, raw.contentType, raw.data);
            } else {
                String json = answer instanceof JsonElement ? answer.toString() : Json.GSON.toJson(answer);
                send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            JsonObject error = Json.fail("Server error: " + e);
            send(exchange, 500, "application/json; charset=utf-8", error.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int code, String contentType, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(data);
            out.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Splits a raw query into repeatable parameters; a key without "=" gets an empty value. */
    static void parseQuery(String raw, Map<String, List<String>> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            List<String> values = into.get(key);
            if (values == null) {
                values = new ArrayList<>();
                into.put(key, values);
            }
            values.add(value);
        }
    }

    /**
     * Percent-decoding as OkHttp encodes query values: "%XX" sequences are UTF-8 bytes and a "+"
     * stays a plus sign (OkHttp leaves "+" unencoded, so it can be part of an e-mail address).
     */
    static String decode(String s) {
        if (s.indexOf('%') < 0) {
            return s;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && isHex(s.charAt(i + 1)) && isHex(s.charAt(i + 2))) {
                out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                byte[] bytes = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                out.write(bytes, 0, bytes.length);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static boolean isHex(char c) {
        return Character.digit(c, 16) >= 0;
    }

    /**
     * Reads a multipart/form-data body. The part names come from each Content-Disposition header
     * (the app's upload declares its file part as {@code file"; filename="image.jpeg" }, which
     * gives the name "file" and the file name "image.jpeg").
     */
    static void parseMultipart(String contentType, byte[] body, Map<String, Part> into) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!bm.find()) {
            return;
        }
        byte[] delimiter = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start = skipLineBreak(body, start);
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int end = next;
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
                end -= 2;
            } else if (end >= 1 && body[end - 1] == '\n') {
                end -= 1;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int bodyStart = headerEnd + 4;
            if (headerEnd < 0 || headerEnd > end) {
                headerEnd = indexOf(body, "\n\n".getBytes(StandardCharsets.ISO_8859_1), start);
                bodyStart = headerEnd + 2;
            }
            if (headerEnd >= 0 && headerEnd <= end) {
                String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                String name = null;
                String fileName = null;
                String partType = null;
                for (String line : headers.split("\r?\n")) {
                    String lower = line.toLowerCase(Locale.ROOT);
                    if (lower.startsWith("content-disposition:")) {
                        Matcher nm = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(line);
                        if (nm.find()) {
                            name = nm.group(1);
                        }
                        Matcher fm = Pattern.compile("filename=\"([^\"]*)\"").matcher(line);
                        if (fm.find()) {
                            fileName = fm.group(1);
                        }
                    } else if (lower.startsWith("content-type:")) {
                        partType = line.substring("content-type:".length()).trim();
                    }
                }
                byte[] data = new byte[Math.max(0, end - bodyStart)];
                System.arraycopy(body, bodyStart, data, 0, data.length);
                if (name != null) {
                    into.put(name, new Part(name, fileName, partType, data));
                }
            }
            pos = next;
        }
    }

    private static int skipLineBreak(byte[] body, int i) {
        if (i < body.length && body[i] == '\r') {
            i++;
        }
        if (i < body.length && body[i] == '\n') {
            i++;
        }
        return i;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
