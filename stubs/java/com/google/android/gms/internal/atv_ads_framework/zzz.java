// Stand-in for a type of Google's atv_ads_framework (not served): the builder of zzaa.
// Its original names and strings are hidden and are not restored here.
package com.google.android.gms.internal.atv_ads_framework;

public final class zzz extends zzdd {
    zzz(Object unused) {
        super(zzaa.zzd);
    }
}
