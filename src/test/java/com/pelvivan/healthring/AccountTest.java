/*
 * Drives the login screen and its register dialog through Phone. It checks the registration input
 * rules, the server's answers, login with remembered and automatic sign-in, and the restoring of a
 * profile and photo on a new phone. Accounts are made straight on the server with account. Each
 * step then checks the latest toast or the screen in front.
 */
package com.pelvivan.healthring;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.EditText;

import com.pelvivan.healthring.framework.SoftApplication;
import com.pelvivan.healthring.stubs.Phone;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class AccountTest extends AppTest {

	/**
	 * Fills the register dialog and presses its positive button, then runs Phone for 300 ms. The
	 * first test reuses one dialog object across refused entries.
	 */
	private static void register(AlertDialog dialog, String username, String password) {
		((EditText) dialog.findViewById(R.id.et_register_username)).setText(username);
		((EditText) dialog.findViewById(R.id.et_register_userpwd)).setText(password);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Phone.run(300);
	}

	private static String string(int id) {
		return Phone.top().getString(id);
	}

	@Test
	public void registerRefusesAnEmptyOrMobileNameAndAnEmptyOrBadPasswordAndATakenName() {
		prefs().setGuided();
		Phone.open(LoginActivity.class);
		tap(R.id.btn_login_regist);
		AlertDialog dialog = dialog();
		register(dialog, "", "secret1");
		assertEquals(string(R.string.login_username_is_null), toast());
		register(dialog, "13912345678", "secret1");
		assertEquals(string(R.string.login_username_is_mobile), toast());
		register(dialog, "zhang", "");
		assertEquals(string(R.string.login_password_is_null), toast());
		register(dialog, "zhang", "abc");
		assertEquals(string(R.string.login_password_is_verify), toast());
		// A password that fails the pattern also clears the password field.
		assertEquals("", ((EditText) dialog.findViewById(R.id.et_register_userpwd)).getText().toString());

		register(dialog, "zhang", "secret1");
		// The server answers later, so the toast is polled for up to 20 seconds.
		waitFor("registered", () -> "注册成功".equals(toast()), 20);
		// A good registration copies the new name and password into the login fields.
		assertEquals("zhang", text(R.id.et_login_username));
		assertEquals("secret1", text(R.id.et_login_password));

		tap(R.id.btn_login_regist);
		// Registering the same name again, with another password, must be refused.
		register(dialog(), "zhang", "other22");
		waitFor("refused", () -> "注册失败".equals(toast()), 20);
	}

	@Test
	public void logsInRefusesAWrongPasswordAndRemembersAndLogsInByItself() throws Exception {
		account("li", "secret2");
		prefs().setGuided();
		Phone.open(LoginActivity.class);
		((EditText) Phone.top().findViewById(R.id.et_login_username)).setText("li");
		((EditText) Phone.top().findViewById(R.id.et_login_password)).setText("wrong22");
		tap(R.id.btn_login);
		waitFor("refused", () -> "登录失败".equals(toast()), 20);
		// A refused login stays on the login screen.
		screen(LoginActivity.class);
		((EditText) Phone.top().findViewById(R.id.et_login_username)).setText("13911111111");
		tap(R.id.btn_login);
		// A name shaped like a mobile number gets its own message.
		assertEquals(string(R.string.login_username_is_error), toast());

		tap(R.id.cb_login_remember);
		tap(R.id.cb_login_autologin);
		logIn("li", "secret2");
		screen(InfoSettingActivity.class); // the first start on this phone
		assertEquals("li", SoftApplication.getInstance().username);

		// the next start logs in by itself
		Phone.boot();
		// boot and launch start the app anew. The 2000 ms run lets the welcome screen hand over
		// before the wait begins.
		Phone.launch();
		Phone.run(2000);
		// Either of these two screens counts as logged in.
		waitFor("logged in again", () -> Phone.top() instanceof MainActivity || Phone.top() instanceof InfoSettingActivity, 20);
		assertTrue(prefs().isRememberPassword());
		assertEquals("secret2", prefs().getLoginPassword());
	}

	@Test
	public void aUserNewOnThisPhoneGetsTheProfileAndPhotoFromTheServer() throws Exception {
		account("wang", "secret3");
		prefs().setGuided();
		logIn("wang", "secret3");
		// the profile and photo set on the first phone go up with the cloud upload
		File photo = new File(Environment.getExternalStorageDirectory(), "healthRing/faceImage.png");
		photo.getParentFile().mkdirs();
		// The photo holds the app's default user picture, so its bytes can be compared after the
		// download.
		byte[] picture = Files.readAllBytes(new File("src/main/res/drawable/user_mag.png").toPath());
		Files.write(photo.toPath(), picture);
		prefs().setUserPhoto(photo.getPath());
		prefs().setUserName("王芳");
		prefs().setHeight(163);
		prefs().setFirstStart();
		Phone.open(CloudActivity.class);
		tap(R.id.btn_cloud_upload);
		// Picks the third item in the list dialog that the upload button opens.
		choose(2);
		waitFor("uploaded", () -> "上传数据完成！".equals(toast()), 20);

		// a new phone
		prefs().init();
		// With the preferences cleared and the file deleted, only the server copy is left to
		// restore from.
		photo.delete();
		Phone.boot();
		logIn("wang", "secret3");
		screen(MainActivity.class);
		assertEquals("王芳", prefs().getUserName());
		assertEquals(163, prefs().getHeight());
		// The photo must return at the same path with the same bytes.
		assertEquals(photo.getPath(), prefs().getUserPhoto());
		assertArrayEquals(picture, Files.readAllBytes(photo.toPath()));
	}
}
