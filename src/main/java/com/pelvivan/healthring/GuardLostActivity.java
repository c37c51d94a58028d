/*
 * Lets the user switch anti-loss guarding for a wristband on and off through a bound SyncService.
 * dealLogicBeforeInitView binds the service, and once bound the label and progress indicator
 * mirror the service's guard state. Clicking start either connects to the saved band address or
 * runs a ten-second BLE scan for a fixed device name. GATT broadcasts drive the rest: service
 * discovery starts guarding, and every listed broadcast redraws the UI from the service. Stopping
 * asks for confirmation, and onDestroy stops scanning, asks the service to check_disconnect, then
 * unbinds.
 */
package com.pelvivan.healthring;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvivan.healthring.framework.BaseActivity;
import com.pelvivan.healthring.service.SyncService;

public class GuardLostActivity extends BaseActivity {

	private Button btn_GuardLost;
	private ProgressBar frame_image;

	private TextView tv_GuardLost;

	/**
	 * Address of the band to guard, loaded from preferences after the views are set up; while it
	 * is empty a click starts a scan instead of a direct connect.
	 */
	private String mDeviceAddress = "";

	private Handler mHandler = new Handler();

	// Code to manage Service lifecycle.
	private final ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName,
				IBinder service) {
			mBluetoothLeService = ((SyncService.LocalBinder) service)
					.getService();
			if (!mBluetoothLeService.initialize()) {
				finish();
			}
			if (mBluetoothLeService.isStartGuard()) {
				tv_GuardLost.setText("关闭防丢");
				btn_GuardLost.setEnabled(true);
				frame_image.setVisibility(View.VISIBLE);
			} else {
				tv_GuardLost.setText("开启防丢");
				btn_GuardLost.setEnabled(true);
				frame_image.setVisibility(View.INVISIBLE);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			mBluetoothLeService = null;
		}
	};

	private SyncService mBluetoothLeService;
	/**
	 * Set by the scan callback when the band is found, so the pending ten-second timeout in
	 * scanBLEDevice does nothing.
	 */
	private boolean m_scaned = false;

	// 设备扫描 搜索到设备后 连接设备
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi,
				byte[] scanRecord) {
			// Matching runs on the UI thread because it touches fields, preferences and the
			// service together. The first device whose name equals the fixed string is taken. Its
			// address and name are saved so later clicks connect without scanning, and the scan is
			// stopped before connecting.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if ("Quintic BLE".equals(device.getName())) { // 寻找到带有这个名字的
																	// 便连接到该设备
						mDeviceAddress = device.getAddress();
						mBluetoothLeService.stopLeScan(mLeScanCallback);
						m_scaned = true;
						sharedPrefHelper.setHandDeviceAddress(mDeviceAddress);
						sharedPrefHelper.setHandDeviceName(device.getName());
						mBluetoothLeService.connect(mDeviceAddress);
					}

				}

			});
		}
	};

	/**
	 * Only service discovery triggers an action: guarding begins once the band's GATT services are
	 * known, not on the bare connect. Every listed broadcast, handled or not, then redraws the
	 * label and indicator from the service, which re-enables the button after a dropped or failed
	 * connection.
	 */
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (SyncService.ACTION_GATT_CONNECTED.equals(action)) {
			} else if (SyncService.ACTION_GATT_DISCONNECTED.equals(action)) {
			} else if (SyncService.ACTION_GATT_SERVICES_DISCOVERED
					.equals(action)) {
				startGuard();
			} else if (SyncService.ACTION_DATA_AVAILABLE.equals(action)) {
			} else if (SyncService.ACTION_NOT_CONNECTED.equals(action)) {
			}

			if (mBluetoothLeService.isStartGuard()) {
				tv_GuardLost.setText("关闭防丢");
				btn_GuardLost.setEnabled(true);
				frame_image.setVisibility(View.VISIBLE);
			} else {
				tv_GuardLost.setText("开启防丢");
				btn_GuardLost.setEnabled(true);
				frame_image.setVisibility(View.INVISIBLE);
			}
		}
	};

	@Override
	public void setContentLayout() {
		this.isCanKeyBack =true ;
		this.isShowExitDialog = false ;
		this.isAllowFullScreen = false ;

		this.isKeepScreenOn = true ;

		setContentView(R.layout.activity_guardedlost);

	}

	@Override
	public void dealLogicBeforeInitView() {
		Intent gattServiceIntent = new Intent(this, SyncService.class);
		bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
	}

	@Override
	public void initView() {

		btn_GuardLost = (Button) findViewById(R.id.btn_guardedlost);
		frame_image = (ProgressBar) findViewById(R.id.frame_image);
		tv_GuardLost = (TextView) findViewById(R.id.tv_guardedlost);
		btn_GuardLost.setOnClickListener(this);
		
		Button btn_lost_title_back = (Button)findViewById(R.id.btn_lost_title_back) ;
		btn_lost_title_back.setOnClickListener(this);

	}

	@Override
	public void dealLogicAfterInitView() {
		mDeviceAddress = sharedPrefHelper.getHandDeviceAddress();
		btn_GuardLost.setEnabled(true);
		frame_image.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClickEvent(View view) {
		if (view.getId() == R.id.btn_guardedlost) {
			// While guarding, stopping needs confirmation: the positive button stops guarding and
			// restores the start label, and the negative one only dismisses.
			if (mBluetoothLeService.isStartGuard()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("您确定要退出防丢吗？").setTitle("提示");
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								mBluetoothLeService.stopGuard();
								frame_image.setVisibility(View.INVISIBLE);
								tv_GuardLost.setText("开启防丢");
								dialog.dismiss();
							}
						});
				builder.show();
			} else {
				// The button stays disabled until a broadcast, the service binding or the scan
				// timeout re-enables it, which blocks a second scan or connect while one is
				// pending.
				frame_image.setVisibility(View.VISIBLE);
				tv_GuardLost.setText("搜索设备");
				btn_GuardLost.setEnabled(false);
				if (mDeviceAddress.length() == 0) {
					scanBLEDevice(true);
				} else {
					mBluetoothLeService.connect(mDeviceAddress);
				}
			}
		} else if (view.getId() == R.id.btn_lost_title_back) {
			finish();
		}
	}

	// 搜索设备
	private void scanBLEDevice(final boolean enable) {
		if (enable) {
			m_scaned = false;
			// The timeout is posted before the scan starts. If no match arrives within 10 * 1000
			// ms, it stops the scan, shows a toast and restores the idle UI. The null check skips
			// all of this once onDestroy has cleared the service.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!m_scaned
							&& mBluetoothLeService != null) {
						mBluetoothLeService.stopLeScan(mLeScanCallback);
						showToastLong("未搜索到设备，请将手环靠近手机！");
						tv_GuardLost.setText("开启防丢");
						btn_GuardLost.setEnabled(true);
						frame_image.setVisibility(View.INVISIBLE);
					}
				}
			}, 10 * 1000);
			mBluetoothLeService.startLeScan(mLeScanCallback);
		} else {
			mBluetoothLeService.stopLeScan(mLeScanCallback);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
        BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        // If Bluetooth is off, the system enable dialog is shown; this class does not handle its
        // result.
        if (!mBtAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, 3);
        } 
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered in onCreate and unregistered in onDestroy, so broadcasts reach this screen
		// for its whole lifetime, not only while it is visible.
		registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mGattUpdateReceiver);
		super.onDestroy();
		// The null check covers a destroy that happens before the service connected.
		if (mBluetoothLeService != null) {
			mBluetoothLeService.stopLeScan(mLeScanCallback);
			mBluetoothLeService.check_disconnect();
		}
		unbindService(mServiceConnection);
		mBluetoothLeService = null;
	}

	/**
	 * Lists every action that onReceive compares, including the ones it ignores, because each of
	 * them still triggers the UI refresh.
	 */
	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(SyncService.ACTION_GATT_CONNECTED);
		intentFilter.addAction(SyncService.ACTION_GATT_DISCONNECTED);
		intentFilter.addAction(SyncService.ACTION_GATT_SERVICES_DISCOVERED);
		intentFilter.addAction(SyncService.ACTION_DATA_AVAILABLE);
		intentFilter.addAction(SyncService.ACTION_NOT_CONNECTED);
		return intentFilter;
	}

	/**
	 * The UI is switched to the guarding state before the service call.
	 */
	private void startGuard() {
		tv_GuardLost.setText("关闭防丢");
		btn_GuardLost.setEnabled(true);
		frame_image.setVisibility(View.VISIBLE);
		mBluetoothLeService.startGuard();
	}

}
