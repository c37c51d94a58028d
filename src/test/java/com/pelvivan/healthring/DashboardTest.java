/*
 * Checks the dashboard's step totals for a day, a week and a month against rows written straight
 * into the database. store both inserts a row and records it in a map, and sum adds the map's
 * values over a span of days. Each expected week or month total therefore comes from exactly what
 * was stored. The radio buttons switch between the views and the previous and next buttons step
 * through them; titles are compared as well.
 */
package com.pelvivan.healthring;

import static org.junit.Assert.assertEquals;

import com.pelvivan.healthring.stubs.Phone;
import com.pelvivan.healthring.widget.RoundProgressBar;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class DashboardTest extends AppTest {

	/**
	 * Steps stored per day key, which is the expected side of every total; days never stored count
	 * as 0.
	 */
	private final Map<String, Integer> rows = new HashMap<>();

	private void store(Calendar day, int steps) {
		rows.put(DAY.format(day.getTime()), steps);
		database().insertStepData(DAY.format(day.getTime()), steps, 0, 0, dayInfo(steps / 48), 30);
	}

	/** The steps stored from the first day for the given number of days. */
	private int sum(Calendar first, int days) {
		int sum = 0;
		Calendar day = (Calendar) first.clone();
		// Walks a clone so the caller's calendar is left unchanged; for example, sum(monday, 7)
		// adds Monday through the following Sunday.
		for (int i = 0; i < days; i++, day.add(Calendar.DAY_OF_MONTH, 1)) {
			sum += rows.getOrDefault(DAY.format(day.getTime()), 0);
		}
		return sum;
	}

	@Test
	public void showsTheStoredStepsOfTheDayTheWeekAndTheMonth() {
		signedIn("dashboard");
		prefs().setStepPlan(100); // 10000 steps a day
		Calendar today = Calendar.getInstance();
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		store(today, 4800);
		store(yesterday, 2400);

		Phone.open(MainActivity.class);
		screen(MainActivity.class);
		assertEquals("今天", text(R.id.tv_main_datetitle_showtime));
		assertEquals("4800步", text(R.id.tv_main_rpb_sport_step));
		// 4800 steps against a plan of 10000 puts the ring's progress at 48.
		assertEquals(48, ((RoundProgressBar) Phone.top().findViewById(R.id.rpb_main_sport_roundprogressbar)).getProgress());
		tap(R.id.btn_main_datetitle_proday);
		assertEquals("2400步", text(R.id.tv_main_rpb_sport_step));
		tap(R.id.btn_main_datetitle_nextday);
		tap(R.id.btn_main_datetitle_nextday);
		// Two steps forward from yesterday land on tomorrow, which has no row and shows 0.
		assertEquals("0步", text(R.id.tv_main_rpb_sport_step));
		tap(R.id.btn_main_datetitle_proday);
		assertEquals("4800步", text(R.id.tv_main_rpb_sport_step));

		// The week runs from Monday to Sunday as the database counts weeks; the sixth week of the
		// year is shown, whose number the database writes as "05".
		Calendar shown = Calendar.getInstance();
		// Targets week 6 of this year. weeksBack is positive when today falls later in the year,
		// and the loop below taps back that many times, or forward when it is negative.
		int weeksBack = shown.get(Calendar.WEEK_OF_YEAR) - 6;
		shown.add(Calendar.WEEK_OF_YEAR, -weeksBack);
		Calendar monday = (Calendar) shown.clone();
		monday.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		Calendar wednesday = (Calendar) monday.clone();
		wednesday.add(Calendar.DAY_OF_MONTH, 2);
		Calendar lastWeek = (Calendar) monday.clone();
		// Five days before Monday is the previous Wednesday, outside the shown week, so its 7000
		// steps count only after the view steps back a week.
		lastWeek.add(Calendar.DAY_OF_MONTH, -5);
		store(monday, 3000);
		store(wednesday, 1000);
		store(lastWeek, 7000);
		tap(R.id.rb_main_data_view_week);
		for (int i = 0; i < Math.abs(weeksBack); i++) {
			Phone.top().findViewById(weeksBack > 0 ? R.id.btn_main_datetitle_proday : R.id.btn_main_datetitle_nextday).performClick();
		}
		Phone.run(300);
		// The total is 3000 plus 1000 from Monday and Wednesday, plus any of today's or
		// yesterday's rows that fall in that week, which sum picks up from the map.
		assertEquals(shown.get(Calendar.YEAR) + "年6周", text(R.id.tv_main_datetitle_showtime));
		assertEquals(sum(monday, 7) + "步", text(R.id.tv_main_rpb_sport_step));
		tap(R.id.btn_main_datetitle_proday);
		monday.add(Calendar.DAY_OF_MONTH, -7);
		assertEquals(sum(monday, 7) + "步", text(R.id.tv_main_rpb_sport_step));

		// the month of the date shown
		tap(R.id.rb_main_data_view_month);
		// The month view follows the date shown after the step back a week, so shown is moved back
		// one week to match.
		shown.add(Calendar.WEEK_OF_YEAR, -1);
		assertEquals(shown.get(Calendar.YEAR) + "年" + (shown.get(Calendar.MONTH) + 1) + "月",
				text(R.id.tv_main_datetitle_showtime));
		// Sums from the 1st over the month's actual length; the next button then moves one whole
		// month.
		shown.set(Calendar.DAY_OF_MONTH, 1);
		assertEquals(sum(shown, shown.getActualMaximum(Calendar.DAY_OF_MONTH)) + "步", text(R.id.tv_main_rpb_sport_step));
		tap(R.id.btn_main_datetitle_nextday);
		shown.add(Calendar.MONTH, 1);
		assertEquals(sum(shown, shown.getActualMaximum(Calendar.DAY_OF_MONTH)) + "步", text(R.id.tv_main_rpb_sport_step));
	}

	@Test
	public void showsADayRecordedHourByHour() {
		signedIn("hourly");
		StringBuilder info = new StringBuilder();
		for (int hour = 0; hour < 24; hour++) {
			info.append("1:100,");
		}
		// Twenty-four hourly entries with an interval of 60 rather than 30; the total still shows
		// the row's 2400 steps.
		database().insertStepData(day(0), 2400, 0, 0, info.toString(), 60);
		Phone.open(MainActivity.class);
		assertEquals("2400步", text(R.id.tv_main_rpb_sport_step));
	}
}
