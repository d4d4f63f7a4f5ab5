package com.lordarel.clock.preferences;

import android.content.Context;
import android.util.AttributeSet;

public class SwitchPreference extends android.preference.SwitchPreference implements IPreferencesNotStored {
	private IPreferenceChangeListener listener;

	public SwitchPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setChecked(boolean checked) {
		// The parent stores the state first, so a listener reading getValueCurrent sees it. A
		// click by the user comes here too.
		super.setChecked(checked);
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
		// A non-Boolean throws ClassCastException.
		setChecked((Boolean) data);
	}

	@Override
	public Object getValueCurrent() {
		return isChecked();
	}
}
