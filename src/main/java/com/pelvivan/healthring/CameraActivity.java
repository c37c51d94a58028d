/*
 * Runs a camera screen that a Bluetooth LE wristband can trigger remotely. Binding SyncService in
 * dealLogicBeforeInitView leads to onServiceConnected, which starts the guard and calls connBLE.
 * connBLE either connects to the saved address or scans for a device with a fixed name, and GATT
 * broadcasts received between onResume and onPause then drive discovery of the notify and write
 * characteristics. Incoming packets pass through processPackage, which focuses, shoots and writes
 * an acknowledgement back. The SurfaceCallback owns the Camera shared by the on-screen button, the
 * hardware key and the remote trigger, and every shot ends in MyPictureCallback, which saves the
 * JPEG through saveToSDCard.
 */
package com.pelvivan.healthring;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelvivan.healthring.framework.BaseActivity;
import com.pelvivan.healthring.service.SyncService;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * 拍照页面
 */
public class CameraActivity extends BaseActivity {
	//拍摄的照片存放路径
	private static final String IMAGE_FILE_PATH = "/healthRing/";
	/**
	 * Despite the "Service" names, getGattServices compares these against characteristic UUIDs,
	 * not service UUIDs.
	 */
	public static final UUID notifyService = UUID
			.fromString("0000cd01-0000-1000-8000-00805f9b34fb");
	public static final UUID writeService = UUID
			.fromString("0000cd20-0000-1000-8000-00805f9b34fb");
	/**
	 * Descriptor UUID handed to setCharacteristicNotification when notifications are turned on.
	 */
	public static final UUID notifyDescriptor = UUID
			.fromString("00002902-0000-1000-8000-00805f9b34fb");
	/**
	 * Both stay null until getGattServices finds them, and setCharacteristic does nothing unless
	 * both were found.
	 */
	private BluetoothGattCharacteristic writeCharacteristic;
	private BluetoothGattCharacteristic notifyCharacteristic;
	/**
	 * Opened in surfaceCreated and released and nulled in surfaceDestroyed, so each shooting path
	 * checks it for null first.
	 */
	private Camera camera;
	private Camera.Parameters parameters = null;
	Bundle bundle = null; // 声明一个Bundle对象，用来存储数据

	/**
	 * An empty value means no remembered device; connBLE and the search button test length() == 0
	 * to choose between scanning and a direct connect.
	 */
	private String mDeviceAddress = "";

	private TextView tv_camera_hint;

