/*
 * Puts a ColorPickerView in an alert dialog with two panels: one keeps the starting color, the
 * other follows every change the view reports. Callers read the choice with getColor and can show
 * or label the view's alpha slider.
 */
package com.priledor.paintshop;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public class ColorPickerDialog extends AlertDialog implements ColorPickerView.OnColorChangedListener {

	private ColorPickerView colorPickerView = null;
	private View newColorPanel = null;

	public ColorPickerDialog(Context context, int initialColor) {
		super(context);
		View layout = LayoutInflater.from(context).inflate(R.layout.dialog_color_picker, null);
		setView(layout);

		colorPickerView = (ColorPickerView) layout.findViewById(R.id.color_picker_view);
		newColorPanel = layout.findViewById(R.id.new_color_panel);
		layout.findViewById(R.id.old_color_panel).setBackgroundColor(initialColor);

		colorPickerView.setOnColorChangedListener(this);
		colorPickerView.setColor(initialColor);
		// Called directly once so the new-color panel shows the starting color before any touch,
		// since setColor does not notify the listener.
		onColorChanged(initialColor);
	}

	@Override
	public void onColorChanged(int color) {
		newColorPanel.setBackgroundColor(color);
	}

	public void setAlphaSliderVisible(boolean visible) {
		colorPickerView.setAlphaSliderVisible(visible);
	}

	public void setAlphaSliderText(String text) {
		colorPickerView.setAlphaSliderText(text);
	}

	public int getColor() {
		return colorPickerView.getColor();
	}
}
