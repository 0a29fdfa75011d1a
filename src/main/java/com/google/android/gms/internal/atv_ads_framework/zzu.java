/*
 * Holds two strings, zze and zzf, marked as set by bits 1 and 2 of zzd. zza() casts the result of
 * zzo() on the default instance zzb to zzt.
 */
package com.google.android.gms.internal.atv_ads_framework;

public final class zzu extends zzdh implements zzep
{
    static final zzu zzb = new zzu();
    int zzd;
    String zze = "";
    String zzf = "";

    static {
        zzdh.zzx(zzu.class, zzb);
    }

    private zzu() {
    }

    public static zzt zza()
    {
        return (zzt)zzb.zzo();
    }

    static void access$6300(zzu message, String value) {
        // getClass() throws on null before any write; otherwise bit 1 is set and zze is replaced.
        // access$6400 does the same for zzf with bit 2.
        value.getClass();
        message.zzd |= 1;
        message.zze = value;
    }

    static void access$6400(zzu message, String value) {
        value.getClass();
        message.zzd |= 2;
        message.zzf = value;
    }

    @Override
    protected final Object zze(final int methodId, final Object firstArg, final Object secondArg) {
        switch (methodId - 1) {
            case 0: {
                return (byte)1;
            }
            case 2: {
                final Object[] objects = { "", "", "" };
                return zzu(zzb, "", objects);
            }
            case 3: {
                return new zzu();
            }
            case 4: {
                return new zzt(null);
            }
            case 5: {
                return zzb;
            }
            default: {
                return null;
            }
        }
    }
}
