/*
 * Runs a sync with a Bluetooth LE wristband through the bound SyncService. A tap on the sync
 * button either scans for a device advertising a fixed name or connects to the saved address.
 * Service broadcasts come back through mGattUpdateReceiver. Once services are discovered, the
 * notify and write characteristics are picked by UUID, the clock is set and a date-range request
 * is queued; SyncThread then writes msendCommand while processPackage, fed by data broadcasts,
 * rewrites it and the shared m_Sync_Status. Each finished day is decoded into step and sleep
 * totals and stored through mHelper, and the thread reports the outcome to the UI through
 * msg_handler.
 */
package com.pelvivan.healthring;

import android.annotation.SuppressLint;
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
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvivan.healthring.framework.BaseActivity;
import com.pelvivan.healthring.service.SyncService;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

public class SyncActivity extends BaseActivity {

	private Button btn_sync;
	private Button btn_sync_title_back;
	private TextView tv_sync;
	private ProgressBar frame_image;
	private Handler mHandler = new Handler();
	/**
	 * Set in onDestroy so that msg_handler drops messages that arrive after the activity is gone.
	 */
	private boolean mActivityClose = false ;
	private SyncService mBluetoothLeService;
	private final ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder service) {
			// The service is only available after this asynchronous callback, so
			// mBluetoothLeService is null until then; if initialize fails, the activity closes.
			mBluetoothLeService = ((SyncService.LocalBinder) service).getService();
			if (!mBluetoothLeService.initialize()) {
				finish();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			mBluetoothLeService = null;
		}
	};
	/**
	 * An empty string means no device is known yet, so a sync scans instead of connecting. It is
	 * filled from preferences in dealLogicAfterInitView, or by the first matching scan result.
	 */
	private String mDeviceAddress = "";
	/**
	 * Set when a matching device ends the scan; the 10 s watchdog in scanBLEDevice reads it to
	 * decide whether to report that nothing was found.
	 */
	private boolean m_scaned = false ;
	// Device scan callback.
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
			// Scan results are handled on the UI thread, which keeps mDeviceAddress and the views
			// touched from one thread only.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Only devices advertising exactly this name are considered; with the constant
					// on the left, a null name simply fails the test.
					if("Quintic BLE".equals(device.getName()))
					{
						// With no saved address, the first matching device wins, and its address
						// and name are saved so later syncs connect directly.
						if (mDeviceAddress.length() == 0) {
							mDeviceAddress = device.getAddress();
							mBluetoothLeService.stopLeScan(mLeScanCallback);
							m_scaned = true ;
							sharedPrefHelper.setHandDeviceAddress(mDeviceAddress);
							sharedPrefHelper.setHandDeviceName(device.getName());
							mBluetoothLeService.connect(mDeviceAddress);
							mBluetoothLeService.logfile("search over start connect device");
						} else {
							// With a saved address, other devices of the same name are only
							// logged; just the saved address stops the scan and connects.
							Log.i("1111111111111111111111", "scan device["+device.getAddress() +"] save device[" + mDeviceAddress +"]");
							if (mDeviceAddress.equals(device.getAddress())) {
								Log.i("1111111111111111111111", "scan over start connect device");
								mBluetoothLeService.stopLeScan(mLeScanCallback);
								m_scaned = true ;
								mBluetoothLeService.connect(mDeviceAddress);
							}
						}
					}
				}
			});
		}
	};

	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (SyncService.ACTION_GATT_CONNECTED.equals(action)) {
				mBluetoothLeService.logfile("ACTION_GATT_CONNECTED");
			} else if (SyncService.ACTION_GATT_DISCONNECTED.equals(action)) {
				mBluetoothLeService.logfile("ACTION_GATT_DISCONNECTED");
				
				// A disconnect or a failed connect resets the UI so the button can be tapped
				// again.
				tv_sync.setText("连接失败");
				btn_sync.setEnabled(true);
				frame_image.setVisibility(View.INVISIBLE);
			} else if (SyncService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
				mBluetoothLeService.logfile("ACTION_GATT_SERVICES_DISCOVERED");
				// This runs on the main thread, so the sleeps inside syncTime block it for about 2
				// × sleep_time ms.
				getGattServices(mBluetoothLeService.getSupportedGattServices());
			} else if (SyncService.ACTION_DATA_AVAILABLE.equals(action)) {
				mBluetoothLeService.logfile("ACTION_DATA_AVAILABLE");
				byte[] getpackage = intent.getByteArrayExtra(SyncService.EXTRA_DATA);
				processPackage(getpackage);
			} else if (SyncService.ACTION_NOT_CONNECTED.equals(action)) {
				mBluetoothLeService.logfile("ACTION_NOT_CONNECTED");
				tv_sync.setText("连接失败");
				btn_sync.setEnabled(true);
				frame_image.setVisibility(View.INVISIBLE);
			}
		}
	};
	
	@Override
	public void setContentLayout() {
		isCanKeyBack = true;
		isShowExitDialog = false;
		isAllowFullScreen = false;
		isKeepScreenOn = true;
		
		setContentView(R.layout.activity_sync);
	}

	@Override
	public void dealLogicBeforeInitView() {
		// Binding here, before the views exist, gives the service time to connect before the user
		// can tap sync.
		Intent gattServiceIntent = new Intent(SyncActivity.this, SyncService.class);
		bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
	}

	@Override
	public void initView() {
		btn_sync = (Button)findViewById(R.id.btn_sync);
		frame_image = (ProgressBar)findViewById(R.id.frame_image);
		tv_sync = (TextView)findViewById(R.id.tv_sync);
		btn_sync_title_back =(Button) findViewById(R.id.btn_sync_title_back);
		
		btn_sync.setOnClickListener(this);
		btn_sync_title_back.setOnClickListener(this);
	}

	@Override
	public void dealLogicAfterInitView() {
		mDeviceAddress = sharedPrefHelper.getHandDeviceAddress();
		btn_sync.setEnabled(true);
		frame_image.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClickEvent(View view) {
		if (view.getId() == R.id.btn_sync) {
			// In both branches sleepGuard is called first. When isStartGuard is true, the scan or
			// connect is delayed by 2000 ms, and the delayed runnable checks again that the
			// service is still bound, since onDestroy may have cleared it; otherwise the same
			// steps run at once.
			if(mBluetoothLeService.isStartGuard())
			{
				mBluetoothLeService.sleepGuard();
				frame_image.setVisibility(View.VISIBLE);
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (mBluetoothLeService != null) {
							if (mDeviceAddress.length() == 0) {
								Log.i("1111111111111111111111", "search device");
								mBluetoothLeService.logfile("start search device");
								scanBLEDevice(true);
							} else {
								Log.i("1111111111111111111111", "connect device");
								mBluetoothLeService.logfile("start connect device");
								mBluetoothLeService.connect(mDeviceAddress);
							}
						}
					}
				}, 2000);
				frame_image.setVisibility(View.VISIBLE);
				tv_sync.setText("搜索设备");
				btn_sync.setEnabled(false);
			}
			else
			{
				mBluetoothLeService.sleepGuard();
				frame_image.setVisibility(View.VISIBLE);
				tv_sync.setText("搜索设备");
				btn_sync.setEnabled(false);
				if (mDeviceAddress.length() == 0) {
					Log.i("1111111111111111111111", "search device");
					mBluetoothLeService.logfile("start search device");
					scanBLEDevice(true);
				} else {
					Log.i("1111111111111111111111", "connect device");
					mBluetoothLeService.logfile("start connect device");
					mBluetoothLeService.connect(mDeviceAddress);
				}
			}
			
		} else if (view.getId() == R.id.btn_sync_title_back){
			finish();
		}
	}
	/**
	 * With enable true, it starts a scan guarded by a 10 s watchdog that stops the scan and
	 * re-enables the button if no match was found; with false, it only stops the scan.
	 */
	private void scanBLEDevice(final boolean enable) {
		if (enable) {
			// Reset before each scan so that a success from an earlier scan cannot silence this
			// scan's watchdog.
			m_scaned = false ;
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (m_scaned) {
					} else {
						if (mBluetoothLeService != null) {
							mBluetoothLeService.stopLeScan(mLeScanCallback);
							showToastLong("未搜索到设备，请将手环靠近手机！");
							tv_sync.setText("重新开始");
							btn_sync.setEnabled(true);
							frame_image.setVisibility(View.INVISIBLE);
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
		// The receiver is registered only while the activity is resumed, paired with onPause, so
		// broadcasts sent while it is paused are missed.
		registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
		
		sharedPrefHelper.setFirstStart();
		BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		// If Bluetooth is off, the user is asked to turn it on, using request code 3.
		if (!mBtAdapter.isEnabled()) {
			Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent, 3);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(mGattUpdateReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mActivityClose = true ;
		if (mBluetoothLeService != null) {
			mBluetoothLeService.stopLeScan(mLeScanCallback);
			// Stops any scan and calls check_disconnect while the service is still bound, before
			// unbinding.
			mBluetoothLeService.check_disconnect();
		}
		unbindService(mServiceConnection);
		mBluetoothLeService = null;
	}

	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(SyncService.ACTION_GATT_CONNECTED);
		intentFilter.addAction(SyncService.ACTION_GATT_DISCONNECTED);
		intentFilter.addAction(SyncService.ACTION_GATT_SERVICES_DISCOVERED);
		intentFilter.addAction(SyncService.ACTION_DATA_AVAILABLE);
		intentFilter.addAction(SyncService.ACTION_NOT_CONNECTED);

		return intentFilter;
	}

	private BluetoothGattCharacteristic notifyCharacteristic;
	private BluetoothGattCharacteristic writeCharacteristic;
	/**
	 * These are compared with characteristic UUIDs, not service UUIDs. notifyDescriptor is the
	 * standard Client Characteristic Configuration descriptor UUID, passed when notifications are
	 * enabled.
	 */
	static public final UUID notifyService = UUID.fromString("0000cd01-0000-1000-8000-00805f9b34fb");
	static public final UUID writeService = UUID.fromString("0000cd20-0000-1000-8000-00805f9b34fb");
	static public final UUID notifyDescriptor = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	/**
	 * Walks every characteristic of every service, and the last match wins. If none matches, the
	 * fields stay null: syncTime then does nothing, and SyncThread, which starts at status 1,
	 * reports MESSAGE_SYNC_ERROR.
	 */
	private void getGattServices(List<BluetoothGattService> gattServices) {
		if (gattServices == null)
			return;
		List<BluetoothGattCharacteristic> gattCharacteristics = null ;
		
		for (BluetoothGattService gattService : gattServices) {
			 //get notify and write characteristic
			gattCharacteristics = gattService.getCharacteristics();
			for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
				if(gattCharacteristic.getUuid().equals(notifyService))
					notifyCharacteristic = gattCharacteristic ;
				if(gattCharacteristic.getUuid().equals(writeService))
					writeCharacteristic = gattCharacteristic ;
			}
		}
		tv_sync.setText("开始同步");
		// sync Data;
		syncData();
	}
	
	/**
	 * Captured once when the activity is created; it is the end of the requested range and is
	 * stored as the sync date on success.
	 */
	private Calendar today = Calendar.getInstance();
	/**
	 * Pause in milliseconds after enabling notifications and after the time write.
	 */
	private int sleep_time = 200 ;
	private void syncData()
	{
		syncTime();
		String syncDate = sharedPrefHelper.getHandSyncDate();
		// The start defaults to one month back; a stored sync date that parses replaces it.
		Calendar startDate = Calendar.getInstance();
		startDate.add(Calendar.MONTH, -1);
		try {
			startDate.setTime(sdateformat.parse(syncDate));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		msendCommand[0] = 0x5a;
		msendCommand[1] = 0x03;
		msendCommand[2] = 0x00;
		// Dates are packed as year minus 2000, 1-based month (Calendar index 0 is sent as 1) and
		// day of month.
		msendCommand[3] = (byte)(startDate.get(Calendar.YEAR) - 2000);
		msendCommand[4] = (byte)(startDate.get(Calendar.MONTH)+1);
		msendCommand[5] = (byte)startDate.get(Calendar.DAY_OF_MONTH);
		msendCommand[6] = (byte)(today.get(Calendar.YEAR) - 2000);
		msendCommand[7] = (byte)(today.get(Calendar.MONTH)+1);
		msendCommand[8] = (byte)today.get(Calendar.DAY_OF_MONTH);
		// Status 1 makes SyncThread write the request on its first pass.
		m_Sync_Status = 1 ;
		SyncThread sThread = new SyncThread();
		sThread.start();
		
	}
	private void syncTime()
	{
		Calendar c = Calendar.getInstance();
		// If either characteristic is missing, time setting is skipped entirely.
		if (notifyCharacteristic != null && writeCharacteristic != null){
			mBluetoothLeService.readCharacteristic(notifyCharacteristic);
			mBluetoothLeService.setCharacteristicNotification(notifyCharacteristic, true, notifyDescriptor);
			try {
				Thread.sleep(sleep_time);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Bytes 3 to 8 hold year−2000, month, day, hour, minute and second; the bytes after
			// byte 9 stay zero.
			byte[] mtimeCommand = new byte[20];
			mtimeCommand[0] = 0x5a;
			mtimeCommand[1] = 0x01;
			mtimeCommand[2] = 0x00;
			mtimeCommand[3] = (byte)(c.get(Calendar.YEAR) - 2000);
			mtimeCommand[4] = (byte)(c.get(Calendar.MONTH)+1);
			mtimeCommand[5] = (byte)c.get(Calendar.DAY_OF_MONTH);
			mtimeCommand[6] = (byte)c.get(Calendar.HOUR_OF_DAY);
			mtimeCommand[7] = (byte)c.get(Calendar.MINUTE);
			mtimeCommand[8] = (byte)c.get(Calendar.SECOND);
			mtimeCommand[9] = 0x10;
			mBluetoothLeService.readCharacteristic(notifyCharacteristic);
			writeCharacteristic.setValue(mtimeCommand);
			mBluetoothLeService.writeCharacteristic(writeCharacteristic);
			try {
				Thread.sleep(sleep_time);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Parses both dates and returns quietly if either fails. dayCount is (client − server) / 86
	 * 400 000 ms, truncated, so a client date three days after the server date gives 3 and a toast
	 * with that count. Above 7 a generic toast is shown, and 0 or less shows nothing.
	 */
	public void checkUpdateData()
	{
		Log.i("111111111111111", "server:"+softApplication.serverDate);
		Log.i("111111111111111", "client:"+mHelper.getLastStepDate());
		Calendar server = Calendar.getInstance();
		try {
			server.setTime(sdateformat.parse(softApplication.serverDate));
		} catch (Exception e1) {
			e1.printStackTrace();
			return;
		}
		Calendar client = Calendar.getInstance();
		try {
			client.setTime(sdateformat.parse(mHelper.getLastStepDate()));
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		long dayCount = (client.getTimeInMillis() - server.getTimeInMillis())/(24*3600*1000);
		if(dayCount > 0)
		{
			if(dayCount <= 7)
			{
				showToastLong("您已经"+dayCount+"天未上传数据了，请及时上传！");
			}
			else
			{
				showToastLong("您已经很久未上传数据了，请及时上传！");
			}
		}
	}
	/**
	 * Shared between SyncThread and processPackage, which runs on the UI thread through the
	 * receiver.
	 */
	private int m_Sync_Status = 0 ; //0:wait 1:next package 2:package over 3:package error
	/**
	 * syncData overwrites the first nine bytes before the thread starts.
	 */
	private byte[] msendCommand = new byte[]{(byte)0x5A,0x03,0,14,7,10,14,7,14,0,0,0,0,0,0,0,0,0,0,0};
	/**
	 * Counts 20 ms ticks spent waiting; it is reset whenever a reply moves the status off 0.
	 */
	private int m_wait_package_times = 0;
	private class SyncThread extends Thread
	{
		@Override
		public void run() {
			while (true)
			{
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if(m_Sync_Status == 3)
				{
					if(msg_handler != null)
						msg_handler.sendEmptyMessage(MESSAGE_SYNC_ERROR);
					break ;
				}
				else if(m_Sync_Status == 0)
				{
					m_wait_package_times ++ ;
					if(m_wait_package_times % 50 == 0)
					{
						if (notifyCharacteristic != null && writeCharacteristic != null){
							writeCharacteristic.setValue(msendCommand);
								
							if(mBluetoothLeService != null)
								mBluetoothLeService.writeCharacteristic(writeCharacteristic);
							StringBuilder stringBuilder = new StringBuilder(msendCommand.length);
							for (byte byteChar : msendCommand)
								stringBuilder.append(String.format("%02X ", byteChar));
							
						}
					}
					if(m_wait_package_times > 1000)
					{
						if(msg_handler != null)
							msg_handler.sendEmptyMessage(MESSAGE_SYNC_TIMEOUT);
						break ;
					}
					continue ;
				}
				else
				{
					m_wait_package_times = 0 ;
					if (notifyCharacteristic != null && writeCharacteristic != null){
						writeCharacteristic.setValue(msendCommand);
						mBluetoothLeService.writeCharacteristic(writeCharacteristic);
						StringBuilder stringBuilder = new StringBuilder(msendCommand.length);
						for (byte byteChar : msendCommand)
							stringBuilder.append(String.format("%02X ", byteChar));
						// The acknowledgement of the final package is written before finishing.
						if(m_Sync_Status == 2)
						{
							if(msg_handler != null)
								msg_handler.sendEmptyMessage(MESSAGE_SYNC_FINISH);
							break;
						}
						m_Sync_Status = 0 ;
					}
					else
					{
						if(msg_handler != null)
							msg_handler.sendEmptyMessage(MESSAGE_SYNC_ERROR);
						break ;
					}
				}
			}
		}
	}
	
	private static final int MESSAGE_SYNC_ERROR = 1101  ;
	private static final int MESSAGE_SYNC_TIMEOUT = 1102  ;
	private static final int MESSAGE_SYNC_FINISH = 1103  ;
	private static final int MESSAGE_NEED_UPLOAD = 1104  ;
	@SuppressLint("HandlerLeak")
	private Handler msg_handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(mActivityClose)
				return ;
			switch(msg.what){
			case MESSAGE_SYNC_ERROR:
				mBluetoothLeService.wakeGuard();
				tv_sync.setText("同步失败");
				btn_sync.setEnabled(true);
				frame_image.setVisibility(View.INVISIBLE);
				break ;
			case MESSAGE_SYNC_TIMEOUT:
				mBluetoothLeService.wakeGuard();
				tv_sync.setText("同步失败");
				btn_sync.setEnabled(true);
				frame_image.setVisibility(View.INVISIBLE);
				break ;
			case MESSAGE_SYNC_FINISH:
				mBluetoothLeService.wakeGuard();
				tv_sync.setText("同步完成");
				// The button stays disabled after a successful sync.
				btn_sync.setEnabled(false);
				frame_image.setVisibility(View.INVISIBLE);
				// Saving today makes the next sync request start from this date.
				sharedPrefHelper.setHandSyncDate(sdateformat.format(today.getTime()));
				checkUpdateData();
				break ;
			case MESSAGE_NEED_UPLOAD:
				showToastLong("服务器上有比本地新的数据，请及时从云端下载！");
				break ;
			}
		}
	};

	private void processPackage(byte[] mpackage)
	{
		StringBuilder stringBuilder = new StringBuilder(mpackage.length);
		for (byte byteChar : mpackage)
			stringBuilder.append(String.format("%02X ", byteChar));
		Log.i("123456DeviceToApk", stringBuilder.toString());
		if(mpackage != null && mpackage.length > 0)
		{
			if(mpackage[0] != 0x5A && mpackage[0] != 0x5B)
				m_Sync_Status = 3;
			else if(mpackage[1] != 0x03 && mpackage[1] != 0x04)
				m_Sync_Status = 3;
			else if(mpackage[0] == 0x5A)
			{
				if(mpackage[2] == 0x01)//first package of a day
				{
					m_step = 0 ;
					m_deepsleep = 0 ;
					m_shallowsleep = 0 ;
					m_dataList.clear();
					
					// Builds a yyyy-MM-dd string from bytes 3 to 5. A year byte below 10 gets the
					// prefix "200", otherwise "20"; single-digit months and days get a leading
					// zero, so a month byte of 3 becomes "-03" and 11 becomes "-11".
					if((mpackage[3] & 0xff)<10)
						m_datetime = "200"+(mpackage[3] & 0xff);
					else
						m_datetime = "20"+(mpackage[3] & 0xff);
					
					if((mpackage[4] & 0xff)<10)
						m_datetime +="-0"+(mpackage[4] & 0xff);
					else
						m_datetime +="-"+(mpackage[4] & 0xff);
					
					if((mpackage[5] & 0xff)<10)
						m_datetime +="-0"+(mpackage[5] & 0xff);
					else
						m_datetime +="-"+(mpackage[5] & 0xff);
					
					// Byte 6 is stored as the interval, byte 7 is skipped, and record data starts
					// at byte 8.
					m_interval = mpackage[6] & 0xff ;
					
					for(int i = 8; i < mpackage.length; i ++)
						m_dataList.add(mpackage[i]);
				}
				else if(mpackage[2] == (byte)0xFE || mpackage[2] == (byte)0xFF)// last package of a day
				{
					for(int i = 3; i < mpackage.length; i ++)
						m_dataList.add(mpackage[i]);
					processDayData();
				}
				else
				{
					for(int i = 3; i < mpackage.length; i ++)
						m_dataList.add(mpackage[i]);
				}
				
				msendCommand[0] = 0x5B;
				msendCommand[1] = 0x03;
				msendCommand[2] = mpackage[2];
				msendCommand[3] = 0 ;
				msendCommand[4] = 0 ;
				msendCommand[5] = 0 ;
				msendCommand[6] = 0 ;
				msendCommand[7] = 0 ;
				msendCommand[8] = 0 ;
				// 0xFF ends the whole transfer, while 0xFE ends a day with more packages to
				// follow, so the thread only sends an acknowledgement.
				if(mpackage[2] == (byte)0xFF)
					m_Sync_Status = 2 ; // last package
				else
					m_Sync_Status = 1 ; // normal 
			}
			else
			{
				
				m_Sync_Status = 1 ;
			}
		}
		else
			m_Sync_Status = 3;
	}
	
	/**
	 * These per-day totals are reset by each first package; m_maninfo is reset after each day is
	 * stored.
	 */
	private int m_step = 0 ;
	private int m_deepsleep = 0 ;
	private int m_shallowsleep = 0 ;
	private String m_datetime = "" ;
	private int m_interval = 30 ;
	private StringBuilder m_maninfo = new StringBuilder();
	private List<Byte> m_dataList = new ArrayList<Byte>();
	/*
	 * Records of three bytes; the last two hold a big-endian value.
	 * Records are steps first, then shallow sleep, then deep sleep.
	 * */
	private void processDayData() {
		int m_dataint = 0 ;
		int m_deepsleepNum = 0;
		if(m_dataList != null && m_dataList.size() > 0)
		{
			if(m_dataList.size()%3 == 0)
			{
				for(int i = 0;i < m_dataList.size(); i+=3)
				{
					m_dataint = ((m_dataList.get(i+1) & 0xff)*256+
									(m_dataList.get(i+2) & 0xff));
					if(i < 12*12)
					{
						m_step += m_dataint;
						m_maninfo.append("1:"+m_dataint+",");
					}
					else if(i < 24*12)
					{
						m_shallowsleep += m_dataint;
						m_maninfo.append("2:"+m_dataint+",");
					}
					else
					{
						if(m_dataint != 0)
							m_deepsleepNum ++;
						m_deepsleep += m_dataint;
						m_maninfo.append("3:"+m_dataint+",");
					}
				}
			}
		}
		else
			m_maninfo.append("-1");
		
		// Deep sleep is stored as the average of its nonzero records: values 0, 40 and 20 sum to
		// 60 over 2, giving 30.
		if(m_deepsleepNum != 0)
			m_deepsleep /= m_deepsleepNum;
		// Stores the day under m_datetime with its totals and per-record string, then starts a
		// fresh string for the next day.
		mHelper.insertStepData(m_datetime,m_step,m_deepsleep,m_shallowsleep,m_maninfo.toString(),m_interval);
		m_maninfo = new StringBuilder() ;
	}
}
