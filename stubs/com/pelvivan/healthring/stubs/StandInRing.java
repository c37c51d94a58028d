package com.pelvivan.healthring.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothDevice;

/**
 * STAND-IN for the HealthRing ring, a Bluetooth LE device that is not here. It lives on
 * Robolectric's Bluetooth shadows and speaks the ring's protocol as the app's code reads it
 * (../shared/ring-protocol.md): it advertises as "Quintic BLE" to the app's LE scans, takes the
 * app's GATT connection, offers one service with the notify (cd01), write (cd20) and read (2a00)
 * characteristics, and answers the app's commands on cd01: the clock, the day records, the
 * shutter button, the message alert and the firmware update. It holds what its caller gives it:
 * day records, a firmware version, whether it is in reach; its button is pressed by its caller.
 * Everything it says goes through the main looper, as radio events reach the phone.
 */
public class StandInRing implements ShadowBluetoothDevice.BluetoothGattConnectionInterceptor {

	private static final String NAME = "Quintic BLE";
	private static final UUID SERVICE = UUID.fromString("0000cd00-0000-1000-8000-00805f9b34fb");
	private static final UUID NOTIFY = UUID.fromString("0000cd01-0000-1000-8000-00805f9b34fb");
	private static final UUID WRITE = UUID.fromString("0000cd20-0000-1000-8000-00805f9b34fb");
	private static final UUID READ = UUID.fromString("00002a00-0000-1000-8000-00805f9b34fb");
	private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	private static final int PACKAGE_SIZE = 1000;

	private final String address;
	private final BluetoothDevice device;
	private final Handler radio = new Handler(Looper.getMainLooper());
	private final TreeMap<String, int[]> days = new TreeMap<>();
	private final List<byte[]> received = new ArrayList<>();
	private final Deque<byte[]> dayPackages = new ArrayDeque<>();
	private boolean inReach = true;
	private int firmwareVersion;

	private BluetoothGatt gatt;
	private BluetoothGattCallback app;
	private BluetoothGattCharacteristic notify;
	private BluetoothGattCharacteristic read;
	private boolean notifying;

	// firmware being received
	private int firmwareLength;
	private final ByteArrayOutputStream firmware = new ByteArrayOutputStream();
	private final ByteArrayOutputStream firmwarePackage = new ByteArrayOutputStream();

