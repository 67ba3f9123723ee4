/*
 * Robolectric end-to-end tests of the account flows, each run from Home through AppRunner against
 * a backend fetched before the test. Static helpers build each flow step by step: signUpScreen and
 * loginScreen open the forms from the side drawer by position, type fills fields found by resource
 * name, and signUp submits and waits for the signed-in 11-entry menu; openProfile and
 * changePasswordScreen start from there. Results are checked in three places: field errors right
 * after a tap, toasts through ShadowToast, and backend state through AccountBackend along with
 * stored preferences. Tests of local checks then wait briefly and confirm nothing reached the
 * backend. The network is restored after each test.
 */
package com.brirorel.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brirorel.android.AppRunner;
import com.brirorel.android.activities.ChangePasswordActivity_;
import com.brirorel.android.activities.ForgotPasswordActivity_;
import com.brirorel.android.manager.PreferenceManager;
import com.brirorel.backend.AccountBackend;
import com.brirorel.backend.BackendServer;
import com.facebook.FacebookActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The account: sign up, log in by e-mail and by Facebook, forgot and change password,
 * the profile with its country picker, photo and preferences, and log out; each from the start,
 * through the side menu and the screens, against the replacement. Sign-ups use fresh addresses.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void startBackend() throws Exception {
        // Fetched before each test; helpers and assertions ask AppRunner for it again when needed.
        AppRunner.backend();
    }

    @After
    public void networkUp() throws Exception {
        // Runs even after a failure, so the connection is always up for the next test.
        AppRunner.network(true);
    }

    // ------------------------------------------------------------------ helpers of this class

    private static String fresh(String name) {
        // System.nanoTime makes each address unique, e.g. "nadia" becomes
        // "nadia<digits>@example.com", so repeated sign-ups never hit the server's "already
        // exists" refusal.
        return name + System.nanoTime() + "@example.com";
    }

    /**
     * Whether the view is in place and not hidden itself. The whole chain is not asked: under
     * Robolectric MainActivity's loading indicator flips (showContentOrLoadingIndicator) can leave
     * the content frame hidden after a quick run of answers (see the report).
     */
    private static boolean present(Activity activity, String idName) {
        View view = AppRunner.view(activity, idName);
        // Only the view's own visibility is checked: a view inside a hidden parent counts as
        // present, while one that cannot be found does not.
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    /** Taps the side menu entry at this position of the list shown. */
    static void menu(Activity main, int position) {
        ListView list = (ListView) AppRunner.view(main, "left_drawer");
        // Builds the row from the adapter with no recycled view and passes the position as both
        // position and id, so the drawer's click listener runs as if tapped. Positions used: 0 log
        // in and 1 sign up for a guest, 4 profile and 5 log out for a signed-in user.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Types into a field as a user does: the field takes the focus, then the text. */
    static void type(Activity activity, String idName, String text) {
        TextView field = (TextView) AppRunner.view(activity, idName);
        field.requestFocus();
        // Robolectric's activity keeps its own "current focus", which the screens read.
        shadowOf(activity).setCurrentFocus(field);
        // The text is set last, so any listener reacting to the change runs while the field
        // already has focus.
        field.setText(text);
    }

    /** Whether the side menu is the signed-in user's (11 entries; a guest's has 9). */
    private static boolean userMenu(Activity main) {
        // Throws rather than returning false when the drawer cannot be found.
        return ((ListView) AppRunner.view(main, "left_drawer")).getAdapter().getCount() == 11;
    }

    private static CharSequence error(Activity activity, String idName) {
        // getError is null when no error is set; callers wrap it in String.valueOf so a missing
        // error fails the equality as "null".
        return ((EditText) AppRunner.view(activity, idName)).getError();
    }

    private static String token(Activity activity) {
        // Tests expect an empty string, not null, when no one is signed in.
        return PreferenceManager.readPreference(activity, "RO_PREF_AUTH_TOKEN");
    }

    /** Home as a guest, then the side menu's "Get started" (sign up). */
    private static Activity signUpScreen() throws Exception {
        Activity main = AppRunner.home();
        // Position 1 of the guest menu; the form opens inside Home, which is why Home itself is
        // returned.
        menu(main, 1);
        AppRunner.settle(() -> present(main, "signupBtn"), 10000);
        return main;
    }

    private static void fillSignUp(Activity main, String email, String password, String phone) {
        // All five fields are overwritten on each call, so later calls in one test replace every
        // earlier value.
        type(main, "firstNameEditText", "Nadia");
        type(main, "lastNameEditText", "Haddad");
        type(main, "emailEditText", email);
        type(main, "passwordEditText", password);
        type(main, "phoneEditText", phone);
    }

    /** Signs a new user up from Home (Jordan's dial code is the form's default). */
    private static Activity signUp(String email, String password) throws Exception {
        Activity main = signUpScreen();
        // "791234567" passes the phone check for the default dial code; "12345" in the checks test
        // does not.
        fillSignUp(main, email, password, "791234567");
        AppRunner.view(main, "signupBtn").performClick();
        AppRunner.settle(() -> userMenu(main), 15000);
        // If the 11-entry menu never appears within 15 s, this fails and prints the screen.
        assertTrue(AppRunner.screen(main), userMenu(main));
        return main;
    }

    /** Side menu "My profile" of a signed-in user; the profile once its lookups have loaded. */
    private static void openProfile(Activity main) throws Exception {
        // Position 4 of the signed-in menu; the wait needs views from both the form and the
        // preferences page, so both have loaded.
        menu(main, 4);
        AppRunner.settle(() -> present(main, "btn_save_user_profile_data") && present(main, "changePassText")
                && present(main, "switch_dont_receive"), 10000);
        assertTrue(AppRunner.screen(main), present(main, "changePassText"));
    }

    private static void saveProfile(Activity main) throws Exception {
        // Clears earlier toasts, from sign-up or an earlier save, so the wait below ends only on
        // this save's answer.
        ShadowToast.reset();
        AppRunner.view(main, "btn_save_user_profile_data").performClick();
        AppRunner.settle(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
    }

    private static Activity changePasswordScreen(Activity main) throws Exception {
        openProfile(main);
        AppRunner.view(main, "changePassText").performClick();
        // Unlike the profile, change password opens its own activity, which AppRunner.next waits
        // up to 5 s to get.
        Activity screen = AppRunner.next(main, 5000);
        assertTrue(String.valueOf(screen), screen instanceof ChangePasswordActivity_);
        return screen;
    }

    private static LoginFragment loginFragment(Activity main) {
        // Returns the first LoginFragment among the support fragments; if there is none, it fails
        // with the screen printed.
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof LoginFragment) {
                return (LoginFragment) f;
            }
        }
        throw new AssertionError("no login screen:\n" + AppRunner.screen(main));
    }

    private static Activity loginScreen() throws Exception {
        Activity main = AppRunner.home();
        // Position 0 of the guest menu opens the login form inside Home.
        menu(main, 0);
        AppRunner.settle(() -> present(main, "loginBtn"), 10000);
        return main;
    }

    // ------------------------------------------------------------------ sign up

    @Test
    public void signUpCreatesTheAccountAndSignsIn() throws Exception {
        String email = fresh("nadia");
        Activity main = signUp(email, "Nadia2024");

        // Checking the password on the backend shows the sign-up request carried it.
        assertTrue(AccountBackend.passwordIs(AppRunner.backend(), email, "Nadia2024"));
        assertEquals(email, PreferenceManager.readPreference(main, "RO_PREF_LOGGED_IN_EMAIL"));
        // The phone is stored without the dial code.
        assertEquals("791234567", PreferenceManager.readPreference(main, "RO_PREF_LOGGED_IN_PHONE"));
        // The side menu is the signed-in user's, with the name in its header.
        assertTrue(userMenu(main));
        assertEquals("Nadia Haddad", ((TextView) AppRunner.view(main, "nameTxt")).getText().toString());
    }

    @Test
    public void signUpChecksItsFieldsAndSendsNothingUntilTheyPass() throws Exception {
        Activity main = signUpScreen();
        String email = fresh("checks");

        AppRunner.view(main, "signupBtn").performClick();
        // An empty form gets immediate errors on email and phone; the exact wording is not checked
        // here.
        assertNotNull(error(main, "emailEditText"));
        assertNotNull(error(main, "phoneEditText"));

        fillSignUp(main, email, "Nadia2024", "12345");
        AppRunner.view(main, "signupBtn").performClick();
        assertEquals("Please enter a valid phone number for this country", String.valueOf(error(main, "phoneEditText")));

        // An address without "@" fails the email check while the other fields are valid.
        fillSignUp(main, "nadia.example.com", "Nadia2024", "791234567");
        AppRunner.view(main, "signupBtn").performClick();
        assertEquals("Please enter a valid email address", String.valueOf(error(main, "emailEditText")));

        fillSignUp(main, email, "abc", "791234567");
        AppRunner.view(main, "signupBtn").performClick();
        // "abc" has 3 characters, below the minimum of 6.
        assertEquals("The password must have at least 6 characters", String.valueOf(error(main, "passwordEditText")));

        AppRunner.settle(() -> false, 500);
        // After a 500 ms pause, the address is still unknown to the backend and no token is
        // stored, so none of the four taps sent a request.
        assertFalse(AccountBackend.exists(AppRunner.backend(), email));
        assertEquals("", token(main));
    }

    @Test
    public void theServerRefusalsAreShown() throws Exception {
        Activity main = loginScreen();
        type(main, "emailEditText", "sara@example.com");
        // Passes every local check, so the refusal can only come from the server, as a toast.
        type(main, "passwordEditText", "NotHerPassword");
        AppRunner.view(main, "loginBtn").performClick();
        AppRunner.settle(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
        assertEquals("Invalid e-mail or password", ShadowToast.getTextOfLatestToast());
        assertEquals("", token(main));

        // The login screen's "Sign up" leads to the sign-up form; an address in use is refused.
        AppRunner.view(main, "signupBtn").performClick();
        AppRunner.settle(() -> present(main, "phoneEditText"), 10000);
        // This address belongs to a seeded account, so the server refuses the sign-up.
        fillSignUp(main, "omar@example.com", "Another1", "791234567");
        // Clears the login refusal's toast so the wait ends only on the sign-up answer.
        ShadowToast.reset();
        AppRunner.view(main, "signupBtn").performClick();
        AppRunner.settle(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
        assertEquals("An account with this e-mail address already exists", ShadowToast.getTextOfLatestToast());
        assertEquals("", token(main));
    }

    // ------------------------------------------------------------------ log in

    @Test
    public void logInByEmailSignsTheUserIn() throws Exception {
        Activity main = AppRunner.signIn("karim@example.com", "Karim2024");

        AppRunner.settle(() -> userMenu(main), 10000);

        assertFalse(token(main).isEmpty());
        // LOGIN_TYPE records how the user signed in: "EMAIL" here, "FACEBOOK" after the Facebook
        // log-in.
        assertEquals("EMAIL", PreferenceManager.readPreference(main, "LOGIN_TYPE"));
        assertTrue(userMenu(main));
        // The drawer header shows the signed-in address.
        assertEquals("karim@example.com", ((TextView) AppRunner.view(main, "emailTxt")).getText().toString());
    }

    @Test
    public void logInChecksItsFieldsBeforeAsking() throws Exception {
        Activity main = loginScreen();

        AppRunner.view(main, "loginBtn").performClick();
        // Both empty fields get the required error on the same tap.
        assertEquals("This field is required", String.valueOf(error(main, "emailEditText")));
        assertEquals("This field is required", String.valueOf(error(main, "passwordEditText")));

        type(main, "emailEditText", "sara.example.com");
        type(main, "passwordEditText", "Passw0rd!");
        AppRunner.view(main, "loginBtn").performClick();
        assertEquals("Please enter a valid email address", String.valueOf(error(main, "emailEditText")));

        AppRunner.settle(() -> false, 500);
        // No toast at all means no request was answered.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals("", token(main));
    }

    /**
     * The Facebook button opens the SDK's FacebookActivity, whose web log-in loads Facebook's
     * dialog. Facebook can't be reached here: its redirect hands Lina's seed token to the SDK as
     * Facebook would, and the SDK's result goes back to the login screen.
     */
    @Test
    public void facebookLogInSignsTheLinkedAccountIn() throws Exception {
        Activity main = loginScreen();
        // getNextStartedActivity removes each intent from the queue, so after this loop the next
        // started-for-result intent is the Facebook one.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the location permission request of the start
        }
        // A phone grants INTERNET at install; the SDK asks for it before its web log-in.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        AppRunner.view(main, "login_button").performClick();
        // The intent the button started for a result, used both to build the SDK activity and to
        // route its result back.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        ActivityController<FacebookActivity> controller = Robolectric.buildActivity(FacebookActivity.class, started.intent);
        // The calling activity is set before setup creates the activity, so its result is
        // addressed to Home.
        shadowOf(controller.get()).setCallingActivity(main.getComponentName());
        Activity facebook = controller.setup().get();
        // The SDK shows its web log-in in a dialog; the WebView is found by searching that
        // dialog's view tree.
        WebView web = webView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // The signed request is the literal "sig" part, a dot, then the JSON payload with user id
        // 1001 in URL-safe base64 with no padding or line breaks.
        String signed = "sig." + Base64.encodeToString("{\"user_id\":\"1001\"}".getBytes("UTF-8"),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        // Calls the client directly with the success redirect, carrying the access token, a 3600 s
        // expiry, the granted scopes and the signed request.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "fbconnect://success#access_token=fb-token-lina"
                + "&expires_in=3600&granted_scopes=public_profile,email&signed_request=" + signed);
        // The SDK activity finishes once it has parsed the redirect.
        AppRunner.settle(facebook::isFinishing, 5000);
        // Hands its result code and intent to Home, as onActivityResult would receive them.
        shadowOf(main).receiveResult(started.intent, shadowOf(facebook).getResultCode(), shadowOf(facebook).getResultIntent());
        AppRunner.settle(() -> userMenu(main), 15000);

        assertEquals("FACEBOOK", PreferenceManager.readPreference(main, "LOGIN_TYPE"));
        assertFalse(token(main).isEmpty());
        assertTrue(userMenu(main));
        assertEquals("lina@example.com", ((TextView) AppRunner.view(main, "emailTxt")).getText().toString());
    }

    /**
     * Depth-first search that returns the first WebView in child order, or null; a view that is
     * not a ViewGroup ends the loop at once through the loop condition.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ forgot password

    @Test
    public void forgotPasswordRefusesAnUnknownAddressAndMailsAKnownOne() throws Exception {
        Activity main = loginScreen();
        AppRunner.view(main, "forgotPasswordTxt").performClick();
        Activity forgot = AppRunner.next(main, 5000);
        assertTrue(String.valueOf(forgot), forgot instanceof ForgotPasswordActivity_);

        // "maya@" has no domain, so the local check rejects it and the screen stays open.
        type(forgot, "emailEditText", "maya@");
        AppRunner.view(forgot, "btnResetPassword").performClick();
        assertEquals("Please enter a valid email address", String.valueOf(error(forgot, "emailEditText")));
        assertFalse(forgot.isFinishing());

        // An address the server does not know: only its refusal, and the screen stays.
        type(forgot, "emailEditText", "nobody@example.com");
        AppRunner.view(forgot, "btnResetPassword").performClick();
        AppRunner.settle(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
        // Exactly one toast: the server's refusal, since the earlier local check showed a field
        // error instead of a toast.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("No account is registered with this e-mail address", ShadowToast.getTextOfLatestToast());
        assertFalse(forgot.isFinishing());

        type(forgot, "emailEditText", "maya@example.com");
        AppRunner.view(forgot, "btnResetPassword").performClick();
        // A known address makes the screen finish, with a toast naming the address.
        AppRunner.settle(forgot::isFinishing, 10000);

        assertTrue(forgot.isFinishing());
        assertEquals("We sent an email to maya@example.com with a link to reset your password.",
                ShadowToast.getTextOfLatestToast());
    }

    // ------------------------------------------------------------------ change password

    @Test
    public void changePasswordSetsTheNewPassword() throws Exception {
        String email = fresh("change");
        Activity main = signUp(email, "First123");
        Activity screen = changePasswordScreen(main);

        type(screen, "editTextCurrentPassword", "First123");
        type(screen, "editTextNewPassword", "Second456");
        type(screen, "editTextConfirmNewPassword", "Second456");
        AppRunner.view(screen, "btnChangePassword").performClick();
        // The screen finishes on success; the toast and the backend password confirm the change.
        AppRunner.settle(screen::isFinishing, 10000);

        assertEquals("Your password was changed.", ShadowToast.getTextOfLatestToast());
        assertTrue(AccountBackend.passwordIs(AppRunner.backend(), email, "Second456"));
    }

    @Test
    public void changePasswordRefusesMismatchedShortAndWrongPasswords() throws Exception {
        String email = fresh("refuse");
        Activity main = signUp(email, "First123");
        Activity screen = changePasswordScreen(main);

        AppRunner.view(screen, "btnChangePassword").performClick();
        // An empty form is rejected on the current-password field first.
        assertNotNull(error(screen, "editTextCurrentPassword"));

        type(screen, "editTextCurrentPassword", "First123");
        type(screen, "editTextNewPassword", "Second456");
        type(screen, "editTextConfirmNewPassword", "Second457");
        AppRunner.view(screen, "btnChangePassword").performClick();
        // Both the mismatch and the short password below are reported on the confirm field.
        assertEquals("The passwords do not match", String.valueOf(error(screen, "editTextConfirmNewPassword")));

        type(screen, "editTextNewPassword", "abc");
        type(screen, "editTextConfirmNewPassword", "abc");
        AppRunner.view(screen, "btnChangePassword").performClick();
        assertEquals("The password must have at least 6 characters", String.valueOf(error(screen, "editTextConfirmNewPassword")));
        AppRunner.settle(() -> false, 300);
        // After a 300 ms pause, the old password is still valid, so neither refusal reached the
        // server.
        assertTrue(AccountBackend.passwordIs(AppRunner.backend(), email, "First123"));

        // A wrong current password passes the local checks, so only the server refuses it, by
        // toast, and the screen stays open.
        type(screen, "editTextCurrentPassword", "NotMine99");
        type(screen, "editTextNewPassword", "Second456");
        type(screen, "editTextConfirmNewPassword", "Second456");
        AppRunner.view(screen, "btnChangePassword").performClick();
        AppRunner.settle(() -> ShadowToast.getTextOfLatestToast() != null, 10000);

        assertEquals("The current password is incorrect", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertTrue(AccountBackend.passwordIs(AppRunner.backend(), email, "First123"));
    }

    // ------------------------------------------------------------------ profile

    @Test
    public void profileEditsAreSavedWithThePickedCountry() throws Exception {
        String email = fresh("profile");
        Activity main = signUp(email, "Profile1");
        openProfile(main);

        type(main, "lastNameEditText", "Khoury");
        // Tapping the dial-code field opens the country picker as a dialog fragment tagged
        // COUNTRY_PICKER.
        AppRunner.view(main, "dialCodeEditText").performClick();
        AppRunner.settle(() -> picker(main) != null && picker(main).getView() != null, 5000);
        // The picker's own view is the countries list.
        ListView countries = (ListView) picker(main).getView();
        // Row 23 is expected to be the United Arab Emirates: dial code +971 in the field, "AE" on
        // the backend.
        int uae = 23;
        countries.performItemClick(countries.getAdapter().getView(uae, null, countries), uae, uae);
        // A short pause lets the pick update the dial-code field before it is read.
        AppRunner.settle(() -> false, 300);
        assertEquals("+971", ((TextView) AppRunner.view(main, "dialCodeEditText")).getText().toString());
        type(main, "phoneEditText", "501112233");
        saveProfile(main);

        assertEquals("Your information was updated successfully.", ShadowToast.getTextOfLatestToast());
        assertEquals("Khoury", AccountBackend.lastName(AppRunner.backend(), email));
        // The backend keeps the country's letter code, not the dial code shown.
        assertEquals("AE", AccountBackend.phoneCountry(AppRunner.backend(), email));
        assertEquals("501112233", AccountBackend.phone(AppRunner.backend(), email));
    }

    private static DialogFragment picker(Activity main) {
        // Null when no fragment has that tag; the cast fails if it is not a DialogFragment.
        return (DialogFragment) ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("COUNTRY_PICKER");
    }

    @Test
    public void profileChecksNameEmailAndPhoneBeforeSaving() throws Exception {
        String email = fresh("pchecks");
        Activity main = signUp(email, "Profile1");
        openProfile(main);

        type(main, "lastNameEditText", "");
        AppRunner.view(main, "btn_save_user_profile_data").performClick();
        // An empty last name gets the required error.
        assertEquals("This field is required", String.valueOf(error(main, "lastNameEditText")));

        type(main, "lastNameEditText", "Saad");
        type(main, "phoneEditText", "12");
        AppRunner.view(main, "btn_save_user_profile_data").performClick();
        // "12" is too short for the chosen country's phone check.
        assertEquals("Please enter a valid phone number for this country", String.valueOf(error(main, "phoneEditText")));

        type(main, "phoneEditText", "791234567");
        type(main, "emailEditText", "saad-at-example.com");
        AppRunner.view(main, "btn_save_user_profile_data").performClick();
        assertEquals("Please enter a valid email address", String.valueOf(error(main, "emailEditText")));

        AppRunner.settle(() -> false, 500);
        // The last name is still "Haddad" from the sign-up, so none of the three taps saved
        // anything.
        assertEquals("Haddad", AccountBackend.lastName(AppRunner.backend(), email));
    }

    @Test
    public void preferencesAreSavedWithTheProfile() throws Exception {
        String email = fresh("prefs");
        Activity main = signUp(email, "Profile1");
        openProfile(main);

        ((ViewPager) AppRunner.view(main, "viewpager_user_profile")).setCurrentItem(1);
        AppRunner.settle(() -> present(main, "switch_dont_receive"), 3000);
        View smoker = AppRunner.view(main, "custom_toggle_option_one");
        // Searching under the first toggle's view picks that toggle's yes button by its resource
        // name.
        smoker.findViewById(main.getResources().getIdentifier("btn_custom_toggle_click_yes", "id", main.getPackageName()))
                .performClick();
        // Turns the do-not-receive switch on before saving.
        AppRunner.view(main, "switch_dont_receive").performClick();
        saveProfile(main);

        assertEquals("Your information was updated successfully.", ShadowToast.getTextOfLatestToast());
        assertEquals(Boolean.TRUE, AccountBackend.smoker(AppRunner.backend(), email));
        // The method name is spelled as the backend helper declares it.
        assertTrue(AccountBackend.dontRecieveNotification(AppRunner.backend(), email));

        // Switched off again, the switch states are sent and saved as off.
        AppRunner.view(main, "switch_dont_receive").performClick();
        // saveProfile clears toasts itself, so this second save waits for its own answer.
        saveProfile(main);
        assertFalse(AccountBackend.dontRecieveNotification(AppRunner.backend(), email));
    }

    @Test
    public void aPhotoPickedFromTheGalleryIsUploadedOnSave() throws Exception {
        String email = fresh("photo");
        Activity main = signUp(email, "Profile1");
        openProfile(main);
        // Storage permission is granted first so the tap opens the gallery directly, as the
        // assertion below expects.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        AppRunner.view(main, "userImg").performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertNotNull("the gallery was not opened", pick);
        File picture = new File(main.getCacheDir(), "portrait.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        // A 40×40 single-colour PNG in the cache directory stands for the picked photo; its file
        // Uri comes back as a RESULT_OK gallery result.
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Gives the app a moment to take in the picked image before saving.
        AppRunner.settle(() -> false, 500);
        saveProfile(main);
        BackendServer backend = AppRunner.backend();
        // The upload may finish after the save toast, so the image is polled on the backend for up
        // to 10 s.
        AppRunner.settle(() -> AccountBackend.image(backend, email) != null, 10000);

        assertNotNull(AccountBackend.image(backend, email));
    }

    // ------------------------------------------------------------------ log out

    @Test
    public void logOutReturnsToTheGuestMenu() throws Exception {
        Activity main = AppRunner.signIn("maya@example.com", "Maya2024");
        AppRunner.settle(() -> userMenu(main), 10000);

        // Position 5 of the signed-in menu logs out; the drawer then drops back to the 9 guest
        // entries.
        menu(main, 5);
        AppRunner.settle(() -> ((ListView) AppRunner.view(main, "left_drawer")).getAdapter().getCount() == 9, 10000);

        assertEquals(9, ((ListView) AppRunner.view(main, "left_drawer")).getAdapter().getCount());
        assertEquals("", token(main));
        // Both the session token and the durable token are cleared, and the drawer header is
        // hidden.
        assertEquals("", PreferenceManager.readPreference(main, "RO_PREF_DURABLE_TOKEN"));
        assertFalse(present(main, "ly_content_side_menu_header"));
    }
}
