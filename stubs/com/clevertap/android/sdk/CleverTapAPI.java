// Stand-in for CleverTap's CleverTapAPI (com.clevertap.android.sdk), an analytics service whose
// served builds are AndroidX only. Written from its one caller, CleverTapManager. Sends nothing:
// it keeps in memory the events and profile values it is pushed.
package com.clevertap.android.sdk;

import android.content.Context;

import com.clevertap.android.sdk.exceptions.CleverTapMetaDataNotFoundException;
import com.clevertap.android.sdk.exceptions.CleverTapPermissionsNotSatisfied;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CleverTapAPI {

    private static CleverTapAPI instance;

    public final EventHandler event = new EventHandler();
    public final ProfileHandler profile = new ProfileHandler();

    private CleverTapAPI() {
    }

    /**
     * One instance for the process. Never throws: the exceptions are declared because the caller
     * catches them.
     */
    public static synchronized CleverTapAPI getInstance(Context context)
            throws CleverTapMetaDataNotFoundException, CleverTapPermissionsNotSatisfied {
        if (instance == null) {
            instance = new CleverTapAPI();
        }
        return instance;
    }

    /**
     * Events in the order pushed: names[i] with actions[i] (null for an event pushed without
     * details).
     */
    public static class EventHandler {

        public final List<String> names = new ArrayList<>();
        public final List<Map<String, Object>> actions = new ArrayList<>();

        public void push(String eventName) {
            names.add(eventName);
            actions.add(null);
        }

        public void push(String eventName, Map<String, Object> eventActions) {
            names.add(eventName);
            actions.add(new HashMap<>(eventActions));
        }
    }

    /**
     * The profile: each key with its latest value; a multi-value key holds its list of values.
     */
    public static class ProfileHandler {

        public final Map<String, Object> values = new HashMap<>();

        public void push(Map<String, Object> profile) {
            values.putAll(profile);
        }

        public void setMultiValuesForKey(String key, ArrayList<String> multiValues) {
            values.put(key, new ArrayList<>(multiValues));
        }
    }
}
