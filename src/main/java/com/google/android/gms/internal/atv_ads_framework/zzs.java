/*
 * Holds a single string, zze, whose presence is marked by bit 1 of zzd. The shared default
 * instance zzb is passed to zzdh.zzx when the class loads.
 */
package com.google.android.gms.internal.atv_ads_framework;

public final class zzs extends zzdh implements zzep
{
    static final zzs zzb = new zzs();
    int zzd;
    String zze = "";

    static {
        zzdh.zzx(zzs.class, zzb);
    }

    private zzs() {
    }

    public static zzr zza()
    {
        return (zzr)zzb.zzo();
    }

    @Override
    protected final Object zze(final int methodId, final Object firstArg, final Object secondArg) {
        switch (methodId - 1) {
            case 0: {
                return (byte)1;
            }
            case 2: {
                final Object[] objects = { "", "" };
                return zzu(zzb, "", objects);
            }
            case 3: {
                return new zzs();
            }
            case 4: {
                return new zzr(null);
            }
            case 5: {
                return zzb;
            }
            default: {
                return null;
            }
        }
    }

    static void access$6400(zzs message, String value) {
        // The bit is set before the assignment, and no getClass() check runs here, so the value
        // passed is stored as it is.
        message.zzd |= 1;
        message.zze = value;
    }
}
