/*
 * Translates numeric code strings into UiLanguage constants, and those constants into locale tags.
 * languageFromLcid turns a code string into a constant, and localeTags maps a constant to its tag.
 * Every constant the method can return is a key in localeTags, so chaining the two always yields a
 * non-null tag. Codes the method does not list, null included, resolve to English.
 */
package com.renrevik.util;

import java.util.HashMap;

public final class LanguageCodes {
    /**
     * Filled once by the instance initializer of an anonymous HashMap subclass; a get for a
     * constant that was never put here returns null.
     */
    public static final HashMap<UiLanguage, String> localeTags = new HashMap<UiLanguage, String>() {
        {
            // Tags come in two shapes, language-only such as "de" and language-region such as
            // "ru-RU", so code reading them cannot assume a region part is present.
            put(UiLanguage.UILanguage_english, "en-US");
            put(UiLanguage.UILanguage_chinese, "zh-CN");
            put(UiLanguage.UILanguage_japan, "ja-JP");
            // The three Chinese constants share the language part "zh" and differ only in region:
            // CN, TW and HK.
            put(UiLanguage.UILanguage_taiwan, "zh-TW");
            put(UiLanguage.UILanguage_hongkong, "zh-HK");
            put(UiLanguage.UILanguage_germany, "de");
            put(UiLanguage.UILanguage_french, "fr");
            put(UiLanguage.UILanguage_russian, "ru-RU");
            put(UiLanguage.UILanguage_swedish, "sv-SE");
            // The two Portuguese constants are told apart only by region, BR against PT.
            put(UiLanguage.UILanguage_PT_BR, "pt-BR");
            put(UiLanguage.UILanguage_PT_EU, "pt-PT");
            put(UiLanguage.UILanguage_korean, "ko");
            // spanish_eu carries region ES while spanish gets the bare "es" tag.
            put(UiLanguage.UILanguage_spanish_eu, "es-ES");
            put(UiLanguage.UILanguage_spanish, "es");
            put(UiLanguage.UILanguage_italian, "it");
            put(UiLanguage.UILanguage_Serbian, "sr");
            put(UiLanguage.UILanguage_Bosnian, "bs");
            put(UiLanguage.UILanguage_Macedonian, "mk");
            put(UiLanguage.UILanguage_Bulgarian, "bg-BG");
            put(UiLanguage.UILanguage_Ukrainian, "uk-UA");
            put(UiLanguage.UILanguage_Greek, "el-GR");
            put(UiLanguage.UILanguage_Norwegian, "nb-NO");
            put(UiLanguage.UILanguage_Danish, "da-DK");
            put(UiLanguage.UILanguage_Czech, "cs-CZ");
            put(UiLanguage.UILanguage_Hungarian, "hu-HU");
            put(UiLanguage.UILanguage_Slovak, "sk-SK");
            put(UiLanguage.UILanguage_Polish, "pl-PL");
            put(UiLanguage.UILanguage_Romanian, "ro-RO");
            put(UiLanguage.UILanguage_Finnish, "fi-FI");
            put(UiLanguage.UILanguage_Estonian, "et-EE");
            put(UiLanguage.UILanguage_Latvian, "lv-LV");
            put(UiLanguage.UILanguage_Lithuanian, "lt-LT");
            put(UiLanguage.UILanguage_Slovenian, "sl-SI");
            put(UiLanguage.UILanguage_Croatian, "hr-HR");
            put(UiLanguage.UILanguage_Turkish, "tr-TR");
            put(UiLanguage.UILanguage_Vietnamese, "vi-VN");
            // The language parts "in" here and "iw" for Hebrew below are the older ISO 639 codes
            // that java.util.Locale has long used for those languages.
            put(UiLanguage.UILanguage_Indonesia, "in-ID");
            put(UiLanguage.UILanguage_Dutch, "nl");
            put(UiLanguage.UILanguage_Malay, "ms-MY");
            put(UiLanguage.UILanguage_Thai, "th-TH");
            put(UiLanguage.UILanguage_Hindi, "hi-IN");
            put(UiLanguage.UILanguage_Arabic, "ar");
            put(UiLanguage.UILanguage_Farsi, "fa-IR");
            put(UiLanguage.UILanguage_Hebrew, "iw");
            put(UiLanguage.UILanguage_Catalan, "ca");
            put(UiLanguage.UILanguage_Burma, "my-MM");
        }
    };

