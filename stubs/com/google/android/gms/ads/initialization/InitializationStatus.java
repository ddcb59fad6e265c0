// Stand-in for Google AdMob's initialisation status (ad service, not served here).
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
