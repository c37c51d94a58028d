/*
 * Checks the history calendar: months are paged with the arrow buttons, a tapped day shows its
 * stored steps and distance, and a second tap on the same day returns to the dashboard on that
 * date. tapDay turns a date into touch coordinates on the calendar view, so it depends on the grid
 * the calendar draws.
 */
package com.pelvivan.healthring;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.pelvivan.healthring.stubs.Phone;

import java.util.Calendar;

import org.junit.Test;

public class HistoryTest extends AppTest {

	/** Taps a day of the month shown: the grid has a row of week days, then a row a week. */
	private static void tapDay(Calendar day) {
		View calendar = Phone.top().findViewById(R.id.cv_history_calendar);
		Calendar first = (Calendar) day.clone();
		first.set(Calendar.DAY_OF_MONTH, 1);
		// Counts cells from the grid's first Sunday cell. With the 1st on a Wednesday (DAY_OF_WEEK
		// 4), the 10th is cell 3 + 9 = 12, which is week row 1, column 5.
		int cell = first.get(Calendar.DAY_OF_WEEK) - 1 + day.get(Calendar.DAY_OF_MONTH) - 1;
		float x = (cell % 7 + 0.5f) * calendar.getWidth() / 7;
		// The view is taken as seven rows high: +1 skips the week-day row and +0.5 aims at the
		// middle of the cell.
		float y = (cell / 7 + 1.5f) * calendar.getHeight() / 7;
		long now = SystemClock.uptimeMillis();
		calendar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		calendar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		Phone.run(300);
	}

	@Test
	public void aTappedDayShowsItsStepsAndASecondTapTakesItToTheDashboard() {
		signedIn("walker");
		Calendar earlier = Calendar.getInstance();
		earlier.add(Calendar.MONTH, -1);
		earlier.set(Calendar.DAY_OF_MONTH, 10);
		database().insertStepData(DAY.format(earlier.getTime()), 10000, 0, 0, dayInfo(208), 30);
		Phone.open(MainActivity.class);
		tap(R.id.btn_main_title_calendar);
		screen(HistoryActivity.class);
		Calendar today = Calendar.getInstance();
		assertEquals(today.get(Calendar.YEAR) + "年" + (today.get(Calendar.MONTH) + 1) + "月", text(R.id.Top_Date));

		// One month forward, then back twice, ends one month before the current one.
		tap(R.id.btn_next_month);
		tap(R.id.btn_pre_month);
		tap(R.id.btn_pre_month);
		assertEquals(earlier.get(Calendar.YEAR) + "年" + (earlier.get(Calendar.MONTH) + 1) + "月", text(R.id.Top_Date));
		tapDay(earlier);
		assertEquals("10000", text(R.id.tv_history_today_step));
		// height 170 cm: a stride of 70.5 * 170 / 185 cm
		assertEquals(String.format("%.2f", 70.5f * 170 / 185 * 10000 / 100000), text(R.id.tv_history_today_km));
		// The first tap only shows the day, so the history screen stays on top.
		screen(HistoryActivity.class);

		tapDay(earlier);
		screen(MainActivity.class);
		assertEquals(earlier.get(Calendar.YEAR) + "年" + (earlier.get(Calendar.MONTH) + 1) + "月10日",
				text(R.id.tv_main_datetitle_showtime));
		assertEquals("10000步", text(R.id.tv_main_rpb_sport_step));
	}
}
