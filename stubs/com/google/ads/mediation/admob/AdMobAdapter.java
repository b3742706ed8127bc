// Stand-in for the Mobile Ads mediation adapter (not served here): only the key class under which
// an ad request carries its network extras.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
