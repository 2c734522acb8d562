/*
 * Each constant carries its collector base address in url, fixed at construction.
 */
package com.valvilio.tech.mobile.analytics;

/**
 * RAT collector endpoints; used when the manifest names none.
 */
enum RatEnvironment {
    PROD("https://rat.example/");

    final String url;

    RatEnvironment(String url) {
        this.url = url;
    }
}
