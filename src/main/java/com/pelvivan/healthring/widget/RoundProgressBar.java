/*
 * Reads its colours, ring width, text, maximum and style from layout attributes once, in the
 * constructor. onDraw then paints everything from those fields and progress. setProgress is the
 * only way to change the value after construction: it clamps the value and asks for a redraw.
 * getProgress reads the value under the same lock.
 */
package com.pelvivan.healthring.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.pelvivan.healthring.R;

/**
 * A round progress bar: a ring in roundColor with an arc in roundProgressColor for the progress,
 * and the percentage (or the text attribute) in the middle.
 */
public class RoundProgressBar extends View {

	/**
	 * These are the values of the style attribute. STROKE draws the progress as an arc on the
	 * ring; FILL draws it as a filled wedge.
	 */
	public static final int STROKE = 0;
	public static final int FILL = 1;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	private int roundColor;
	private int roundProgressColor;
	private float roundWidth;
	private int textColor;
	private float textSize;
	private int max;
	private boolean textIsDisplayable;
	private String text;
	private int style;
	private int backgroundColor;

	private int progress;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		roundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, Color.LTGRAY);
		roundProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.GREEN);
		roundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, 10);
		textColor = a.getColor(R.styleable.RoundProgressBar_textColor, Color.DKGRAY);
		textSize = a.getDimension(R.styleable.RoundProgressBar_textSize, 30);
		max = a.getInteger(R.styleable.RoundProgressBar_max, 100);
		textIsDisplayable = a.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
		text = a.getString(R.styleable.RoundProgressBar_text);
		style = a.getInt(R.styleable.RoundProgressBar_style, STROKE);
		backgroundColor = a.getColor(R.styleable.RoundProgressBar_background, Color.TRANSPARENT);
		// The TypedArray is recycled once all values are read.
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Both centre coordinates use half the shorter side, so in a non-square view the circle
		// sits at the top left. The radius leaves half the ring width inside the view, so the
		// stroke is not cut off.
		float centre = Math.min(getWidth(), getHeight()) / 2f;
		float radius = centre - roundWidth / 2;

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(backgroundColor);
		canvas.drawCircle(centre, centre, radius, paint);

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		paint.setColor(roundColor);
		canvas.drawCircle(centre, centre, radius, paint);

		paint.setColor(roundProgressColor);
		oval.set(centre - radius, centre - radius, centre + radius, centre + radius);
		// The arc starts at -90 degrees, the top, and runs clockwise. Example: progress 25 of 100
		// gives a sweep of 90, a quarter ring.
		float sweep = 360f * progress / max;
		if (style == FILL) {
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			canvas.drawArc(oval, -90, sweep, true, paint);
		} else {
			canvas.drawArc(oval, -90, sweep, false, paint);
		}

		if (textIsDisplayable) {
			paint.setStyle(Paint.Style.FILL);
			paint.setStrokeWidth(0);
			paint.setColor(textColor);
			paint.setTextSize(textSize);
			paint.setTextAlign(Paint.Align.CENTER);
			// A text attribute replaces the percentage. The percentage uses integer division, so 1
			// of 3 shows 33%.
			String label = text != null ? text : (progress * 100 / max) + "%";
			// Adding a third of the text size lowers the baseline, so the text sits near the
			// middle.
			canvas.drawText(label, centre, centre + textSize / 3, paint);
		}
	}

	public synchronized int getProgress() {
		return progress;
	}

	/**
	 * Progress from 0 to max (100 unless the layout gives another); values outside are held at
	 * the ends.
	 */
	public synchronized void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(progress, max));
		// postInvalidate, unlike invalidate, may be called from a thread other than the UI thread.
		postInvalidate();
	}
}
