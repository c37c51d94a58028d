/*
 * Drives the camera screen end to end with a StandInRing. A press of the ring's button and a tap
 * on the shutter each save a photo to the healthRing folder on external storage. The gallery then
 * lists both photos, sends a tapped photo to a view intent and deletes one after confirmation.
 * Order matters: the ring must be connected before it can trigger a photo, and the second photo
 * waits two seconds so that its file name differs.
 */
package com.pelvivan.healthring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.widget.Gallery;

import com.pelvivan.healthring.stubs.Phone;
import com.pelvivan.healthring.stubs.StandInRing;

import java.io.File;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraTest extends AppTest {

	/** The photos in the order that the folder lists them, as the gallery does. */
	private static File[] photos() {
		// listFiles returns null when the folder is missing, so callers expect at least one saved
		// photo. The gallery is expected to list in this same order, which is why index 1 is
		// compared on both sides.
		return new File(Environment.getExternalStorageDirectory(), "healthRing").listFiles();
	}

	@Test
	public void theRingsButtonAndTheShutterTakePhotosThatTheGalleryShowsOpensAndDeletes() {
		signedIn("photographer");
		StandInRing ring = new StandInRing(Phone.RING_ADDRESS);
		Phone.open(CameraActivity.class);
		waitFor("connected", () -> "连接成功，可以开始拍照！".equals(toast()), 20);

		ring.pressButton();
		waitFor("photo by the ring", () -> "拍照成功".equals(toast()), 20);
		// The newest frame the ring received is the phone's answer to the button press; only its
		// first two bytes are checked.
		byte[] answer = ring.received().get(ring.received().size() - 1);
		assertEquals(0x5B, answer[0] & 0xff);
		assertEquals(0x05, answer[1]);
		assertEquals(1, photos().length);
		assertTrue(BitmapFactory.decodeFile(photos()[0].getPath()).getWidth() > 0);

		Phone.runUntil(() -> false, 2); // photos are named by the second
		// Clears the first success toast; without this the wait below would match it at once and
		// pass before the shutter photo is saved.
		ShadowToast.reset();
		tap(R.id.takepicture);
		waitFor("photo by the shutter", () -> "拍照成功".equals(toast()), 20);
		assertEquals(2, photos().length);

		tap(R.id.btn_camera_gallery);
		Gallery gallery = (Gallery) screen(GalleryActivity.class).findViewById(R.id.g_photo);
		assertEquals(2, gallery.getCount());
		// Clicks the second item (position 1). The view intent it starts is then read back from
		// Phone.unhandled.
		gallery.performItemClick(gallery.getSelectedView(), 1, 1);
		Phone.run(300);
		Intent view = Phone.unhandled().get(0);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(photos()[1]), view.getData());

		// Kept before deleting because photos() is read again afterwards and would no longer list
		// the file.
		File deleted = photos()[1];
		tap(R.id.btn_gallery_delete);
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("删除成功！", toast());
		assertFalse(deleted.exists());
		assertEquals(1, gallery.getCount());
	}
}
