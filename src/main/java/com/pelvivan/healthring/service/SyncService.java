/*
 * Keeps a Bluetooth LE link to a ring device and relays its GATT events to the app as broadcasts.
 * A bound client calls initialize and then connect. The GATT callback then reports the connection
 * and the discovered services, and the notify, write and read characteristics are picked out of
 * those services by UUID and kept in fields. Reads, change notifications and writes are logged as
 * hex and rebroadcast with ACTION_DATA_AVAILABLE. A guard thread polls the read characteristic
 * every second and posts a lost-ring notification when reads stop succeeding, while an SMS
 * receiver starts a thread that writes a fixed command to the ring several times.
 */
package com.pelvivan.healthring.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.pelvivan.healthring.MainActivity;
import com.pelvivan.healthring.R;
import com.pelvivan.healthring.utils.LogWriter;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

public class SyncService extends Service {
	/**
	 * With this false, logfile does nothing and initialize never opens mLogWriter; logfile
	 * dereferences mLogWriter, so turning it on also needs initialize to run first.
	 */
	private boolean DEBUG = false;//! debug flag for write file
	
	private LogWriter mLogWriter;
	private final static String TAG = "11111111111113";
	public static final String ACTION_NOT_CONNECTED="com.example.bluetooth.le.ACTION_NOT_CONNECTED";
	/**
	 * Created with the service, so its delayed runnables run on the service's main thread rather
	 * than the GATT callback thread.
	 */
	private Handler mHandler = new Handler();
	/**
	 * stopConnectionTimer clears this, and onConnectionStateChange sets it on STATE_CONNECTED; the
	 * timer's check ten seconds later decides whether the attempt failed.
	 */
	private boolean isConnection=false;
	private static final String SMS_RECEIVED ="android.provider.Telephony.SMS_RECEIVED";
	private final static int MESSAGE_LOST=1201;//! ring connection lost
	
	public final static String ACTION_GATT_CONNECTED ="com.example.bluetooth.le.ACTION_GATT_CONNECTED";
	public final static String ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
	public final static String ACTION_GATT_SERVICES_DISCOVERED="com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
	public final static String ACTION_DATA_AVAILABLE ="com.example.bluetooth.le.ACTION_DATA_AVAILABLE";
	public final static String EXTRA_DATA ="com.example.bluetooth.le.EXTRA_DATA";
	/**
	 * These UUIDs are compared against characteristic UUIDs in getGattServices, not against
	 * service UUIDs; 0x2902 below is the standard Client Characteristic Configuration descriptor.
	 */
	public final static UUID notifyService = UUID.fromString("0000cd01-0000-1000-8000-00805f9b34fb");
	public final static UUID writeService = UUID.fromString("0000cd20-0000-1000-8000-00805f9b34fb");
	public static final UUID notifyDescriptor =  UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	private static final UUID readService = UUID.fromString("00002a00-0000-1000-8000-00805f9b34fb");
	
	private BluetoothManager mBluetoothManager;
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothGatt mBluetoothGatt;
	/**
	 * Null until service discovery succeeds; syncTime and SendSMS skip their writes while this or
	 * writeCharacteristic is still null.
	 */
	public  BluetoothGattCharacteristic notifyCharacteristic;
	public  BluetoothGattCharacteristic writeCharacteristic;
	private BluetoothGattCharacteristic readCharacteristic;
	private String mBluetoothDeviceAddress;
	
