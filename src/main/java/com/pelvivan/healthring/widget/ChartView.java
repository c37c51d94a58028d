/*
 * Custom view that draws a labelled horizontal axis, a bar series and an overlaid polyline. onDraw
 * fills the background and then draws the axis, the bars from chartData and the line from
 * lineData, all with one shared Paint. The data setters copy their input, recompute the series
 * maximum and invalidate, so the next draw scales each value against that maximum. Layout uses
 * fixed pixel margins: the baseline sits 100 px above the bottom, and values scale to at most the
 * height minus 150.
 */
package com.pelvivan.healthring.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ChartView extends View {

	// 坐标轴断点
	private String[] chartAxis = { "0", "6", "12", "18", "24" };

	// 图表数据,假设一天24点
	private int[] chartData = new int[24];
	/**
	 * setChartData replaces this array with zeros, so setLineData has to be called after
	 * setChartData.
	 */
	private int[] lineData = new int[24];

	/**
	 * Largest value in each series, used for scaling; it stays 0 when no value is positive.
	 */
	private int chartMax = 0;
	private int lineMax = 0;
	// 画笔
	private Paint paint = new Paint();
	private int mChartColor = Color.rgb(246, 187, 111);
	private int mLineColor = Color.rgb(146, 187, 222);

	public ChartView(Context context) {
		this(context, null);
	}

	public ChartView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);

	}

	public ChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.rgb(245, 245, 245));
		drawAxis(canvas);
		drawChart(canvas);
		drawLine(canvas);
	}

	/**
	 * Copies the labels one by one but does not invalidate, so the new labels show on the next
	 * redraw.
	 */
	public void setAxis(String[] axis) {
		chartAxis = new String[axis.length];
		for (int i = 0; i < axis.length; i++) {
			chartAxis[i] = axis[i];
		}
	}

	/**
	 * For example, {2, 5, 3} gives chartMax 5. Negative values never raise the maximum above 0.
	 */
	public void setChartData(int[] data) {
		chartData = new int[data.length];
		lineData = new int[data.length];
		chartMax = 0;
		for (int i = 0; i < data.length; i++) {
			chartData[i] = data[i];
			if (data[i] > chartMax) {
				chartMax = data[i];
			}
		}
		this.invalidate();
	}

	public void setLineData(int[] data) {
		lineData = new int[data.length];
		lineMax = 0;
		for (int i = 0; i < data.length; i++) {
			lineData[i] = data[i];
			if (data[i] > lineMax) {
				lineMax = data[i];
			}
		}
		this.invalidate();
	}

	public void drawAxis(Canvas canvas) {

		paint.setColor(Color.rgb(178, 178, 178));
		paint.setStrokeWidth(2.0f);
		paint.setTextSize(38.0f);
		// The baseline runs 50 px in from each side and 100 px above the bottom; labels are drawn
		// 50 px above the bottom.
		canvas.drawLine(50, canvas.getHeight() - 100,
				canvas.getWidth() - 50, canvas.getHeight() - 100, paint);

		// For example, a width of 1130 with five labels gives (1130 - 130) / 4 = 250, so labels
		// start at x = 50, 300, 550, 800 and 1050.
		int t_step = (canvas.getWidth() - 130) / (chartAxis.length - 1);
		for (int i = 0; i < chartAxis.length; i++) {
			canvas.drawText(chartAxis[i], 50 + i * t_step, canvas.getHeight()
					- 50, paint);
		}
	}

	public void setChartColor(int color) {
		this.mChartColor = color;
	}

	public void setLineColor(int color) {
		this.mLineColor = color;
	}

	public void drawChart(Canvas canvas) {
		Chart chart = new Chart();
		// For example, a width of 1060 with 24 values gives 960 / 24 - 10 = 30 px per bar.
		chart.setW((canvas.getWidth() - 100) / chartData.length - 10);
		chart.setY(canvas.getHeight() - 100);

		paint.setColor(mChartColor);
		int temp = 50;

		for (int i = 0; i < chartData.length; i++) {
			// When no value is positive, the raw values are used as pixel heights instead of being
			// scaled.
			if (chartMax>0) {
				// For example, a height of 650 and a value of 3 against a maximum of 6 gives 500 ×
				// 0.5 = 250 px.
				chart.setH((int) ((canvas.getHeight() - 150) * ((float) chartData[i] / (float) chartMax)));
			}
			else {
				chart.setH(chartData[i]);
			}
			chart.setX(temp);
			chart.drawSelf(canvas, paint);
			// Each bar starts one slot further on, where a slot is (width - 80) / n. A width of
			// 1060 gives 980 / 24 = 40, leaving a 10 px gap after a 30 px bar.
			temp = chart.getX() + (getWidth() - 80) / chartData.length;
		}
	}

	public void drawLine(Canvas canvas) {
		paint.setColor(mLineColor);
		// This style stays on the shared paint, so the axis and bars on later draws also use
		// FILL_AND_STROKE.
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setStrokeWidth(10.0f);
		// The first point sits half a slot to the right of the 50 px margin, and each following
		// point is one slot further.
		int tempx = (getWidth() - 80) / lineData.length / 2 + 50;
		// Joins neighbouring values, so n values give n - 1 segments, and a single value draws
		// nothing.
		for (int i = 0; i < lineData.length - 1; i++) {
			int tempy = canvas.getHeight()
					- 100
					- (int) ((canvas.getHeight() - 150) * ((float) lineData[i] / (float) lineMax));
			int tempx1 = tempx + (getWidth() - 80) / lineData.length;
			int tempy1 = canvas.getHeight()
					- 100
					- (int) ((canvas.getHeight() - 150) * ((float) lineData[i + 1] / (float) lineMax));
			canvas.drawLine(tempx, tempy, tempx1, tempy1, paint);
			tempx = tempx1;
		}
	}

	/**
	 * One reusable bar that drawChart repositions and resizes for every value.
	 */
	public class Chart {
		private int w = 20;
		private int h;
		private int x;
		private int y = 300;

		public int getW() {
			return w;
		}

		public void setW(int w) {
			this.w = w;
		}

		public int getY() {
			return y;
		}

		public void setY(int y) {
			this.y = y;
		}

		public int getX() {
			return x;
		}

		public void setX(int x) {
			this.x = x;
		}

		public int getH() {
			return h;
		}

		public void setH(int h) {
			this.h = h;
		}

		public void drawSelf(Canvas canvas, Paint paint) {
			// The rectangle spans y - h to y - 1, so its bottom edge stays one pixel above the
			// baseline y.
			canvas.drawRect(x, y - h, x + w, y - 1, paint);
		}

	}
}
