package com.jwplayer.ads;

import com.google.ads.interactivemedia.v3.api.AdsRequest;

import java.util.Map;

/**
 * Utilities for ad tag manipulation
 *
 */
public final class AdTagUtils {

    /**
     * Append custom params to ad tag
     *
     * @param request an {@link AdsRequest}
     * @param customParams a map of <key, value> of string to append to ad tag
     */
    public static void appendCustomParams(final AdsRequest request, final Map<String, String> customParams) {
        // Does nothing for a null request, a null map or an empty map.
        if (request == null || customParams == null || customParams.isEmpty()) {
            return;
        }

        String adTagStr = request.getAdTagUrl();

        // Builds "&cust_params=a%3D1%26b%3D2" from {a=1, b=2}; the delete removes the trailing
        // "%26".
        if (!adTagStr.contains("cust_params=")) {
            StringBuilder sb = new StringBuilder();
            sb.append("&");
            sb.append("cust_params=");

            for (Map.Entry<String, String> entry : customParams.entrySet()) {
                sb.append(entry.getKey());
                sb.append("%3D");
                sb.append(entry.getValue());
                sb.append("%26");
            }

            sb.delete(sb.length() - 3, sb.length());

            adTagStr = adTagStr.concat(sb.toString());
            request.setAdTagUrl(adTagStr);
        } else {
            // 12 is the length of "cust_params=". Each pair is inserted ahead of the existing
            // value, so later entries come first: "b%3D2%26a%3D1%26x%3D9".
            int custParamsStart = adTagStr.indexOf("cust_params=") + 12;
            StringBuilder sb = new StringBuilder(adTagStr);

            for (Map.Entry<String, String> entry : customParams.entrySet()) {
                sb.insert(custParamsStart, entry.getKey().concat("%3D").concat(entry.getValue()).concat("%26"));
            }

            request.setAdTagUrl(sb.toString());
        }
    }
}
