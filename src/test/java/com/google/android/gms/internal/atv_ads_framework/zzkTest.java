/*
 * Checks two behaviours through the classes' own members. Each call to zzk.zza() returns a new
 * builder whose zza field is zzk.zzb, and zzs.access$6400 stores its string in zze and sets zzd to
 * 1.
 */
package com.google.android.gms.internal.atv_ads_framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class zzkTest {
    @Test
    public void builderHoldsDefaultInstance() {
        zzj builder = zzk.zza();
        assertSame(zzk.zzb, builder.zza);
        assertNotSame(builder, zzk.zza());
    }

    @Test
    public void stringSetterKeepsItsValue() {
        zzs message = (zzs) zzs.zzb.zze(4, null, null);
        zzs.access$6400(message, "value");
        assertEquals("value", message.zze);
        assertEquals(1, message.zzd);
    }
}
