// Stand-in for a type of Google's atv_ads_framework (not served): an enum value checker of the framework.
// Its original names and strings are hidden and are not restored here.
package com.google.android.gms.internal.atv_ads_framework;

final class zzh {
    static final zzh zza = new zzh();

    private zzh() {
    }
}
