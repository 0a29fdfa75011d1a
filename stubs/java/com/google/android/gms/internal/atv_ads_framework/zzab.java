// Stand-in for a type of Google's atv_ads_framework (not served): the builder of zzac.
// Its original names and strings are hidden and are not restored here.
package com.google.android.gms.internal.atv_ads_framework;

public final class zzab extends zzdd {
    zzab(Object unused) {
        super(zzac.zzb);
    }
}
