package com.brirorel.android.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The phone rules that sign-up, profile and reservation details rest on. */
public class PhoneNumberUtilsTest {

    @Test
    public void validatesNumbersForTheRegionGiven() {
        assertTrue(PhoneNumberUtils.isValidPhoneNumber("AE", "501234567"));
        assertTrue(PhoneNumberUtils.isValidPhoneNumber("AE", "+971501234567"));
        assertFalse(PhoneNumberUtils.isValidPhoneNumber("AE", "12"));
        assertFalse(PhoneNumberUtils.isValidPhoneNumber("AE", "not a number"));
    }

    @Test
    public void trimsTheCountryCodeInEachWrittenForm() {
        assertEquals("501234567", PhoneNumberUtils.trimCountryCodeIfExist("971", "971501234567"));
        assertEquals("501234567", PhoneNumberUtils.trimCountryCodeIfExist("971", "+971501234567"));
        assertEquals("501234567", PhoneNumberUtils.trimCountryCodeIfExist("971", "00971501234567"));
        assertEquals("0501234567", PhoneNumberUtils.trimCountryCodeIfExist("971", "0501234567"));
    }
}
