package com.brirorel.backend;

import com.google.gson.JsonArray;

/** The tests' hold on the replacement's seed data. */
public final class BackendSeed {

    private BackendSeed() {
    }

    /** The address table by which the replacement places a caller that sends no coordinates. */
    public static JsonArray networks(BackendServer backend) {
        return backend.store.seed.getAsJsonArray("networks");
    }
}
