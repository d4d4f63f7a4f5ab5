/*
 * Shows an int in a dialog with a SeekBar and reports each confirmed pick. The constructor reads
 * the upper bound from the layout attributes, onCreateDialogView builds a bar at the current
 * value, and onDialogClosed hands the bar's progress to setValue. setValue keeps the int in a
 * field, refreshes the summary and then calls the listener, which may read it back through
 * getValueCurrent.
 */
package com.lordarel.clock.preferences;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

/**
 * A whole number from 0 to android:max, picked on a SeekBar in a dialog.
 */
public class SeekBarPreference extends DialogPreference implements IPreferencesNotStored {
	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
	private final int max;
	private int value;
	private SeekBar seekBar;
	private IPreferenceChangeListener listener;

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Without a max attribute in the android namespace the bound is 100; the value field
		// starts at 0 until setValue is called.
		max = attrs.getAttributeIntValue(ANDROID_NS, "max", 100);
	}

	@Override
	protected View onCreateDialogView() {
		// A new bar is made each time the dialog opens, so it starts at the last kept value, not
		// where an earlier cancelled dialog left it.
		seekBar = new SeekBar(getContext());
		seekBar.setMax(max);
		seekBar.setProgress(value);
		return seekBar;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		if (positiveResult) {
			// Only a positive close passes the progress on; a cancel leaves both the value and the
			// listener untouched.
			setValue(seekBar.getProgress());
		}
	}

	@Override
	public CharSequence getSummary() {
		return String.valueOf(value);
	}

	@Override
	public void setChangeListener(IPreferenceChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void setValue(Object data) {
		// A non-Integer throws ClassCastException. The value is kept before the listener runs.
		value = (Integer) data;
		// notifyChanged makes the list redraw, so getSummary shows the new number.
		notifyChanged();
		if (this.listener != null) {
			this.listener.onChange(this);
		}
	}

	@Override
	public Object getValueCurrent() {
		return value;
	}
}
