/*
 * Walks the dashboard's settings popup and its More screen. The tests choose the sport and the
 * wearing place, unbind the ring with and without a stored address, open each linked screen and
 * log out. They also check the confirmation shown when back is pressed on the dashboard. menu
 * opens the popup and clicks an item inside it, and opens additionally checks that back returns to
 * the dashboard.
 */
package com.pelvivan.healthring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.PopupWindow;

import com.pelvivan.healthring.stubs.Phone;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MenuTest extends AppTest {

	private static void menu(int item) {
		tap(R.id.btn_main_title_setting);
		// The popup isn't an activity, so its item is found through the latest popup window
		// Robolectric recorded.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(item).performClick();
		Phone.run(300);
	}

	private static void opens(int item, Class<? extends Activity> screen) {
		menu(item);
		screen(screen);
		Phone.back();
		Phone.run(300);
		screen(MainActivity.class);
	}

	@Test
	public void theMainMenuSetsTheSportUnbindsTheRingAndOpensEachScreen() {
		signedIn("menu");
		Phone.open(MainActivity.class);
		menu(R.id.sport_setting);
		assertEquals("运动类型", shadowOf(dialog()).getTitle());
		// choose picks a list item by index, and the preference stores that same index.
		choose(2);
		assertEquals(2, prefs().getSportSetting());

		menu(R.id.handring_unbind);
		// With nothing bound, the dialog only informs; confirming it changes nothing that is
		// checked.
		assertEquals("无绑定设备", shadowOf(dialog()).getMessage());
		press(DialogInterface.BUTTON_POSITIVE);

		prefs().setHandDeviceAddress("00:11:22:33:44:55");
		prefs().setHandSyncDate("2026-01-01");
		menu(R.id.handring_unbind);
		assertEquals("确定要解绑“00:11:22:33:44:55”手环吗？", shadowOf(dialog()).getMessage());
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("", prefs().getHandDeviceAddress());
		// Unbinding clears the address and resets the sync date to a fixed earlier value.
		assertEquals("2014-01-01", prefs().getHandSyncDate());

		opens(R.id.hand_connection, SyncActivity.class);
		opens(R.id.handring_cloud, CloudActivity.class);
		opens(R.id.hand_camera, CameraActivity.class);
		opens(R.id.hand_guard, GuardLostActivity.class);
		opens(R.id.handring_more, MoreFunctionActivity.class);
	}

	@Test
	public void moreSetsTheWearingPlaceAndOpensTheGuideTheUpdateAndLogsOut() {
		signedIn("more");
		// Auto login is turned on first so that the logout can be seen clearing it.
		prefs().setAutoLogin(true);
		Phone.open(MainActivity.class);
		menu(R.id.handring_more);
		tap(R.id.place_setting);
		assertEquals("佩戴位置", shadowOf(dialog()).getTitle());
		choose(3);
		assertEquals(3, prefs().getPlaceSetting());

		tap(R.id.handring_guide);
		screen(GuideActivity.class);
		Phone.back();
		menu(R.id.handring_more);
		tap(R.id.handring_update);
		screen(UpdateRingActivity.class);
		Phone.back();
		menu(R.id.handring_more);
		tap(R.id.healthring_logout);
		screen(LoginActivity.class);
		assertFalse(prefs().isAutoLogin());
	}

	@Test
	public void backOnTheDashboardAsksBeforeQuitting() {
		signedIn("quitter");
		Phone.open(MainActivity.class);
		Phone.back();
		screen(MainActivity.class);
		assertEquals("确定要退出吗？", shadowOf(dialog()).getMessage());
		press(DialogInterface.BUTTON_POSITIVE);
		// Confirming finishes the dashboard and leaves no activity on top.
		assertNull(Phone.top());
	}
}
