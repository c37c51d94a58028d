package com.pelvivan.healthring;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import com.pelvivan.healthring.stubs.Phone;
import com.pelvivan.healthring.stubs.StandInRing;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class UpdateRingTest extends AppTest {

	private File bin;
	private File version;

	/** Puts a firmware and its version in the server's folder. */
	private byte[] publish(String name, int length, String versionText) throws Exception {
		bin = new File(Phone.CLOUD_FOLDER, name);
		version = new File(Phone.CLOUD_FOLDER, name + ".version");
		byte[] firmware = new byte[length];
		new Random(length).nextBytes(firmware);
		Files.write(bin.toPath(), firmware);
		Files.write(version.toPath(), versionText.getBytes());
		return firmware;
	}

	@After
	public void unpublish() {
		bin.delete();
		version.delete();
	}

	private static StandInRing ringOnVersion(int firmwareVersion) {
		StandInRing ring = new StandInRing(Phone.RING_ADDRESS);
		ring.setFirmwareVersion(firmwareVersion);
		return ring;
	}

	private static String dialogTitle() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.titleTextView)).getText().toString();
	}

	private static boolean sent(StandInRing ring, int command) {
		return ring.received().stream().anyMatch(c -> c[0] == 0x5A && c[1] == command);
	}

	private static void update() {
		signedIn("updater");
		Phone.open(UpdateRingActivity.class);
		tap(R.id.image_btn_update);
	}

	@Test
	public void sendsEveryPackageOfANewerFirmware() throws Exception {
		byte[] firmware = publish("ring.bin", 1100, "3");
		StandInRing ring = ringOnVersion(2);
		update();
		waitFor("updated", () -> "当前为最新版本".equals(text(R.id.textView2)), 90);
		assertEquals("升级完成", dialogTitle());
		assertArrayEquals(firmware, ring.firmware());
		assertFalse(Phone.top().findViewById(R.id.btn_update_ring_back).isEnabled());
	}

	@Test
	public void refusesAFirmwareWhoseCrcDiffers() throws Exception {
		publish("ring-changed.bin", 1100, "3");
		post("iar.php"); // the server records the CRC of the firmware it offers
		publish("ring-changed.bin", 1200, "3");
		StandInRing ring = ringOnVersion(2);
		update();
		waitFor("refused", () -> "文件下载错误,请重试!".equals(text(R.id.textView2)), 30);
		Phone.runUntil(() -> false, 3);
		assertEquals("文件下载错误,请重试!", text(R.id.textView2));
		assertFalse(sent(ring, 0x11));

		// once the server's firmware matches its CRC again, a retry goes ahead
		publish("ring-changed.bin", 1100, "3");
		tap(R.id.image_btn_update);
		waitFor("retried", () -> sent(ring, 0x11), 30);
	}

	@Test
	public void refusesAFirmwareLargerThanItsBuffer() throws Exception {
		publish("ring-large.bin", 70 * 1024, "3");
		StandInRing ring = ringOnVersion(2);
		update();
		waitFor("refused", () -> "文件下载错误，请检查网络".equals(text(R.id.textView2)), 30);
		Phone.runUntil(() -> false, 3);
		assertFalse(sent(ring, 0x11));
	}

	@Test
	public void leavesARingOnTheServersVersion() throws Exception {
		publish("ring.bin", 1100, "3");
		StandInRing ring = ringOnVersion(3);
		update();
		waitFor("up to date", () -> "当前是最新版本".equals(dialogTitle()), 30);
		Phone.runUntil(() -> false, 2);
		assertFalse(sent(ring, 0x11));
	}
}
