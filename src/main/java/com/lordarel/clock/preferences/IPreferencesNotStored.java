package com.lordarel.clock.preferences;

/**
 * Preferences whose current value can be read and set apart from what is persisted.
 */
public interface IPreferencesNotStored {
	// set value
	void setValue(Object data);

	// return current (not stored value)
	Object getValueCurrent();

	// return preference key
	String getKey();

	// add optional listener
	void setChangeListener(IPreferenceChangeListener listener);
}
