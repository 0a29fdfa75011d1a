// Stand-in for a type of Google's atv_ads_framework (not served): the builder of zzu.
// Its original names and strings are hidden and are not restored here.
package com.google.android.gms.internal.atv_ads_framework;

public final class zzt extends zzdd {
    zzt(Object unused) {
        super(zzu.zzb);
    }
}
