// Stand-in for a type of Google's atv_ads_framework (not served): a list value converter.
// Its original names and strings are hidden and are not restored here.
package com.google.android.gms.internal.atv_ads_framework;

final class zzy implements zzdn {
}
