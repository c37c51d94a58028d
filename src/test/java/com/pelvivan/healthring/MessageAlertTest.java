/*
 * Checks that an SMS broadcast, received while guarding keeps the ring connected, makes the app
 * send the ring exactly four alert commands; guarding is turned off again at the end.
 */
package com.pelvivan.healthring;

import android.content.Intent;

import com.pelvivan.healthring.stubs.Phone;
import com.pelvivan.healthring.stubs.StandInRing;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MessageAlertTest extends AppTest {

	private static long alerts(StandInRing ring) {
		// Counts received frames whose first two bytes match the alert command, so the guard's
		// other traffic is not counted.
		return ring.received().stream().filter(c -> (c[0] & 0xff) == 0x5B && c[1] == 0x06).count();
	}

	@Test
	public void aTextMessageWhileTheRingIsConnectedAlertsTheRingFourTimes() {
		signedIn("texted");
		StandInRing ring = new StandInRing(Phone.RING_ADDRESS);
		Phone.open(GuardLostActivity.class);
		tap(R.id.btn_guardedlost);
		waitFor("connected", () -> "关闭防丢".equals(text(R.id.tv_guardedlost)), 20);

		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"));
		waitFor("four alerts", () -> alerts(ring) == 4, 30);
		Phone.runUntil(() -> false, 5);
		// Five more seconds must add no fifth alert; the one-second wait only rechecks the count.
		waitFor("no more", () -> alerts(ring) == 4, 1);

		tap(R.id.btn_guardedlost);
		press(android.content.DialogInterface.BUTTON_POSITIVE);
	}
}
