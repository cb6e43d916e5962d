/*
 * Formats a phone number in international form, parsing it against a region that a country picker
 * looks up from a dialling code.
 */
package com.dalvodex.nameid.emoji.boyfriendscontact.utils;

import android.content.Context;

import com.dalvodex.nameid.emoji.boyfriendscontact.countrypicker.CountryCodePicker;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

public class PhoneNumberFormatter {
    private final PhoneNumberUtil phoneUtil;
    private final Context context;
    private final CountryCodePicker countryPicker;

    public PhoneNumberFormatter(Context context) {
        this.context = context;
        this.phoneUtil = PhoneNumberUtil.getInstance();
        countryPicker = new CountryCodePicker(context);
    }

    /**
     * With no code the picker's default country is used; otherwise it is the country for that
     * numeric code. The number is parsed against that region and returned in international format,
     * with a leading + and the country code. Any failure, from an unparseable number or a
     * non-numeric code, returns the input unchanged.
     */
    public String formatNumber(String phoneNumber, String phoneNumberCode) {
        try {
            String regionCode;
            if (phoneNumberCode == null || phoneNumberCode.equalsIgnoreCase("")) {
                regionCode = countryPicker.getDefaultCountryNameCode();
            } else {
                // Selecting a country changes the picker's state, and the next call with a code
                // replaces it.
                countryPicker.setCountryForPhoneCode(Integer.parseInt(phoneNumberCode));
                regionCode = countryPicker.getSelectedCountryNameCode();
            }
            Phonenumber.PhoneNumber phoneNumberProto = null;
            try {
                phoneNumberProto = phoneUtil.parse(phoneNumber, regionCode);
            } catch (NumberParseException e) {
                e.printStackTrace();
                return phoneNumber;
            }
            return phoneUtil.format(phoneNumberProto, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
        } catch (Exception e) {
            return phoneNumber;
        }
    }
}
