/*
 * Holds four optional sub-objects tracked by bits in zzd (zzg 1, zzh 2, zzi 4, zzj 8). It also has
 * one slot, zzf, that carries either a zzaa or a zzn, with zze recording which. Each setter
 * rejects null through getClass() before changing any field.
 */
package com.google.android.gms.internal.atv_ads_framework;

public final class zzac extends zzdh implements zzep
{
    static final zzac zzb = new zzac();
    int zzd;
    Object zzf;
    zzu zzg;
    zzk zzh;
    zzs zzi;
    zzp zzj;
    /**
     * 0 means the zzf slot is unset; 5 marks a zzaa and 6 a zzn.
     */
    int zze = 0;

    static
    {
        zzdh.zzx(zzac.class, zzb);
    }

    private zzac() {
    }

    public static zzab zza()
    {
        return (zzab)zzb.zzo();
    }

    static void access$6300(zzac message, zzp value) {
        value.getClass();
        message.zzj = value;
        message.zzd |= 8;
    }

    static void access$6400(zzac message, zzaa value) {
        value.getClass();
        // Writing zzf replaces whatever the other setter put there, so the last call between
        // access$6400 and access$6900 wins; no zzd bit is touched.
        message.zzf = value;
        message.zze = 5;
    }

    static void access$6900(zzac message, zzn value) {
        value.getClass();
        message.zzf = value;
        message.zze = 6;
    }

    static void access$7000(zzac message, zzu value) {
        value.getClass();
        message.zzg = value;
        message.zzd |= 1;
    }

    static void access$7200(zzac message, zzk value) {
        value.getClass();
        message.zzh = value;
        message.zzd |= 2;
    }

    static void access$7300(zzac message, zzs value) {
        value.getClass();
        message.zzi = value;
        message.zzd |= 4;
    }

    @Override
    protected final Object zze(int methodId, Object firstArg, Object secondArg) {
        // methodId 4 gives a new zzac, 5 a new zzab and 6 the shared zzb.
        switch (methodId - 1) {
            case 0: {
                return (byte)1;
            }
            case 2: {
                final Object[] objects = {"", "", "", "", "", "", "", zzaa.class, zzn.class};
                return zzu(zzb, "", objects);
            }
            case 3: {
                return new zzac();
            }
            case 4: {
                return new zzab(null);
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
