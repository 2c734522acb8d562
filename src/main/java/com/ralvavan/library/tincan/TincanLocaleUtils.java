package com.ralvavan.library.tincan;

import android.os.Build;

import java.util.Locale;

/**
 * Builds IETF language tags from a Locale, also below API 21 where
 * Locale.toLanguageTag() is not available.
 */
public class TincanLocaleUtils {

    public static String makeDefaultLanguageTag() {
        return makeLanguageTag(Locale.getDefault());
    }

    public static String makeLanguageTag(Locale locale) {
        // Locale.toLanguageTag() is available from API 21
        if (Build.VERSION.SDK_INT >= 21) {
            return locale.toLanguageTag();
        }

        String language = locale.getLanguage();
        String region = locale.getCountry();
        String variant = locale.getVariant();

        // special case for pre-Java6 deprecated tags
        if ("no".equals(language) && "NO".equals(region) && "NY".equals(variant)) {
            language = "nn";
            region = "NO";
            variant = "";
        }

        // Variant subtags use '-' in a language tag, e.g. "POSIX_A" becomes "POSIX-A".
        variant = variant.replace('_', '-');

        StringBuilder tag = new StringBuilder(16);

        tag.append(language);
        if (!region.isEmpty()) {
            tag.append('-').append(region);
        }
        if (!variant.isEmpty()) {
            tag.append('-').append(variant);
        }

        // and now extensions, API 21+
        String privateXUse = null;
        // Only reached below API 21 because of the early return, so this block never runs and
        // extension and private-use parts are dropped there.
        if (Build.VERSION.SDK_INT >= 21) {
            for (Character extensionKey : locale.getExtensionKeys()) {
                if(!extensionKey.equals('x')) { // x is private use, appended after the other extensions
                    tag.append('-').append(extensionKey).append('-').append(locale.getExtension(extensionKey));
                }
            }
            privateXUse = locale.getExtension('x');
        }

        // and private use AFTER extensions, to make things even more simple!
        if (privateXUse != null ) {
            tag.append("-x-").append(privateXUse);
        }

        // Always empty, so the lvariant block below never appends anything.
        String lvariant = "";
        if (!lvariant.isEmpty()) {
            if (privateXUse == null) {
                tag.append("-x-lvariant-");
            } else {
                tag.append('-');
            }
            tag.append(lvariant);
        }

        return tag.toString();
    }

}
