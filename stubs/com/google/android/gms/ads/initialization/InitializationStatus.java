// Stand-in for play-services-ads (not served by the registry): only what the app calls.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
