/*
 * Holds one list field, zze, of zza() values taken from zzx items. Each add first runs zzf(), so a
 * list whose zzc() is false is replaced before anything is written.
 */
package com.google.android.gms.internal.atv_ads_framework;

public final class zzaa extends zzdh implements zzep {

    private static final zzdn zzb = new zzy();
    static final zzaa zzd = new zzaa();
    zzdm zze = zzr();

    static {
        zzdh.zzx(zzaa.class, zzd);
    }

    private zzaa() {
    }

    public static zzz zza() {
        return (zzz) zzd.zzo();
    }

    static void access$6300(zzaa message, zzx item) {
        item.getClass();
        message.zzf();
        message.zze.zzh(item.zza());
    }

    static void access$6400(zzaa message, Iterable iterable) {
        message.zzf();
        for (zzx item : (Iterable<zzx>) iterable) {
            message.zze.zzh(item.zza());
        }
    }

    final void zzf() {
        zzdm list = this.zze;
        if (!list.zzc()) {
            int size = list.size();
            // An empty list is replaced by zzg(10); otherwise the argument is double the size, so
            // a 4-element list gives zzg(8).
            this.zze = list.zzg(size == 0 ? 10 : size + size);
        }
    }

    @Override
    protected final Object zze(int methodId, Object firstArg, Object secondArg) {
        // Dispatch is on methodId minus one: 1 returns byte 1, 3 returns zzu(...), 4 a new
        // instance, 5 a new zzz, 6 the shared default zzd, and anything else null.
        switch (methodId - 1) {
            case 0:
                return (byte)1;
            case 2:
                Object[] objects = new Object[]{"", zzw.zza};
                return zzu(zzd, "", objects);
            case 3:
                return new zzaa();
            case 4:
                return new zzz(null);
            case 5:
                return zzd;
            default:
                return null;
        }
    }
}
