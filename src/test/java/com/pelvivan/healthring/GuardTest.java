/*
 * Covers the guard screen that watches whether the ring is in reach. Turning it on connects to a
 * StandInRing and stores its address; losing the ring posts a notification and turns guarding off;
 * turning it off by hand needs a confirmation. Leaving and reopening the screen checks that the
 * guard's state outlives the screen.
 */
package com.pelvivan.healthring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;

import com.pelvivan.healthring.stubs.Phone;
import com.pelvivan.healthring.stubs.StandInRing;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class GuardTest extends AppTest {

	private static Notification lossNotice() {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The loss notice is looked up under id 1234; null means none has been posted.
		return shadowOf(manager).getNotification(1234);
	}

	@Test
	public void theGuardWarnsWhenTheRingGoesOutOfReachAndAsksBeforeItIsTurnedOff() {
		signedIn("guard");
		StandInRing ring = new StandInRing(Phone.RING_ADDRESS);
		Phone.open(GuardLostActivity.class);
		assertEquals("开启防丢", text(R.id.tv_guardedlost));
		tap(R.id.btn_guardedlost);
		waitFor("guarding", () -> "关闭防丢".equals(text(R.id.tv_guardedlost)), 20);
		assertEquals(Phone.RING_ADDRESS, prefs().getHandDeviceAddress());

		// in reach the ring answers every poll
		Phone.runUntil(() -> false, 3);
		// Three seconds of polling while the ring is in reach post no notice.
		assertNull(lossNotice());
		ring.setInReach(false);
		waitFor("loss noticed", () -> lossNotice() != null, 20);
		assertEquals("已与手环失去连接，请注意！", lossNotice().extras.getString(Notification.EXTRA_TEXT));
		Phone.back();
		Phone.open(GuardLostActivity.class);
		Phone.run(300);
		// After the loss, a reopened screen offers to turn guarding on again.
		assertEquals("开启防丢", text(R.id.tv_guardedlost));

		// on again, and off by hand after being asked
		ring.setInReach(true);
		tap(R.id.btn_guardedlost);
		waitFor("guarding again", () -> "关闭防丢".equals(text(R.id.tv_guardedlost)), 20);
		tap(R.id.btn_guardedlost);
		assertEquals("您确定要退出防丢吗？", shadowOf(dialog()).getMessage());
		// Declining keeps guarding on; only the positive button turns it off.
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("关闭防丢", text(R.id.tv_guardedlost));
		tap(R.id.btn_guardedlost);
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("开启防丢", text(R.id.tv_guardedlost));
		Phone.back();
		Phone.open(GuardLostActivity.class);
		Phone.run(300);
		assertEquals("开启防丢", text(R.id.tv_guardedlost));
	}

	@Test
	public void leavingTheScreenWhileItSearchesStopsTheSearch() {
		signedIn("hurried");
		StandInRing ring = new StandInRing(Phone.RING_ADDRESS);
		ring.setInReach(false);
		Phone.open(GuardLostActivity.class);
		tap(R.id.btn_guardedlost);
		Phone.back();
		ring.setInReach(true);
		Phone.run(1000);
		// Leaving the screen cancelled the search, so the ring coming into reach afterwards binds
		// nothing and the address stays empty.
		assertEquals("", prefs().getHandDeviceAddress());
	}
}
