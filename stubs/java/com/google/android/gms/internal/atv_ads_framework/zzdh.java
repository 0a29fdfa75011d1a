// Stand-in for a type of Google's atv_ads_framework (not served): the base of the framework's messages.
// Its original names and strings are hidden and are not restored here.
package com.google.android.gms.internal.atv_ads_framework;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class zzdh implements zzep {
    private static final Map<Class<?>, zzdh> zza = new ConcurrentHashMap<>();

    /** Registers a message class's default instance. */
    protected static void zzx(Class<?> type, zzdh defaultInstance) {
        zza.put(type, defaultInstance);
    }

    /** An empty list that must be copied before it is changed. */
    protected static zzdm zzr() {
        return zzdm.zza;
    }

    /** Bundles a message with its schema text and objects; nothing reads them here. */
    protected static Object zzu(zzep message, String info, Object[] objects) {
        return new Object[] {message, info, objects};
    }

    /** A new builder of this message's type, made by the message itself (method 5). */
    protected final zzdd zzo() {
        return (zzdd) zze(5, null, null);
    }

    /**
     * Per-message operations by number: 1 initialized flag, 3 schema, 4 new instance, 5 new
     * builder, 6 default instance.
     */
    protected abstract Object zze(int methodId, Object firstArg, Object secondArg);
}
