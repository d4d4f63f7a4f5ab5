package com.lordarel.clock.preferences;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

public class ListPreferenceAutoSummary extends ListPreference implements IPreferencesNotStored {
	private IPreferenceChangeListener listener;

	public ListPreferenceAutoSummary(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public CharSequence getSummary() {
		// The summary always shows the chosen entry.
		return getEntry();
	}

	@Override
	public void setValue(String value) {
		// A pick in the dialog comes here too; the value is stored before the listener runs.
		super.setValue(value);
		if (this.listener != null) {
			this.listener.onChange(this);
		}
	}

	@Override
	public void setChangeListener(IPreferenceChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void setValue(Object data) {
		// A non-String throws ClassCastException.
		setValue((String) data);
	}

	@Override
	public Object getValueCurrent() {
		return getValue();
	}
}
