/*
 * Shadow camera whose autoFocus always reports success and whose takePicture always delivers the
 * same small JPEG; unlike android.hardware.Camera, it never calls the raw callback.
 */
package com.pelvivan.healthring.stubs;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * STAND-IN for the phone's camera, a shadow of android.hardware.Camera on top of Robolectric's
 * (which hands takePicture 0 bytes): it focuses at once and takes a small real JPEG picture, each
 * answered through the main looper as a camera answers. Attach it with
 * {@code @Config(shadows = StandInCamera.class)}.
 */
@Implements(Camera.class)
public class StandInCamera extends ShadowCamera {

	@RealObject
	private Camera camera;

	private final Handler looper = new Handler(Looper.getMainLooper());

	@Implementation
	@Override
	protected void autoFocus(Camera.AutoFocusCallback callback) {
		super.autoFocus(callback);
		looper.post(() -> callback.onAutoFocus(true, camera));
	}

	@Implementation
	@Override
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
		byte[] picture = picture();
		looper.post(() -> {
			if (shutter != null) {
				shutter.onShutter();
			}
			if (jpeg != null) {
				jpeg.onPictureTaken(picture, camera);
			}
		});
	}

	/** A 64 x 48 JPEG: sky over grass. */
	static byte[] picture() {
		BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(0x87CEEB));
		g.fillRect(0, 0, 64, 30);
		g.setColor(new Color(0x2E8B57));
		g.fillRect(0, 30, 64, 18);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "jpg", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}
}
