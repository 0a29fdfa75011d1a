// Stand-in for a type of Google's atv_ads_framework (not served): an enum of the framework; its values are hidden.
// Its original names and strings are hidden and are not restored here.
package com.google.android.gms.internal.atv_ads_framework;

public enum zzx {
    ;

    /** The value's number. */
    public int zza() {
        return ordinal();
    }
}
