package com.melvaren.app.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melvaren.app.config.AppConfig;
import com.melvaren.app.helper.BuildFlavorConfig;
import com.melvaren.lib.common.http.HttpRequest;
import com.melvaren.useragent.api.ServerConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/**
 * The start (MMRApplication.onCreate, run by Robolectric for this test) reads the APK's channel: there is
 * none here, so the default "takeout", which decides the flavour and goes with every server request.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartJobTest {

    @Test
    public void startTakesTheDefaultChannel() throws Exception {
        assertFalse(BuildFlavorConfig.isDevFlavor());
        assertFalse(BuildFlavorConfig.isCashRegisterFlavor());
        assertFalse(BuildFlavorConfig.isPadFlavor());
        assertTrue("the mode is the product type", BuildFlavorConfig.isModeOne());
        assertEquals(AppConfig.VERSION_CODE, ServerConfig.getVersionCode());
        Field channel = HttpRequest.class.getDeclaredField("channelId");
        channel.setAccessible(true);
        assertEquals("android-takeout", channel.get(null));
    }
}
