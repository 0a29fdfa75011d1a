/*
 * Holds an int zze and two strings, zzf and zzg. Each setter also sets its own zzd bit: 1 for zze,
 * 2 for zzf and 4 for zzg.
 */
package com.google.android.gms.internal.atv_ads_framework;

public final class zzp extends zzdh implements zzep
{
    static final zzp zzb = new zzp();
    int zzd;
    int zze;
    String zzf = "";
    String zzg = "";

    static
    {
        zzdh.zzx(zzp.class, zzb);
    }

    private zzp()
    {
    }

    public static zzo zza()
    {
        return (zzo)zzb.zzo();
    }

    static void access$6300(zzp message, String value) {
        // getClass() rejects a null string before the bit is set, so a failed call changes neither
        // zzd nor the field.
        value.getClass();
        message.zzd |= 2;
        message.zzf = value;
    }

    static void access$6400(zzp message, String value) {
        value.getClass();
        message.zzd |= 4;
        message.zzg = value;
    }

    @Override
    protected final Object zze(int methodId, Object firstArg, Object secondArg)
    {
        switch (methodId - 1) {
            case 0: {
                return (byte)1;
            }
            case 2: {
                final Object[] objects = { "", "", zzq.zza, "", "" };
                return zzu(zzb, "", objects);
            }
            case 3: {
                return new zzp();
            }
            case 4: {
                return new zzo(null);
            }
            case 5: {
                return zzb;
            }
            default: {
                return null;
            }
        }
    }

    static void access$7000(zzp message, int value) {
        // The value is stored one below the argument, as in zzn, so passing 1 stores 0.
        message.zze = value - 1;
        message.zzd |= 1;
    }
}
