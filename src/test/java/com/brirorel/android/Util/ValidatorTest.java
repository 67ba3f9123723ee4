/*
 * Drives Validator's static checks against a FragmentActivity built fresh before each test, which
 * supplies the strings, the preferences and the context that EditText fields need. The birthday
 * check is read back through the field's error, token expiry through a date string written into
 * preferences under the key the check reads, and the numeric check straight from plain strings.
 */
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
 * The profile's birthday check, the token age that decides a fresh log-in, and the date test of
 * the promotion filter; the forms' other checks are driven through their screens (AccountTest).
 */
@RunWith(RobolectricTestRunner.class)
public class ValidatorTest {
    private FragmentActivity activity;

    @Before
    public void screen() {
        // setup() takes the activity through create, start and resume, so fields made against it
        // have a themed, resumed context.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /**
     * Builds a field that is never attached to a layout: isValidBirthday reads the date from the
     * field and reports by setting its error.
     */
    private EditText field(String text) {
        EditText field = new EditText(activity);
        field.setText(text);
        return field;
    }

    private String error(EditText field) {
        // getError returns a CharSequence or null; turning it into a String or null lets
        // assertEquals and assertNull compare it with a resource string.
        return field.getError() == null ? null : field.getError().toString();
    }

    @Test
    public void aBirthdayInTheFutureIsRefused() {
        String invalid = activity.getString(R.string.core_error_invalid_birthday);
        // Tomorrow, written in the edit screen's view format, is the nearest date that must be
        // refused.
        EditText date = field(LocalDate.now().plusDays(1).toString(DateTimeUtil.dateViewFormat));
        Validator.isValidBirthday(activity, date);
        assertEquals(invalid, error(date));

        // A past date, today or an empty field clears the error.
        for (String text : new String[]{"Mar 14, 1990", LocalDate.now().toString(DateTimeUtil.dateViewFormat), ""}) {
            // The error is set first, so a null afterwards proves the check cleared it, not that
            // it was never set.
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

        // 23 hours is still inside the day, so the token counts as fresh.
        PreferenceManager.savePreference(activity, "PREF_TOKEN_LAST_DATE", DateTime.now().minusHours(23).toString());
        assertFalse(Validator.isExpiredToken(activity));

        // 25 hours is past it; the hour on either side of the day keeps both cases clear of the
        // boundary while the test runs.
        PreferenceManager.savePreference(activity, "PREF_TOKEN_LAST_DATE", DateTime.now().minusHours(25).toString());
        assertTrue(Validator.isExpiredToken(activity));

        // A date that is empty or cannot be parsed counts as expired, so a new log-in is asked
        // for.
        PreferenceManager.savePreference(activity, "PREF_TOKEN_LAST_DATE", "");
        assertTrue(Validator.isExpiredToken(activity));

        PreferenceManager.savePreference(activity, "PREF_TOKEN_LAST_DATE", "yesterday");
        assertTrue(Validator.isExpiredToken(activity));
    }

    @Test
    public void onlyDigitsSplitByDashesAreNumeric() {
        assertTrue(Validator.isNumeric("42"));
        // A date in API form is numeric: dashes may stand between groups of digits.
        assertTrue(Validator.isNumeric("2024-05-06"));

        assertFalse(Validator.isNumeric(null));
        assertFalse(Validator.isNumeric(""));
        // A lone dash, or a date cut off right after a dash, is not numeric.
        assertFalse(Validator.isNumeric("-"));
        assertFalse(Validator.isNumeric("2024-05-"));
        // Word labels such as TODAY and ALL DAYS fail, which tells them apart from API dates.
        assertFalse(Validator.isNumeric("TODAY"));
        assertFalse(Validator.isNumeric("ALL DAYS"));
    }
}
