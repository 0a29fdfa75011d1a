/*
 * Holds a string zze and a boolean zzf, with zzd bit 1 marking zze as set and bit 2 marking zzf.
 */
package com.google.android.gms.internal.atv_ads_framework;

public final class zzk extends zzdh implements zzep
{
    static final zzk zzb = new zzk();
    int zzd;
    boolean zzf;
    String zze = "";

    static {
        zzdh.zzx(zzk.class, zzb);
    }

    private zzk() {
    }

    public static zzj zza()
    {
        return (zzj)zzb.zzo();
    }

    static void access$6300(zzk message, String value) {
        // getClass() throws NullPointerException on a null value before zzd or zze change, so a
        // rejected call leaves the object as it was.
        value.getClass();
        message.zzd |= 1;
        message.zze = value;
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
                return new zzk();
            }
            case 4: {
                return new zzj(null);
            }
            case 5: {
                return zzb;
            }
            default: {
                return null;
            }
        }
    }

    /**
     * A primitive boolean cannot be null, so no check comes first; passing false still marks zzf
     * as set.
     */
    static void access$6900(zzk message, boolean value) {
        message.zzd |= 2;
        message.zzf = value;
    }
}
