package com.dalvodex.nameid.emoji.boyfriendscontact.utils;

import static org.junit.Assert.assertEquals;

import com.dalvodex.nameid.emoji.boyfriendscontact.TestDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhoneNumberFormatterTest {
    @Before
    public void setUp() {
        TestDevice.install();
    }

    @Test
    public void formatsWithGivenOrSavedCountryCodeAndKeepsBadInput() {
        PhoneNumberFormatter formatter = new PhoneNumberFormatter(RuntimeEnvironment.getApplication());
        // A calling code picks its region.
        assertEquals("+91 98100 12345", formatter.formatNumber("9810012345", "91"));
        assertEquals("+1 415-555-0123", formatter.formatNumber("4155550123", "1"));
        // An empty code uses the saved country code (91 by default, then 44).
        assertEquals("+91 98100 12345", formatter.formatNumber("9810012345", ""));
        PreferenceManager.setCountryCode("44");
        assertEquals("+44 20 7946 0018", formatter.formatNumber("02079460018", null));
        // Bad numbers and bad codes come back unchanged.
        assertEquals("not a number", formatter.formatNumber("not a number", "91"));
        assertEquals("9810012345", formatter.formatNumber("9810012345", "x1"));
        assertEquals("9810012345", formatter.formatNumber("9810012345", "999"));
    }
}
