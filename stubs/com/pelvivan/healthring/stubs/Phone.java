package com.pelvivan.healthring.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvivan.healthring.service.SyncService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Optional;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * STAND-IN for the phone that runs the app. Robolectric is the phone's Android; this class does
 * what the phone's system does around the app: it starts the app's service for the screens that
 * bind it, turns Bluetooth on, opens the screens that the app starts, stacks them, hands results
 * back, closes the finished ones, gives surface views their surface, and presses the back key. Its
 * camera, picture picker and crop apps answer the app's intents for a picture. It also starts the
 * stand-in cloud server on this machine and points the app at it.
 *
 * Run as a test it is the start: "mvn -q test -Dtest=Phone" sends the manifest's launcher intent,
 * lets the looper and clock run on with the stand-in ring and camera attached, writes a PNG of
 * each screen it reaches to target/phone/ and prints the screen's texts. -Dphone.taps="a,b,..."
 * then works through the screens: each step taps the view with that id (or else the last one shown
 * with that text), "id=text" types into a field, and "back" presses the back key.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = StandInCamera.class)
public class Phone {

	public static final String RING_ADDRESS = "00:11:22:33:44:55";
	private static final String PACKAGE = "com.pelvivan.healthring";

	/** The cloud server's data folder: the app package and firmware it offers lie here. */
	public static final File CLOUD_FOLDER = new File("target/cloud");

