// Stand-in for a type of Google's atv_ads_framework (not served): the base of the framework's message builders.
// Its original names and strings are hidden and are not restored here.
package com.google.android.gms.internal.atv_ads_framework;

public abstract class zzdd {
    /** The default instance of the message this builder builds. */
    final zzdh zza;

    protected zzdd(zzdh defaultInstance) {
        this.zza = defaultInstance;
    }
}
