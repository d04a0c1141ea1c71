/*
 * Keeps a color as hue, saturation, value and alpha and lets the user edit it by touch. It draws a
 * square with saturation rising left to right and value rising bottom to top, a vertical hue bar
 * on the right and, when enabled, a horizontal alpha slider below. onMeasure sizes the square to
 * the width minus the bar and gap, onSizeChanged turns that into three rectangles, and onDraw and
 * onTouchEvent both read them. A touch inside a panel changes one or two components, redraws and
 * reports the new ARGB color to the listener; setColor changes the color without reporting it.
 */
package com.priledor.paintshop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Saturation/value square with a hue bar on its right and, when shown, an alpha slider below.
 */
public class ColorPickerView extends View {

	public interface OnColorChangedListener {
		public void onColorChanged(int color);
	}

	/**
	 * Values of touchedPanel; -1 means the gesture began outside every panel.
	 */
	private static final int PANEL_SV = 0, PANEL_HUE = 1, PANEL_ALPHA = 2;

	private float density = getResources().getDisplayMetrics().density;
	/**
	 * Bar thickness and gap are 30 and 10 density-independent pixels; at density 2 they become 60
	 * and 20 pixels.
	 */
	private float barSize = 30 * density, spacing = 10 * density;

	/**
	 * Hue is in degrees from 0 to 360, saturation and value from 0 to 1, and alpha from 0 to 255.
	 */
	private float hue = 0, sat = 0, val = 0;
	private int alpha = 0xFF;
	private boolean alphaSliderVisible = false;
	private String alphaSliderText = null;
	/**
	 * Set only on ACTION_DOWN and read by every later event of the same gesture.
	 */
	private int touchedPanel = -1;

	private RectF svRect, hueRect, alphaRect;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private OnColorChangedListener listener = null;

	public ColorPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		markerPaint.setStyle(Paint.Style.STROKE);
		markerPaint.setStrokeWidth(2 * density);
		markerPaint.setColor(Color.WHITE);
		textPaint.setColor(Color.BLACK);
		textPaint.setTextSize(14 * density);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnColorChangedListener(OnColorChangedListener listener) {
		this.listener = listener;
	}

	/**
	 * Does not call the listener, so a caller that needs the change shown elsewhere must update it
	 * itself.
	 */
	public void setColor(int color) {
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		hue = hsv[0];
		sat = hsv[1];
		val = hsv[2];
		alpha = Color.alpha(color);
		invalidate();
	}

	public int getColor() {
		return Color.HSVToColor(alpha, new float[] {hue, sat, val});
	}

	public void setAlphaSliderVisible(boolean visible) {
		alphaSliderVisible = visible;
		requestLayout();
		invalidate();
	}

