// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.initialization.InitializationStatus):
// there are no ad network adapters, so nothing to report.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
