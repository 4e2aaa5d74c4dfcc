/*
 * Stand-in for the country code picker library, whose served versions need AndroidX: a text
 * control showing the chosen country as "IN +91"; a tap opens a list of the countries
 * libphonenumber knows, by name, to choose another. It starts with the device's country, or India
 * when the device's country has no calling code.
 */
package com.hbb20;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class CountryCodePicker extends AppCompatTextView {

    private static final String FALLBACK_REGION = "IN";

    /**
     * Region codes (e.g. "IN") sorted by country name, with their calling codes at the same index.
     */
    private static List<String> regions;
    private static List<Integer> callingCodes;

    private int selectedIndex;

    public CountryCodePicker(Context context) {
        super(context);
        init();
    }

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CountryCodePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        loadCountries();
        selectedIndex = regions.indexOf(Locale.getDefault().getCountry());
        if (selectedIndex < 0) {
            selectedIndex = regions.indexOf(FALLBACK_REGION);
        }
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showCountryList();
            }
        });
        showSelection();
    }

    /**
     * The calling code of the chosen country, digits only, e.g. "91" for India.
     */
    public String getSelectedCountryCode() {
        return String.valueOf(callingCodes.get(selectedIndex));
    }

    private void showCountryList() {
        String[] names = new String[regions.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = countryName(regions.get(i)) + " (+" + callingCodes.get(i) + ")";
        }
        new AlertDialog.Builder(getContext())
                .setTitle("Select country")
                .setSingleChoiceItems(names, selectedIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectedIndex = which;
                        showSelection();
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private void showSelection() {
        setText(regions.get(selectedIndex) + " +" + callingCodes.get(selectedIndex));
    }

    private static String countryName(String region) {
        return new Locale("", region).getDisplayCountry();
    }

    /**
     * Builds the country list once from libphonenumber's calling code table; non-geographic
     * codes (region "001") are left out.
     */
    private static synchronized void loadCountries() {
        if (regions != null) {
            return;
        }
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        final List<String> allRegions = new ArrayList<>();
        final List<Integer> allCodes = new ArrayList<>();
        for (int callingCode : phoneNumberUtil.getSupportedCallingCodes()) {
            for (String region : phoneNumberUtil.getRegionCodesForCountryCode(callingCode)) {
                if (!"001".equals(region)) {
                    allRegions.add(region);
                    allCodes.add(callingCode);
                }
            }
        }
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < allRegions.size(); i++) {
            order.add(i);
        }
        Collections.sort(order, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                return countryName(allRegions.get(a)).compareToIgnoreCase(countryName(allRegions.get(b)));
            }
        });
        List<String> sortedRegions = new ArrayList<>();
        List<Integer> sortedCodes = new ArrayList<>();
        for (int index : order) {
            sortedRegions.add(allRegions.get(index));
            sortedCodes.add(allCodes.get(index));
        }
        callingCodes = sortedCodes;
        regions = sortedRegions;
    }
}
