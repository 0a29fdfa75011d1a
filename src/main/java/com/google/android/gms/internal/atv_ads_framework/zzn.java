/*
 * Holds three int fields, each stored one below the value passed in. Bits 1, 2 and 4 of zzd flag
 * zze, zzf and zzg.
 */
package com.google.android.gms.internal.atv_ads_framework;

public final class zzn extends zzdh implements zzep
{
    static final zzn zzb = new zzn();
    int zzd;
    int zze;
    int zzf;
    int zzg;

    static
    {
        zzdh.zzx(zzn.class, zzb);
    }

    private zzn() { }

    public static zzm zza()
    {
        return (zzm)zzb.zzo();
    }

    @Override
    protected final Object zze(int methodId, Object firstArg, Object secondArg) {
        // methodId 1 returns byte 1, 3 passes zzb and the field table to zzu, 4 builds a new zzn,
        // 5 a new zzm and 6 returns zzb; others give null.
        switch (methodId - 1) {
            case 0: {
                return (byte)1;
            }
            case 2: {
                final Object[] objects = { "", "", zzi.zza, "", zzh.zza, "", zzl.zza };
                return zzu(zzb, "", objects);
            }
            case 3: {
                return new zzn();
            }
            case 4: {
                return new zzm(null);
            }
            case 5: {
                return zzb;
            }
            default: {
                return null;
            }
        }
    }

    static void access$6400(zzn message, int value) {
        // Passing 3 stores 2; passing Integer.MIN_VALUE wraps to Integer.MAX_VALUE under int
        // overflow.
        message.zze = value - 1;
        message.zzd |= 1;
    }

    static void access$6900(zzn message, int value) {
        message.zzf = value - 1;
        message.zzd |= 2;
    }

    static void access$7000(zzn message, int value) {
        message.zzg = value - 1;
        message.zzd |= 4;
    }
}
