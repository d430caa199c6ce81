/*
 * Sorts PhoneInfo entries so that any whose countryCode is "#" come after all others, then by
 * countryCode, then by phoneCode ignoring case.
 */
package com.games.sdk.base.util;

import com.games.sdk.base.entity.PhoneInfo;

import java.util.Comparator;

/**
 * Orders countries by section letter ("#" last), then by spelled name.
 */
public class SortKeyComparator implements Comparator<PhoneInfo> {

    @Override
    public int compare(PhoneInfo a, PhoneInfo b) {
        boolean aOther = "#".equals(a.countryCode);
        boolean bOther = "#".equals(b.countryCode);
        // If exactly one side is "#", that side sorts last; two "#" entries go on to the phoneCode
        // comparison.
        if (aOther != bOther) {
            return aOther ? 1 : -1;
        }
        int bySection = a.countryCode.compareTo(b.countryCode);
        if (bySection != 0) {
            return bySection;
        }
        return a.phoneCode.compareToIgnoreCase(b.phoneCode);
    }
}
