/*
 * Callback handed the preference whose current value has just changed.
 */
package com.lordarel.clock.preferences;

public interface IPreferenceChangeListener {
	void onChange(IPreferencesNotStored preference);
}
