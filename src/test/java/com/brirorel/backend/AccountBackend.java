package com.brirorel.backend;

/** The account tests' look into the replacement's stored users (state the app's calls left). */
public final class AccountBackend {

    private AccountBackend() {
    }

    private static Store.User user(BackendServer backend, String email) {
        Store.User u = backend.store.userByEmail(email);
        if (u == null) {
            throw new AssertionError("no user " + email);
        }
        return u;
    }

    public static boolean passwordIs(BackendServer backend, String email, String password) {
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

    public static boolean exists(BackendServer backend, String email) {
        return backend.store.userByEmail(email) != null;
    }

    public static String phone(BackendServer backend, String email) {
        return user(backend, email).phone;
    }

    public static String phoneCountry(BackendServer backend, String email) {
        return user(backend, email).phoneCountry;
    }

    /**
     * A Facebook-only account with no phone number (as the provider hands on no phone), linked
     * to the given provider token; its e-mail.
     */
    public static String facebookUserWithoutPhone(BackendServer backend, String token) {
        synchronized (backend.store) {
            Store.User u = backend.store.createUser("fb" + System.nanoTime() + "@example.com", null, "Hana", "Saleh");
            u.userType = "FACEBOOK";
            u.cityId = 1;
            backend.store.socialAccounts.put(Store.socialKey("FACEBOOK", token), u.personId);
            return u.email;
        }
    }

    /** The provider token linked to this account. */
    public static String facebookToken(BackendServer backend, String email) {
        String personId = user(backend, email).personId;
        for (java.util.Map.Entry<String, String> e : backend.store.socialAccounts.entrySet()) {
            if (e.getValue().equals(personId) && e.getKey().startsWith("FACEBOOK:")) {
                return e.getKey().substring("FACEBOOK:".length());
            }
        }
        return null;
    }
}
