package com.games.sdk.base.util;

import com.games.sdk.SdkPlatformConstant;

import java.util.Locale;

/**
 * The game's language as the code LocaleContextWrapper takes: "zh", "tw" for traditional
 * Chinese, other languages by their ISO code; DEFAULT follows the device's language.
 */
public class LanguageManager {

    private static final LanguageManager INSTANCE = new LanguageManager();

    /** Code of the language the game chose last. */
    public String currentLanguage = "";

    public static LanguageManager getInstance() {
        return INSTANCE;
    }

    public String getLanguageCode(SdkPlatformConstant.Language language) {
        switch (language) {
            case DEFAULT:
                return Locale.getDefault().getLanguage();
            case ZH_TW:
                return "tw";
            default:
                return language.name().toLowerCase(Locale.US);
        }
    }
}
