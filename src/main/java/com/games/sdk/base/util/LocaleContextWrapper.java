/*
 * Produces a Context whose resources follow a chosen language: wrapLanguage turns a language code
 * into a Locale, and wrapLocale applies it and wraps the resulting context. On Android N and later
 * a new configuration context is created; older versions update the existing Resources in place.
 */
package com.games.sdk.base.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

public class LocaleContextWrapper extends ContextWrapper {

    public LocaleContextWrapper(Context base) {
        super(base);
    }

    public static LocaleContextWrapper wrapLanguage(Context context, String language) {
        Locale locale;
        // "tw" maps to zh_TW and "zh" to zh_CN; any other code such as "en" becomes a Locale with
        // an empty country.
        if ("tw".equals(language)) {
            locale = Locale.TAIWAN;
        } else if ("zh".equals(language)) {
            locale = Locale.SIMPLIFIED_CHINESE;
        } else {
            locale = new Locale(language);
        }
        return wrapLocale(context, locale);
    }

    private static LocaleContextWrapper wrapLocale(Context context, Locale locale) {
        // The locale's country is written into SdkInfo.deviceId, so "tw" stores "TW" and "en"
        // stores an empty string.
        SdkInfo.getInstance().deviceId = locale.getCountry();

        Resources res = context.getResources();
        Configuration configuration = res.getConfiguration();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList lang = SdkConfig.getLocaleList();
            if (lang != null) {
                LocaleList.setDefault(lang);
                configuration.setLocales(lang);
            }
            // setLocale runs after setLocales, so the configuration ends up with the chosen
            // locale, while the list saved in SdkConfig stays the process default.
            configuration.setLocale(locale);
            context = context.createConfigurationContext(configuration);
        } else {
            configuration.locale = locale;
            res.updateConfiguration(configuration, res.getDisplayMetrics());
        }


        LocaleContextWrapper wrapper = new LocaleContextWrapper(context);
        wrapper.getResources().flushLayoutCache();
        return wrapper;
    }

}
