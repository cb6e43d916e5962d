package com.dalvodex.nameid.emoji.boyfriendscontact.countrypicker;

import android.content.Context;

import com.dalvodex.nameid.emoji.boyfriendscontact.utils.PreferenceManager;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

/**
 * Picks a country (its two-letter region code) from a calling code, using libphonenumber's region
 * tables. The default country is the one of the saved country code; until a calling code is set,
 * the selected country is the default one.
 */
public class CountryCodePicker {
    private final Context context;
    private final PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
    private String selectedCountryNameCode;

    public CountryCodePicker(Context context) {
        this.context = context;
    }

    public String getDefaultCountryNameCode() {
        return phoneUtil.getRegionCodeForCountryCode(Integer.parseInt(PreferenceManager.getCountryCode()));
    }

    public void setCountryForPhoneCode(int phoneCode) {
        selectedCountryNameCode = phoneUtil.getRegionCodeForCountryCode(phoneCode);
    }

    public String getSelectedCountryNameCode() {
        if (selectedCountryNameCode == null) {
            return getDefaultCountryNameCode();
        }
        return selectedCountryNameCode;
    }
}
