package com.pelvivan.healthring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.widget.PopupWindow;

import com.pelvivan.healthring.stubs.Phone;
import com.pelvivan.healthring.stubs.StandInRing;
import com.pelvivan.healthring.utils.AppDataBaseHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SyncTest extends AppTest {

	private static int[] each(int value) {
		int[] halfHours = new int[48];
		Arrays.fill(halfHours, value);
		return halfHours;
	}

	private static void openSync() {
		Phone.open(MainActivity.class);
		tap(R.id.btn_main_title_setting);
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.hand_connection).performClick();
		Phone.run(300);
		screen(SyncActivity.class);
	}

	@Test
	public void syncBindsTheRingSetsItsClockAndStoresItsDays() {
		signedIn("syncer");
		StandInRing ring = new StandInRing(Phone.RING_ADDRESS);
		ring.putDay(day(-1), each(50), each(0), each(0));
		ring.putDay(day(0), each(100), each(3), each(150));
		openSync();
		tap(R.id.btn_sync);
		waitFor("synced", () -> "同步完成".equals(text(R.id.tv_sync)), 30);

		assertEquals(Phone.RING_ADDRESS, prefs().getHandDeviceAddress());
		assertEquals(day(0), prefs().getHandSyncDate());
		Calendar now = Calendar.getInstance();
		byte[] clock = ring.received().get(0);
		assertEquals(0x5A, clock[0] & 0xff);
		assertEquals(0x01, clock[1]);
		assertEquals(now.get(Calendar.YEAR) - 2000, clock[3]);
		assertEquals(now.get(Calendar.MONTH) + 1, clock[4]);
		assertEquals(now.get(Calendar.DAY_OF_MONTH), clock[5]);
		List<AppDataBaseHelper.Step_Data> today = database().getStepData(day(0));
		assertEquals(4800, today.get(0).manstep);
		assertEquals(48 * 3, today.get(0).manshallowsleep);
		assertEquals(150, today.get(0).mandeepsleep);
		assertEquals(2400, database().getStepData(day(-1)).get(0).manstep);

		tap(R.id.btn_sync_title_back);
		screen(MainActivity.class);
		assertEquals("4800步", text(R.id.tv_main_rpb_sport_step));
	}

	@Test
	public void aDeviceWithoutANameIsPassedOverInTheScan() {
		signedIn("crowded");
		StandInRing ring = new StandInRing(Phone.RING_ADDRESS);
		ring.setInReach(false);
		openSync();
		tap(R.id.btn_sync);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice nameless = adapter.getRemoteDevice("66:55:44:33:22:11");
		for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
			scan.onLeScan(nameless, -70, new byte[0]);
		}
		ring.setInReach(true);
		waitFor("ring taken", () -> Phone.RING_ADDRESS.equals(prefs().getHandDeviceAddress()), 20);
	}

	@Test
	public void withNoRingInReachTheScanGivesUp() {
		signedIn("alone");
		new StandInRing(Phone.RING_ADDRESS).setInReach(false);
		openSync();
		tap(R.id.btn_sync);
		Phone.run(11000);
		assertEquals("未搜索到设备，请将手环靠近手机！", toast());
		assertEquals("", prefs().getHandDeviceAddress());
		assertTrue(Phone.top().findViewById(R.id.btn_sync).isEnabled());
	}

	@Test
	public void aRingThatStopsAnsweringFailsTheSync() {
		signedIn("lost");
		StandInRing ring = new StandInRing(Phone.RING_ADDRESS);
		ring.putDay(day(0), each(100), each(0), each(0));
		openSync();
		tap(R.id.btn_sync);
		waitFor("syncing", () -> "开始同步".equals(text(R.id.tv_sync)), 20);
		ring.setInReach(false);
		waitFor("failed", () -> "同步失败".equals(text(R.id.tv_sync)), 40);
		assertTrue(database().getStepData(day(0)).isEmpty());
	}
}
