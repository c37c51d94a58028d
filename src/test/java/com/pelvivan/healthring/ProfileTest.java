/*
 * Covers the BMI screen reached from the dashboard photo and the profile setup screen behind it.
 * The name, sex, height, weight, step plan and birthday dialogs each write a preference, and
 * returning to the BMI screen recomputes the index from the new height and weight. The second test
 * takes a photo and then picks one, removing the healthRing folder before each. Both times it
 * expects a 320 by 320 crop saved as faceImage.png, with that path stored as the user photo.
 */
package com.pelvivan.healthring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;

import com.pelvivan.healthring.stubs.Phone;

import java.io.File;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

public class ProfileTest extends AppTest {

	private static int sexFlag() {
		// Compares the resource id from which the sex icon's drawable was created.
		return shadowOf(((ImageView) Phone.top().findViewById(R.id.iv_sex_flag)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Sets the number picker in the latest dialog and confirms it.
	 */
	private static void pick(int button, int value) {
		tap(button);
		((NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.numberPicker)).setValue(value);
		press(DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void bmiShowsTheBandOfTheStoredHeightAndWeightAndTheProfileChangesThem() {
		signedIn("runner");
		prefs().setUserName("小明");
		Phone.open(MainActivity.class);
		tap(R.id.iv_main_title_photo);
		screen(BMIActivity.class);
		// 80 kg at 170 cm
		assertEquals("BMI 27.7：偏胖", text(R.id.tv_bmi_title));
		assertEquals(Phone.top().getString(R.string.bmi_info_3), text(R.id.tv_bmi_info));
		assertEquals("小明", text(R.id.tv_infosetup_username));
		// The signed-in profile starts with the woman's icon, so choosing man below shows the
		// change.
		assertEquals(R.drawable.activity_char_room_logo_woman, sexFlag());

		tap(R.id.btn_setupbmi);
		screen(InfoSetupActivity.class);
		tap(R.id.tv_infosetup_username);
		Dialog name = dialog();
		((EditText) name.findViewById(R.id.et_setting_name)).setText("大明");
		name.findViewById(R.id.rb_setting_sex_man).performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("大明", text(R.id.tv_infosetup_username));
		assertEquals(R.drawable.activity_char_room_logo_man, sexFlag());

		pick(R.id.btn_infosetup_length, 180);
		assertEquals("180\ncm", text(R.id.btn_infosetup_length));
		pick(R.id.btn_infosetup_weight, 60);
		assertEquals("60\nkg", text(R.id.btn_infosetup_weight));
		pick(R.id.btn_infosetup_plan, 120);
		// The plan picker counts in hundreds: 120 shows 12000 steps and stores 120.
		assertEquals("12000\n步", text(R.id.btn_infosetup_plan));
		assertEquals(120, prefs().getStepPlan());

		assertEquals("1990\n1.1", text(R.id.btn_infosetup_birthday)); // the default, 1990-01-01
		tap(R.id.btn_infosetup_birthday);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months are zero-based here, so month 4 shows as 5.20 and is stored as 1990-5-20.
		date.updateDate(1990, 4, 20);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Phone.run(300);
		assertEquals("1990\n5.20", text(R.id.btn_infosetup_birthday));
		assertEquals("1990-5-20", prefs().getBirthday()); // as the first-start wizard writes it

		tap(R.id.btn_setupbmi);
		screen(BMIActivity.class);
		// 60 / 1.8² = 18.52, which shows as 18.5.
		assertEquals("BMI 18.5：正常", text(R.id.tv_bmi_title));
		assertEquals("大明", text(R.id.tv_infosetup_username));
		tap(R.id.btn_setting_title_back);
		screen(MainActivity.class);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aPhotoTakenOrPickedIsCroppedIntoTheProfilePhoto() {
		signedIn("runner");
		Phone.open(MainActivity.class);
		tap(R.id.iv_main_title_photo);
		tap(R.id.btn_setupbmi);
		screen(InfoSetupActivity.class);
		File face = new File(Environment.getExternalStorageDirectory(), "healthRing/faceImage.png");
		for (int item : new int[] { 1, 0 }) { // 拍照, then 选择本地图片, each before the app has its folder
			face.delete();
			// Deleting the file and then its emptied folder makes the app create the folder again
			// before it saves.
			face.getParentFile().delete();
			prefs().setUserPhoto("");
			tap(R.id.iv_infosetup_photo);
			choose(item);
			Bitmap photo = BitmapFactory.decodeFile(face.getPath());
			// Both routes must end in a 320 by 320 crop.
			assertEquals(320, photo.getWidth());
			assertEquals(320, photo.getHeight());
			assertEquals(face.getPath(), prefs().getUserPhoto());
		}
		// Neither route may leave an intent in the unhandled list.
		assertTrue(Phone.unhandled().isEmpty());
	}
}
