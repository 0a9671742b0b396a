// Stand-in for the mobile ad SDK's initialisation status.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
