/*
 * List preference offering one entry per whole-hour UTC offset found on the system, with labels
 * and values in the same form, such as "UTC+3". Its two static helpers convert between such a
 * value and its hour offset.
 */
package com.lordarel.clock.preferences;

import android.content.Context;
import android.util.AttributeSet;

import java.text.ParseException;
import java.util.List;

public class TimeZonePreference extends ListPreferenceAutoSummary {
	public TimeZonePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		List<TimeZoneWrap> zones = TimeZoneWrap.getSystemTimeZones();
		CharSequence[] zonesEntries = new CharSequence[zones.size()];
		CharSequence[] zonesValues = new CharSequence[zones.size()];
		for (int i = 0; i < zones.size(); i++) {
			zonesEntries[i] = zones.get(i).toString();
			zonesValues[i] = toEntryValue(zones.get(i).offsetUTCHour);
		}
		setEntryValues(zonesValues);
		setEntries(zonesEntries);
		// The default is the device's current zone in the same format, for example "UTC-5".
		setDefaultValue(TimeZoneWrap.getCurrentTimeZone().toString());
	}

	public static String toEntryValue(int offsetUTCHour) {
		return String.format("UTC%s", TimeZoneWrap.df.format(offsetUTCHour));
	}

	public static int toOffsetUTCHour(String entryValue) {
		int offsetUTCHour = 0;
		try {
			// Strips the prefix and parses the signed number, so "UTC+3" gives 3 and "UTC-5" gives
			// -5. Unparseable text is logged and yields 0.
			offsetUTCHour = TimeZoneWrap.df.parse(entryValue.replace("UTC", "")).intValue();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return offsetUTCHour;
	}
}
