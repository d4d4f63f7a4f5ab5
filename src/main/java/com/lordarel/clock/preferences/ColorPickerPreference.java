/*
 * Adapts a color picker to the not-stored preference contract. It keeps the last color as an int
 * and converts between Android color ints and the library's Color. It tells an optional listener
 * when the user picks a color, but not when setValue loads one.
 */
package com.lordarel.clock.preferences;

import android.content.Context;
import android.util.AttributeSet;

import com.lordarel.libfit.Color;

public class ColorPickerPreference extends com.lordarel.clock.preferences.colorpicker.ColorPickerPreference implements IPreferencesNotStored {
	private int savedValue;
	private IPreferenceChangeListener listener;

	public ColorPickerPreference(Context context) {
		super(context);
	}

	public ColorPickerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ColorPickerPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Android's rgb sets alpha to 255, so a Color of (255, 0, 0) becomes 0xFFFF0000.
	 */
	public static int fromColor(Color color) {
		return android.graphics.Color.rgb(color.getRed(), color.getGreen(), color.getBlue());
	}

	/**
	 * Any alpha in colorRGB is dropped; only the three 8-bit channels are kept.
	 */
	public static Color toColor(int colorRGB) {
		int red = android.graphics.Color.red(colorRGB);
		int green = android.graphics.Color.green(colorRGB);
		int blue = android.graphics.Color.blue(colorRGB);
		return new Color(red, green, blue);
	}

	@Override
	public void setChangeListener(IPreferenceChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void setValue(Object value) {
		// Calls the parent directly, skipping this class's override, so the listener is not
		// fired. A non-Integer value throws ClassCastException.
		super.onColorChanged((int) value);
		savedValue = (int) value;
	}

	@Override
	public Object getValueCurrent() {
		// 0 until a color is set or picked.
		return savedValue;
	}

	@Override
	public void onColorChanged(int color) {
		super.onColorChanged(color);
		// Saved before notifying, so the listener sees the new color through getValueCurrent.
		savedValue = color;
		if (listener != null) {
			listener.onChange(this);
		}
	}
}
