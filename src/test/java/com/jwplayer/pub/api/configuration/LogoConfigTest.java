/*
 * Builds LogoConfig objects and checks the values read back when margin, position and fading are
 * left unset, and that an explicit margin of 0 is kept.
 */
package com.jwplayer.pub.api.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LogoConfigTest {

    @Test
    public void unsetMarginAndPositionReadAsDefaults() {
        LogoConfig config = new LogoConfig.Builder().imageFile("logo.png").build();

        assertEquals(Integer.valueOf(8), config.getMargin());
        assertEquals(LogoConfig.LOGO_TOP_LEFT, config.getPosition());
        assertFalse(config.isFades());
        // 0 comes back as given rather than the default 8, so zero counts as a set margin.
        assertEquals(Integer.valueOf(0), new LogoConfig.Builder().margin(0).build().getMargin());
    }
}
