/*
 * Checks two AndroidAPI getters on the instance that MainActivity leaves in its static androidApi
 * field after setup: system properties, and the country of the device locale.
 */
package com.galnolio.hunters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class AndroidAPITest {

    private AndroidAPI start() {
        Robolectric.buildActivity(MainActivity.class).setup();
        return MainActivity.androidApi;
    }

    @Test
    public void systemPropertyIsReadUnsetIsNullAndNullNameIsEmpty() {
        System.setProperty("hunters.test.property", "on");
        AndroidAPI api = start();

        assertEquals("on", api.GetSystemProperty("hunters.test.property"));
        assertNull(api.GetSystemProperty("hunters.test.unset"));
        // A null name gives the empty string, unlike an unset name, which gives null.
        assertEquals("", api.GetSystemProperty(null));
    }

    /**
     * The fr-rFR qualifier makes French in France the primary locale, so the country is FR.
     */
    @Test
    @Config(qualifiers = "fr-rFR")
    public void countryComesFromThePrimaryLocale() {
        assertEquals("FR", start().GetDeviceLocaleCountry());
    }
}
