// Stand-in for the ads consent library (not served here): the consent states the app stores.
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN, NON_PERSONALIZED, PERSONALIZED
}
