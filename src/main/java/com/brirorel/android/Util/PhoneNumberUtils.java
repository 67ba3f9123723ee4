/*
 * Validates phone numbers with libphonenumber and strips a leading country code written in any of
 * three forms.
 */
package com.brirorel.android.Util;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

public class PhoneNumberUtils {
    /**
     *This method is used to check if phone number format is correct
     */
    public static boolean isValidPhoneNumber(String countryCode, String phoneNumber){
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        Phonenumber.PhoneNumber swissNumberProto = null;
        boolean isValid = false;
        try {
            // countryCode is passed as the default region, so it must be a region code that
            // libphonenumber accepts; a number without a leading + is read as local to that
            // region. A parse failure is printed and yields false.
            swissNumberProto = phoneUtil.parse(phoneNumber, countryCode);
            isValid = phoneUtil.isValidNumber(swissNumberProto);
        } catch (NumberParseException e) {
            e.printStackTrace();
        }
        return isValid;
    }

    /**
     *This method is used to delete country code in phone number
     */
    public static String trimCountryCodeIfExist(String countryCode, String phoneNumber){
        String sRes = phoneNumber;
        // The checks run in the order bare code, +code, then 00code, and only the first match is
        // removed. With code 65, both +6591234567 and 006591234567 become 91234567, and a number
        // that matches none of the three is returned unchanged.
        if (phoneNumber.startsWith(countryCode)){
            sRes = phoneNumber.substring(countryCode.length(), phoneNumber.length());
        }else if (phoneNumber.startsWith("+" + countryCode)){
            sRes = phoneNumber.substring(("+" + countryCode).length(), phoneNumber.length());
        }else if (phoneNumber.startsWith("00" + countryCode)){
            sRes = phoneNumber.substring(("00" + countryCode).length(), phoneNumber.length());
        }
        else {
            sRes = phoneNumber;
        }
        return sRes;
    }
}