	static {
		// One stand-in server for the whole run: the app reads its address once.
		if (System.getProperty("healthring.server") == null) {
			try {
				CloudServer server = new CloudServer(0, CLOUD_FOLDER);
				System.setProperty("healthring.server", "http://127.0.0.1:" + server.port() + "/healthring/");
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	private static final class Screen {
		final ActivityController<? extends Activity> controller;
		final Activity parent;
		final int requestCode;

		Screen(ActivityController<? extends Activity> controller, Activity parent, int requestCode) {
			this.controller = controller;
			this.parent = parent;
			this.requestCode = requestCode;
		}
	}

	private static final Deque<Screen> screens = new ArrayDeque<>();
	private static final List<Intent> unhandled = new ArrayList<>();

	/** Turns the phone on: Bluetooth on, storage mounted, the app's service ready for binding, no screens. */
	public static void boot() {
		screens.clear();
		unhandled.clear();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(StandInMediaStore.class, MediaStore.AUTHORITY);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		Application app = RuntimeEnvironment.getApplication();
		Intent bind = new Intent(app, SyncService.class);
		SyncService running = Robolectric.buildService(SyncService.class, bind).create().get();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(app, SyncService.class), running.onBind(bind));
	}

	/** Turns the phone off: every open screen is closed. */
	public static void shutdown() {
		boolean front = true;
		while (!screens.isEmpty()) {
			ActivityController<? extends Activity> screen = screens.pop().controller;
			if (front) {
				leaveFront(screen);
				front = false;
			}
			screen.destroy();
		}
	}

	/** Taps the app's icon: sends the manifest's launcher intent. */
	public static Activity launch() {
		Application app = RuntimeEnvironment.getApplication();
		open(app.getPackageManager().getLaunchIntentForPackage(PACKAGE), null, -1);
		settle();
		return top();
	}

	/** Opens a screen of the app in front, as when it is started from outside the app. */
	public static Activity open(Class<? extends Activity> screen) {
		open(new Intent(RuntimeEnvironment.getApplication(), screen), null, -1);
		settle();
		return top();
	}

	/** The screen in front, or null when none is open. */
	public static Activity top() {
		return screens.isEmpty() ? null : screens.peek().controller.get();
	}

	/** Intents that no app on this phone opens, such as a picture viewer or an installer. */
	public static List<Intent> unhandled() {
		return unhandled;
	}

	/** Lets the looper and clock run on for the given time, opening and closing screens. */
	public static void run(long millis) {
		for (long t = 0; t < millis; t += 20) {
			step();
		}
	}

	/** Runs until the condition holds, at most the given seconds of real time. */
	public static boolean runUntil(BooleanSupplier condition, int seconds) {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			step();
		}
		return true;
	}

	/** Presses and lets go of the back key on the screen in front. */
	public static void back() {
		Activity top = top();
		top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		settle();
	}

	private static void step() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		settle();
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Opens the screens that the app started and closes the ones it finished. */
	private static void settle() {
		Application app = RuntimeEnvironment.getApplication();
		Activity top;
		while ((top = top()) != null && shadowOf(app).peekNextStartedActivity() != null) {
			ShadowActivity.IntentForResult started = shadowOf(top).getNextStartedActivityForResult();
			shadowOf(app).getNextStartedActivity();
			open(started.intent, top, started.requestCode);
		}
		for (Screen screen : new ArrayList<>(screens)) {
			Activity activity = screen.controller.get();
			if (!activity.isFinishing()) {
				continue;
			}
			boolean wasTop = screen == screens.peek();
			screens.remove(screen);
			if (wasTop) {
				leaveFront(screen.controller);
			}
			screen.controller.destroy();
			if (screen.requestCode >= 0 && find(screen.parent) != null) {
				ShadowActivity result = shadowOf(activity);
				shadowOf(screen.parent).callOnActivityResult(screen.requestCode, result.getResultCode(),
						result.getResultIntent());
			}
			if (wasTop && !screens.isEmpty()) {
				screens.peek().controller.restart().resume();
				surfaces(top(), true);
			}
		}
	}

	private static Screen find(Activity activity) {
		for (Screen screen : screens) {
			if (screen.controller.get() == activity) {
				return screen;
			}
		}
		return null;
	}

	private static void open(Intent intent, Activity parent, int requestCode) {
		ComponentName component = intent.getComponent();
		Class<? extends Activity> screen;
		try {
			screen = Class.forName(component.getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException | NullPointerException e) {
			if (!answer(intent, parent, requestCode)) {
				unhandled.add(intent);
			}
			return;
		}
		if (!screens.isEmpty()) {
			leaveFront(screens.peek().controller);
		}
		screens.push(new Screen(Robolectric.buildActivity(screen, intent).setup(), parent, requestCode));
		surfaces(top(), true);
	}

	/**
	 * The phone's picture apps answer the screen that asked: the camera writes its picture to the
	 * intent's output, the picker gives a picture on the storage, and the crop app gives back the
	 * cropped Bitmap. False for any other intent.
	 */
	private static boolean answer(Intent intent, Activity parent, int requestCode) {
		Intent result = null;
		try {
			if (MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction())) {
				Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
				try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(output)) {
					out.write(StandInCamera.picture());
				}
			} else if (Intent.ACTION_GET_CONTENT.equals(intent.getAction()) && "image/*".equals(intent.getType())) {
				result = new Intent().setData(Uri.fromFile(storedPicture()));
			} else if ("com.android.camera.action.CROP".equals(intent.getAction())) {
				result = new Intent().putExtra("data", crop(intent));
			} else {
				return false;
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		shadowOf(parent).callOnActivityResult(requestCode, Activity.RESULT_OK, result);
		return true;
	}

	/** A picture on the phone's storage; when there is none, the camera first takes one there. */
	private static File storedPicture() throws IOException {
		try (Stream<Path> files = Files.walk(Environment.getExternalStorageDirectory().toPath())) {
			Optional<Path> found = files.filter(file -> file.toString().matches("(?i).*\\.(jpe?g|png)")).findFirst();
			if (found.isPresent()) {
				return found.get().toFile();
			}
		}
		File taken = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "picture.jpg");
		taken.getParentFile().mkdirs();
		Files.write(taken.toPath(), StandInCamera.picture());
		return taken;
	}

	/** The centred square of the picture at the intent's Uri, scaled to its outputX x outputY. */
	private static Bitmap crop(Intent intent) {
		Bitmap picture = BitmapFactory.decodeFile(intent.getData().getPath());
		int side = Math.min(picture.getWidth(), picture.getHeight());
		Bitmap square = Bitmap.createBitmap(picture, (picture.getWidth() - side) / 2,
				(picture.getHeight() - side) / 2, side, side);
		return Bitmap.createScaledBitmap(square, intent.getIntExtra("outputX", side),
				intent.getIntExtra("outputY", side), true);
	}

	/** The screen in front goes behind: its surfaces go and it is paused and stopped. */
	private static void leaveFront(ActivityController<? extends Activity> screen) {
		surfaces(screen.get(), false);
		screen.pause().stop();
	}

	/** Gives the screen's surface views their surface, or takes it away. */
	private static void surfaces(Activity activity, boolean create) {
		for (View view : views(activity.getWindow().getDecorView())) {
			if (view instanceof SurfaceView) {
				ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
				for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
					if (create) {
						callback.surfaceCreated(holder);
						callback.surfaceChanged(holder, PixelFormat.RGBA_8888, 176, 144);
					} else {
						callback.surfaceDestroyed(holder);
					}
				}
			}
		}
	}

