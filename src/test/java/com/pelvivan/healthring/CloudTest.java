/*
 * Checks the cloud screen's upload and download against the test server, whose PHP endpoints the
 * helpers call directly with post to seed and read rows. Each test signs in, writes rows to the
 * phone's database and opens CloudActivity. It then picks a choice from the dialog that each cloud
 * button raises and waits for the finished or failed toast before reading either side. The last
 * two tests cover prompts raised by MainActivity: a server holding newer steps, and a newer
 * package in Phone.CLOUD_FOLDER that is refused because it isn't signed as this app.
 */
package com.pelvivan.healthring;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Environment;

import com.pelvivan.healthring.framework.SoftApplication;
import com.pelvivan.healthring.stubs.Phone;
import com.pelvivan.healthring.utils.AppDataBaseHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class CloudTest extends AppTest {

	/** The dates of the step rows that the server holds for the user. */
	private static List<String> serverDates(String username, String token) throws Exception {
		// Dates come back in the server's order; the assertions below expect the oldest first.
		JSONArray rows = new JSONObject(post("getDeviceData.php", "username", username, "token", token)).getJSONArray("data");
		List<String> dates = new ArrayList<>();
		for (int i = 0; i < rows.length(); i++) {
			dates.add(rows.getJSONObject(i).getString("DATETIME"));
		}
		return dates;
	}

	private static int phoneSteps(String date) {
		List<AppDataBaseHelper.Step_Data> rows = database().getStepData(date);
		// -1 marks a day with no row, so a day that was never downloaded can be told apart from a
		// day with zero steps.
		return rows.isEmpty() ? -1 : rows.get(0).manstep;
	}

	/**
	 * choice is the index picked in the dialog the button opens. Any other toast, including the
	 * failure one, never matches, so waitFor times out instead of passing.
	 */
	private static void cloud(int button, int choice, String done) {
		tap(button);
		choose(choice);
		waitFor(done, () -> done.equals(toast()), 20);
	}

	@Test
	public void uploadsTheLastThreeDaysTheLastSevenDaysOrAll() throws Exception {
		account("uploader", "secret4");
		prefs().setGuided();
		logIn("uploader", "secret4");
		prefs().setFirstStart();
		// Rows go in for today and 2, 5 and 10 days back, with steps of 1000, 1002, 1005 and 1010,
		// so each choice's range can be told apart by its dates.
		for (int offset : new int[] { 0, -2, -5, -10 }) {
			database().insertStepData(day(offset), 1000 - offset, 0, 0, dayInfo(20), 30);
		}
		database().insertFoodData(day(0), 2, "米饭", 117);
		Phone.open(CloudActivity.class);

		// Choice 0 uploads the last three days: of offsets 0, -2, -5 and -10, only today and two
		// days back fall inside it.
		cloud(R.id.btn_cloud_upload, 0, "上传数据完成！");
		String token = SoftApplication.getInstance().token;
		assertEquals(List.of(day(-2), day(0)), serverDates("uploader", token));
		assertEquals(day(0), SoftApplication.getInstance().serverDate);
		JSONObject food = new JSONObject(post("getfood.php", "username", "uploader", "token", token))
				.getJSONArray("data").getJSONObject(0);
		assertEquals("%E7%B1%B3%E9%A5%AD", food.getString("FOODNAME"));
		assertEquals(2, food.getInt("FOODNUM"));
		JSONObject profile = new JSONObject(post("getUserInfo.php", "username", "uploader", "token", token))
				.getJSONArray("data").getJSONObject(0);
		// The upload also writes the profile, and after setFirstStart the server holds
		// ISFIRSTSTART as 0.
		assertEquals(0, profile.getInt("ISFIRSTSTART"));

		// Choice 1 widens the range to seven days and adds day -5; choice 2 sends everything and
		// adds day -10. Exact list equality also shows that rows already on the server aren't
		// duplicated.
		cloud(R.id.btn_cloud_upload, 1, "上传数据完成！");
		assertEquals(List.of(day(-5), day(-2), day(0)), serverDates("uploader", token));
		cloud(R.id.btn_cloud_upload, 2, "上传数据完成！");
		assertEquals(List.of(day(-10), day(-5), day(-2), day(0)), serverDates("uploader", token));
	}

	@Test
	public void downloadsWithTheServersOrThePhonesDataWinning() throws Exception {
		// account registers the user on the server and returns its session token, which is used to
		// seed rows before the phone logs in.
		String token = account("downloader", "secret5");
		post("addDeviceData.php", "username", "downloader", "token", token, "data",
				"{\"data\":[{\"datetime\":\"" + day(-1) + "\",\"manstep\":5000,\"mandeepsleep\":0,\"manshallowsleep\":0,"
						+ "\"handinterval\":30,\"maninfo\":\"" + dayInfo(104) + "\"},"
						+ "{\"datetime\":\"" + day(-3) + "\",\"manstep\":6000,\"mandeepsleep\":0,\"manshallowsleep\":0,"
						+ "\"handinterval\":30,\"maninfo\":\"" + dayInfo(125) + "\"}]}");
		post("addfood.php", "username", "downloader", "token", token, "data",
				"{\"data\":[{\"datetime\":\"" + day(-1) + "\",\"foodname\":\"%E7%B1%B3%E9%A5%AD\",\"foodKcal\":117,\"foodnum\":3}]}");
		prefs().setGuided();
		logIn("downloader", "secret5");
		prefs().setFirstStart();
		// Yesterday exists on both sides with different steps and portions, so each download
		// choice shows which side wins; day -3 exists only on the server.
		database().insertStepData(day(-1), 1000, 0, 0, dayInfo(20), 30);
		database().insertFoodData(day(-1), 1, "米饭", 117);
		Phone.open(CloudActivity.class);

		// Choice 1 keeps the phone's row where both sides have the day, but still adds the days
		// the phone lacks.
		cloud(R.id.btn_cloud_download, 1, "下载数据完成！");
		assertEquals(1000, phoneSteps(day(-1)));
		assertEquals(6000, phoneSteps(day(-3)));
		assertEquals(117, database().getFoodKcal(day(-1)));

		// Choice 0 lets the server win: its 5000 steps and its three portions at 117 replace the
		// phone's values, giving 351 kcal.
		cloud(R.id.btn_cloud_download, 0, "下载数据完成！");
		assertEquals(5000, phoneSteps(day(-1)));
		assertEquals(6000, phoneSteps(day(-3)));
		assertEquals(117 * 3, database().getFoodKcal(day(-1)));
	}

	@Test
	public void anUploadOrDownloadThatTheServerRefusesIsReportedAsFailed() {
		signedIn("unknown"); // the server holds no session for this phone
		database().insertStepData(day(0), 1000, 0, 0, dayInfo(20), 30);
		Phone.open(CloudActivity.class);
		// Each direction reports the refusal through its own failure toast.
		cloud(R.id.btn_cloud_upload, 0, "上传数据失败！");
		cloud(R.id.btn_cloud_download, 0, "下载数据失败！");
	}

	@Test
	public void theDashboardHintsWhenTheServerHoldsNewerSteps() throws Exception {
		String token = account("hinted", "secret6");
		post("addDeviceData.php", "username", "hinted", "token", token, "data",
				"{\"data\":[{\"datetime\":\"" + day(0) + "\",\"manstep\":5000,\"mandeepsleep\":0,\"manshallowsleep\":0,"
						+ "\"handinterval\":30,\"maninfo\":\"\"}]}");
		prefs().setGuided();
		prefs().setFirstStart();
		logIn("hinted", "secret6");
		screen(MainActivity.class);
		waitFor("hint", () -> "服务器上有比本地新的数据，请及时从云端下载！".equals(toast()), 20);
		assertEquals(day(0), SoftApplication.getInstance().serverDate);
	}

	@Test
	public void aNewerVersionIsOfferedDownloadedAndRefusedWhenNotSignedAsThisApp() throws Exception {
		// The update check reads the package and its version file from the cloud folder; the
		// finally block removes both so later tests see no update.
		File apk = new File(Phone.CLOUD_FOLDER, "HealthRing.apk");
		File version = new File(Phone.CLOUD_FOLDER, "HealthRing.apk.version");
		byte[] unsigned = "not a package signed as this app".getBytes();
		Files.write(apk.toPath(), unsigned);
		// Version 2 has to count as newer than the installed app for the offer dialog to appear.
		Files.write(version.toPath(), "2\n".getBytes());
		try {
			signedIn("updater");
			Phone.open(MainActivity.class);
			waitFor("offered", () -> dialog() != null && dialog().isShowing(), 20);
			assertEquals("发现新版本，是否更新?", shadowOf(dialog()).getMessage());
			// Declining leaves the dashboard running, and reopening it offers the update again.
			press(DialogInterface.BUTTON_NEGATIVE);
			assertFalse(screen(MainActivity.class).isFinishing());

			Phone.open(MainActivity.class);
			waitFor("offered again", () -> dialog() != null && dialog().isShowing(), 20);
			press(DialogInterface.BUTTON_POSITIVE);
			waitFor("refused", () -> "安装包校验失败，请稍后重试！".equals(toast()), 20);
			// The download lands in external storage byte for byte, yet the signature check fails,
			// so no intent is started.
			assertArrayEquals(unsigned, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "HealthRing.apk").toPath()));
			assertTrue(Phone.unhandled().isEmpty());
		} finally {
			apk.delete();
			version.delete();
		}
	}
}
