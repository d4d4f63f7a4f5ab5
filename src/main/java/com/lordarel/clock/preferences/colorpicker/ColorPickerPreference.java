/*
 * Holds one ARGB colour picked from eight fixed ones. onClick lists their names in a dialog, and a
 * tap passes the colour at the same position to onColorChanged, which stores it and redraws the
 * summary. onColorChanged is public, so code can also set the colour without the dialog.
 */
package com.lordarel.clock.preferences.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.preference.Preference;
import android.util.AttributeSet;

/**
 * A colour chosen from a short list in a dialog; the summary shows it as #RRGGBB.
 */
public class ColorPickerPreference extends Preference {
	private static final String[] NAMES = {"Red", "Orange", "Yellow", "Green", "Cyan", "Blue", "Purple", "White"};
	/**
	 * Index-aligned with NAMES: the tapped position `which` picks the colour, so both arrays must
	 * keep the same order and length.
	 */
	private static final int[] COLORS = {Color.RED, 0xFFFF8000, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE,
			0xFF8000FF, Color.WHITE};
	private int color;

	public ColorPickerPreference(Context context) {
		super(context);
	}

	public ColorPickerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ColorPickerPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onClick() {
		new AlertDialog.Builder(getContext())
				.setTitle(getTitle())
				.setItems(NAMES, (dialog, which) -> onColorChanged(COLORS[which]))
				.show();
	}

	@Override
	public CharSequence getSummary() {
		// The alpha byte is masked off before formatting; for example 0xFF0A141E prints as
		// #0A141E.
		return String.format("#%06X", color & 0xFFFFFF);
	}

	public void onColorChanged(int color) {
		this.color = color;
		notifyChanged();
	}
}
