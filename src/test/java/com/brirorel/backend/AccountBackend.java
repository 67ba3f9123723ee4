/*
 * Reads the backend store's users by e-mail address so that account tests can check what the app's
 * calls changed. Every reader except exists goes through user, which throws an AssertionError
 * naming the address when there is no such user.
 */
package com.brirorel.backend;

/** The account tests' look into the replacement's stored users (state the app's calls left). */
public final class AccountBackend {

    private AccountBackend() {
    }

    /**
     * Fails the calling test with "no user" and the e-mail address instead of returning null.
     */
    private static Store.User user(BackendServer backend, String email) {
        Store.User u = backend.store.userByEmail(email);
        if (u == null) {
            throw new AssertionError("no user " + email);
        }
        return u;
    }

    public static boolean passwordIs(BackendServer backend, String email, String password) {
        // Holds the store's lock while the password is checked; the other readers here read fields
        // without it.
        synchronized (backend.store) {
            return backend.store.checkPassword(user(backend, email), password);
        }
    }

    public static String lastName(BackendServer backend, String email) {
        return user(backend, email).lastName;
    }

    public static String image(BackendServer backend, String email) {
        return user(backend, email).image;
    }

    public static Boolean smoker(BackendServer backend, String email) {
        return user(backend, email).smoker;
    }

    public static boolean dontRecieveNotification(BackendServer backend, String email) {
        return user(backend, email).dontRecieveNotification;
    }

    /**
     * Unlike the other readers, this gives false for an unknown address instead of failing.
     */
    public static boolean exists(BackendServer backend, String email) {
        return backend.store.userByEmail(email) != null;
    }

    public static String phone(BackendServer backend, String email) {
        return user(backend, email).phone;
    }

    public static String phoneCountry(BackendServer backend, String email) {
        return user(backend, email).phoneCountry;
    }
}
