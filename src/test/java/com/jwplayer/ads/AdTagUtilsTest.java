/*
 * Checks how AdTagUtils.appendCustomParams writes a map into an IMA AdsRequest's tag URL as a
 * single URL-encoded cust_params value. PARAMS is a LinkedHashMap, so iterating it gives a before
 * b.
 */
package com.jwplayer.ads;

import static org.junit.Assert.assertEquals;

import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AdTagUtilsTest {
    private static final Map<String, String> PARAMS = new LinkedHashMap<>();

    static {
        PARAMS.put("a", "1");
        PARAMS.put("b", "2");
    }

    @Test
    public void appendsCustParamsToTagWithout() {
        AdsRequest request = request("https://ads.example/tag?iu=x");
        AdTagUtils.appendCustomParams(request, PARAMS);
        // With no cust_params in the tag, a=1&b=2 is encoded and appended as a new query
        // parameter.
        assertEquals("https://ads.example/tag?iu=x&cust_params=a%3D1%26b%3D2", request.getAdTagUrl());
    }

    @Test
    public void insertsAheadOfExistingCustParams() {
        AdsRequest request = request("https://ads.example/tag?cust_params=x%3D9&iu=x");
        AdTagUtils.appendCustomParams(request, PARAMS);
        // With an existing cust_params, the new pairs go before x=9 inside the same value, here as
        // b=2 then a=1, and iu stays after it.
        assertEquals("https://ads.example/tag?cust_params=b%3D2%26a%3D1%26x%3D9&iu=x", request.getAdTagUrl());
    }

    private static AdsRequest request(String tag) {
        // The request comes from the IMA SDK factory, so the tag URL is read back from a real
        // AdsRequest.
        AdsRequest request = ImaSdkFactory.getInstance().createAdsRequest();
        request.setAdTagUrl(tag);
        return request;
    }
}
