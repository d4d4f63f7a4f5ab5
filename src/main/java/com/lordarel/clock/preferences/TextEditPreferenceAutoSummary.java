/*
 * Text preference whose summary always shows its current text, and which notifies an optional
 * listener on every setText call, including values loaded through setValue.
 */
package com.lordarel.clock.preferences;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

public class TextEditPreferenceAutoSummary extends EditTextPreference implements IPreferencesNotStored {
	private IPreferenceChangeListener listener;

	public TextEditPreferenceAutoSummary(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextEditPreferenceAutoSummary(Context context) {
		super(context);
	}

	@Override
	public CharSequence getSummary() {
		return getText();
	}

	@Override
	public void setText(String text) {
		super.setText(text);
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
		// Non-String data throws ClassCastException; the listener still fires because setText is
		// overridden above.
		setText((String) data);
	}

	@Override
	public Object getValueCurrent() {
		return super.getText();
	}
}
