package com.games.sdk.base.util;

import android.icu.text.Transliterator;
import android.os.Build;

import java.text.Normalizer;

/**
 * Latin spelling of a country name, used to sort and section the country list: names in other
 * scripts are transliterated (from Android 10 on), accents are dropped.
 */
public class NameSpeller {

    private Transliterator transliterator;

    public NameSpeller() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            transliterator = Transliterator.getInstance("Any-Latin; Latin-ASCII");
        }
    }

    public String toSpelling(String name) {
        if (name == null) {
            return "";
        }
        String latin = transliterator != null ? transliterator.transliterate(name) : name;
        return Normalizer.normalize(latin, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }
}
