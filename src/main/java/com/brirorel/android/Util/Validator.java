package com.brirorel.android.Util;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.EditText;

import com.brirorel.android.R;
import com.brirorel.android.manager.PreferenceManager;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

/**
 * Input checks of the forms. A failed check sets its message as the error of the field it is
 * about; a passed check clears nothing, since the screens clear errors as the user types.
 */
public class Validator {

    /**
     * Shortest password accepted.
     */
    public static final int MIN_PASSWORD_LENGTH = 6;

    /**
     * Hours an auth token is used after it was stored (PREF_TOKEN_LAST_DATE) before the screens
     * log in again with the durable token.
     */
    public static final int TOKEN_LIFETIME_HOURS = 24;

    /**
     * True when at least one field is empty or only blanks. Every such field gets the "required"
     * error, not only the first.
     */
    public static boolean haveEmptyFields(Context context, EditText... fields) {
        boolean empty = false;
        for (EditText field : fields) {
            if (TextUtils.isEmpty(field.getText().toString().trim())) {
                field.setError(context.getString(R.string.core_error_required_field));
                empty = true;
            }
        }
        return empty;
    }

    /**
     * True when the trimmed text has the form of an email address (name@domain.tld).
     */
    public static boolean isValidEmail(Activity activity, EditText emailField) {
        String email = emailField.getText().toString().trim();
        if (!TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            return true;
        }
        emailField.setError(activity.getString(R.string.core_error_invalid_email));
        return false;
    }

    /**
     * Checks the phone number for the country of the dial code field (for example "+962"), with
     * libphonenumber. Spaces and dashes are ignored, and a copy of the country code typed in front
     * of the number ("962...", "+962...", "00962...") is dropped. Returns the number without the
     * country code, or null when it is not a valid number for that country.
     */
    public static String isValidPhone(Activity activity, EditText phoneField, String isoCode, EditText dialCodeField) {
        String phone = phoneField.getText().toString().replaceAll("[\\s\\-()]", "");
        String dialCode = dialCodeField != null ? dialCodeField.getText().toString().replaceAll("[^0-9]", "") : "";

        if (!TextUtils.isEmpty(phone)) {
            String national = TextUtils.isEmpty(dialCode) ? phone : PhoneNumberUtils.trimCountryCodeIfExist(dialCode, phone);
            boolean valid;
            if (!TextUtils.isEmpty(dialCode)) {
                // The dial code decides the country, whatever the ISO code says.
                valid = PhoneNumberUtils.isValidPhoneNumber(isoCode, "+" + dialCode + national);
            } else {
                valid = !TextUtils.isEmpty(isoCode) && PhoneNumberUtils.isValidPhoneNumber(isoCode.toUpperCase(), national);
            }
            if (valid && national.matches("\\d+")) {
                return national;
            }
        }
        phoneField.setError(activity.getString(R.string.core_error_invalid_phone));
        return null;
    }

    /**
     * The password (first field) must have at least MIN_PASSWORD_LENGTH characters and equal the
     * second field (its confirmation, or itself where the form has no confirmation).
     */
    public static boolean isValidPassword(Context context, EditText passwordField, EditText confirmField) {
        String password = passwordField.getText().toString();
        if (password.length() < MIN_PASSWORD_LENGTH) {
            passwordField.setError(context.getString(R.string.core_error_password_short, MIN_PASSWORD_LENGTH));
            return false;
        }
        if (!password.equals(confirmField.getText().toString())) {
            passwordField.setError(context.getString(R.string.core_error_password_mismatch));
            return false;
        }
        return true;
    }

    /**
     * A birthday (in DateTimeUtil.dateViewFormat) after today gets an error; an empty field, a
     * past date or today is accepted and its error cleared.
     */
    public static void isValidBirthday(FragmentActivity activity, EditText dateField) {
        String text = dateField.getText().toString();
        if (TextUtils.isEmpty(text)) {
            dateField.setError(null);
            return;
        }
        LocalDate birthday = DateTimeUtil.getLocalDateOfFormat(text, DateTimeUtil.dateViewFormat);
        if (birthday.isAfter(LocalDate.now())) {
            dateField.setError(activity.getString(R.string.core_error_invalid_birthday));
        } else {
            dateField.setError(null);
        }
    }

    /**
     * True when the stored auth token is older than TOKEN_LIFETIME_HOURS, or when the time it was
     * stored (PREF_TOKEN_LAST_DATE, ISO text of DateTime.toString()) is missing or unreadable.
     */
    public static boolean isExpiredToken(Activity activity) {
        String lastDate = PreferenceManager.readPreference(activity, "PREF_TOKEN_LAST_DATE");
        if (TextUtils.isEmpty(lastDate)) {
            return true;
        }
        try {
            return !DateTime.parse(lastDate).plusHours(TOKEN_LIFETIME_HOURS).isAfterNow();
        } catch (IllegalArgumentException e) {
            return true;
        }
    }

    /**
     * True for text made of digits, optionally split by dashes, such as "42" or the stored API
     * date "2024-05-06"; false for null, "", "-" and any letters ("TODAY", "ALL DAYS").
     */
    public static boolean isNumeric(String text) {
        return text != null && text.matches("\\d+(-\\d+)*");
    }
}
