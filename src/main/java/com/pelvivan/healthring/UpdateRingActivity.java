/*
 * Runs a firmware update of a Bluetooth LE ring from a single screen. The update button calls
 * doConnectRing, which either connects to the stored ring address or scans for it. SyncService
 * then reports progress through broadcasts that mGattUpdateReceiver handles: once services are
 * discovered it picks the notify and write characteristics and asks the ring for its version. The
 * ring's replies go through processPackage, which triggers the server check and download
 * (doVerify, downFile), the file announcement (sendUpdateNotify) and the package-by-package
 * transfer with resends. Worker threads change views only by posting what-codes 0–3 to handler.
 * mPacNum, count, bin_buf and the flags are shared by those threads without locking.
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
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelvivan.healthring.framework.BaseActivity;
import com.pelvivan.healthring.utils.ApplicationConstant;
import com.pelvivan.healthring.service.SyncService;
import com.pelvivan.healthring.widget.UpdateringDialog;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 升级手环
 */
public class UpdateRingActivity extends BaseActivity {

    /**
     * Set in onServiceConnected and cleared on disconnect and in onDestroy. It is null until
     * binding completes, which is why doConnectRing waits before using it.
     */
    private SyncService mBluetoothLeService; // 声明服务类
    /**
     * Filled in by getGattServices. sendToDevice drops every command while either of these is
     * still null.
     */
    private BluetoothGattCharacteristic notifyCharacteristic,
            writeCharacteristic;
    /**
     * Compared against characteristic UUIDs in getGattServices. notifyDescriptor is passed to
     * setCharacteristicNotification before each write.
     */
    public final static UUID notifyService = UUID //
            .fromString("0000cd01-0000-1000-8000-00805f9b34fb");
    public final static UUID writeService = UUID //
            .fromString("0000cd20-0000-1000-8000-00805f9b34fb");
    public final static UUID notifyDescriptor = UUID //
            .fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * An empty address makes doConnectRing scan for the ring instead of connecting directly.
     */
    private String mDeviceAddress = ""; // 设备地址