    /**
     * Compares lcid against each listed code string in turn and returns the first matching
     * constant. No two checks share a code, so their order does not change the result. For example
     * "1041" returns UILanguage_japan, and "9999" falls through every branch to English.
     */
    public static UiLanguage languageFromLcid(String lcid) {
        // Fallback for any code not listed below, null included.
        UiLanguage language = UiLanguage.UILanguage_english;
        // Calling equals on the literal rather than on lcid lets a null argument pass every check
        // without a NullPointerException.
        if ("2052".equals(lcid)) {
            return UiLanguage.UILanguage_chinese;
        }
        // Yields the same constant as the fallback, so removing this branch would not change any
        // result.
        if ("1033".equals(lcid)) {
            return UiLanguage.UILanguage_english;
        }
        // The constants returned here and just below map to zh-HK and zh-TW in localeTags.
        if ("3076".equals(lcid)) {
            return UiLanguage.UILanguage_hongkong;
        }
        if ("1028".equals(lcid)) {
            return UiLanguage.UILanguage_taiwan;
        }
        if ("1041".equals(lcid)) {
            return UiLanguage.UILanguage_japan;
        }
        if ("1031".equals(lcid)) {
            return UiLanguage.UILanguage_germany;
        }
        if ("1036".equals(lcid)) {
            return UiLanguage.UILanguage_french;
        }
        if ("1049".equals(lcid)) {
            return UiLanguage.UILanguage_russian;
        }
        if ("1053".equals(lcid)) {
            return UiLanguage.UILanguage_swedish;
        }
        if ("1046".equals(lcid)) {
            return UiLanguage.UILanguage_PT_BR;
        }
        if ("2070".equals(lcid)) {
            return UiLanguage.UILanguage_PT_EU;
        }
        if ("1042".equals(lcid)) {
            return UiLanguage.UILanguage_korean;
        }
        // Two different codes give the two Spanish constants: "3082" yields spanish_eu (tagged
        // es-ES) and "2058" yields spanish (tagged es).
        if ("3082".equals(lcid)) {
            return UiLanguage.UILanguage_spanish_eu;
        }
        if ("2058".equals(lcid)) {
            return UiLanguage.UILanguage_spanish;
        }
        if ("1040".equals(lcid)) {
            return UiLanguage.UILanguage_italian;
        }
        if ("2074".equals(lcid)) {
            return UiLanguage.UILanguage_Serbian;
        }
        if ("5146".equals(lcid)) {
            return UiLanguage.UILanguage_Bosnian;
        }
        if ("1071".equals(lcid)) {
            return UiLanguage.UILanguage_Macedonian;
        }
        if ("1026".equals(lcid)) {
            return UiLanguage.UILanguage_Bulgarian;
        }
        if ("1058".equals(lcid)) {
            return UiLanguage.UILanguage_Ukrainian;
        }
        if ("1032".equals(lcid)) {
            return UiLanguage.UILanguage_Greek;
        }
        if ("1044".equals(lcid)) {
            return UiLanguage.UILanguage_Norwegian;
        }
        if ("1030".equals(lcid)) {
            return UiLanguage.UILanguage_Danish;
        }
        if ("1029".equals(lcid)) {
            return UiLanguage.UILanguage_Czech;
        }
        if ("1038".equals(lcid)) {
            return UiLanguage.UILanguage_Hungarian;
        }
        if ("1051".equals(lcid)) {
            return UiLanguage.UILanguage_Slovak;
        }
        if ("1045".equals(lcid)) {
            return UiLanguage.UILanguage_Polish;
        }
        if ("1048".equals(lcid)) {
            return UiLanguage.UILanguage_Romanian;
        }
        if ("1035".equals(lcid)) {
            return UiLanguage.UILanguage_Finnish;
        }
        if ("1061".equals(lcid)) {
            return UiLanguage.UILanguage_Estonian;
        }
        if ("1062".equals(lcid)) {
            return UiLanguage.UILanguage_Latvian;
        }
        if ("1063".equals(lcid)) {
            return UiLanguage.UILanguage_Lithuanian;
        }
        if ("1060".equals(lcid)) {
            return UiLanguage.UILanguage_Slovenian;
        }
        if ("1050".equals(lcid)) {
            return UiLanguage.UILanguage_Croatian;
        }
        if ("1055".equals(lcid)) {
            return UiLanguage.UILanguage_Turkish;
        }
        if ("1066".equals(lcid)) {
            return UiLanguage.UILanguage_Vietnamese;
        }
        if ("1057".equals(lcid)) {
            return UiLanguage.UILanguage_Indonesia;
        }
        if ("1043".equals(lcid)) {
            return UiLanguage.UILanguage_Dutch;
        }
        if ("1086".equals(lcid)) {
            return UiLanguage.UILanguage_Malay;
        }
        if ("1054".equals(lcid)) {
            return UiLanguage.UILanguage_Thai;
        }
        if ("1081".equals(lcid)) {
            return UiLanguage.UILanguage_Hindi;
        }
        if ("1025".equals(lcid)) {
            return UiLanguage.UILanguage_Arabic;
        }
        if ("1065".equals(lcid)) {
            return UiLanguage.UILanguage_Farsi;
        }
        if ("1037".equals(lcid)) {
            return UiLanguage.UILanguage_Hebrew;
        }
        if ("1027".equals(lcid)) {
            return UiLanguage.UILanguage_Catalan;
        }
        // The last code is tested in a conditional expression rather than an if, with the same
        // effect: "1109" gives UILanguage_Burma, and anything else gives the English fallback.
        return "1109".equals(lcid) ? UiLanguage.UILanguage_Burma : language;
    }
}