	/** The view and all the views it holds. */
	private static List<View> views(View root) {
		List<View> views = new ArrayList<>();
		views.add(root);
		for (int i = 0; i < views.size(); i++) {
			if (views.get(i) instanceof ViewGroup) {
				ViewGroup group = (ViewGroup) views.get(i);
				for (int j = 0; j < group.getChildCount(); j++) {
					views.add(group.getChildAt(j));
				}
			}
		}
		return views;
	}

	/** The window in front: the latest dialog or pop-up while it shows, else the screen in front. */
	private static View front() {
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView()
				: popup != null && popup.isShowing() ? popup.getContentView() : top().getWindow().getDecorView();
	}

	private static void tap(String step) {
		View front = front();
		if (step.equals("back")) {
			back();
			return;
		}
		String[] typed = step.split("=", 2);
		int id = front.getResources().getIdentifier(typed[0], "id", PACKAGE);
		View target = id == 0 ? null : front.findViewById(id);
		if (typed.length == 2) {
			((EditText) target).setText(typed[1]);
			return;
		}
		// by text: the last match, as a dialog's buttons come after its title
		for (View view : views(front)) {
			if (id == 0 && view instanceof TextView && view.isShown()
					&& step.equals(((TextView) view).getText().toString())) {
				target = view;
			}
		}
		if (target == null) {
			System.out.println("phone: nothing to tap for " + step);
		} else if (target.getParent() instanceof AbsListView) {
			AbsListView list = (AbsListView) target.getParent();
			list.performItemClick(target, list.getPositionForView(target), 0);
		} else {
			target.performClick();
		}
	}

	/** Draws the window into a PNG and prints its texts. */
	private static void capture(View window, int count) throws IOException {
		String name = String.format("%02d-%s", count,
				window == top().getWindow().getDecorView() ? top().getClass().getSimpleName() : "dialog");
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()),
				Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		File file = new File("target/phone", name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("phone: " + name + " (" + file + ")");
		for (View view : views(window)) {
			if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
				System.out.println("    " + ((TextView) view).getText());
			}
		}
	}

	@Test
	public void start() throws IOException {
		new File("target/phone").mkdirs();
		boot();
		StandInRing ring = new StandInRing(RING_ADDRESS);
		ring.setFirmwareVersion(1);
		int[] steps = new int[48];
		for (int i = 14; i < 40; i++) {
			steps[i] = 150 + 10 * i;
		}
		int[] shallow = new int[48];
		int[] deep = new int[48];
		for (int i = 0; i < 14; i++) {
			shallow[i] = 1;
			deep[i] = i % 3 == 0 ? 150 : 0;
		}
		ring.putDay(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()), steps, shallow, deep);

		launch();
		Deque<String> taps = new ArrayDeque<>();
		for (String tap : System.getProperty("phone.taps", "").split(",")) {
			if (!tap.isEmpty()) {
				taps.add(tap);
			}
		}
		View shown = front();
		int count = 0;
		capture(shown, ++count);
		boolean tapped = false;
		for (int round = 0; round < 200; round++) {
			run(2000);
			if (top() == null) {
				System.out.println("phone: the app closed");
				break;
			}
			if (front() != shown || tapped) {
				shown = front();
				capture(shown, ++count);
				tapped = false;
			} else if (taps.isEmpty()) {
				break;
			} else {
				tap(taps.poll());
				tapped = true;
			}
		}
	}
}
