package com.ralvavan.utils.service;

import android.support.annotation.NonNull;

/**
 * Store options related to the image (format, scale type).
 */
public final class Kyashu {

    private Kyashu() {
    }

    public static enum Format {
        /**
         * ORIGINAL renders as an empty string through toString, unlike PNG and JPG.
         */
        PNG("png"), JPG("jpg"), ORIGINAL("");

        private final String _text;

        private Format(String text) {
            _text = text;
        }

        @Override
        public String toString() {
            return _text;
        }
    }

    public static enum ScaleType {
        FIT("fit"), FILL("fill");

        private final String _text;

        private ScaleType(String text) {
            _text = text;
        }

        /**
         * Parse the given {@link String} and return a matched {@link ScaleType}.
         *
         * @param scaleTypeString The String to parse.
         * @return a matched {@link ScaleType}, otherwise throw an {@link IllegalArgumentException}.
         */
        public static ScaleType parse(@NonNull String scaleTypeString) {
            // Matches against the lowercase text, ignoring case, so "FIT" and "fit" both give FIT.
            for (ScaleType scaleType : values()) {
                if (scaleType.toString().equalsIgnoreCase(scaleTypeString)) {
                    return scaleType;
                }
            }
            // Unknown text throws instead of returning a default.
            throw new IllegalArgumentException("Can't parse ScaleType");
        }

        @Override
        public String toString() {
            return _text;
        }
    }
}
