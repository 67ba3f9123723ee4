package com.brirorel.android.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.brirorel.android.R;
import com.brirorel.android.manager.PreferenceManager;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The input checks of the sign-in, sign-up, profile, change-password and forgot-password forms,
 * the token age that decides a fresh log-in, and the date test of the promotion filter.
 */
@RunWith(RobolectricTestRunner.class)
public class ValidatorTest {
    private FragmentActivity activity;

    @Before
    public void screen() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    private EditText field(String text) {
        EditText field = new EditText(activity);
        field.setText(text);
        return field;
    }

    private String error(EditText field) {
        return field.getError() == null ? null : field.getError().toString();
    }

    @Test
    public void everyEmptyOrBlankFieldIsMarkedRequired() {
        EditText email = field("sara@example.com");
        EditText password = field("");
        EditText name = field("   ");

        assertTrue(Validator.haveEmptyFields(activity, email, password, name));
        String required = activity.getString(R.string.core_error_required_field);
        assertNull(error(email));
        assertEquals(required, error(password));
        assertEquals(required, error(name));

        assertFalse(Validator.haveEmptyFields(activity, field("a"), field(" b ")));
    }

    @Test
    public void emailMustHaveTheFormOfAnAddress() {
        assertTrue(Validator.isValidEmail(activity, field("  sara@example.com ")));

        String invalid = activity.getString(R.string.core_error_invalid_email);
        for (String text : new String[]{"sara", "sara@", "sara@example", "@example.com", "sara example@x.com", ""}) {
            EditText email = field(text);
            assertFalse(text, Validator.isValidEmail(activity, email));
            assertEquals(text, invalid, error(email));
        }
    }

    @Test
    public void phoneIsCheckedForTheDialCodesCountryAndGivenBackWithoutIt() {
        EditText uae = field("+971");
        assertEquals("501234567", Validator.isValidPhone(activity, field("50 123-4567"), "AE", uae));
        assertEquals("501234567", Validator.isValidPhone(activity, field("971501234567"), "AE", uae));
        assertEquals("501234567", Validator.isValidPhone(activity, field("+971501234567"), "AE", uae));
        assertEquals("501234567", Validator.isValidPhone(activity, field("00971501234567"), "AE", uae));
        // The dial code decides the country, whatever the ISO code says.
        assertEquals("791234567", Validator.isValidPhone(activity, field("791234567"), "AE", field("+962")));
        // Without a dial code field, the ISO code decides, in any case.
        assertEquals("501234567", Validator.isValidPhone(activity, field("501234567"), "ae", null));

        String invalid = activity.getString(R.string.core_error_invalid_phone);
        for (String text : new String[]{"12", "5012345678901", "50123abcd", ""}) {
            EditText phone = field(text);
            assertNull(text, Validator.isValidPhone(activity, phone, "AE", uae));
            assertEquals(text, invalid, error(phone));
        }
        // A Jordanian mobile number is not a number of the Emirates.
        EditText jordanian = field("791234567");
        assertNull(Validator.isValidPhone(activity, jordanian, "AE", uae));
        assertEquals(invalid, error(jordanian));
        assertNull(Validator.isValidPhone(activity, field("501234567"), "", null));
    }

    @Test
    public void passwordNeedsSixCharactersAndItsConfirmation() {
        assertTrue(Validator.isValidPassword(activity, field("Secret"), field("Secret")));

        EditText shortOne = field("Short");
        assertFalse(Validator.isValidPassword(activity, shortOne, field("Short")));
        assertEquals(activity.getString(R.string.core_error_password_short, 6), error(shortOne));

        EditText mismatch = field("Secret123");
        assertFalse(Validator.isValidPassword(activity, mismatch, field("Secret124")));
        assertEquals(activity.getString(R.string.core_error_password_mismatch), error(mismatch));
    }

    @Test
    public void aBirthdayInTheFutureIsRefused() {
        String invalid = activity.getString(R.string.core_error_invalid_birthday);
        EditText date = field(LocalDate.now().plusDays(1).toString(DateTimeUtil.dateViewFormat));
        Validator.isValidBirthday(activity, date);
        assertEquals(invalid, error(date));

        // A past date, today or an empty field clears the error.
        for (String text : new String[]{"Mar 14, 1990", LocalDate.now().toString(DateTimeUtil.dateViewFormat), ""}) {
            date.setError("earlier error");
            date.setText(text);
            Validator.isValidBirthday(activity, date);
            assertNull(text, error(date));
        }
    }

    @Test
    public void theTokenExpiresADayAfterItWasStored() {
        // Stored as LoginManager and StartupActivity store it.
        PreferenceManager.savePreference(activity, "PREF_TOKEN_LAST_DATE", DateTime.now().toString());
        assertFalse(Validator.isExpiredToken(activity));

        PreferenceManager.savePreference(activity, "PREF_TOKEN_LAST_DATE", DateTime.now().minusHours(23).toString());
        assertFalse(Validator.isExpiredToken(activity));

        PreferenceManager.savePreference(activity, "PREF_TOKEN_LAST_DATE", DateTime.now().minusHours(25).toString());
        assertTrue(Validator.isExpiredToken(activity));

        PreferenceManager.savePreference(activity, "PREF_TOKEN_LAST_DATE", "");
        assertTrue(Validator.isExpiredToken(activity));

        PreferenceManager.savePreference(activity, "PREF_TOKEN_LAST_DATE", "yesterday");
        assertTrue(Validator.isExpiredToken(activity));
    }

    @Test
    public void onlyDigitsSplitByDashesAreNumeric() {
        assertTrue(Validator.isNumeric("42"));
        assertTrue(Validator.isNumeric("2024-05-06"));

        assertFalse(Validator.isNumeric(null));
        assertFalse(Validator.isNumeric(""));
        assertFalse(Validator.isNumeric("-"));
        assertFalse(Validator.isNumeric("2024-05-"));
        assertFalse(Validator.isNumeric("TODAY"));
        assertFalse(Validator.isNumeric("ALL DAYS"));
    }
}