	public void setAlphaSliderText(String text) {
		alphaSliderText = text;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// The square takes what is left of the width beside the hue bar.
		int height = (int) (width - barSize - spacing);
		// The alpha slider adds a gap and a bar below the square; at width 400 and density 1 the
		// height grows from 360 to 400.
		if (alphaSliderVisible) {
			height += spacing + barSize;
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The hue bar sits flush with the right edge and is as tall as the square. alphaRect spans
		// the full width below the gap and is computed even while the slider is hidden.
		float side = w - barSize - spacing;
		svRect = new RectF(0, 0, side, side);
		hueRect = new RectF(w - barSize, 0, w, side);
		alphaRect = new RectF(0, side + spacing, w, side + spacing + barSize);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The rectangles exist only after the first size change, so nothing is drawn before it.
		if (svRect == null) {
			return;
		}
		int hueColor = Color.HSVToColor(new float[] {hue, 1, 1});
		Shader valShader = new LinearGradient(0, svRect.top, 0, svRect.bottom, Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
		Shader satShader = new LinearGradient(svRect.left, 0, svRect.right, 0, Color.WHITE, hueColor, Shader.TileMode.CLAMP);
		// The white-to-black vertical gradient multiplied by the white-to-hue horizontal one gives
		// the square: white top left, pure hue top right, black along the bottom.
		paint.setShader(new ComposeShader(valShader, satShader, PorterDuff.Mode.MULTIPLY));
		canvas.drawRect(svRect, paint);
		// The marker's x is the saturation and its y is 1 minus the value, so full value sits at
		// the top.
		canvas.drawCircle(svRect.left + sat * svRect.width(), svRect.top + (1 - val) * svRect.height(), 5 * density, markerPaint);

		// Seven stops at 0, 60 and so on up to 360 degrees; the last is red again, matching the
		// first.
		int[] hues = new int[7];
		for (int i = 0; i < hues.length; i++) {
			hues[i] = Color.HSVToColor(new float[] {i * 60, 1, 1});
		}
		paint.setShader(new LinearGradient(0, hueRect.top, 0, hueRect.bottom, hues, null, Shader.TileMode.CLAMP));
		canvas.drawRect(hueRect, paint);
		// Hue 180 puts the marker at the middle of the bar.
		float hueY = hueRect.top + hue / 360f * hueRect.height();
		canvas.drawRect(hueRect.left, hueY - 2 * density, hueRect.right, hueY + 2 * density, markerPaint);

		if (alphaSliderVisible) {
			int opaque = Color.HSVToColor(new float[] {hue, sat, val});
			// Runs from the current color with its alpha bits cleared, fully transparent, on the
			// left to the same color fully opaque on the right.
			paint.setShader(new LinearGradient(alphaRect.left, 0, alphaRect.right, 0, opaque & 0x00FFFFFF, opaque, Shader.TileMode.CLAMP));
			canvas.drawRect(alphaRect, paint);
			if (alphaSliderText != null) {
				// The baseline is moved down by a third of the text size so the text sits near the
				// bar's vertical middle.
				canvas.drawText(alphaSliderText, alphaRect.centerX(), alphaRect.centerY() + textPaint.getTextSize() / 3, textPaint);
			}
			// Alpha 255 puts the marker at the right end and 0 at the left.
			float alphaX = alphaRect.left + alpha / 255f * alphaRect.width();
			canvas.drawRect(alphaX - 2 * density, alphaRect.top, alphaX + 2 * density, alphaRect.bottom, markerPaint);
		}
		paint.setShader(null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// The panel touched first keeps the gesture, so a drag does not spill into its neighbour.
			if (svRect.contains(x, y)) {
				touchedPanel = PANEL_SV;
			} else if (hueRect.contains(x, y)) {
				touchedPanel = PANEL_HUE;
			} else if (alphaSliderVisible && alphaRect.contains(x, y)) {
				touchedPanel = PANEL_ALPHA;
			} else {
				touchedPanel = -1;
			}
		}
		// Move and up events keep editing the panel chosen at the down; a gesture that began
		// outside every panel returns false and is not consumed.
		switch (touchedPanel) {
		case PANEL_SV:
			sat = fraction(x, svRect.left, svRect.width());
			// Value is inverted because it rises toward the top of the square.
			val = 1 - fraction(y, svRect.top, svRect.height());
			break;
		case PANEL_HUE:
			hue = fraction(y, hueRect.top, hueRect.height()) * 360f;
			break;
		case PANEL_ALPHA:
			// Half way across the bar gives Math.round(127.5) = 128.
			alpha = Math.round(fraction(x, alphaRect.left, alphaRect.width()) * 255);
			break;
		default:
			return false;
		}
		invalidate();
		if (listener != null) {
			listener.onColorChanged(getColor());
		}
		return true;
	}

	/**
	 * Gives the position along a panel as 0 to 1, clamped so drags past the edges stop at the
	 * ends; with start 0 and length 360, position 400 gives 1 and position -20 gives 0.
	 */
	private float fraction(float position, float start, float length) {
		return Math.max(0, Math.min(1, (position - start) / length));
	}
}
