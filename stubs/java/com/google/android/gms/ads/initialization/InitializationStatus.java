// Stand-in for the Google Mobile Ads SDK: the status handed over when initialization ends.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