	private final IBinder mBinder = new LocalBinder();
	/**
	 * While true, GuardThread keeps looping but stops polling; m_StartGuard keeps that thread
	 * alive, and m_lostNum counts polls since the last successful read.
	 */
	private boolean m_sleepGuard=false;
	private boolean m_StartGuard=false;
	private int m_lostNum=0;
	private byte[] mlostCommand=new byte[]{0x5a,0x10,0,0,0,0,0,0,0,0,0,0,
									0,0,0,0,0,0,0,0};
	/**
	 * Pause in milliseconds between chained GATT requests, because Android's GATT client handles
	 * one outstanding request at a time.
	 */
	private int sleep_time=100;
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	@Override
	public boolean onUnbind(Intent intent) {
		// Drops and releases the GATT client when the client unbinds, so a later connect starts
		// from a null field.
		if (mBluetoothGatt != null) {
			mBluetoothGatt.disconnect();
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
		return super.onUnbind(intent);
	}
	public class LocalBinder extends Binder {
		public SyncService getService(){
			return SyncService.this;
		}
	}
	
	/**
	 * Returns false if the Bluetooth manager or adapter is unavailable; both are cached, so
	 * repeated calls only re-check them, and connect relies on mBluetoothManager having been set
	 * here.
	 */
	public boolean initialize() {
		if (DEBUG) {
			File logf = new File(Environment.getExternalStorageDirectory()
					.getPath() + "/healthRing/DemoLog.txt");
			try {
				mLogWriter = LogWriter.open(logf.getAbsolutePath());
			} catch (IOException e) {
				Log.i("11111111111111111111111", e.getMessage());
			}
		}
		// For API level 18 and above, get a reference to BluetoothAdapter
		// through
		// BluetoothManager.
		if (mBluetoothManager == null) {
			mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			if (mBluetoothManager == null) {
					return false;
			}
		}
		if (mBluetoothAdapter == null) {
			mBluetoothAdapter = mBluetoothManager.getAdapter();
			if (mBluetoothAdapter == null) {
				return false;
			}
		}
		return true;
	}
	
	public void logfile(String msg) {
		if (DEBUG) {
			try {
				mLogWriter.print(SyncService.class, msg);
			} catch (IOException e) {
				Log.i("111111111111111111111111111", e.getMessage());
			}
		}
	}
	
	/**
	 * Returns false instead of throwing when initialize has not produced an adapter.
	 */
	public boolean startLeScan(BluetoothAdapter.LeScanCallback callback){
		if(mBluetoothAdapter==null) return false;
		return mBluetoothAdapter.startLeScan(callback);
	}
	public void stopLeScan(BluetoothAdapter.LeScanCallback callback){
		if(mBluetoothAdapter!=null)
		    mBluetoothAdapter.stopLeScan(callback);
	}
	
	/**
	 * Arms a ten-second check: if no STATE_CONNECTED callback has set isConnection by then, the
	 * client is disconnected and closed and ACTION_NOT_CONNECTED is broadcast.
	 */
	private void stopConnectionTimer(){
		isConnection=false;
		mHandler.postDelayed(new Runnable() {
			  @Override
			  public void run() {
			   if(!isConnection){
			    if(mBluetoothGatt!=null){  
				    mBluetoothGatt.disconnect();  
				    mBluetoothGatt.close();
			    }
			    broadcastUpdate(ACTION_NOT_CONNECTED);
			   }
			  }
		}, 10000);  
	}
	/**
	 * Requires initialize to have set mBluetoothManager. Returns true once the connection request
	 * is issued; success or failure arrives later as broadcasts from mGattCallback.
	 */
	public boolean connect(final String address){
		
		logfile("connectioning :"+address);
		mBluetoothAdapter = mBluetoothManager.getAdapter();
		if(mBluetoothAdapter==null || address == null){
			return false;
		}
		Log.i(TAG,"GetService connect new gatt");
		final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		if(device == null){
			return false;
		}else{
			// autoConnect false makes a direct connection attempt. Results arrive on
			// mGattCallback, off the main thread. The client of an earlier connect is closed first.
			if(mBluetoothGatt!=null)
				mBluetoothGatt.close();
			mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
		}
		mBluetoothDeviceAddress = address;
		// The SMS receiver is registered on every call to connect, so the ring is only told about
		// texts after a connect.
		IntentFilter intentFilter = new IntentFilter(SMS_RECEIVED);
		registerReceiver(mSMSReceiver, intentFilter);
		return true;
	}
	public void self_disconnect(){
		if(mBluetoothAdapter==null || mBluetoothGatt==null) return;
		    mBluetoothGatt.disconnect();
		    mBluetoothGatt.close();
	}
	/**
	 * Unlike self_disconnect, this keeps the link open while guarding is on, because GuardThread
	 * needs it for its polls.
	 */
	public void check_disconnect(){
		if(mBluetoothAdapter==null || mBluetoothGatt==null || m_StartGuard) return;
		    mBluetoothGatt.disconnect();
		    mBluetoothGatt.close();
	}
	
	public void readCharacteristic(BluetoothGattCharacteristic characteristic){
		if(mBluetoothAdapter==null || mBluetoothGatt==null || characteristic==null) return;
		mBluetoothGatt.readCharacteristic(characteristic);
	}
	public void writeCharacteristic(BluetoothGattCharacteristic characteristic){
		if(mBluetoothAdapter==null || mBluetoothGatt==null) return;
		mBluetoothGatt.writeCharacteristic(characteristic);
	}
	/**
	 * Sets local notification delivery and, when the characteristic has the given descriptor,
	 * writes ENABLE_NOTIFICATION_VALUE so the device starts sending; a missing descriptor leaves
	 * only the local flag set.
	 */
	public void setCharacteristicNotification(
            BluetoothGattCharacteristic characteristic, boolean enabled,UUID notifyDescriptor) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            return;
        }
        mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
        
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(notifyDescriptor);
        if(descriptor != null){
        	descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        	mBluetoothGatt.writeDescriptor(descriptor);
        }
	}
	/**
	 * Same steps as setCharacteristicNotification but writes ENABLE_INDICATION_VALUE, so the
	 * device sends acknowledged indications instead of notifications.
	 */
	public void setCharacteristicIndicate(
	        BluetoothGattCharacteristic characteristic, boolean enabled,UUID notifyDescriptor) {
	    if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            return;
        }
        mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(notifyDescriptor);
        if(descriptor != null){
        	descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
        	mBluetoothGatt.writeDescriptor(descriptor);
        }
	}
	
	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback(){

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
				int newState) {
			String intentAction;
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				logfile("connected");
				Log.i("11111111111113","connected");
				// Setting this makes a pending stopConnectionTimer check do nothing.
				isConnection=true;
				intentAction = ACTION_GATT_CONNECTED;
				broadcastUpdate(intentAction);

				// The field can be null here after sleepGuard or wakeGuard cleared it, so the
				// client from the callback is adopted to keep later requests working.
				if(mBluetoothGatt==null){
					Log.i("111111111111114","mBluetoothGatt == null");
					mBluetoothGatt = gatt;
				}
				// Discovery completes asynchronously in onServicesDiscovered, and only then are
				// the characteristic fields filled.
				boolean dservice=mBluetoothGatt.discoverServices();
				if(dservice)
					Log.i("111111111111114","discoverServices == true");		
				else
					Log.i("111111111111114","discoverServices == false");		
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				logfile("disconnected");
				Log.i("11111111111113","disconnected");
				
				intentAction = ACTION_GATT_DISCONNECTED;
				broadcastUpdate(intentAction);
			}
			
		}
	
		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			logfile("GetService callback onServicesDiscovered status:"+status);
			// On failure neither the broadcast nor the characteristic lookup happens, so the
			// fields keep their earlier values.
			if(status == BluetoothGatt.GATT_SUCCESS){
				broadcastUpdate(SyncService.ACTION_GATT_SERVICES_DISCOVERED);
				getGattServices(getSupportedGattServices());
			}
		}
	
		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			if(status == BluetoothGatt.GATT_SUCCESS){
				broadcastUpdate(SyncService.ACTION_DATA_AVAILABLE,characteristic);
				// A successful read resets the guard's miss counter; this is what keeps
				// GuardThread from reporting the ring lost.
				m_lostNum=0;
				byte[] data = characteristic.getValue();
				if (data != null && data.length > 0) {
					final StringBuilder stringBuilder = new StringBuilder(data.length);
					for(byte byteChar : data)
				       stringBuilder.append(String.format("%02X ", byteChar));
					Log.i("2222222222222222222222","read ["+ stringBuilder.toString()+"]");	
					logfile("read ["+ stringBuilder.toString()+"]");
				}else{		        
					Log.i("2222222222222222222222","read [no value]");	
					logfile("read [no value]");
				}	
			}
		}
	
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			// Notifications are forwarded without a status check; the hex text below is for
			// logging only.
			broadcastUpdate(SyncService.ACTION_DATA_AVAILABLE,characteristic);
			
			final byte[] data = characteristic.getValue();
			if (data != null && data.length > 0) {
		        final StringBuilder stringBuilder = new StringBuilder(data.length);
		        for(byte byteChar : data)
		            stringBuilder.append(String.format("%02X ", byteChar));
		        Log.i("2222222222222222222222","change ["+ stringBuilder.toString()+"]");
		        logfile("change ["+ stringBuilder.toString()+"]");
		    }else{
		    	Log.i("2222222222222222222222","change [no value]");
		    	logfile("change [no value]");
		    }
		}
		
	    @Override
	    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
	        // Only logs the value now in the characteristic; the status is not checked, and
	        // nothing is broadcast.
	        super.onCharacteristicWrite(gatt, characteristic, status);
	        final byte[] data = characteristic.getValue();
			if (data != null && data.length > 0) {
		        final StringBuilder stringBuilder = new StringBuilder(data.length);
		        for(byte byteChar : data)
		            stringBuilder.append(String.format("%02X ", byteChar));
		        Log.i("2222222222222222222222","write ["+ stringBuilder.toString()+"]");
		        logfile("write ["+ stringBuilder.toString()+"]");
		    }else{
		    	Log.i("2222222222222222222222","write [no value]");
		    	logfile("write [no value]");
		    }
	    }
	
	};
	private void broadcastUpdate(String action){
		final Intent intent = new Intent(action);
		sendBroadcast(intent);
	}
	/**
	 * Each byte becomes two uppercase hex digits and a space, so {-1, 10} logs as "FF 0A ".
	 * EXTRA_DATA is attached only for a non-empty value, so receivers must expect the extra to be
	 * missing.
	 */
	private void broadcastUpdate(String action,BluetoothGattCharacteristic characteristic){
		
		final Intent intent = new Intent(action);
		final byte[] data = characteristic.getValue();
		if (data != null && data.length > 0) {
            final StringBuilder stringBuilder = new StringBuilder(data.length);
            for(byte byteChar : data)
                stringBuilder.append(String.format("%02X ", byteChar));
            Log.i(TAG,"GetService broadcastUpdate stringBuilder ["+ stringBuilder.toString()+"]");
			logfile("GetService broadcastUpdate stringBuilder ["+ stringBuilder.toString()+"]");
            intent.putExtra(EXTRA_DATA, data);
        }
		sendBroadcast(intent);
	}
	/**
	 * Null when there is no GATT client, which getGattServices treats as nothing to scan.
	 */
	public List<BluetoothGattService> getSupportedGattServices() {
		return (mBluetoothGatt == null) ? null : mBluetoothGatt.getServices();
	}
	/**
	 * Sets the sleep flag first so GuardThread stops polling even if there is no link to drop; the
	 * client is then closed and nulled.
	 */
	public void sleepGuard(){
		m_sleepGuard=true;
		if(mBluetoothAdapter==null || mBluetoothGatt==null) return;
		    mBluetoothGatt.disconnect();
		    mBluetoothGatt.close();
		    mBluetoothGatt = null;
		    Log.i("1111111111111111111","disconnect");
		    logfile("disconnect");
	}
	/**
	 * Clears the sleep flag so polling resumes; the link is dropped only when guarding is off.
	 */
	public void wakeGuard(){
		m_sleepGuard=false;
		if(m_StartGuard || mBluetoothAdapter==null || mBluetoothGatt==null) return;
		mBluetoothGatt.disconnect();
	    mBluetoothGatt.close();
	    mBluetoothGatt = null;
	    Log.i("1111111111111111111","disconnect");
	}
	public boolean isStartGuard(){
		return m_StartGuard;
	}
	/**
	 * Calling it while already guarding does nothing, so only one GuardThread is started per
	 * guarding session; the miss counter starts from zero.
	 */
	public void startGuard(){
		if(!m_StartGuard){
			m_sleepGuard=false;
		    m_StartGuard=true;
		    m_lostNum=0;
		    GuardThread sThread = new GuardThread(); // 通信スレッド
			sThread.start();
		}
	}
	public void stopGuard(){
		m_StartGuard=false;
	}
	/**
	 * Scans every characteristic of every discovered service; if a UUID appears more than once,
	 * the last match wins.
	 */
	private void getGattServices(List<BluetoothGattService> gattServices){
		if(gattServices==null) return;
		for(BluetoothGattService gattService:gattServices){
			List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
			for(BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics){
				if(gattCharacteristic.getUuid().equals(notifyService))
					notifyCharacteristic=gattCharacteristic;
				if(gattCharacteristic.getUuid().equals(writeService))
					writeCharacteristic=gattCharacteristic;
				if(gattCharacteristic.getUuid().equals(readService))
					readCharacteristic=gattCharacteristic;
			}
			
		}
	}
	
	/**
	 * Reads the notify characteristic and enables its notifications, then pauses sleep_time before
	 * writing, so the device's replies can come back as change events.
	 */
	private void syncTime(){

		Calendar c = Calendar.getInstance();
		if(notifyCharacteristic==null || writeCharacteristic==null)
			return;
		readCharacteristic(notifyCharacteristic);
		setCharacteristicNotification(notifyCharacteristic,true,notifyDescriptor);
		try {
			Thread.sleep(sleep_time);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Bytes 3 to 8 hold year minus 2000, month, day, hour, minute and second from the local
		// Calendar; a Calendar hour of 14 is sent as 14.
		byte[] mtimeCommand=new byte[]{0x5a,1,0,0,0,0,0,0,0,0,
								0,0,0,0,0,0,0,0,0,0};
		mtimeCommand[2]=0;
		mtimeCommand[3] = (byte) (c.get(Calendar.YEAR)-2000); /*年*/
		mtimeCommand[4] = (byte) (c.get(Calendar.MONTH)+1);   /*月 因为Calendar里的月是从0开始，所以要+1*/
		mtimeCommand[5] = (byte) (c.get(Calendar.DAY_OF_MONTH));  /*日*/
		mtimeCommand[6] = (byte) (c.get(Calendar.HOUR_OF_DAY));   /*时*/
		mtimeCommand[7] = (byte) (c.get(Calendar.MINUTE));    /*分*/
		mtimeCommand[8] = (byte) (c.get(Calendar.SECOND));    /*秒*/
		mtimeCommand[9]=0x10;
		readCharacteristic(notifyCharacteristic);
		writeCharacteristic.setValue(mtimeCommand);
		writeCharacteristic(writeCharacteristic);
		try {
			// The pause after the write keeps a following GATT request from being issued while
			// this one is still pending.
			Thread.sleep(sleep_time);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Each pass sleeps one second and then issues one read, adding one miss. With no successful
	 * read, the counter reaches 6 after six passes, and the seventh pass, about seven seconds in,
	 * reports the loss and ends the thread.
	 */
	private class GuardThread extends Thread {
		@Override
		public void run() {
			while(true){
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if(!m_StartGuard){//user canal
					Log.i("1111111111111111111111","user canal");
					logfile("user canal");
					return;
				}
				// Skipped passes neither count misses nor read, so a sleeping guard never reports
				// a loss.
				if(m_sleepGuard) continue;
				if(m_lostNum>5){
					// Sent through msg_handler so the notification is built on the main thread
					// rather than on this worker thread.
					msg_handler.sendEmptyMessage(MESSAGE_LOST);
					return;
				}
				Log.i("1111111111111155555","read Characteristic");
				logfile("read Characteristic");
				m_lostNum++;
				readCharacteristic(readCharacteristic);
			}
		}
	}
	/**
	 * Builds a notification that opens MainActivity, then clears both guard flags; GuardThread has
	 * already returned by the time this runs.
	 */
	private void LostRingHint(){
		Intent intent = new Intent(SyncService.this, MainActivity.class);
		PendingIntent pi=PendingIntent.getActivity(SyncService.this,0,intent,0);
		
		Notification.Builder builder = new Notification.Builder(this);
		builder.setContentIntent(pi)
		.setSmallIcon(R.drawable.icon)
		.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.icon))
		.setTicker("已与手环失去连接，请注意！")
		.setWhen(System.currentTimeMillis())
		.setAutoCancel(true)
		.setContentTitle("健康手环")
		.setContentText("已与手环失去连接，请注意！");
		Notification noti = builder.build();
		// DEFAULT_ALL adds the default sound, vibration and lights. The fixed id 1234 makes a
		// later loss replace this notification instead of adding another.
		noti.defaults = Notification.DEFAULT_ALL;
		noti.flags=Notification.FLAG_AUTO_CANCEL;
		NotificationManager manager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		manager.notify(1234, noti);
		m_sleepGuard=false;
		m_StartGuard=false;
	}
	/**
	 * Shared by all SendSMS threads; a thread resets it to zero when it finishes.
	 */
	private int m_notify_times=0;
	private void sendSMSNotify(){
		SendSMS sThread = new SendSMS(); // 通信スレッド
		sThread.start();
	}
	/**
	 * The counter is tested before it is incremented, so values 0 to 3 each give one pass: four
	 * passes, each ending with a four-second pause, about sixteen seconds in all. Passes made
	 * before discovery still count but write nothing.
	 */
	private class SendSMS extends Thread {
		@Override
	    public void run() {
			while(true){
				if(m_notify_times>3) break;
				m_notify_times++;
				if(notifyCharacteristic!=null && writeCharacteristic!=null){
					readCharacteristic(notifyCharacteristic);
					setCharacteristicNotification(notifyCharacteristic,true,notifyDescriptor);
					try {
						Thread.sleep(sleep_time);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					byte[] mvarCommand=new byte[]{(byte)0x5b,6,0,0,0,0,0,0,0,0,
											0,0,0,0,0,0,0,0,0,0};
					// Same order as syncTime: read, enable notifications, pause, then write the
					// fixed command.
					readCharacteristic(notifyCharacteristic);
					writeCharacteristic.setValue(mvarCommand);
					writeCharacteristic(writeCharacteristic);
				}
				try {
					Thread.sleep(4000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			m_notify_times=0;
		}
	};
	
	/**
	 * Created on the service's main thread, so LostRingHint runs there.
	 */
	private Handler msg_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_LOST:
				LostRingHint();
				Log.i("1111111111111111111","!!!Device Losted!!!");
				break;
			}
		}
	};
	/**
	 * Starts one SendSMS thread for each SMS_RECEIVED broadcast; the SMS itself is not read.
	 */
	private final BroadcastReceiver mSMSReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
	    	final String action = intent.getAction();
    		if (action.equals(SMS_RECEIVED)) {
    			sendSMSNotify();
    		}
	    }
	};
}