    /**
     * Every change to the views or the dialog goes through here, so callers on any thread post a
     * message instead of touching the UI. Its what-codes are 0 (close), 1 (progress from mPacNum),
     * 2 (dialog text and percent from the bundle) and 3 (label text and back-button state).
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 0://关闭对话框
                    dialog.dialogClose();
                    break;

                case 1://刷新传输进度
                    int percent;
                    // A count of 0 means no image is loaded, and this check also keeps the
                    // division from running with a zero divisor.
                    if (count == 0) {
                        percent = 0;
                    } else {
                        percent = mPacNum * PACLEN * 100 / count;
                    }
                    // mPacNum moves one past the last package once it is confirmed. For example,
                    // with count 12500 it reaches 13, so 13000*100/12500 = 104, which is capped to
                    // 100.
                    if (percent > 100) {
                        percent = 100;
                    }
                    dialog.dialogRefresh("传输数据",
                            percent);
                    break;
                case 2://更新对话框状态
                    Bundle bundle1 = msg.getData();
                    String text1 = bundle1.getString("text");
                    int percent1 = bundle1.getInt("percent");
                    dialog.dialogRefresh(text1, percent1);
                    break;
                case 3://更新界面状态
                    Bundle bundle = msg.getData();
                    String text = bundle.getString("text");
                    Boolean button_enable = bundle.getBoolean("button");
                    tv_updatering.setText(text);
                    btn_updatering.setEnabled(button_enable);
                    break;
            }
            super.handleMessage(msg);
        }


    };

    /**
     * Package size in bytes. All offsets are pacNum*PACLEN, and the value is also sent to the ring
     * in bytes 9–10 of the notify frame.
     */
    final int PACLEN = 1000;//每次传输数据包
    /**
     * A daemon timer, so it never keeps the process alive. doVerify replaces it for every update,
     * and confirmRecvPackage and onDestroy cancel it.
     */
    private Timer timer = new Timer(true);
    private Handler mHandler = new Handler();
    /**
     * Never scheduled itself: doVerify wraps its run() in a fresh TimerTask each time, so it posts
     * progress code 1 once per second.
     */
    TimerTask task = new TimerTask() {
        public void run() {
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    };
    UpdateringDialog dialog = null;
    /**
     * Allocated once at 60 KiB by downFile and reused. count is the number of valid bytes in it,
     * and 0 makes every send routine return without sending.
     */
    byte[] bin_buf = null;
    int count = 0;//数据长度
    /**
     * Set when the ring is found, so the 10-second timeout in scanBLEDevice neither stops a
     * finished scan nor shows the not-found toast.
     */
    private boolean m_scaned = false;
    /**
     * 蓝牙扫描回调
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi,
                             byte[] scanRecord) {
            // Results are handled on the UI thread. The first device with the matching name has
            // its address and name saved, so later presses connect directly through doConnectRing
            // instead of scanning.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if ("Quintic BLE".equals(device.getName())) {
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
     * BindService的ServiceConnection回调
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName,
                                       IBinder service) {

            mBluetoothLeService = ((SyncService.LocalBinder) service)
                    .getService();
            // If the service cannot initialize, the screen closes, since every later step needs
            // it.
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
     * Registered only between onResume and onPause, so broadcasts that arrive while the screen is
     * paused are lost.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (SyncService.ACTION_GATT_CONNECTED.equals(action)) {
                Log.i("ACTION_GATT_CONNECTED", "ACTION_GATT_CONNECTED");
            } else if (SyncService.ACTION_GATT_DISCONNECTED.equals(action)) {
                // isUpdateSuccess becomes true once the last package is confirmed, so a disconnect
                // after that point does not report failure or re-enable retry.
                if (!isUpdateSuccess) {
                    updateDialog("连接失败", 0);
                    closeDialog();
                    updateUI("连接失败,请重试!", true);
                }
            } else if (SyncService.ACTION_GATT_SERVICES_DISCOVERED
                    .equals(action)) {
                // The characteristics must be picked before getVersion runs, or sendToDevice would
                // drop the request. This runs on the main thread, so the write delay in
                // sendToDevice blocks it for sleep_time.
                getGattServices(mBluetoothLeService.getSupportedGattServices());
                updateDialog("正在验证", 200);
                getVersion();

            } else if (SyncService.ACTION_DATA_AVAILABLE.equals(action)) {
                final byte[] packet = intent.getByteArrayExtra(SyncService.EXTRA_DATA);
                processPackage(packet);

            }

            else if (SyncService.ACTION_NOT_CONNECTED.equals(action)) {
                if (!isUpdateSuccess) {
                    updateDialog("连接失败", 0);
                    closeDialog();
                    updateUI("连接失败,请重试!", true);
                }
            }

        }
    };

    //通用变量
    Boolean isUpdateSuccess = false;
    /**
     * m_binname and m_crc come from the server in doVerify; m_version is the ring's version as
     * decimal text.
     */
    private String m_binname = "";//bin名
    private String m_crc = "";//crc校验码
    private String m_version = "";//版本号
    /**
     * Set to true before a resend bitmap is scanned and cleared by reSendUpdatePackageData
     * whenever it actually sends a frame. If it is still true, the package is confirmed instead.
     */
    Boolean isNeedResend = true;
    /**
     * Index of the package being sent. It is advanced both by a 0x13 reply and by
     * confirmRecvPackage on the last package.
     */
    int mPacNum = 0;
    /**
     * Milliseconds that sendToDevice sleeps before every write, which spaces the frames out.
     */
    private int sleep_time =300;

    @Override
    public void setContentLayout() {
        isCanKeyBack = true;
        isShowExitDialog = false;
        setContentView(R.layout.activity_updatering);
    }

    @Override
    public void dealLogicBeforeInitView() {

        // Binding is asynchronous: mBluetoothLeService only arrives later in onServiceConnected.
        Intent gattServiceIntent = new Intent(this, SyncService.class);
        bindService(gattServiceIntent, mServiceConnection,
                Context.BIND_AUTO_CREATE);

    }

    private TextView tv_updatering;
    private Button btn_updatering;

    @Override
    public void initView() {
        tv_updatering = (TextView) findViewById(R.id.textView2);
        btn_updatering = (Button) findViewById(R.id.btn_update_ring_back);
        btn_updatering.setOnClickListener(this);
        ImageButton btn = (ImageButton) findViewById(R.id.image_btn_update);
        btn.setOnClickListener(this);
    }

    @Override
    public void dealLogicAfterInitView() {
    }

    /**
     * Callable from any thread, because it only posts message 3 to handler.
     */
    void updateUI(String text, Boolean button_enable) {
        Message message = new Message();
        message.what = 3;
        Bundle bundle = new Bundle();
        bundle.putString("text", text);
        bundle.putBoolean("button", button_enable);
        message.setData(bundle);
        handler.sendMessage(message);
    }

    /**
     * Callable from any thread; it posts message 2 with the text and percent in a bundle.
     */
    void updateDialog(String text, int percent) {
        Message message = new Message();
        message.what = 2;
        Bundle bundle = new Bundle();
        bundle.putString("text", text);
        bundle.putInt("percent", percent);
        message.setData(bundle);
        handler.sendMessage(message);
    }

    void closeDialog() {
        Message message = new Message();
        message.what = 0;
        handler.sendMessage(message);
    }

    @Override
    public void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.btn_update_ring_back:
                this.finish();
                break;
            // The dialog is created once and reused, and every press starts the connection
            // sequence again.
            case R.id.image_btn_update:
                updateUI("升级需要较长时间，请保持手环充足电量。",true);
                if (dialog == null) {
                    dialog = new UpdateringDialog(this, "搜索设备");
                }
                dialog.show();
                doConnectRing();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with unregisterReceiver in onPause. If Bluetooth is off, the system enable prompt
        // is started with request code 3.
        registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
        BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();

        if (!mBtAdapter.isEnabled()) {
            Intent enableIntent = new Intent(
                    BluetoothAdapter.ACTION_REQUEST_ENABLE);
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
        // Stops the progress refresh, then the scan and the connection, before unbinding. The null
        // check covers a service that never connected.
        timer.cancel();
        if (mBluetoothLeService != null) {
            mBluetoothLeService.stopLeScan(mLeScanCallback);
            mBluetoothLeService.check_disconnect();
        }
        unbindService(mServiceConnection);
        mBluetoothLeService = null;
    }

    private void doConnectRing() {

        // Reads the stored ring address. The 2000 ms delay gives the service binding time to
        // complete; if the service is still null then, nothing happens and the dialog stays open.
        mDeviceAddress = sharedPrefHelper.getHandDeviceAddress();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mBluetoothLeService != null) {
                    if (mDeviceAddress.length() == 0) {
                        Log.i("1111111111111111111111", "search device");
                        scanBLEDevice(true);
                    } else {
                        Log.i("1111111111111111111111", "connect device");
                        mBluetoothLeService.connect(mDeviceAddress);
                    }
                }
            }
        }, 2000);
        updateDialog("搜索设备", 200);
    }

    private void doVerify() {

        // Network work runs on its own thread. downFile and sendUpdateNotify also run here in
        // order, so the announcement only goes out after the download ends.
        new Thread() {
            public void run() {

                try {
                    String url = ApplicationConstant.SERVER_ADDRESS + "iar.php";
                    HttpPost httpPost = new HttpPost(url);
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    // Posts an empty form and expects a JSON array. Only element 0 is read; an
                    // empty array does nothing.
                    httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                    HttpResponse httpResponse = new DefaultHttpClient()
                            .execute(httpPost);

                    String retSrc = EntityUtils.toString(httpResponse
                            .getEntity());
                    JSONArray result = new JSONArray(retSrc);
                    if (result.length() > 0) {
                        JSONObject obj = result.getJSONObject(0);
                        m_binname = obj.getString("binname");
                        m_crc = obj.getString("crc");
                        String version = obj.getString("version");

                        // m_version is the device byte formatted with %d, so the server version
                        // must be the same decimal text. For example, byte 7 gives "7", and since
                        // the byte is signed, 0x85 gives "-123".
                        if (version.equals(m_version)) {
                            updateDialog("当前是最新版本", 0);
                        } else {
                            isUpdateSuccess = false;
                            // a TimerTask is scheduled once only and a cancelled timer takes none, so
                            // each update schedules task's refresh on a fresh timer and task
                            timer.cancel();
                            timer = new Timer(true);
                            timer.schedule(new TimerTask() {
                                public void run() {
                                    task.run();
                                }
                            }, 1000, 1000);
                            downFile();
                            // If the download failed or its CRC did not match, count is 0 and this
                            // returns without sending.
                            sendUpdateNotify();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    closeDialog();
                    updateUI("文件下载错误，请检查网络", true);
                }
            }
        }.start();
    }

    /**
     * @param enable is true then scan
     */
    private void scanBLEDevice(final boolean enable) {
        // The scan stops after 10 seconds only if no ring was found; otherwise the scan callback
        // has already stopped it.
        if (enable) {
            m_scaned = false;
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (!m_scaned && mBluetoothLeService != null) {
                        mBluetoothLeService.stopLeScan(mLeScanCallback);
                        showToastLong("未搜索到设备，请将手环靠近手机！");
                    }
                }
            }, 10 * 1000);

            mBluetoothLeService.startLeScan(mLeScanCallback);
        } else {
            mBluetoothLeService.stopLeScan(mLeScanCallback);
        }
    }

    /**
     * Lists exactly the five actions that mGattUpdateReceiver handles.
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

    private void getGattServices(List<BluetoothGattService> gattServices) {
        // A null list leaves any earlier characteristics unchanged. If a UUID appears more than
        // once, the last match wins.
        if (gattServices == null) {
            return;
        }

        for (BluetoothGattService gattService : gattServices) {
            List<BluetoothGattCharacteristic> gattCharacteristics = gattService
                    .getCharacteristics();
            for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                if (gattCharacteristic.getUuid().equals(notifyService)) {
                    notifyCharacteristic = gattCharacteristic;
                }

                if (gattCharacteristic.getUuid().equals(writeService)) {
                    writeCharacteristic = gattCharacteristic;
                }
            }
        }
    }

    /**
     * A 20-byte frame with all other bytes zero. The ring's 0x5b 0x10 reply is handled in
     * processPackage and leads to doVerify.
     */
    private void getVersion() {
        byte[] command = new byte[20];
        command[0] = 0x5a;
        command[1] = 0x10;
        sendToDevice(command);
    }

    /**
     * Confirms package mPacNum to the ring by sending its number in bytes 3–4.
     */
    private void confirmRecvPackage() {

        byte[] command = new byte[20];
        command[0] = 0x5a;
        command[1] = 0x12;
        int pacNum = mPacNum;
        // Only the package whose index is count/PACLEN ends the update; for count 12500 that is
        // package 12. Package 0 never takes this branch.
        if (pacNum == count / PACLEN && pacNum != 0) {
            mPacNum++;
            new Thread() {
                public void run() {
                    isUpdateSuccess = true;
                    try {
                        // Waits 2 s before stopping the progress timer and showing completion.
                        // isUpdateSuccess is already true, so a disconnect during the wait reports
                        // nothing.
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    timer.cancel();
                    updateDialog("升级完成", 100);
                    dialog.dialogClose();
                    updateUI("当前为最新版本", false);
                }
            }.start();

        }
        // Big-endian, and only the low 16 bits of the package number are sent.
        command[3] = (byte) ((pacNum & 0xff00) >>> 8);
        command[4] = (byte) (pacNum & 0xff);
        sendToDevice(command);
    }

    //记录设备返回的数据并按命令处理
    private void processPackage(byte[] packet) {
        StringBuilder stringBuilder = new StringBuilder(packet.length);
        for (byte byteChar : packet) {
            stringBuilder.append(String.format("%02X ", byteChar));
        }
        Log.i("my00DeviceToApk", stringBuilder.toString());

        // Dispatches on the header byte (0x5a or 0x5b) and the command byte; any other header is
        // only logged.
        if (packet != null && packet.length > 0 && (packet[0] == 0x5a || packet[0] == 0x5b)) {
            if (packet[1] == 0x10 && packet[0] == 0x5b) {
                m_version = String.format("%d", packet[4]);
                doVerify();
            } else if (packet[1] == 0x11 && packet[0] == 0x5b) {
                // A 0x11 reply with a nonzero byte 3 starts sending package mPacNum; zero only
                // logs.
                if (packet[3] == 0) {
                    Log.i("jdis","csnsn");
                } else {
                    sendUpdatePackageData();
                }
            } else if (packet[1] == 0x12 && packet[0] == 0x5b) {

                final byte[] command = new byte[20];
                command[0] = 0x5a;
                command[1] = 0x12;
                // The reply overwrites the whole frame. A reply longer than 20 bytes makes
                // arraycopy throw IndexOutOfBoundsException.
                System.arraycopy(packet, 0, command, 0, packet.length);

                new Thread() {
                    public void run() {
                        isNeedResend = true;
                        int bag_num = 0;
                        bag_num |= command[3];
                        // Works out to (byte3 << 16) | byte4, with each byte sign-extended; for
                        // example, bytes 00 05 give package 5.
                        bag_num = bag_num << 16 | command[4];
                        // 每一位表示包内需要重发的一条命令
                        for (int i = 5; i < 19; i++) {
                            // Bit j of byte i asks for frame (i-5)*8 + j+1. For example, byte 6
                            // bit 2 requests frame 11, and bytes 5–18 cover frames 1–112.
                            for (int j = 0; j < 8; j++) {
                                int tem = command[i] >>> j;
                                tem &= 0x00000001;
                                byte bag_num2 = (byte) ((i - 5) * 8 + (j + 1));
                                if (tem == 0x01) {
                                    reSendUpdatePackageData(bag_num, bag_num2);
                                }
                            }
                        }
                        // No bit led to a resend, either because none was set or all were out of
                        // range, so the package is confirmed instead.
                        if (isNeedResend) {
                            confirmRecvPackage();
                        }
                    }
                }.start();

            } else if (packet[1] == 0x13 && packet[0] == 0x5a) {

                // FFFF in bytes 3–4 only logs; any other value advances to the next package and
                // sends it.
                if (packet[3] == (byte) 0xff && packet[4] == (byte) 0xff) {
                    Log.i("my00Device000000","FFFF");
                } else {
                    mPacNum++;
                    sendUpdatePackageData();
                }
            }

        }

    }

    private void sendUpdatePackageData() {
        // Runs on its own thread because every sendToDevice call sleeps sleep_time, and a full
        // package takes dozens of writes.
        new Thread() {
            public void run() {
                int pacNum;
                pacNum = mPacNum;
                if (bin_buf == null || count == 0) {
                    return;
                }

                int duNum = pacNum * PACLEN;
                // For example, with count 12500 package 12 starts at 12000 and holds 500 bytes.
                // Every earlier package holds PACLEN bytes.
                Boolean islastPac = (count - duNum) <= PACLEN;
                int package_len;
                if (islastPac) {
                    package_len = count - duNum;
                } else {
                    package_len = PACLEN;
                }
                byte command_counter = 1;
                int send_len = 0;

                byte[] command = new byte[20];
                command[0] = 0x5a;
                command[1] = 0x12;

                // Frame 1 carries the counter, the package number (bytes 3–4), the package CRC
                // (bytes 5–6) and the first 9 data bytes in bytes 11–19.
                command[2] = command_counter;

                command[3] = (byte) ((pacNum & 0xff00) >>> 8);
                command[4] = (byte) (pacNum & 0xff);

                char pac_crc = calculateCRC(bin_buf, duNum, package_len);
                command[5] = (byte) ((pac_crc & 0xff00) >>> 8);
                command[6] = (byte) (pac_crc & 0xff);

                System.arraycopy(bin_buf, duNum, command, 11, 9);

                sendToDevice(command);
                send_len = send_len + 9;

                if (islastPac) {
                    // Frames 2, 3, ... carry 17 bytes each from offset 3. For 1000 bytes, send_len
                    // runs 9, 26, ... while it is below 983, which gives 58 frames and leaves
                    // counter 59.
                    for (; send_len < package_len - 17; send_len = send_len + 17) {
                        command_counter++;
                        command[2] = command_counter;
                        System.arraycopy(bin_buf, duNum + send_len, command, 3,
                                17);
                        sendToDevice(command);
                    }

                    // Whatever is left goes in a final frame marked 0xff for the last package or
                    // 0xfe otherwise. For 1000 bytes this is 1000 - 58*17 - 9 = 5, so the package
                    // takes 60 frames.
                    int last_len = package_len - (command_counter - 1) * 17 - 9;
                    command_counter = (byte) 0xff;
                    command[2] = command_counter;
                    System.arraycopy(bin_buf, duNum + send_len, command, 3,
                            last_len);
                    sendToDevice(command);
                    send_len = send_len + 17;

                } else {
                    for (; send_len < package_len - 17; send_len = send_len + 17) {
                        command_counter++;
                        command[2] = command_counter;
                        System.arraycopy(bin_buf, duNum + send_len, command, 3,
                                17);
                        sendToDevice(command);
                    }

                    int last_len = package_len - (command_counter - 1) * 17 - 9;
                    command_counter = (byte) 0xfe;
                    command[2] = command_counter;
                    System.arraycopy(bin_buf, duNum + send_len, command, 3,
                            last_len);
                    sendToDevice(command);
                    send_len = send_len + 17;

                }

            }

        }.start();
    }

    // 重发数据//发送 “包号 包内第几次” 这两个是返回包中收到的
    private void reSendUpdatePackageData(int packet_num, byte comm_num) {
        // Rebuilds a single frame with the same layout as sendUpdatePackageData, using a package
        // number and frame counter taken from a resend bitmap.
        final byte[] command2 = new byte[20];
        int pacNum2;
        pacNum2 = packet_num;
        byte command_counter2 = comm_num;
        int package_len2 = PACLEN;
        int duNum2;
        Boolean islastPac2;
        int comm_count;
        int tem = pacNum2;

        if (bin_buf != null && count != 0) {

            duNum2 = pacNum2 * PACLEN;
            islastPac2 = (count - duNum2) <= PACLEN;

            if (islastPac2) {
                package_len2 = count - duNum2;
            }

            // Total frame count: 9 bytes in frame 1, then 17-byte frames, plus one more for a
            // remainder. For 1000 bytes, 991 leaves 5 after 58*17, so comm_count = 60.
            if ((package_len2 - 9) - (((package_len2 - 9) / 17) * 17) == 0) {
                comm_count = (package_len2 - 9) / 17 + 1;
            } else {
                comm_count = (package_len2 - 9) / 17 + 2;
            }

            // Counters beyond the package's frame count, or frames that would start past its end,
            // are ignored and leave isNeedResend set.
            if (command_counter2 > comm_count) {
                Log.i("my00Device000000","11111111");
                return;
            }

            if (((command_counter2 - 2) * 17) + 9 > package_len2) {
                Log.i("my00Device000000","22222222");
                return;
            }

            isNeedResend = false;

            command2[0] = 0x5a;
            command2[1] = 0x12;

            if (command_counter2 == 1) {
                command2[2] = command_counter2;
                command2[3] = (byte) ((tem & 0xff00) >>> 8);
                command2[4] = (byte) (tem & 0xff);
                char pac_crc = calculateCRC(bin_buf, duNum2, package_len2);
                command2[5] = (byte) ((pac_crc & 0xff00) >>> 8);
                command2[6] = (byte) (pac_crc & 0xff);
                System.arraycopy(bin_buf, duNum2, command2, 11, 9);
                sendToDevice(command2);
            } else if ((command_counter2 - 1) * 17 + 9 < package_len2) {
                command2[2] = command_counter2;
                System.arraycopy(bin_buf, duNum2 + ((command_counter2 - 2) * 17)
                        + 9, command2, 3, 17);
                sendToDevice(command2);
            } else {
                // The final frame gets the remaining length and the same 0xff or 0xfe end marker
                // as the original send. For 1000 bytes, frame 60 carries 5 bytes.
                System.arraycopy(bin_buf, duNum2 + ((command_counter2 - 2) * 17)
                        + 9, command2, 3, package_len2
                        - ((command_counter2 - 2) * 17) - 9);

                if (islastPac2) {
                    command_counter2 = (byte) 0xff;
                } else {
                    command_counter2 = (byte) 0xfe;
                }
                command2[2] = command_counter2;
                sendToDevice(command2);

            }
        }
    }

    private void sendToDevice(byte[] command) {
        // Commands are dropped without any signal until the characteristics are found and the
        // service is bound.
        if (notifyCharacteristic == null || writeCharacteristic == null
                || mBluetoothLeService == null) {
            return;
        }


        // Before each write, notification on the notify characteristic is re-enabled through
        // notifyDescriptor, and the calling thread then waits sleep_time.
        mBluetoothLeService.readCharacteristic(notifyCharacteristic);
        mBluetoothLeService.setCharacteristicNotification(
                notifyCharacteristic, true, notifyDescriptor);


        try {
            Thread.sleep(sleep_time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }


        StringBuilder stringBuilder = new StringBuilder(command.length);
        for (byte byteChar : command) {
            stringBuilder.append(String.format("%02X ", byteChar));
        }
        Log.i("sendTomy00Device", stringBuilder.toString());


        // Checked again because onServiceDisconnected or onDestroy may clear the service during
        // the sleep.
        if (mBluetoothLeService != null) {
            mBluetoothLeService.readCharacteristic(notifyCharacteristic);//readcharacter
            writeCharacteristic.setValue(command);
            mBluetoothLeService.writeCharacteristic(writeCharacteristic);
        }

    }

    /**
     * Announces the image. Bytes 3–6 hold count big-endian (12500 gives 00 00 30 D4), bytes 7–8
     * the whole-file CRC, bytes 9–10 PACLEN (03 E8) and byte 11 is 0x10.
     */
    private void sendUpdateNotify() {
        updateDialog("开始升级", 200);
        if (bin_buf == null || count == 0) {
            return;
        }
        byte[] command = new byte[20];
        command[0] = 0x5a;
        command[1] = 0x11;
        command[11] = 0x10;
        command[3] = (byte) ((count & 0xff000000) >>> 24);
        command[4] = (byte) ((count & 0xff0000) >>> 16);
        command[5] = (byte) ((count & 0xff00) >>> 8);
        command[6] = (byte) (count & 0xff);

        char file_crc = calculateCRC(bin_buf, 0, count);

        command[7] = (byte) ((file_crc & 0xff00) >>> 8);
        command[8] = (byte) (file_crc & 0xff);

        command[9] = (byte) (PACLEN >>> 8);
        command[10] = (byte) PACLEN;
        sendToDevice(command);

    }

    private void downFile() {
        updateDialog("正在下载", 200);
        // Without a file name or CRC from the server, nothing is downloaded.
        if (m_binname.equals("") || m_crc.equals("")) {
            return;
        }
        String url = ApplicationConstant.SERVER_ADDRESS + m_binname;

        if (bin_buf == null) {
            bin_buf = new byte[1024 * 60];
        }

        HttpClient client = new DefaultHttpClient(); // DefaultHttpClient实例化
        HttpGet get = new HttpGet(url); // 获取自己服务器的URL

        try {
            HttpResponse response = client.execute(get); // 执行HttpClient.execute方法， 让带有url参数的httpGet生效
            HttpEntity entity = response.getEntity(); // 获取返回实体
            long length = entity.getContentLength(); // 获取HttpLength， 也就是文件下载的byte数；
            InputStream is = entity.getContent(); // 实例化一个字节流
            // A Content-Length of 0 skips reading and falls to the failure messages below; an
            // unknown length of -1 is still read.
            if (is != null && length != 0) {
                byte[] buf = new byte[1024]; // 创建一个字节数组
                count = 0;
                int ch = -1;
                while ((ch = is.read(buf)) != -1) {

                    // Data goes straight into bin_buf. An image over 61440 bytes makes arraycopy
                    // throw, which sets count to 0 and reports a failed download.
                    System.arraycopy(buf, 0, bin_buf, count, ch);
                    count = count + ch;
                }

                char file_crc = calculateCRC(bin_buf, 0, count);

                // The server CRC is compared as decimal text. For example, a CRC of 0x1A2B must be
                // sent as "6699".
                String str_crc = String.format("%d", (int) file_crc);

                if (!str_crc.equals(m_crc)) {
                    count = 0;// 不向手环发送校验失败的文件
                    updateDialog("文件下载错误", 0);
                    closeDialog();
                    updateUI("文件下载错误,请重试!", true);
                }

                // Both the matching and the mismatching case return here; the failure messages
                // below only follow an exception or an empty response.
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            count = 0;// 不向手环发送下载失败的文件
        }
        updateDialog("下载失败", 0);
        closeDialog();
        updateUI("文件下载错误，请检查网络", true);
    }

    /**
     * 256-entry lookup table, indexed by one byte value in calculateCRC.
     */
    private char crc_tb[] = {0x0000, 0x1021, 0x2042, 0x3063, 0x4084, 0x50a5,
            0x60c6, 0x70e7, 0x8108, 0x9129, 0xa14a, 0xb16b, 0xc18c, 0xd1ad,
            0xe1ce, 0xf1ef, 0x1231, 0x0210, 0x3273, 0x2252, 0x52b5, 0x4294,
            0x72f7, 0x62d6, 0x9339, 0x8318, 0xb37b, 0xa35a, 0xd3bd, 0xc39c,
            0xf3ff, 0xe3de, 0x2462, 0x3443, 0x0420, 0x1401, 0x64e6, 0x74c7,
            0x44a4, 0x5485, 0xa56a, 0xb54b, 0x8528, 0x9509, 0xe5ee, 0xf5cf,
            0xc5ac, 0xd58d, 0x3653, 0x2672, 0x1611, 0x0630, 0x76d7, 0x66f6,
            0x5695, 0x46b4, 0xb75b, 0xa77a, 0x9719, 0x8738, 0xf7df, 0xe7fe,
            0xd79d, 0xc7bc, 0x48c4, 0x58e5, 0x6886, 0x78a7, 0x0840, 0x1861,
            0x2802, 0x3823, 0xc9cc, 0xd9ed, 0xe98e, 0xf9af, 0x8948, 0x9969,
            0xa90a, 0xb92b, 0x5af5, 0x4ad4, 0x7ab7, 0x6a96, 0x1a71, 0x0a50,
            0x3a33, 0x2a12, 0xdbfd, 0xcbdc, 0xfbbf, 0xeb9e, 0x9b79, 0x8b58,
            0xbb3b, 0xab1a, 0x6ca6, 0x7c87, 0x4ce4, 0x5cc5, 0x2c22, 0x3c03,
            0x0c60, 0x1c41, 0xedae, 0xfd8f, 0xcdec, 0xddcd, 0xad2a, 0xbd0b,
            0x8d68, 0x9d49, 0x7e97, 0x6eb6, 0x5ed5, 0x4ef4, 0x3e13, 0x2e32,
            0x1e51, 0x0e70, 0xff9f, 0xefbe, 0xdfdd, 0xcffc, 0xbf1b, 0xaf3a,
            0x9f59, 0x8f78, 0x9188, 0x81a9, 0xb1ca, 0xa1eb, 0xd10c, 0xc12d,
            0xf14e, 0xe16f, 0x1080, 0x00a1, 0x30c2, 0x20e3, 0x5004, 0x4025,
            0x7046, 0x6067, 0x83b9, 0x9398, 0xa3fb, 0xb3da, 0xc33d, 0xd31c,
            0xe37f, 0xf35e, 0x02b1, 0x1290, 0x22f3, 0x32d2, 0x4235, 0x5214,
            0x6277, 0x7256, 0xb5ea, 0xa5cb, 0x95a8, 0x8589, 0xf56e, 0xe54f,
            0xd52c, 0xc50d, 0x34e2, 0x24c3, 0x14a0, 0x0481, 0x7466, 0x6447,
            0x5424, 0x4405, 0xa7db, 0xb7fa, 0x8799, 0x97b8, 0xe75f, 0xf77e,
            0xc71d, 0xd73c, 0x26d3, 0x36f2, 0x0691, 0x16b0, 0x6657, 0x7676,
            0x4615, 0x5634, 0xd94c, 0xc96d, 0xf90e, 0xe92f, 0x99c8, 0x89e9,
            0xb98a, 0xa9ab, 0x5844, 0x4865, 0x7806, 0x6827, 0x18c0, 0x08e1,
            0x3882, 0x28a3, 0xcb7d, 0xdb5c, 0xeb3f, 0xfb1e, 0x8bf9, 0x9bd8,
            0xabbb, 0xbb9a, 0x4a75, 0x5a54, 0x6a37, 0x7a16, 0x0af1, 0x1ad0,
            0x2ab3, 0x3a92, 0xfd2e, 0xed0f, 0xdd6c, 0xcd4d, 0xbdaa, 0xad8b,
            0x9de8, 0x8dc9, 0x7c26, 0x6c07, 0x5c64, 0x4c45, 0x3ca2, 0x2c83,
            0x1ce0, 0x0cc1, 0xef1f, 0xff3e, 0xcf5d, 0xdf7c, 0xaf9b, 0xbfba,
            0x8fd9, 0x9ff8, 0x6e17, 0x7e36, 0x4e55, 0x5e74, 0x2e93, 0x3eb2,
            0x0ed1, 0x1ef0};

    //crc
    private char calculateCRC(byte[] data, int from, int len) {
        char crc = 0;
        int i = from;

        while (len-- != 0) {
            byte tem = (byte) (crc / 256);
            // The char cast keeps 16 bits, so shifting left by 8 drops the old high byte, which
            // was saved in tem.
            crc = (char) (crc << 8);
            int crc_temp = tem ^ data[i];
            // The XOR of two sign-extended bytes lies in -128..127, and adding 256 to a negative
            // value gives the unsigned index; for example, -1 becomes 255.
            if (crc_temp < 0) {
                crc_temp += 256;
            }
            crc = (char) (crc ^ crc_tb[crc_temp]);

            i = i + 1;
        }

        return (char) (~crc);
    }

}
