/*
 * Checks two parts of the clock's time-zone preference. First, whole-hour offsets turn into
 * "UTC+h" or "UTC-h" entry values and parse back, with text that does not parse giving 0. Second,
 * the system zone list holds one zone per whole hour, strictly rising from -12 to +14.
 */
package com.lordarel.clock.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.List;

public class TimeZonePreferenceTest {

    @Test
    public void entryValuesAndTheirParsing() {
        assertEquals("UTC+3", TimeZonePreference.toEntryValue(3));
        assertEquals("UTC-5", TimeZonePreference.toEntryValue(-5));
        assertEquals(-5, TimeZonePreference.toOffsetUTCHour("UTC-5"));
        assertEquals(3, TimeZonePreference.toOffsetUTCHour("UTC+3"));
        // "UTC" has no sign or digits to read, and the parser answers 0 for it without throwing.
        assertEquals("input that does not parse", 0, TimeZonePreference.toOffsetUTCHour("UTC"));
    }

    @Test
    public void oneZonePerWholeHourWestToEast() {
        List<TimeZoneWrap> zones = TimeZoneWrap.getSystemTimeZones();
        for (int i = 1; i < zones.size(); i++) {
            // Requiring strict less-than between each neighbouring pair rules out both duplicate
            // hours and out-of-order zones; the message names the pair that breaks the rule.
            assertTrue(zones.get(i - 1) + " " + zones.get(i), zones.get(i - 1).offsetUTCHour < zones.get(i).offsetUTCHour);
        }
        assertEquals(-12, zones.get(0).offsetUTCHour);
        assertEquals(14, zones.get(zones.size() - 1).offsetUTCHour);
    }
}
