package com.brirorel.backend;

/*
 * Stand-in for the app's own backend (the server behind /mobile/v2/...): JSON helpers of the
 * small replacement server. The backend speaks JSON only and uses no class of the app.
 */

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Collection;
import java.util.Map;

/**
 * Builds the JSON the app's response classes read: the {success, error, result} envelope,
 * objects from key/value pairs, and the date and time arrays that the app turns into joda values
 * ([y, m, d], [h, m, s, ms] and [y, m, d, h, m, s, ms]).
 */
final class Json {

    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private Json() {
    }

    /** A successful answer carrying the result. */
    static JsonObject ok(Object result) {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.add("error", JsonNull.INSTANCE);
        o.add("result", of(result));
        return o;
    }

    /** A failed answer: HTTP 200 with success false and the message the app shows. */
    static JsonObject fail(String error) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("error", error);
        o.add("result", JsonNull.INSTANCE);
        return o;
    }

    /** An object from alternating keys and values; values go through {@link #of(Object)}. */
    static JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            o.add((String) keyValues[i], of(keyValues[i + 1]));
        }
        return o;
    }

    static JsonArray arr(Object... values) {
        JsonArray a = new JsonArray();
        for (Object v : values) {
            a.add(of(v));
        }
        return a;
    }

    static JsonArray list(Collection<?> values) {
        JsonArray a = new JsonArray();
        for (Object v : values) {
            a.add(of(v));
        }
        return a;
    }

    /** Turns a plain Java value, a collection, a map or a JSON element into a JSON element. */
    static JsonElement of(Object v) {
        if (v == null) {
            return JsonNull.INSTANCE;
        } else if (v instanceof JsonElement) {
            return (JsonElement) v;
        } else if (v instanceof String) {
            return new JsonPrimitive((String) v);
        } else if (v instanceof Number) {
            return new JsonPrimitive((Number) v);
        } else if (v instanceof Boolean) {
            return new JsonPrimitive((Boolean) v);
        } else if (v instanceof LocalDateTime) {
            return dateTime((LocalDateTime) v);
        } else if (v instanceof LocalDate) {
            return date((LocalDate) v);
        } else if (v instanceof LocalTime) {
            return time((LocalTime) v);
        } else if (v instanceof Collection) {
            return list((Collection<?>) v);
        } else if (v instanceof Map) {
            JsonObject o = new JsonObject();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                o.add(String.valueOf(e.getKey()), of(e.getValue()));
            }
            return o;
        }
        return GSON.toJsonTree(v);
    }

    /** [year, month, day] */
    static JsonArray date(LocalDate d) {
        return arr(d.getYear(), d.getMonthValue(), d.getDayOfMonth());
    }

    /** [hour, minute, second, millisecond] */
    static JsonArray time(LocalTime t) {
        return arr(t.getHour(), t.getMinute(), t.getSecond(), t.getNano() / 1000000);
    }

    /** [year, month, day, hour, minute, second, millisecond] */
    static JsonArray dateTime(LocalDateTime dt) {
        return arr(dt.getYear(), dt.getMonthValue(), dt.getDayOfMonth(), dt.getHour(), dt.getMinute(),
                dt.getSecond(), dt.getNano() / 1000000);
    }

    // Readers of seed objects, with defaults for missing or null members.

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static long num(JsonObject o, String key, long def) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? def : e.getAsLong();
    }

    static double dbl(JsonObject o, String key, double def) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? def : e.getAsDouble();
    }

    static boolean bool(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    static JsonArray array(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || !e.isJsonArray() ? new JsonArray() : e.getAsJsonArray();
    }

    static JsonObject object(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || !e.isJsonObject() ? null : e.getAsJsonObject();
    }

    /** A deep copy, so answers built from seed objects never change the seed. */
    static JsonObject copy(JsonObject o) {
        return o == null ? null : GSON.fromJson(o, JsonObject.class);
    }
}
