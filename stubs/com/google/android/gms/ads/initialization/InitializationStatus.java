package com.google.android.gms.ads.initialization;

/**
 * Stand-in for Google Mobile Ads' initialization status; it reports nothing.
 */
public interface InitializationStatus {
}
