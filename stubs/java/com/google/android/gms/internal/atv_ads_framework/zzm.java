// Stand-in for a type of Google's atv_ads_framework (not served): the builder of zzn.
// Its original names and strings are hidden and are not restored here.
package com.google.android.gms.internal.atv_ads_framework;

public final class zzm extends zzdd {
    zzm(Object unused) {
        super(zzn.zzb);
    }
}
