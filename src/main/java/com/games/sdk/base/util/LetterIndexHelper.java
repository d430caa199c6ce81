package com.games.sdk.base.util;

import java.util.Locale;

/**
 * Section letter of a spelled name: its first letter in upper case, "#" when it does not start
 * with a Latin letter, null for an empty name.
 */
public class LetterIndexHelper {

    public String getSortLetters(String spelled) {
        if (spelled == null || spelled.trim().length() == 0) {
            return null;
        }
        String first = spelled.trim().substring(0, 1).toUpperCase(Locale.US);
        return first.matches("[A-Z]") ? first : "#";
    }
}