	private Handler mHandler = new Handler();
	private SyncService mBluetoothLeService;
	private final ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName,
				IBinder service) {
			mBluetoothLeService = ((SyncService.LocalBinder) service).getService();
			// If the service cannot initialize, the screen closes. Otherwise the guard is started
			// before the connection attempt begins.
			if (!mBluetoothLeService.initialize()) {
				finish();
				return;
			}
			//开启监测
			mBluetoothLeService.sleepGuard();
			connBLE();
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			mBluetoothLeService = null;
		}
	};

	/**
	 * Set true once the scan finds the device, so the 10 s timeout in scanBLEDevice only stops the
	 * scan while this is still false.
	 */
	private boolean m_scaned = false;

	// Device scan callback.
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(final BluetoothDevice device, int rssi,
				byte[] scanRecord) {
			// Matching is moved to the UI thread, where the other reads and writes of
			// mDeviceAddress and m_scaned happen.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Only an exact name match is taken. The first match stops the scan and is
					// saved to preferences, so later connBLE calls skip scanning and connect
					// directly.
					if ("Quintic BLE".equals(device.getName())) {
						mDeviceAddress = device.getAddress();
						if (mBluetoothLeService != null) {
							mBluetoothLeService.stopLeScan(mLeScanCallback);
							m_scaned = true;
							sharedPrefHelper.setHandDeviceAddress(mDeviceAddress);
							sharedPrefHelper.setHandDeviceName(device.getName());
							mBluetoothLeService.connect(mDeviceAddress);
						}
					}
				}
			});
		}
	};

	//广播接收器
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// Connecting only clears the hint; the progress dialog stays up until service
			// discovery finishes in getGattServices.
			if (SyncService.ACTION_GATT_CONNECTED.equals(action)) {
				//此处设置输入框空
				tv_camera_hint.setText("");
			} else if (SyncService.ACTION_GATT_DISCONNECTED
					.equals(action)) {
				tv_camera_hint.setText("蓝牙连接已断开！");
			} else if (SyncService.ACTION_GATT_SERVICES_DISCOVERED
					.equals(action)) {
				// Discovery has to finish before the notify and write characteristics can be
				// looked up.
				getGattServices(mBluetoothLeService.getSupportedGattServices());
			} else if (SyncService.ACTION_DATA_AVAILABLE.equals(action)) {
				byte[] getpackage = intent
						.getByteArrayExtra(SyncService.EXTRA_DATA);
				processPackage(getpackage);
			} else if (SyncService.ACTION_NOT_CONNECTED.equals(action)) {
				tv_camera_hint.setText("蓝牙连接失败！");
				showToastLong("连接失败");
				dismissProgressDialog();
			}
		}
	};

	@Override
	public void setContentLayout() {
		isCanKeyBack = true;
		isShowExitDialog = false;
		isAllowFullScreen = false;
		isKeepScreenOn = true;
		setContentView(R.layout.activity_camera);
	}

	@Override
	public void dealLogicBeforeInitView() {
		// 绑定同步服务
		Intent gattServiceIntent = new Intent(this, SyncService.class);
		// Every Bluetooth step waits for onServiceConnected, which this bind triggers;
		// BIND_AUTO_CREATE starts the service if it is not running.
		bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
	}

	@Override
	public void initView() {
		//设置相机预览
		SurfaceView sv = (SurfaceView) findViewById(R.id.camera_surfaceView);
		// Fixes the surface buffer at 176x144; surfaceChanged copies the width and height it
		// reports into the camera parameters.
		sv.getHolder().setFixedSize(176, 144);
		sv.getHolder().setKeepScreenOn(true);// 屏幕常亮
		sv.getHolder().addCallback(new SurfaceCallback());

		((Button) findViewById(R.id.btn_camera_title_back)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_camera_gallery)).setOnClickListener(this);

		tv_camera_hint = (TextView) findViewById(R.id.tv_camera_hint);
		tv_camera_hint.setText("");
	}

	@Override
	public void dealLogicAfterInitView() {

	}

	/**
	 * With enable true, resets m_scaned, arms a 10000 ms timeout and then starts scanning; with
	 * false, only stops. It dereferences mBluetoothLeService without a check.
	 */
	private void scanBLEDevice(final boolean enable) {
		if (enable) {
			m_scaned = false;
			// Stops scanning after a pre-defined scan period.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!m_scaned) {
						if (mBluetoothLeService != null) {
							mBluetoothLeService.stopLeScan(mLeScanCallback);
							dismissProgressDialog();
						}
					}
				}
			}, 10000);

			mBluetoothLeService.startLeScan(mLeScanCallback);
		} else {
			mBluetoothLeService.stopLeScan(mLeScanCallback);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with unregisterReceiver in onPause, so GATT events update the screen only while
		// it is in the foreground.
		registerReceiver(
				mGattUpdateReceiver,
				makeGattUpdateIntentFilter());
		BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		if (!mBtAdapter.isEnabled()) {
			Intent enableIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			// Request code 3 asks the user to turn Bluetooth on.
			startActivityForResult(enableIntent, 3);
		}
	}

	/**
	 * Shows the dialog, reads the saved address, then waits 5000 ms before acting. Example: with
	 * no saved address it scans with the 10 s timeout, so the dialog can stay up about 15 s.
	 */
	private void connBLE() {
		showProgressDialog("搜索设备...");
		mDeviceAddress = sharedPrefHelper.getHandDeviceAddress();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mBluetoothLeService != null) {
					if (mDeviceAddress.length() == 0) {
						scanBLEDevice(true);
					} else {
						mBluetoothLeService.connect(mDeviceAddress);
					}
				}
			}
		}, 5000);
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(mGattUpdateReceiver);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//关闭监测
		if (mBluetoothLeService != null) {
			mBluetoothLeService.stopLeScan(mLeScanCallback);
			mBluetoothLeService.wakeGuard();
			mBluetoothLeService.check_disconnect();
		}
		unbindService(mServiceConnection);
		mBluetoothLeService = null;
	}

	/**
	 * Lists exactly the five actions that onReceive handles.
	 */
	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(SyncService.ACTION_GATT_CONNECTED);
		intentFilter.addAction(SyncService.ACTION_GATT_DISCONNECTED);
		intentFilter
				.addAction(SyncService.ACTION_GATT_SERVICES_DISCOVERED);
		intentFilter.addAction(SyncService.ACTION_DATA_AVAILABLE);
		intentFilter.addAction(SyncService.ACTION_NOT_CONNECTED);

		return intentFilter;
	}

	/***
	 * 连接后获取服务，从中找出通知和写入特征并开启通知.
	 */
	private void getGattServices(List<BluetoothGattService> gattServices) {

		if (gattServices == null)
			return;

		for (BluetoothGattService gattService : gattServices) {
			List<BluetoothGattCharacteristic> gattCharacteristics = gattService
					.getCharacteristics();

			// Every characteristic of every service is checked, and a later match overwrites an
			// earlier one, so the last one found wins.
			for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
				if (gattCharacteristic.getUuid().equals(notifyService)) {
					notifyCharacteristic = gattCharacteristic;
				}
				if (gattCharacteristic.getUuid().equals(writeService)) {
					writeCharacteristic = gattCharacteristic;
				}
			}

		}
		// Runs even when nothing matched; setCharacteristic then does nothing, yet the toast and
		// dialog dismissal still happen.
		setCharacteristic();
		showToastLong("连接成功，可以开始拍照！");
		tv_camera_hint.setText("");
		dismissProgressDialog();
	}

	/**
	 * Pause in milliseconds after enabling notifications, taken on whatever thread calls
	 * setCharacteristic.
	 */
	private int sleep_time = 100;

	private void setCharacteristic() {
		if (notifyCharacteristic != null && writeCharacteristic != null) {
			// Reads the notify characteristic, then enables notifications on it with the
			// descriptor above.
			mBluetoothLeService.readCharacteristic(notifyCharacteristic);
			mBluetoothLeService.setCharacteristicNotification(
					notifyCharacteristic, true,
					notifyDescriptor);
			try {
				Thread.sleep(sleep_time);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private void processPackage(byte[] mpackage) {

		// Needs at least two bytes and looks only at the first two. Example: {0x5A, 0x05, ...}
		// with the camera open shoots and replies; {0x5A, 0x06} or a closed camera is ignored and
		// gets no reply.
		if (mpackage != null && mpackage.length > 1) {
			if (mpackage[0] == 0x5A && mpackage[1] == 0x05 && camera != null) {		//手环发送拍照命令

				//手机拍照
				camera.autoFocus(new Camera.AutoFocusCallback() {
					@Override
					public void onAutoFocus(boolean success, Camera camera) {
						CameraActivity.this.camera.takePicture(null, null, new MyPictureCallback());
						playCameraSound();
					}
				});

				//手环接收拍照成功应答
				byte manswerCommand[] = new byte[20];
				manswerCommand[0] = (byte) 0x5B;
				manswerCommand[1] = (byte) 0x05;
				mBluetoothLeService.readCharacteristic(notifyCharacteristic);
				writeCharacteristic.setValue(manswerCommand);
				mBluetoothLeService.writeCharacteristic(writeCharacteristic);
			}
		}
	}

	@Override
	public void onClickEvent(View view) {
		if (view.getId() == R.id.btn_camera_title_back) {
			finish();
		} else if (view.getId() == R.id.btn_camera_gallery) {
			Intent intent = new Intent(this, GalleryActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Both cases require an open camera, so the search button does nothing while the camera is
	 * closed.
	 */
	public void btnOnclick(View v) {
		if (camera != null) {
			switch (v.getId()) {
				case R.id.takepicture:
					camera.autoFocus(new Camera.AutoFocusCallback() {
						@Override
						public void onAutoFocus(boolean success, Camera camera) {
							CameraActivity.this.camera.takePicture(null, null, new MyPictureCallback());
							playCameraSound();
						}
					});
					break;
				case R.id.search_hand:
					showProgressDialog("搜索设备...");
					mDeviceAddress = sharedPrefHelper.getHandDeviceAddress();
					if (mDeviceAddress.length() == 0) {
						scanBLEDevice(true);
					} else {
						mBluetoothLeService.connect(mDeviceAddress);
					}
					break;
			}
		}
	}

	/**
	 * After a capture, saves the data and restarts the preview, which the Camera API stops after
	 * takePicture. Any exception is only printed, and the preview is then not restarted.
	 */
	private final class MyPictureCallback implements Camera.PictureCallback {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			try {
				bundle = new Bundle();
				bundle.putByteArray("bytes", data); //将图片字节数据保存在bundle当中，实现数据交换
				//获取系统配置
				Configuration sysConfig = getResources().getConfiguration();
				CameraActivity.saveToSDCard(data, sysConfig); // 将byte型的数据抓取到SD card中

				showToastLong("拍照成功");
				camera.startPreview();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 保存图片
	 */
	public static String saveToSDCard(byte[] data, Configuration sysConfig) throws Exception {
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		// The name has second resolution, so two shots in the same second get the same name and
		// the later one replaces the earlier file.
		String filename = sdf.format(date) + ".jpg"; //以当前的时间对相片命名
		File fileFolder = new File(Environment.getExternalStorageDirectory() + IMAGE_FILE_PATH);
		if (!fileFolder.exists()) { //如果目录不存在，则创建一个目录
			fileFolder.mkdir();
		}
		File imageFile = new File(fileFolder, filename);
		// The raw camera bytes are written first, so the file keeps the original JPEG if decoding
		// or rotating below fails.
		FileOutputStream outputStream = new FileOutputStream(imageFile); // 文件输出流
		outputStream.write(data); //写入sd卡中
		outputStream.close(); //关闭输出流

		try {
			Bitmap bMap = BitmapFactory.decodeByteArray(data, 0, data.length);

			// In portrait the bitmap is turned 90°. In either orientation the file is then
			// rewritten from the bitmap at quality 100.
			if (sysConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
				Matrix matrix = new Matrix();
				matrix.reset();
				//将图片旋转90°
				matrix.postRotate(90);
				//生成新的Bitmap对象
				bMap = Bitmap.createBitmap(bMap, 0, 0, bMap.getWidth(), bMap.getHeight(), matrix, true);
			}
			//将Bitmap对象保存到文件中
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(imageFile));
			bMap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			bos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Only the file name is returned, not the folder path.
		return filename;
	}

	private final class SurfaceCallback implements SurfaceHolder.Callback {

		/**
		 * 预览尺寸改变事件
		 */
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
									int height) {
			// Reads the camera's parameters into the shared field and sets JPEG format, the
			// surface's size for preview and picture, and quality 80.
			parameters = camera.getParameters();
			parameters.setPictureFormat(ImageFormat.JPEG);
			parameters.setPreviewSize(width, height);
			parameters.setPictureSize(width, height);
			parameters.setJpegQuality(80);
		}

		/**
		 * 创建事件
		 */
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			try {
				// If opening fails, the exception is only printed and camera stays null, which
				// turns off every shooting path.
				camera = Camera.open();
				camera.setPreviewDisplay(holder);
				camera.setDisplayOrientation(getPreviewDegree(CameraActivity.this));
				camera.startPreview();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * 销毁事件
		 */
		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			if (camera != null) {
				// Nulling after release tells the other paths the camera is gone.
				camera.release();
				camera = null;
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_CAMERA:
				// A repeat count of 0 makes a held key fire only once. This path shoots without
				// autofocus, and the event still goes to super.
				if (camera != null && event.getRepeatCount() == 0) {
					camera.takePicture(null, null, new MyPictureCallback());
					playCameraSound();
				}
				break;
			default:
				break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 获取预览旋转角度
	 */
	public static int getPreviewDegree(Activity activity) {
		int degree = 0;

		int rotation = activity.getWindowManager().getDefaultDisplay()
				.getRotation();
		// Example: a device at ROTATION_0 gets a 90° preview; 90 maps to 0, 180 to 270 and 270 to
		// 180. Any other value leaves 0.
		switch (rotation) {
			case Surface.ROTATION_0:
				degree = 90;
				break;
			case Surface.ROTATION_90:
				degree = 0;
				break;
			case Surface.ROTATION_180:
				degree = 270;
				break;
			case Surface.ROTATION_270:
				degree = 180;
				break;
		}

		return degree;
	}

	/**
	 * 播放拍照通知声音
	 */
	private void playCameraSound() {
		// Plays the click by posting a notification whose sound is the system camera file. The
		// fixed id 1 makes each shot replace the previous one.
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification();
		//设置通知声音，使用camera_click.ogg的声音文件
		notification.sound = Uri.parse("file:///system/media/audio/ui/camera_click.ogg");
		//发出Notification
		manager.notify(1, notification);
	}

}
