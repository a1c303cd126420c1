/*
 * Round-trips each supported value type through SharedPreferencesUtils on the Robolectric
 * application. An absent key must report false and yield the given default, and every saved value
 * must read back unchanged.
 */
package com.veldetix.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharedPreferencesUtilsTest {

    @Test
    public void storesAndReadsBackEachType() {
        Context c = RuntimeEnvironment.getApplication();
        // Robolectric gives each test a fresh application, so the store starts empty.
        assertFalse(SharedPreferencesUtils.contains(c, "s"));
        assertEquals("none", SharedPreferencesUtils.getString(c, "s", "none"));

        SharedPreferencesUtils.saveString(c, "s", "text");
        SharedPreferencesUtils.saveBoolean(c, "b", true);
        // 2^40 lies outside the int range, so the read passes only if all 64 bits are kept.
        SharedPreferencesUtils.saveLong(c, "l", 1L << 40);
        SharedPreferencesUtils.saveInt(c, "i", 7);
        SharedPreferencesUtils.saveFloat(c, "f", 1.5f);

        assertTrue(SharedPreferencesUtils.contains(c, "s"));
        assertEquals("text", SharedPreferencesUtils.getString(c, "s", null));
        assertTrue(SharedPreferencesUtils.getBoolean(c, "b", false));
        assertEquals(1L << 40, SharedPreferencesUtils.getLong(c, "l", 0));
        assertEquals(7, SharedPreferencesUtils.getInt(c, "i", 0));
        // A zero delta works because 1.5 is exact in binary floating point.
        assertEquals(1.5f, SharedPreferencesUtils.getFloat(c, "f", 0), 0);
    }
}
