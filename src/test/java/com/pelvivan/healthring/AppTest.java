/*
 * Base for the app tests under Robolectric. Before each test it clears the singletons and the
 * static screen flags that would otherwise carry over from the last test in the same JVM, then
 * boots Phone. After each test it shuts Phone down. The helpers act on Phone.top() and run Phone
 * briefly after each action. They read results from the latest dialog and toast. post and account
 * talk to the server named by the healthring.server system property.
 */
package com.pelvivan.healthring;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.TextView;

import com.pelvivan.healthring.framework.BaseActivity;
import com.pelvivan.healthring.framework.SoftApplication;
import com.pelvivan.healthring.stubs.Phone;
import com.pelvivan.healthring.stubs.StandInCamera;
import com.pelvivan.healthring.utils.AppDataBaseHelper;
import com.pelvivan.healthring.utils.SharedPreHelper;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Each test runs the app on the stand-in phone, as a fresh process with empty storage.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInCamera.class)
public abstract class AppTest {

	/**
	 * Uses the same yyyy-MM-dd pattern as the app's screens and calendar.
	 */
	protected static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd");

	@Before
	public void freshProcess() throws Exception {
		// a new process starts without the singletons of the last one
		setStatic(SharedPreHelper.class, "sharedPrefHelper", null);
		setStatic(AppDataBaseHelper.class, "dbOpenHelper", null);
		setStatic(SoftApplication.class, "softActivityList", new ArrayList<Activity>());
		// These flags are static in BaseActivity and would otherwise keep the last test's values.
		BaseActivity.isCanKeyBack = true;
		BaseActivity.isShowExitDialog = false;
		BaseActivity.isAllowFullScreen = false;
		BaseActivity.isKeepScreenOn = false;
		Phone.boot();
	}

	@After
	public void closeScreens() {
		Phone.shutdown();
	}

	private static void setStatic(Class<?> owner, String name, Object value) throws Exception {
		// The name must match the declared field exactly; a renamed field fails every test with
		// NoSuchFieldException.
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	protected static SharedPreHelper prefs() {
		return SharedPreHelper.getInstance(RuntimeEnvironment.getApplication());
	}

	/** The state that logging in leaves: the user's name, the guide and the first start behind. */
	protected static void signedIn(String username) {
		SoftApplication.getInstance().username = username;
		prefs().setGuided();
		prefs().setFirstStart();
		prefs().setLoginUserName(username);
		prefs().setOldUser(username);
	}

	protected static AppDataBaseHelper database() {
		// The helper is keyed by SoftApplication's current user name, so set that first, for
		// example with signedIn.
		return AppDataBaseHelper.getInstance(RuntimeEnvironment.getApplication(), SoftApplication.getInstance().username);
	}

	/** A day's record as the sync stores it: 48 half hours of steps, then shallow and deep sleep. */
	protected static String dayInfo(int stepsEachHalfHour) {
		StringBuilder info = new StringBuilder();
		for (int i = 0; i < 144; i++) {
			// Entries 0 to 47 are "1:" plus the step count, 48 to 95 are "2:0" and 96 to 143 are
			// "3:0". Each entry is followed by a comma, the last one too. Example: dayInfo(10)
			// starts "1:10,1:10," and ends "3:0,".
			info.append(i < 48 ? "1:" + stepsEachHalfHour : i < 96 ? "2:0" : "3:0").append(',');
		}
		return info.toString();
	}

	protected static String day(int offset) {
		Calendar day = Calendar.getInstance();
		// Calendar rolls across month and year ends; day(0) is today and day(-1) is yesterday.
		day.add(Calendar.DAY_OF_MONTH, offset);
		return DAY.format(day.getTime());
	}

	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T screen(Class<T> screen) {
		Activity top = Phone.top();
		// Fails, naming the actual front screen, before the unchecked cast.
		assertTrue("in front: " + top, screen.isInstance(top));
		return (T) top;
	}

	protected static void tap(int id) {
		Phone.top().findViewById(id).performClick();
		// Runs Phone for 300 ms so that work posted by the click is done before the next check;
		// press and choose do the same.
		Phone.run(300);
	}

	protected static String text(int id) {
		return ((TextView) Phone.top().findViewById(id)).getText().toString();
	}

	protected static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected static void press(int button) {
		dialog().getButton(button).performClick();
		Phone.run(300);
	}

	protected static void choose(int item) {
		// item is a zero-based position in the dialog's list.
		shadowOf(dialog()).clickOnItem(item);
		Phone.run(300);
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Posts a form to the stand-in server and gives back its answer. */
	protected static String post(String call, String... form) throws IOException {
		// The base address comes from the healthring.server property, and call is appended as it
		// is.
		HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("healthring.server") + call)
				.openConnection();
		connection.setDoOutput(true);
		StringBuilder body = new StringBuilder();
		// form holds a name and a value in turn. Names go in as given; only values are URL-encoded
		// as UTF-8. Example: ("data", "{a}") gives data=%7Ba%7D. An odd count throws at the last
		// name.
		for (int i = 0; i < form.length; i += 2) {
			body.append(i > 0 ? "&" : "").append(form[i]).append('=')
					.append(URLEncoder.encode(form[i + 1], StandardCharsets.UTF_8.name()));
		}
		try (OutputStream out = connection.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		// getInputStream throws IOException on an HTTP error status, so a failed call fails the
		// test.
		return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** Registers the account on the server and logs in there: its token. */
	protected static String account(String username, String password) throws IOException, JSONException {
		// The JSON is built by joining strings, so names and passwords must hold no quotes or
		// backslashes.
		String data = "{\"username\":\"" + username + "\",\"password\":\"" + password + "\"}";
		// The register answer is not read, so an account that already exists still goes on to log
		// in.
		post("register.php", "data", data);
		// auth.php must answer with JSON that holds a token; otherwise getString throws.
		return new JSONObject(post("auth.php", "data", data)).getString("token");
	}

	/** Logs in on the login screen and waits for the screen that follows. */
	protected static void logIn(String username, String password) {
		// Reuses the login screen if it is already in front.
		if (!(Phone.top() instanceof LoginActivity)) {
			Phone.open(LoginActivity.class);
		}
		((android.widget.EditText) Phone.top().findViewById(R.id.et_login_username)).setText(username);
		((android.widget.EditText) Phone.top().findViewById(R.id.et_login_password)).setText(password);
		tap(R.id.btn_login);
		// Leaving the login screen counts as done, whichever screen follows. The wait lasts up to
		// 20 seconds.
		waitFor("logged in", () -> !(Phone.top() instanceof LoginActivity), 20);
	}

	protected static void waitFor(String what, BooleanSupplier condition, int seconds) {
		// If Phone.runUntil gives up, the assertion message names what was being awaited.
		assertTrue(what, Phone.runUntil(condition, seconds));
	}
}
