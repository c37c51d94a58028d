/*
 * month always holds the first day of the shown month. The arrow methods move it, and
 * setSelectedDate jumps to a date's month. onDraw and onTouchEvent both place days from that first
 * day's week day, so a drawn day and the tap that selects it map to the same cell. Dates are
 * compared as yyyy-MM-dd text, so the time of day in selected does not matter.
 */
package com.pelvivan.healthring.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * A month grid: a row of week day names, then up to six weeks, Sunday first. Each row is a
 * seventh of the view's height and each column a seventh of its width. A tapped day of the
 * month is selected and handed to the OnItemClickListener.
 */
public class CalendarView extends View {

	public interface OnItemClickListener {
		void OnItemClick(Date date);
	}

	private static final String[] WEEK_DAYS = { "日", "一", "二", "三", "四", "五", "六" };

	/**
	 * Pinned to day 1. Its DAY_OF_WEEK gives the grid offset, and adding months never clamps a
	 * late day.
	 */
	private final Calendar month = Calendar.getInstance();
	private Date selected;
	private OnItemClickListener onItemClickListener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	public CalendarView(Context context) {
		this(context, null);
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		month.set(Calendar.DAY_OF_MONTH, 1);
	}

	/**
	 * Selects a "yyyy-MM-dd" date and shows its month. Text that does not parse changes nothing.
	 */
	public void setSelectedDate(String date) {
		try {
			// parse throws before the assignment, so a bad string leaves both the selection and
			// the month unchanged.
			selected = dateFormat.parse(date);
		} catch (ParseException e) {
			return;
		}
		month.setTime(selected);
		month.set(Calendar.DAY_OF_MONTH, 1);
		invalidate();
	}

	public String getYearAndmonth() {
		return month.get(Calendar.YEAR) + "年" + (month.get(Calendar.MONTH) + 1) + "月";
	}

	public String clickLeftMonth() {
		// On a day-1 calendar, going back from January gives December of the year before.
		month.add(Calendar.MONTH, -1);
		invalidate();
		return getYearAndmonth();
	}

	public String clickRightMonth() {
		month.add(Calendar.MONTH, 1);
		invalidate();
		return getYearAndmonth();
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Square: the height is set to the width, whatever height the parent allows.
		setMeasuredDimension(width, width);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cellWidth = getWidth() / 7f;
		float cellHeight = getHeight() / 7f;
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(cellHeight / 2.5f);
		paint.setColor(Color.GRAY);
		for (int i = 0; i < 7; i++) {
			canvas.drawText(WEEK_DAYS[i], (i + 0.5f) * cellWidth, cellHeight * 0.65f, paint);
		}
		String selectedText = selected == null ? "" : dateFormat.format(selected);
		String todayText = dateFormat.format(new Date());
		Calendar day = (Calendar) month.clone();
		// DAY_OF_WEEK is 1 for Sunday, so offset is the number of blank cells before day 1 in the
		// first week row.
		int offset = month.get(Calendar.DAY_OF_WEEK) - 1;
		int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int d = 1; d <= days; d++) {
			day.set(Calendar.DAY_OF_MONTH, d);
			String dayText = dateFormat.format(day.getTime());
			// Row 0 holds the week names, so a day's row is index / 7 + 1, and x and y are cell
			// centres. Example: with offset 3, day 1 sits in row 1, column 3, and day 5 (index 7)
			// in row 2, column 0.
			int index = offset + d - 1;
			float x = (index % 7 + 0.5f) * cellWidth;
			float y = (index / 7 + 1.5f) * cellHeight;
			if (dayText.equals(selectedText)) {
				paint.setColor(Color.rgb(246, 187, 111));
				// The circle is drawn before the number, so the number stays on top.
				canvas.drawCircle(x, y, Math.min(cellWidth, cellHeight) * 0.45f, paint);
			}
			paint.setColor(dayText.equals(todayText) ? Color.RED : Color.DKGRAY);
			canvas.drawText(String.valueOf(d), x, y + paint.getTextSize() / 3, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			int column = (int) (event.getX() * 7 / getWidth());
			int row = (int) (event.getY() * 7 / getHeight());
			// This reverses onDraw's layout. Example with offset 3: a tap in row 1, column 3 gives
			// 0 + 3 - 3 + 1 = 1. Row 1, column 0 gives -2 and is ignored, as are the week-name row
			// and days past the month's end.
			int day = (row - 1) * 7 + column - (month.get(Calendar.DAY_OF_WEEK) - 1) + 1;
			if (row >= 1 && column < 7 && day >= 1 && day <= month.getActualMaximum(Calendar.DAY_OF_MONTH)) {
				Calendar tapped = (Calendar) month.clone();
				tapped.set(Calendar.DAY_OF_MONTH, day);
				selected = tapped.getTime();
				invalidate();
				if (onItemClickListener != null) {
					onItemClickListener.OnItemClick(selected);
				}
			}
		}
		// Always returning true keeps the gesture coming after ACTION_DOWN, so ACTION_UP arrives.
		return true;
	}
}