	public StandInRing(String address) {
		this.address = address;
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		device = adapter.getRemoteDevice(address);
		shadowOf(device).setName(NAME);
		shadowOf(device).setGattConnectionInterceptor(this);
		radio.post(new Runnable() {
			@Override
			public void run() {
				if (inReach) {
					byte[] record = ("\u000c\u0009" + NAME).getBytes(StandardCharsets.US_ASCII);
					for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
						scan.onLeScan(device, -60, record);
					}
				}
				radio.postDelayed(this, 500);
			}
		});
	}

	/**
	 * The records of one day, "yyyy-MM-dd": 48 half hours each of steps, shallow sleep and deep
	 * sleep.
	 */
	public synchronized void putDay(String date, int[] steps, int[] shallowSleep, int[] deepSleep) {
		int[] records = new int[144];
		System.arraycopy(steps, 0, records, 0, 48);
		System.arraycopy(shallowSleep, 0, records, 48, 48);
		System.arraycopy(deepSleep, 0, records, 96, 48);
		days.put(date, records);
	}

	public synchronized void setFirmwareVersion(int version) {
		firmwareVersion = version;
	}

	/** Out of reach the ring neither advertises nor answers. */
	public synchronized void setInReach(boolean inReach) {
		this.inReach = inReach;
		if (read != null) {
			read.setValue(inReach ? NAME.getBytes(StandardCharsets.US_ASCII) : null);
		}
	}

	/** The ring's button: asks the connected phone to take a picture. */
	public void pressButton() {
		send(frame(0x5A, 0x05));
	}

	/** Every command the app wrote to the ring, in order. */
	public synchronized List<byte[]> received() {
		return new ArrayList<>(received);
	}

	/** The firmware the app has sent in full. */
	public synchronized byte[] firmware() {
		return firmware.toByteArray();
	}

	@Override
	public synchronized void onNewGattConnection(BluetoothGatt newGatt) {
		gatt = newGatt;
		app = shadowOf(gatt).getGattCallback();
		notifying = false;
		BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		notify = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
		notify.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
		BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
				BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
				BluetoothGattCharacteristic.PERMISSION_WRITE);
		read = new BluetoothGattCharacteristic(READ, BluetoothGattCharacteristic.PROPERTY_READ,
				BluetoothGattCharacteristic.PERMISSION_READ);
		read.setValue(inReach ? NAME.getBytes(StandardCharsets.US_ASCII) : null);
		service.addCharacteristic(notify);
		service.addCharacteristic(write);
		service.addCharacteristic(read);
		shadowOf(gatt).addDiscoverableService(service);
		shadowOf(gatt).allowCharacteristicNotification(notify);
		shadowOf(gatt).setGattCallback(new Link(app));
		if (inReach) {
			BluetoothGatt connecting = gatt;
			radio.post(() -> shadowOf(connecting).notifyConnection(address));
		}
	}

	/** Passes the radio's events on to the app and hears what the app writes and enables. */
	private class Link extends BluetoothGattCallback {
		private final BluetoothGattCallback app;

		Link(BluetoothGattCallback app) {
			this.app = app;
		}

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (newState != BluetoothProfile.STATE_DISCONNECTED) {
				app.onConnectionStateChange(gatt, status, newState);
				return;
			}
			synchronized (StandInRing.this) {
				if (gatt == StandInRing.this.gatt) {
					notifying = false;
				}
			}
			// the link drops later; an app that has closed its client by then hears nothing
			radio.post(() -> {
				if (!shadowOf(gatt).isClosed()) {
					app.onConnectionStateChange(gatt, status, newState);
				}
			});
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			app.onServicesDiscovered(gatt, status);
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			app.onCharacteristicRead(gatt, characteristic, status);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			byte[] command = characteristic.getValue().clone();
			app.onCharacteristicWrite(gatt, characteristic, status);
			radio.post(() -> hear(command));
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			synchronized (StandInRing.this) {
				notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			}
			app.onDescriptorWrite(gatt, descriptor, status);
		}
	}

	private static byte[] frame(int... bytes) {
		byte[] frame = new byte[20];
		for (int i = 0; i < bytes.length; i++) {
			frame[i] = (byte) bytes[i];
		}
		return frame;
	}

	/** Notifies a frame on cd01, when the app has enabled notifications there. */
	private void send(byte[] frame) {
		radio.post(() -> {
			synchronized (StandInRing.this) {
				if (!inReach || !notifying || gatt == null) {
					return;
				}
				notify.setValue(frame);
				app.onCharacteristicChanged(gatt, notify);
			}
		});
	}

	private synchronized void hear(byte[] c) {
		if (!inReach) {
			return;
		}
		received.add(c);
		int command = (c[0] & 0xff) << 8 | (c[1] & 0xff);
		switch (command) {
		case 0x5A03:
			queueDays(String.format("20%02d-%02d-%02d", c[3], c[4], c[5]), String.format("20%02d-%02d-%02d", c[6], c[7], c[8]));
			send(dayPackages.peek());
			break;
		case 0x5B03:
			// an answer to the package sent last brings the next one, an older answer the same again
			if (!dayPackages.isEmpty() && dayPackages.peek()[2] == c[2]) {
				dayPackages.poll();
			}
			if (!dayPackages.isEmpty()) {
				send(dayPackages.peek());
			}
			break;
		case 0x5A10:
			send(frame(0x5B, 0x10, 0, 0, firmwareVersion));
			break;
		case 0x5A11:
			firmwareLength = (c[3] & 0xff) << 24 | (c[4] & 0xff) << 16 | (c[5] & 0xff) << 8 | (c[6] & 0xff);
			firmware.reset();
			firmwarePackage.reset();
			send(frame(0x5B, 0x11, 0, 1));
			break;
		case 0x5A12:
			firmwareFrame(c);
			break;
		default:
			// the clock (5A 01), the shutter's answer (5B 05) and the message alert (5B 06) need no reply
			break;
		}
	}

	/** Packages for each held day from start to end: a first one with the date, then the rest. */
	private void queueDays(String start, String end) {
		dayPackages.clear();
		Map<String, int[]> range = new TreeMap<>(days.subMap(start, true, end, true));
		if (range.isEmpty()) {
			range.put(end, new int[144]);
		}
		int dayCount = 0;
		for (Map.Entry<String, int[]> day : range.entrySet()) {
			boolean lastDay = ++dayCount == range.size();
			byte[] records = new byte[144 * 3];
			for (int i = 0; i < 144; i++) {
				records[i * 3 + 1] = (byte) (day.getValue()[i] >> 8);
				records[i * 3 + 2] = (byte) day.getValue()[i];
			}
			String[] date = day.getKey().split("-");
			byte[] first = frame(0x5A, 0x03, 0x01, Integer.parseInt(date[0]) - 2000, Integer.parseInt(date[1]),
					Integer.parseInt(date[2]), 30, 0);
			System.arraycopy(records, 0, first, 8, 12);
			dayPackages.add(first);
			for (int at = 12, number = 2; at < records.length; at += 17, number++) {
				int length = Math.min(17, records.length - at);
				boolean lastPackage = at + length == records.length;
				byte[] next = new byte[3 + length];
				next[0] = 0x5A;
				next[1] = 0x03;
				next[2] = (byte) (!lastPackage ? number : lastDay ? 0xFF : 0xFE);
				System.arraycopy(records, at, next, 3, length);
				dayPackages.add(next);
			}
		}
	}

	/** One frame of a firmware package; the package's last frame is answered with its bit map. */
	private void firmwareFrame(byte[] c) {
		int counter = c[2] & 0xff;
		int packageNumber = (c[3] & 0xff) << 8 | (c[4] & 0xff);
		if (counter == 0) {
			// the app confirms the package: keep it and ask for the next
			firmware.write(firmwarePackage.toByteArray(), 0, firmwarePackage.size());
			firmwarePackage.reset();
			boolean done = firmware.size() >= firmwareLength;
			send(done ? frame(0x5A, 0x13, 0, 0xFF, 0xFF) : frame(0x5A, 0x13, 0, (packageNumber + 1) >> 8, packageNumber + 1));
			return;
		}
		int packageLength = Math.min(PACKAGE_SIZE, firmwareLength - firmware.size());
		if (counter == 1) {
			firmwarePackage.reset();
			firmwarePackage.write(c, 11, 9);
		} else {
			int length = Math.min(17, packageLength - firmwarePackage.size());
			firmwarePackage.write(c, 3, length);
		}
		if (counter == 0xFE || counter == 0xFF) {
			send(frame(0x5B, 0x12, firmware.size() / PACKAGE_SIZE >> 8, firmware.size() / PACKAGE_SIZE));
		}
	}
}
