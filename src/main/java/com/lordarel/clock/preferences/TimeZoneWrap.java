/*
 * Reduces time zones to whole-hour UTC offsets and builds the sorted list that the time zone
 * preference shows. Each wrapper keeps a truncated hour offset and a display name. Ordering is by
 * offset, then by name, and equality follows that ordering.
 */
package com.lordarel.clock.preferences;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Wraps java.util.TimeZone by its whole-hour UTC offset
 */
class TimeZoneWrap implements Comparable<TimeZoneWrap> {
	/**
	 * The pattern always prints a sign: 3 gives "+3" and -5 gives "-5".
	 */
	static DecimalFormat df = new DecimalFormat("+#;-#");
	// unique parameters
	int offsetUTCHour;
	String displayName;

	public TimeZoneWrap(TimeZone timeZone) {
		// Integer division truncates toward zero: a raw offset of +5:30 (19800000 ms) gives 5, and
		// -3:30 gives -3.
		this.offsetUTCHour = timeZone.getRawOffset() / (60 * 60 * 1000);
		this.displayName = timeZone.getDisplayName();
	}

	/**
	 * returns all available time zones;
	 */
	static List<TimeZoneWrap> getSystemTimeZones() {
		String[] TZ = TimeZone.getAvailableIDs();
		Map<Integer, TimeZoneWrap> timeZonePrefs = new HashMap<>();
		for (String aTZ : TZ) {
			Integer offset = TimeZone.getTimeZone(aTZ).getRawOffset();
			if (!timeZonePrefs.containsKey(offset)) {
				TimeZoneWrap timeZoneWrap = new TimeZoneWrap(TimeZone.getTimeZone(aTZ));
				// The map is keyed by hour, so it holds at most one wrapper per whole-hour offset.
				timeZonePrefs.put(timeZoneWrap.offsetUTCHour, timeZoneWrap);
			}
		}
		ArrayList<TimeZoneWrap> zones = new ArrayList<>(timeZonePrefs.values());
		// Sorted ascending by hour offset, so "UTC-5" comes before "UTC+3".
		Collections.sort(zones);
		return zones;
	}

	/**
	 * returns current time zones;
	 */
	static TimeZoneWrap getCurrentTimeZone() {
		Calendar cal = Calendar.getInstance();
		TimeZone tz = cal.getTimeZone();
		return new TimeZoneWrap(tz);
	}

	@Override
	public int compareTo(TimeZoneWrap o) {
		// Hour offsets lie far inside int range, so this subtraction cannot overflow; ties fall
		// back to the display name.
		int cmp1 = this.offsetUTCHour - o.offsetUTCHour;
		if (cmp1 == 0) {
			cmp1 = this.displayName.compareTo(o.displayName);
		}
		return cmp1;
	}

	@Override
	public boolean equals(Object o) {
		boolean result = true;
		if (this != o) {
			if (!(o instanceof TimeZoneWrap)) {
				result = false;
			} else {
				TimeZoneWrap t = (TimeZoneWrap) o;
				if (this.compareTo(t) != 0) {
					result = false;
				}
			}
		}
		return result;
	}

	@Override
	public int hashCode() {
		int result = 1;
		// df is a single static instance, so its hash shifts every wrapper's hash equally; only
		// the offset and the name make hashes differ.
		result = result + df.hashCode();
		result = 31 * result + offsetUTCHour;
		result = 13 * result + displayName.hashCode();
		return result;
	}

	@Override
	public String toString() {
		return "UTC" + df.format(offsetUTCHour);
	}

}
