/*
 * Exercises the food screen opened from the dashboard: adding a food from the built-in table and
 * one typed by hand, changing a row's portion count, and deleting a row. After each change, both
 * the kilocalorie total on screen and the database's total for today must follow. Rows are read
 * from the list view by position, after the looper runs, so that the list has laid out its
 * children.
 */
package com.pelvivan.healthring;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelvivan.healthring.stubs.Phone;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class FoodTest extends AppTest {

	private static View row(int index) {
		ListView list = (ListView) Phone.top().findViewById(R.id.lv_food_list);
		// Runs the looper first so the list's children exist; getChildAt counts only rows that
		// have been laid out.
		Phone.run(100);
		return list.getChildAt(index);
	}

	private static String rowText(int index, int id) {
		return ((TextView) row(index).findViewById(id)).getText().toString();
	}

	@Test
	public void addsFromTheTableAndTypedChangesTheCountDeletesAndKeepsTheTotal() {
		signedIn("eater");
		database().insertStepData(day(0), 4800, 0, 0, dayInfo(100), 30);
		Phone.open(MainActivity.class);
		tap(R.id.btn_main_title_addfood);
		screen(AddFoodActivity.class);
		assertEquals("今日", text(R.id.tv_date_hint));
		// The header shows today's steps from the row inserted above.
		assertEquals("计步　　4800步", text(R.id.tv_food_today_step));
		assertEquals("0", text(R.id.tv_food_kcal));

		// from the table: meat, its first food
		tap(R.id.btn_addfood);
		Dialog dialog = dialog();
		((Spinner) dialog.findViewById(R.id.s_select_food_type)).setSelection(4);
		Phone.run(300);
		((Spinner) dialog.findViewById(R.id.s_select_food_name)).setSelection(0);
		Phone.run(300);
		assertEquals("816", ((TextView) dialog.findViewById(R.id.tv_select_foodKcal)).getText().toString());
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("猪肉(肥)", rowText(0, R.id.tv_listitem_food_name));
		assertEquals("816", text(R.id.tv_food_kcal));

		// typed
		tap(R.id.btn_addfood);
		dialog = dialog();
		dialog.findViewById(R.id.rb_input_food).performClick();
		((EditText) dialog.findViewById(R.id.et_input_foodName)).setText("沙拉");
		((EditText) dialog.findViewById(R.id.et_input_foodKcal)).setText("120");
		press(DialogInterface.BUTTON_POSITIVE);
		// The newest entry appears first, pushing the meat to position 1; the total is 816 + 120 =
		// 936.
		assertEquals("沙拉", rowText(0, R.id.tv_listitem_food_name));
		assertEquals("936", text(R.id.tv_food_kcal));

		// three portions of the meat
		row(1).findViewById(R.id.btn_listitem_food_update).performClick();
		Phone.run(300);
		Dialog picker = ShadowDialog.getLatestDialog();
		((NumberPicker) picker.findViewById(R.id.numberPicker)).setValue(3);
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("3", rowText(1, R.id.tv_listitem_food_number));
		// Portions multiply the kcal: 816 × 3 + 120 = 2568.
		assertEquals(String.valueOf(816 * 3 + 120), text(R.id.tv_food_kcal));

		// delete the salad
		row(0).findViewById(R.id.btn_listitem_food_delete).performClick();
		Phone.run(300);
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, ((ListView) Phone.top().findViewById(R.id.lv_food_list)).getCount());
		assertEquals(String.valueOf(816 * 3), text(R.id.tv_food_kcal));
		// After the salad is deleted, 2448 remains both on screen and in the database.
		assertEquals(816 * 3, database().getFoodKcal(day(0)));
	}
}
