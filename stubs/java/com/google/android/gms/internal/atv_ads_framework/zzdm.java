// Stand-in for a type of Google's atv_ads_framework (not served): the framework's list of int values.
// Its original names and strings are hidden and are not restored here.
package com.google.android.gms.internal.atv_ads_framework;

import java.util.ArrayList;

public final class zzdm extends ArrayList<Integer> {
    static final zzdm zza = new zzdm(0, false);
    private final boolean zzb;

    private zzdm(int capacity, boolean modifiable) {
        super(capacity);
        this.zzb = modifiable;
    }

    /** Whether this list may be changed. */
    public boolean zzc() {
        return zzb;
    }

    /** A changeable copy with room for capacity values. */
    public zzdm zzg(int capacity) {
        zzdm copy = new zzdm(Math.max(capacity, size()), true);
        copy.addAll(this);
        return copy;
    }

    public void zzh(int value) {
        if (!zzb) {
            throw new UnsupportedOperationException();
        }
        add(value);
    }
}
