/*
 * Reserves a guide area and, on first draw, derives gap, arrow and position measurements from its
 * own height for other code to read through getMeasurements; it paints nothing itself.
 * getMeasurements returns null until the first onDraw. clearMeasurements drops the values and
 * requests a redraw so they are computed again.
 */
package com.talmelio.v2.basecal.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class HomeGuide extends View {

	private RectF rect = new RectF();
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Measurements measurements;

	public static class Measurements {
		public float gap;
		public float arrowHeight;
		public float arrowWidth;
		public float bottomY;
		public float midY;
	}

	public HomeGuide(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public void clearMeasurements() {
		if (measurements != null) {
			measurements = null;
			postInvalidate();
		}
	}

	public Measurements getMeasurements() {
		return measurements;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (measurements == null) {
			measurements = new Measurements();
			// For example, a height of 120 gives gap 20, a 10x10 arrow, bottomY 80 and midY 40.
			measurements.gap = (getHeight() / 3f) / 2f;
			measurements.arrowHeight = (getHeight() / 3f) / 2f / 2f;
			measurements.arrowWidth = (getHeight() / 3f) / 2f / 2f;
			measurements.bottomY = getHeight() - (measurements.gap + measurements.arrowHeight * 2);
			measurements.midY = getHeight() / 3f;
		}

	}
}
