/*
 * Drives the main screen of a wearable sync app: it shows step and sleep totals and a chart for a
 * chosen day, week or month, read from the local database helper mHelper. The date in m_datetime,
 * the checked view in rg_main_data_view and the sport/sleep switch m_sportOrSleep are shared
 * state, and every change to them (buttons, swipes, a date returned from history) ends in
 * updateUI. Creation binds SyncService and starts two worker threads. One thread checks the server
 * for newer step data and the other checks for a newer app version. Both post results to
 * msg_handler, which runs on the UI thread. Accepting an update downloads the package, and the
 * installer is opened only when the package's name and signatures match this app.
 */
package com.pelvivan.healthring;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelvivan.healthring.framework.BaseActivity;
import com.pelvivan.healthring.utils.ApplicationConstant;
import com.pelvivan.healthring.service.SyncService;
import com.pelvivan.healthring.utils.AppDataBaseHelper;
import com.pelvivan.healthring.widget.ChartView;
import com.pelvivan.healthring.widget.MaskedImage;
import com.pelvivan.healthring.widget.RoundProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Main screen activity; the base class supplies sharedPrefHelper, mHelper, sdateformat,
 * softApplication and showToastLong, which are used throughout.
 */
public class MainActivity extends BaseActivity {

	// priavte const string value
	private static final int MESSAGE_HINT_UPDATE = 20000;
	/**
	 * Both codes are msg.what values sent from worker threads to msg_handler; they only need to be
	 * distinct cases in its switch.
	 */
	private static final int MESSAGE_UPDATE = 30000;
	
	/**
	 * Five labels spread across the 24 hourly slots that the day view fills.
	 */
	private static final String[] m_dayaxis = new String[] { "0时", "6时", "12时", "18时", "24时" };
	/**
	 * Seven labels starting with Sunday, matching the week slot index DAY_OF_WEEK - 1, where
	 * Calendar gives Sunday as 1.
	 */
	private static final String[] m_weekaxis = new String[] { "日", "一", "二", "三", "四", "五", "六" };
	/**
	 * Six labels spread across the 31 day-of-month slots that the month view fills.
	 */
	private static final String[] m_monthaxis = new String[] { "1日","7日", "13日", "19日", "25日", "31日" };

	// private UI value
	private Button btn_main_title_addfood;
	private Button btn_main_title_setting;
	private Button btn_main_title_calendar;
	private Button btn_main_datetitle_proday;
	private TextView tv_main_datetitle_showtime;
	private Button btn_main_datetitle_nextday;

	/**
	 * The ring and its three labels show the totals for the whole selected period, not only for
	 * one day.
	 */
	private RoundProgressBar rpb_main_sport_roundprogressbar;
	private TextView tv_main_rpb_sport_distance;
	private TextView tv_main_rpb_sport_step;
	private TextView tv_main_rpb_sport_kcal;

	private RadioGroup rg_main_data_view;
	private RadioButton rb_main_data_view_day;
	private RadioButton rb_main_data_view_week;
	private RadioButton rb_main_data_view_month;
	private ChartView cv_main_sport_chart;

	/**
	 * Sport and sleep each have an icon and an info layout; onClickEvent toggles them so that
	 * opening one panel collapses the other.
	 */
	private LinearLayout ll_main_last_sport_info;
	private TextView tv_main_last_sport_distance;
	private TextView tv_main_last_sport_step;
	private TextView tv_main_last_sport_kcal;
	private ImageView iv_main_last_sport;
	private ImageView iv_main_last_sleep;
	private LinearLayout ll_main_last_sleep_info;
	private TextView tv_main_last_sleep_sleep;
	private TextView tv_main_last_deep_sleep;
	private TextView tv_main_last_shallow_sleep;

	private ScrollView sv_main_info_view;
	private MaskedImage iv_main_title_photo;

	// private value
	private Calendar m_datetime;
	/**
	 * m_datetime (above) is the anchor date for every view. The flag selects what the chart draws:
	 * true means step bars, false means shallow-sleep bars plus a deep-sleep line.
	 */
	private boolean m_sportOrSleep;
	
	/**
	 * Set on every updateUI call and passed as extras to the food and history screens; they stay
	 * empty until the first redraw.
	 */
	private String day_info_step="";
	private String day_info_juli="";
	private String day_info_kcal="";
	// ble service
	private SyncService mBluetoothLeService;
	
	// 显示滑动
	private GestureDetector detector;
	/**
	 * Created once by getPopupWindow. The touch, click and key handlers dereference it, so it must
	 * exist before any input reaches them.
	 */
	private PopupWindow popupWindow;

	// private handler
	private final ServiceConnection mServiceConnection = new ServiceConnection() {

		// The binder is cast to SyncService.LocalBinder to get the service instance; if its
		// initialize call reports failure, the activity closes itself.
		@Override
		public void onServiceConnected(ComponentName componentName,
				IBinder service) {
			mBluetoothLeService = ((SyncService.LocalBinder) service)
					.getService();
			if (!mBluetoothLeService.initialize()) {
				finish();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			// Clearing the reference makes onDestroy and dispatchKeyEvent skip the service after
			// it goes away.
			mBluetoothLeService = null;
		}
	};

    /**
     * 第一次启动程序的标志
     */
	private boolean start = true;

	/**
	 * The four flags are assigned before super.onCreate, so anything the base class reads during
	 * its own onCreate already sees these values.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		isCanKeyBack = true;
		isShowExitDialog = true;
		isAllowFullScreen = false;
		isKeepScreenOn = false;
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// The service is told to stop guarding and disconnect only if it actually connected;
		// unbinding is unconditional because dealLogicBeforeInitView always binds.
		if (mBluetoothLeService != null) {
			mBluetoothLeService.stopGuard();
			mBluetoothLeService.check_disconnect();
		}
		unbindService(mServiceConnection);
		mBluetoothLeService = null;
		super.onDestroy();
	}

	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_main);
	}

	@Override
	public void dealLogicBeforeInitView() {
		// ble service
		Intent gattServiceIntent = new Intent(this, SyncService.class);
		// BIND_AUTO_CREATE starts the service if needed; the instance arrives later in
		// onServiceConnected, so mBluetoothLeService is null until then.
		bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
		
		// init value
		m_datetime = Calendar.getInstance();
		// The screen opens on the current moment with the step chart selected; both network checks
		// below run on their own threads and return at once.
		m_sportOrSleep = true;
		
		// 检查网上服务器中的记步数据是否需要更新
		checknetData();
		
		// 检测服务器中的软件版本信息，如果有新版本，则提示更新
		checkVersion();
	}

	@Override
	public void initView() {
		btn_main_title_addfood = (Button) findViewById(R.id.btn_main_title_addfood);
		btn_main_title_setting = (Button) findViewById(R.id.btn_main_title_setting);
		btn_main_title_calendar = (Button) findViewById(R.id.btn_main_title_calendar);
		btn_main_datetitle_proday = (Button) findViewById(R.id.btn_main_datetitle_proday);
		tv_main_datetitle_showtime = (TextView) findViewById(R.id.tv_main_datetitle_showtime);
		btn_main_datetitle_nextday = (Button) findViewById(R.id.btn_main_datetitle_nextday);
		rpb_main_sport_roundprogressbar = (RoundProgressBar) findViewById(R.id.rpb_main_sport_roundprogressbar);
		tv_main_rpb_sport_distance = (TextView) findViewById(R.id.tv_main_rpb_sport_distance);
		tv_main_rpb_sport_step = (TextView) findViewById(R.id.tv_main_rpb_sport_step);
		tv_main_rpb_sport_kcal = (TextView) findViewById(R.id.tv_main_rpb_sport_kcal);
		rg_main_data_view = (RadioGroup) findViewById(R.id.rg_main_data_view);
		rb_main_data_view_day = (RadioButton) findViewById(R.id.rb_main_data_view_day);
		rb_main_data_view_week = (RadioButton) findViewById(R.id.rb_main_data_view_week);
		rb_main_data_view_month = (RadioButton) findViewById(R.id.rb_main_data_view_month);
		cv_main_sport_chart = (ChartView) findViewById(R.id.cv_main_sport_chart);
		ll_main_last_sport_info = (LinearLayout) findViewById(R.id.ll_main_last_sport_info);
		tv_main_last_sport_distance = (TextView) findViewById(R.id.tv_main_last_sport_distance);
		tv_main_last_sport_step = (TextView) findViewById(R.id.tv_main_last_sport_step);
		tv_main_last_sport_kcal = (TextView) findViewById(R.id.tv_main_last_sport_kcal);
		iv_main_last_sport = (ImageView) findViewById(R.id.iv_main_last_sport);
		iv_main_last_sleep = (ImageView) findViewById(R.id.iv_main_last_sleep);
		ll_main_last_sleep_info = (LinearLayout) findViewById(R.id.ll_main_last_sleep_info);
		tv_main_last_sleep_sleep = (TextView) findViewById(R.id.tv_main_last_sleep_sleep);
		tv_main_last_deep_sleep = (TextView) findViewById(R.id.tv_main_last_deep_sleep);
		tv_main_last_shallow_sleep = (TextView) findViewById(R.id.tv_main_last_shallow_sleep);
		sv_main_info_view = (ScrollView) findViewById(R.id.sv_main_info_view);
		iv_main_title_photo = (MaskedImage)findViewById(R.id.iv_main_title_photo);
		
		// set button view onclicklistener
		btn_main_title_addfood.setOnClickListener(this);
		btn_main_title_setting.setOnClickListener(this);
		btn_main_title_calendar.setOnClickListener(this);
		btn_main_datetitle_proday.setOnClickListener(this);
		btn_main_datetitle_nextday.setOnClickListener(this);
		ll_main_last_sport_info.setOnClickListener(this);
		iv_main_last_sport.setOnClickListener(this);
		iv_main_last_sleep.setOnClickListener(this);
		ll_main_last_sleep_info.setOnClickListener(this);
		iv_main_title_photo.setOnClickListener(this);
		
		// Switching between day, week and month redraws at once; changeDate reads the same checked
		// id to pick its step unit.
		rg_main_data_view.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				updateUI();
			}
		});
		// 把滚动视图上的触摸事件交给手势检测器
		sv_main_info_view.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				return detector.onTouchEvent(event);
			}
		});
		
		((RadioButton)findViewById(R.id.rb_main_data_view_day)).setChecked(true);
		
	}

	@Override
	public void dealLogicAfterInitView() {
		// init gesture listener
		detector = new GestureDetector(getApplicationContext(), new GestureDetector.OnGestureListener() {
			
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return false;
			}
			
			@Override
			public void onShowPress(MotionEvent e) {
			}
			
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
					float distanceY) {
				return false;
			}
			
			@Override
			public void onLongPress(MotionEvent e) {	
			}
			
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
					float velocityY) {
				try {
					// 滑动的时候e1表示开始滑动的事件，e2表示滑动中的事件
					if (e2.getX() - e1.getX() > 120 && e2.getY() - e1.getY() < 120) {
						changeDate(-1);
					} else if(e2.getX() - e1.getX() < -120 && e2.getY() - e1.getY() > -120){
						changeDate(1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
			
			@Override
			public boolean onDown(MotionEvent e) {
				// Any new touch closes the menu; returning false does not claim the down event.
				disPopupWindow();
				return false;
			}
		});
		
		// init popup window view
		getPopupWindow();
	}
	
	/**
	 * Moves m_datetime by stage days, weeks or months according to the checked view, then redraws.
	 * Calendar.add normalizes overflow, so 31 January plus one month becomes the last day of
	 * February.
	 */
	private void changeDate(int stage)
	{
		if(rg_main_data_view.getCheckedRadioButtonId()== R.id.rb_main_data_view_month){
			m_datetime.add(Calendar.MONTH, stage);
		}else if(rg_main_data_view.getCheckedRadioButtonId()== R.id.rb_main_data_view_week){
			m_datetime.add(Calendar.WEEK_OF_YEAR, stage);
		}else{
			m_datetime.add(Calendar.DAY_OF_MONTH, stage);
		}
		updateUI();
	}
	
	private void disPopupWindow()
	{
		// Requires popupWindow to have been created; it only dismisses when the menu is actually
		// showing.
		if(popupWindow.isShowing()){
			popupWindow.dismiss();
		}
	}


	/**
	 * Touches outside the scroll view also close the menu and feed the detector; any exception is
	 * swallowed and the event is reported unconsumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean result = false;
		try{
			disPopupWindow();
			result = detector.onTouchEvent(event);
		}catch (Exception e)
		{
		}
		return result;
	}

	/**
	 * Redrawing on every resume picks up data written while other screens were in front. The start
	 * flag limits the first-run check to the first resume of this instance.
	 */
	@Override
	protected void onResume() {
		// 更新整个页面
		updateUI();
		if(start){
		    // 判断是否为用户第一次使用此客户端程序
		    if(sharedPrefHelper.isFirstStart())
			{
			    // 如果是，则直接调用“用户信息设置”界面
				Intent intent = new Intent(this,InfoSettingActivity.class);
				startActivity(intent);
			}
            start = false;
            }
		super.onResume();
	}


	@Override
	public void onClickEvent(View view) {
		// The showing state is read before dismissing so the settings button works as a toggle: a
		// tap while the menu is open only closes it.
		boolean popshow = popupWindow.isShowing();
		disPopupWindow();
		switch (view.getId()) {
		case R.id.btn_main_title_addfood:
			Intent intent_food = new Intent(this,AddFoodActivity.class);
			// The extras carry the selected date, formatted with sdateformat, and the totals from
			// the last updateUI call.
			intent_food.putExtra("SELECTDATETIME", sdateformat.format(m_datetime.getTime()));
			intent_food.putExtra("SELECTSTEP",day_info_step);
			intent_food.putExtra("SELECTJULI",day_info_juli);
			intent_food.putExtra("SELECTKCAL",day_info_kcal);
			startActivity(intent_food);
			break;
		case R.id.iv_main_title_photo:
			Intent intent = new Intent(this,BMIActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_main_title_setting:
			if(!popshow){
				popupWindow.showAsDropDown(view);
			}
		break;
		case R.id.btn_main_title_calendar:
			Intent intent_calendar = new Intent(this,HistoryActivity.class);
			intent_calendar.putExtra("SELECTDATETIME", sdateformat.format(m_datetime.getTime()));
			intent_calendar.putExtra("SELECTSTEP",day_info_step);
			intent_calendar.putExtra("SELECTJULI",day_info_juli);
			intent_calendar.putExtra("SELECTKCAL",day_info_kcal);
			// Request code 1000 is matched in onActivityResult, which accepts only result code
			// 1001 with a SELECTDATETIME extra.
			startActivityForResult(intent_calendar, 1000);

			break;

		case R.id.btn_main_datetitle_proday:
			changeDate(-1);
			break;
		case R.id.btn_main_datetitle_nextday:
			changeDate(1);
			break;

		case R.id.ll_main_last_sport_info:
		case R.id.iv_main_last_sport:
			// The chart switches to steps even when this tap collapses the sport panel. Expanding
			// the panel also collapses the sleep panel and shows its icon again.
			m_sportOrSleep = true;
			if (iv_main_last_sport.getVisibility() == View.VISIBLE) {
				iv_main_last_sport.setVisibility(View.GONE);
				ll_main_last_sport_info.setVisibility(View.VISIBLE);

				iv_main_last_sleep.setVisibility(View.VISIBLE);
				ll_main_last_sleep_info.setVisibility(View.GONE);
			} else {
				iv_main_last_sport.setVisibility(View.VISIBLE);
				ll_main_last_sport_info.setVisibility(View.GONE);
			}
			updateUI();
			break;

		case R.id.iv_main_last_sleep:
		case R.id.ll_main_last_sleep_info:
			// Mirror of the sport case: the chart switches to sleep data, and expanding the sleep
			// panel collapses the sport panel.
			m_sportOrSleep = false;
			if (iv_main_last_sleep.getVisibility() == View.VISIBLE) {
				iv_main_last_sleep.setVisibility(View.GONE);
				ll_main_last_sleep_info.setVisibility(View.VISIBLE);

				iv_main_last_sport.setVisibility(View.VISIBLE);
				ll_main_last_sport_info.setVisibility(View.GONE);
			} else {
				iv_main_last_sleep.setVisibility(View.VISIBLE);
				ll_main_last_sleep_info.setVisibility(View.GONE);
			}
			updateUI();
			break;

		default:
			break;
		}
	}

    /**
     * 根据步数计算运动距离
     *
     * @param 步数
     * @return 运动距离
     */
    private String Process_distance(int step) {
        // Scales steps by height: for height 170 and 10000 steps, 70.5*170/185 is about 64.78,
        // times 10000 is about 647,838, and dividing by 100000 gives "6.48". String.format without
        // a Locale uses the device locale, so the decimal mark can be a comma.
        return String.format("%.2f", 70.5f*sharedPrefHelper.getHeight()/185*step / 100000.0f);
        }

    /**
     * 根据步数计算消耗卡路里数
     *
     * @param 步数
     * @return 消耗卡路里数
     */
    private String Process_Kcal(int step) {
        // Uses the same height product as Process_distance, multiplied by weight and 1.036, then
        // divided by 100000. For height 170, weight 60 and 10000 steps: 647,838*60*1.036/100000 is
        // about 402.70. Zero steps yields "0.00".
        return String.format("%.2f", ((70.5f*sharedPrefHelper.getHeight()/185*step) * sharedPrefHelper.getWeight()) * 1.036 / 100000);
        }

	/**
	 * Rebuilds the whole screen from m_datetime, the checked view and m_sportOrSleep. It fills
	 * chart arrays and totals from the database, then writes the labels, the ring and the chart.
	 */
	private void updateUI() {
		// 更新用户头像
		try {
			// The default image is set first so an old photo never stays when the stored value is
			// empty, "null" or fails to load.
			iv_main_title_photo.setImageResource(R.drawable.user_mag);
			if(!sharedPrefHelper.getUserPhoto().equals("")&&!sharedPrefHelper.getUserPhoto().equals("null")){
				iv_main_title_photo.setImageURI(Uri.parse(sharedPrefHelper.getUserPhoto()));
			}
		} catch (Exception e) {
			iv_main_title_photo.setImageResource(R.drawable.user_mag);
			e.printStackTrace();
		}
		// update top date datetitle
		int stepcount   =  0;
		int deepsleepcount    =  0;
		int shallowsleepcount =  0;
		int sleepcount = 0;
		// datasize starts at 1, so the day view and a week or month without records divide the
		// step plan by one day.
		int datasize = 1;

		int[] m_chartData_step;
		int[] m_chartData_deepsleep;
		int[] m_chartData_shallowsleep;
		if(rg_main_data_view.getCheckedRadioButtonId()== R.id.rb_main_data_view_month){
			tv_main_datetitle_showtime.setText(new StringBuilder().append(m_datetime.get(Calendar.YEAR)).append("年").append(m_datetime.get(Calendar.MONTH) + 1).append("月"));
			m_chartData_step = new int[31];
			m_chartData_deepsleep = new int[31];
			m_chartData_shallowsleep = new int[31];
			
			int deepsleepcount_num = 0;
			
			// Builds the year and a zero-padded month for the month query; month index 2 (March)
			// gives the year followed by "-03".
			String m_datetime_string = new StringBuilder().append(m_datetime.get(Calendar.YEAR)).toString();
			if(m_datetime.get(Calendar.MONTH) + 1 < 10){
				m_datetime_string = new StringBuilder().append(m_datetime_string).append("-0").append(m_datetime.get(Calendar.MONTH) + 1).toString();
			}else{
				m_datetime_string = new StringBuilder().append(m_datetime_string).append("-").append(m_datetime.get(Calendar.MONTH) + 1).toString();
			}
			List<AppDataBaseHelper.Step_Data> mstepDatas =  mHelper.getStepMonthData(m_datetime_string);
			if(mstepDatas.size()>0){
				for(int i=0;i<mstepDatas.size();i++){
					AppDataBaseHelper.Step_Data stepdata = mstepDatas.get(i);
					// Takes the day of month from characters 8-9 of the stored datetime and
					// subtracts 1 for the 31-slot arrays. Two records on the same day overwrite
					// one slot but both add to the totals.
					m_chartData_step[Integer.valueOf(stepdata.datetime.substring(8, 10))-1] = stepdata.manstep;
					m_chartData_deepsleep[Integer.valueOf(stepdata.datetime.substring(8, 10))-1] = stepdata.mandeepsleep;
					m_chartData_shallowsleep[Integer.valueOf(stepdata.datetime.substring(8, 10))-1] = stepdata.manshallowsleep;
					stepcount += stepdata.manstep;
					deepsleepcount += stepdata.mandeepsleep;
					deepsleepcount_num ++;
					shallowsleepcount += stepdata.manshallowsleep;
					// Each record with any shallow sleep adds 16 to sleepcount, which is shown
					// later as 16/2.0, that is 8.0 per such record.
					if(stepdata.manshallowsleep>0)
					{
						sleepcount += 16;
					}
				}
				// Deep sleep becomes an integer mean per record; records with 150 and 170 give
				// 320/2 = 160.
				if(deepsleepcount_num!=0){
				deepsleepcount/=deepsleepcount_num;}
				// The record count scales the step plan, so 3 recorded days with a plan of 8000
				// compare against 24000.
				datasize = mstepDatas.size();
			}
		}else if(rg_main_data_view.getCheckedRadioButtonId()== R.id.rb_main_data_view_week){
			// The title shows the year, the WEEK_OF_YEAR number and the week suffix.
			tv_main_datetitle_showtime.setText(new StringBuilder().append(m_datetime.get(Calendar.YEAR)).append("年").append(m_datetime.get(Calendar.WEEK_OF_YEAR)).append("周"));
			m_chartData_step = new int[7];
			m_chartData_deepsleep = new int[7];
			m_chartData_shallowsleep = new int[7];
			
			int deepsleepcount_num =0;
			
			// The week number sent to the query is one less than Calendar's and padded to two
			// digits, so week 5 is sent as "04".
			List<AppDataBaseHelper.Step_Data> mstepDatas =  mHelper.getStepWeekData(String.format("%02d", m_datetime.get(Calendar.WEEK_OF_YEAR) - 1), new StringBuilder().append(m_datetime.get(Calendar.YEAR)).toString());
			if(mstepDatas.size()>0){
				Calendar c = Calendar.getInstance();
				for(int i=0;i<mstepDatas.size();i++){
					AppDataBaseHelper.Step_Data stepdata = mstepDatas.get(i);
					try {
						// A date that fails to parse is ignored, which leaves c at its previous
						// value (the current time for the first record), and the record is stored
						// in that slot.
						c.setTime(sdateformat.parse(stepdata.datetime));
					} catch (Exception e) {
					} 
					// Calendar numbers Sunday as 1, so Sunday goes to slot 0, matching the first
					// label of m_weekaxis.
					m_chartData_step[c.get(Calendar.DAY_OF_WEEK)-1] = stepdata.manstep;
					m_chartData_deepsleep[c.get(Calendar.DAY_OF_WEEK)-1] = stepdata.mandeepsleep;
					m_chartData_shallowsleep[c.get(Calendar.DAY_OF_WEEK)-1] = stepdata.manshallowsleep;
					stepcount += stepdata.manstep;
					deepsleepcount += stepdata.mandeepsleep;
					deepsleepcount_num ++;
					shallowsleepcount += stepdata.manshallowsleep;
					if(stepdata.manshallowsleep>0)
					{
						sleepcount += 16;
					}
				}
				if(deepsleepcount_num!=0){
				deepsleepcount/=deepsleepcount_num;}
				datasize = mstepDatas.size();
			}
		}else{
			// The title reads "今天" when m_datetime falls on today's date; otherwise it shows the
			// full year, month and day.
			Calendar now = Calendar.getInstance();
			if(now.get(Calendar.YEAR)==m_datetime.get(Calendar.YEAR) && now.get(Calendar.MONTH)== m_datetime.get(Calendar.MONTH) && now.get(Calendar.DAY_OF_MONTH)==m_datetime.get(Calendar.DAY_OF_MONTH))
			{
				tv_main_datetitle_showtime.setText("今天");
			}else{
				tv_main_datetitle_showtime.setText(new StringBuilder().append(m_datetime.get(Calendar.YEAR)).append("年").append(m_datetime.get(Calendar.MONTH) + 1).append("月").append(m_datetime.get(Calendar.DAY_OF_MONTH)).append("日"));
			}
			m_chartData_step = new int[24];
			m_chartData_deepsleep = new int[24];
			m_chartData_shallowsleep = new int[24];
			String m_datetime_string = sdateformat.format(m_datetime.getTime());
			List<AppDataBaseHelper.Step_Data> mstepDatas =  mHelper.getStepData(m_datetime_string);
			if(mstepDatas.size()>0){
				// Only the first record for the date is used. Its totals are taken directly, and
				// maninfo holds comma-separated "type:value" entries, where type 1 is steps, 2 is
				// shallow sleep and 3 is deep sleep.
				AppDataBaseHelper.Step_Data stepdata = mstepDatas.get(0);
				stepcount =stepdata.manstep;
				deepsleepcount = stepdata.mandeepsleep;
				shallowsleepcount = stepdata.manshallowsleep;
				int t_step   =   0;
				int t_deepsleep  =   0;
				int t_shallowsleep=  0;
				// The number of entries decides how they are mapped onto the 24 hourly slots.
				String[] splitinfo = stepdata.maninfo.split(",");
				// With 48 entries each hour reads entries 2i and 2i+1. Steps are summed, and each
				// type 2 or type 3 entry counts as 1 whatever its value. For example, "1:30,2:0"
				// gives hour 0 30 steps, shallow 1, and adds 1 to sleepcount.
				if(splitinfo.length==48){
					for(int i=0;i < m_chartData_step.length ;i++){
						t_step   =   0;
						t_deepsleep  =   0;
						t_shallowsleep=  0;
						String[] info_data = splitinfo[i*2].split(":");
						if(info_data[0].equals("1")){
							t_step = Integer.parseInt(info_data[1]);
						}else if(info_data[0].equals("2")){
							t_shallowsleep = 1;
							sleepcount++;
						}else if(info_data[0].equals("3")){
							t_deepsleep = 1;
						}
						info_data = splitinfo[i*2+1].split(":");
						if(info_data[0].equals("1")){
							t_step += Integer.parseInt(info_data[1]);
						}else if(info_data[0].equals("2")){
							t_shallowsleep++;
							sleepcount++;
						}else if(info_data[0].equals("3")){
							t_deepsleep ++;
						}
						m_chartData_step[i] = t_step;
						m_chartData_shallowsleep[i] = t_shallowsleep;
						m_chartData_deepsleep[i] = t_deepsleep;
					}
				}else if(splitinfo.length==144){
					for(int i=0;i < m_chartData_step.length ;i++){
						t_step   =   0;
						t_deepsleep  =   0;
						t_shallowsleep=  0;
						// 本小时内深睡数据的个数，用于求平均值
						int t_deepsleepnum = 0;
						String[] info_data = splitinfo[i*2].split(":");
						if(info_data[0].equals("1")){
							t_step = Integer.parseInt(info_data[1]);
						}else if(info_data[0].equals("2")){
							t_shallowsleep = Integer.parseInt(info_data[1]);
							if(Integer.parseInt(info_data[1])>0)
							{
								sleepcount ++;
							}
						}else if(info_data[0].equals("3")){
							t_deepsleep = Integer.parseInt(info_data[1]);
							t_deepsleepnum++;
						}
						info_data = splitinfo[i*2+1].split(":");
						if(info_data[0].equals("1")){
							t_step += Integer.parseInt(info_data[1]);
						}else if(info_data[0].equals("2")){
							t_shallowsleep += Integer.parseInt(info_data[1]);
							if(Integer.parseInt(info_data[1])>0)
							{
								sleepcount ++;
							}
						}else if(info_data[0].equals("3")){
							t_deepsleep += Integer.parseInt(info_data[1]);
							t_deepsleepnum++;
						}
						info_data = splitinfo[i*2+48].split(":");
						if(info_data[0].equals("1")){
							t_step += Integer.parseInt(info_data[1]);
						}else if(info_data[0].equals("2")){
							t_shallowsleep += Integer.parseInt(info_data[1]);
							if(Integer.parseInt(info_data[1])>0)
							{
								sleepcount ++;
							}
						}else if(info_data[0].equals("3")){
							t_deepsleep += Integer.parseInt(info_data[1]);
							t_deepsleepnum++;
						}
						info_data = splitinfo[i*2+49].split(":");
						if(info_data[0].equals("1")){
							t_step += Integer.parseInt(info_data[1]);
						}else if(info_data[0].equals("2")){
							t_shallowsleep += Integer.parseInt(info_data[1]);
							if(Integer.parseInt(info_data[1])>0)
							{
								sleepcount ++;
							}
						}else if(info_data[0].equals("3")){
							t_deepsleep += Integer.parseInt(info_data[1]);
							t_deepsleepnum++;
						}
						info_data = splitinfo[i*2+96].split(":");
						if(info_data[0].equals("1")){
							t_step += Integer.parseInt(info_data[1]);
						}else if(info_data[0].equals("2")){
							t_shallowsleep += Integer.parseInt(info_data[1]);
							if(Integer.parseInt(info_data[1])>0)
							{
								sleepcount ++;
							}
						}else if(info_data[0].equals("3")){
							t_deepsleep += Integer.parseInt(info_data[1]);
							t_deepsleepnum++;
						}
						info_data = splitinfo[i*2+97].split(":");
						if(info_data[0].equals("1")){
							t_step += Integer.parseInt(info_data[1]);
						}else if(info_data[0].equals("2")){
							t_shallowsleep += Integer.parseInt(info_data[1]);
							if(Integer.parseInt(info_data[1])>0)
							{
								sleepcount ++;
							}
						}else if(info_data[0].equals("3")){
							t_deepsleep += Integer.parseInt(info_data[1]);
							t_deepsleepnum++;
						}
						m_chartData_step[i] = t_step;
						m_chartData_shallowsleep[i] = t_shallowsleep;
						if (t_deepsleepnum!=0){
							m_chartData_deepsleep[i] = t_deepsleep/t_deepsleepnum;
						}else{
							m_chartData_deepsleep[i] = 0;
						}
					}
				}else if (splitinfo.length %24 == 0 && splitinfo.length > 24){
					for(int i=0;i < m_chartData_step.length ;i++){
						t_step   =   0;
						t_deepsleep  =   0;
						t_shallowsleep=  0;
						String[] info_data = splitinfo[i*2].split(":");
						if(info_data[0].equals("1")){
							t_step = Integer.parseInt(info_data[1]);
						}else if(info_data[0].equals("2")){
							t_shallowsleep = 1;
							sleepcount++;
						}else if(info_data[0].equals("3")){
							t_deepsleep = 1;
						}
						info_data = splitinfo[i*2+1].split(":");
						if(info_data[0].equals("1")){
							t_step += Integer.parseInt(info_data[1]);
						}else if(info_data[0].equals("2")){
							t_shallowsleep++;
							sleepcount++;
						}else if(info_data[0].equals("3")){
							t_deepsleep ++;
						}
						m_chartData_step[i] = t_step;
						m_chartData_shallowsleep[i] = t_shallowsleep;
						m_chartData_deepsleep[i] = t_deepsleep;
					}
				}else if (splitinfo.length >24 ){
					for(int i=0;i < m_chartData_step.length ;i++){
						t_step   =   0;
						t_deepsleep  =   0;
						t_shallowsleep=  0;
						String[] info_data = splitinfo[i].split(":");
						if(info_data[0].equals("1")){
							t_step = Integer.parseInt(info_data[1]);
						}else if(info_data[0].equals("2")){
							sleepcount++;
							t_shallowsleep=1;
						}else if(info_data[0].equals("3")){
							t_deepsleep=1;
						}
						m_chartData_step[i] = t_step;
						m_chartData_shallowsleep[i] = t_shallowsleep;
						m_chartData_deepsleep[i] = t_deepsleep;
					}
				}else{
					for(int i=0;i < splitinfo.length ;i++){
						t_step   =   0;
						t_deepsleep  =   0;
						t_shallowsleep=  0;
						String[] info_data = splitinfo[i].split(":");
						if(info_data[0].equals("1")){
							t_step = Integer.parseInt(info_data[1]);
						}else if(info_data[0].equals("2")){
							t_shallowsleep = 1;
							sleepcount++;
						}else if(info_data[0].equals("3")){
							t_deepsleep=1;
						}
						m_chartData_step[i] = t_step;
						m_chartData_shallowsleep[i] = t_shallowsleep;
						m_chartData_deepsleep[i] = t_deepsleep;
					}
				}
			}
		}
		
		// set progressbar progress 
		float t_progress = (float)stepcount/(sharedPrefHelper.getStepPlan() * datasize);
		rpb_main_sport_roundprogressbar.setProgress((int)t_progress);
		// 设置步数信息栏
		tv_main_rpb_sport_step.setText(new StringBuilder().append(stepcount).append(getResources().getString(R.string.main_rpb_info_step_util)));
		// 设置距离信息栏
		tv_main_rpb_sport_distance.setText(new StringBuilder().append(Process_distance(stepcount)).append(getResources().getString(R.string.main_rpb_info_distance_util)));
		// 设置卡路里信息栏
		tv_main_rpb_sport_kcal.setText(new StringBuilder().append(Process_Kcal(stepcount)).append(getResources().getString(R.string.main_rpb_info_kcal_util)));
		tv_main_last_sport_step.setText(new StringBuilder().append(stepcount).append(getResources().getString(R.string.main_rpb_info_step_util)));
		tv_main_last_sport_distance.setText(new StringBuilder().append(Process_distance(stepcount)).append(getResources().getString(R.string.main_rpb_info_distance_util)));
		tv_main_last_sport_kcal.setText(new StringBuilder().append(Process_Kcal(stepcount)).append(getResources().getString(R.string.main_rpb_info_kcal_util)));
		// sleepcount is halved and shown with one decimal, so 13 is displayed as "6.5".
		tv_main_last_sleep_sleep.setText(new StringBuilder().append(String.format("%.1f", sleepcount/2.0f)).append(getResources().getString(R.string.main_info_sleep_util)));
		// Zero deep sleep is shown as a plain "0.0"; otherwise the value has 133 subtracted and is
		// divided by 10, so 160 is shown as "2.7".
		if(deepsleepcount==0){
			tv_main_last_deep_sleep.setText("0.0"+getResources().getString(R.string.main_info_deep_sleep_util));	
		}else{
			tv_main_last_deep_sleep.setText(new StringBuilder().append(String.format("%.1f", (deepsleepcount-133)/10.0f)).append(getResources().getString(R.string.main_info_deep_sleep_util)));
			}
		tv_main_last_shallow_sleep.setText(new StringBuilder().append(shallowsleepcount).append(getResources().getString(R.string.main_info_shallow_sleep_util)));
		
		// These keep the totals of the view just drawn, so the extras always match what is on
		// screen, whichever period is selected.
		day_info_step = new StringBuilder().append(stepcount).toString();
		day_info_juli = Process_distance(stepcount);
		day_info_kcal = Process_Kcal(stepcount);
		
		// update chart view
		if(m_sportOrSleep){
			cv_main_sport_chart.setChartColor(getResources().getColor(R.color.content_color_dark));
			cv_main_sport_chart.setChartData(m_chartData_step);
			if(rg_main_data_view.getCheckedRadioButtonId()== R.id.rb_main_data_view_month){
				cv_main_sport_chart.setAxis(m_monthaxis);
			}else if(rg_main_data_view.getCheckedRadioButtonId()== R.id.rb_main_data_view_week){
				cv_main_sport_chart.setAxis(m_weekaxis);
			}else{
				cv_main_sport_chart.setAxis(m_dayaxis);
			}
		} else{
			cv_main_sport_chart.setChartColor(getResources().getColor(R.color.content_color_light));
			cv_main_sport_chart.setChartData(m_chartData_shallowsleep);
			cv_main_sport_chart.setLineColor(getResources().getColor(R.color.content_color_dark));
			cv_main_sport_chart.setLineData(m_chartData_deepsleep);
			if(rg_main_data_view.getCheckedRadioButtonId()== R.id.rb_main_data_view_month){
				cv_main_sport_chart.setAxis(m_monthaxis);
			}else if(rg_main_data_view.getCheckedRadioButtonId()== R.id.rb_main_data_view_week){
				cv_main_sport_chart.setAxis(m_weekaxis);
			}else{
				cv_main_sport_chart.setAxis(m_dayaxis);
			}
		}
	}

	/**
	 * Handles only the history screen's result. A date that fails to parse leaves m_datetime
	 * unchanged, but the screen is still redrawn.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	// HistoryActivity.SELECTDATETIME=>1000 code
		if(requestCode == 1000 && resultCode == 1001)
		{
			String result_value = data.getStringExtra("SELECTDATETIME");
			Date select ;
			try {
				select = sdateformat.parse(result_value);
				m_datetime.setTime(select);
			} catch (ParseException e)
			{
				e.printStackTrace();
			}
			updateUI();
		}
	}
    
    /**
     * Every key event closes the menu. While the service reports anti-loss guarding active, a back
     * press opens the home screen and is consumed, so the activity and its service binding stay
     * alive. Only the ACTION_DOWN of back is consumed; other events and the key-up go to super.
     */
    @Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean isNoBack = false;
		if(popupWindow.isShowing()){
			popupWindow.dismiss();
		}
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			// 按返回键
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				// 防丢监控开启时，返回键只回到桌面
				if(mBluetoothLeService != null && mBluetoothLeService.isStartGuard()){
						isNoBack = true;
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addCategory(Intent.CATEGORY_HOME);
					startActivity(intent);
				}
			}
		}
		if (isNoBack) {
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
    }
	
    /**
     * 检查服务器上是否有比本地更新的记步数据，如有则提示用户从云端下载
     */
	public void checknetData(){
		Thread thread = new Thread(){
			@Override
			public void run() {
				try {
					doCheckData();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		thread.start();
    }

    /**
     * Posts username and token as a UTF-8 form to getNewDate.php. The reply must be JSON with msg
     * equal to "OK" (case-insensitive) and a non-empty data array. The first element's DATETIME is
     * stored in softApplication.serverDate and compared as a string with the newest local step
     * date. For same-width, zero-padded dates, that string order matches time order.
     */
    private void doCheckData() {
        try {
            String url = ApplicationConstant.SERVER_ADDRESS + "getNewDate.php";
            HttpPost httpPost = new HttpPost(url);

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("username", softApplication.username));
            params.add(new BasicNameValuePair("token", softApplication.token));
            httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

            HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);
            String retSrc = EntityUtils.toString(httpResponse.getEntity());

            Log.i("1111111111111111112", "ret:" + retSrc);

            JSONObject result = new JSONObject(retSrc);

            // 判断是否是合法用户
            if (((String) result.get("msg")).equalsIgnoreCase("OK")) {
                if (!result.getString("data").equals("[]")) {
                    // 取出服务器上最新数据的日期
                    if (result.getString("data").length() > 0) {
                        JSONArray resUserInfos = result.getJSONArray("data");
                        String serverDate = new JSONObject(resUserInfos.getString(0)).getString("DATETIME");
                        softApplication.serverDate = serverDate;
                        String clientDate = mHelper.getLastStepDate();
                        // 检查网上最新的数据是否比本地新
                        if (serverDate.compareTo(clientDate) > 0) {
                            // The toast must be shown from the UI thread, so only a message code
                            // is sent to msg_handler.
                            msg_handler.sendEmptyMessage(MESSAGE_HINT_UPDATE);
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created by the update dialog's positive button, shown by downFile, and cancelled by down or
     * when the download fails.
     */
    private ProgressDialog pBar;

    /**
     * 从网络端获取最新的软件版本，比较版本号，如果新则提示更新
     */
    private void checkVersion() {
        Thread thread = new Thread(){
            @Override
            public void run() {
                try {
                    doCheckVersion();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    /**
     * Expects a JSON array whose first object has a verCode string. If that field is missing or is
     * not a number, the server code stays -1, which never exceeds the client code. If the package
     * lookup fails, the client code is -1, and any server code of 0 or more triggers the prompt.
     * For example, server 12 and client 11 send MESSAGE_UPDATE.
     */
    private void doCheckVersion() {
        try {
            String url = ApplicationConstant.SERVER_ADDRESS + "apk.php";
            HttpPost httpPost = new HttpPost(url);

            HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);
            String retSrc = EntityUtils.toString(httpResponse.getEntity());

            Log.i("1111111111111111112", "ret:" + retSrc);

            int vercode_Server = -1;
            JSONArray array = new JSONArray(retSrc);
            if (array.length() > 0) {
                JSONObject jsonObject = array.getJSONObject(0);
                try {
                    vercode_Server = Integer.parseInt(jsonObject.getString("verCode"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            int vercode_Client = -1;
            try {
                PackageManager packageManager = getApplicationContext().getPackageManager();
                PackageInfo packInfo = packageManager.getPackageInfo(
                        "com.pelvivan.healthring", 0);
                vercode_Client = packInfo.versionCode;
            } catch (Exception e) {
                e.printStackTrace();
            }

            Log.i("111111111111111", "server:" + vercode_Server + ";client:" + vercode_Client);
            if (vercode_Server > vercode_Client) {
                Log.i("111111111111111", "post message");
                msg_handler.sendEmptyMessage(MESSAGE_UPDATE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created with no Looper argument during field initialization on the main thread, so
     * handleMessage runs on the UI thread and may show toasts and dialogs.
     */
    private Handler msg_handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
            case MESSAGE_HINT_UPDATE:
                showToastLong("服务器上有比本地新的数据，请及时从云端下载！");
                break;
            case MESSAGE_UPDATE:
                // Accepting builds a spinner progress dialog and starts the download; declining
                // only closes the dialog.
                Dialog dialog = new AlertDialog.Builder(MainActivity.this)
                        .setTitle("软件更新")
                        .setMessage("发现新版本，是否更新?")
                        .setPositiveButton("更新",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        pBar = new ProgressDialog(MainActivity.this);
                                        pBar.setTitle("正在下载");
                                        pBar.setMessage("请稍候...");
                                        pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                        downFile();
                                    }
                                })
                        .setNegativeButton("暂不更新",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int whichButton) {
                                        dialog.dismiss();
                                    }
                                }).create();// 创建
                // 显示对话框
                dialog.show();
                break;
            default:
                break;
            }
        }
    };
    /**
     * A main-thread Handler that down uses to get back from the download thread.
     */
    private Handler handler = new Handler();

    /**
     * 下载新版本安装包到外部存储
     */
    private void downFile() {

        pBar.show();
        new Thread() {
            @Override
            public void run() {
                HttpClient client = new DefaultHttpClient();
                HttpGet get = new HttpGet(ApplicationConstant.SERVER_ADDRESS + "HealthRing.apk");
                HttpResponse response;
                try {
                    response = client.execute(get);
                    HttpEntity entity = response.getEntity();
                    entity.getContentLength();
                    InputStream is = entity.getContent();
                    FileOutputStream fileOutputStream = null;
                    if (is != null) {
                        File file = new File(
                                Environment.getExternalStorageDirectory(),
                                "HealthRing.apk");

                        fileOutputStream = new FileOutputStream(file);

                        byte[] buf = new byte[1024];
                        int ch = -1;
                        int count = 0;
                        while ((ch = is.read(buf)) != -1) {
                            fileOutputStream.write(buf, 0, ch);
                            count += ch;
                        }
                    }
                    fileOutputStream.flush();
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                    down();
                } catch (Exception e) {
                    e.printStackTrace();
                    pBar.cancel();
                }
            }
        }.start();
    }

    /**
     * 下载完成后关闭进度框并开始安装
     */
    void down() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                pBar.cancel();
                update();
            }
        });
    }

    /**
     * 调用系统安装程序安装下载的安装包
     */
    void update() {
        File apkFile = new File(Environment.getExternalStorageDirectory(),
                "HealthRing.apk");
        if (!isSignedAsThisApp(apkFile)) {
            showToastLong("安装包校验失败，请稍后重试！");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(
                Uri.fromFile(apkFile),
                "application/vnd.android.package-archive");
        startActivity(intent);
    }

    /**
     * 检查安装包的包名和签名是否与当前程序一致
     */
    private boolean isSignedAsThisApp(File apkFile) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archiveInfo = pm.getPackageArchiveInfo(
                    apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archiveInfo == null || archiveInfo.signatures == null
                    || archiveInfo.signatures.length == 0
                    || !getPackageName().equals(archiveInfo.packageName)) {
                return false;
            }
            PackageInfo installedInfo = pm.getPackageInfo(getPackageName(),
                    PackageManager.GET_SIGNATURES);
            return Arrays.equals(archiveInfo.signatures, installedInfo.signatures);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

	 /**
     * 初始化弹出窗口的视图并设置各菜单项的点击事件
     */
    protected void initPopupWindow() {
    	WindowManager wm = getWindowManager();
    	Point size = new Point();
    	wm.getDefaultDisplay().getSize(size);
        // 获取布局文件menu_main.xml的视图
        View popupWindow_view = getLayoutInflater().inflate(R.layout.menu_main, null, false);
        // 创建PopupWindow实例，宽度为屏幕宽度的一半
        popupWindow = new PopupWindow(popupWindow_view, size.x/2,
        							 size.y - 430, false);

        TextView hand_connection = (TextView) popupWindow_view
                .findViewById(R.id.hand_connection);
        TextView sport_setting  = (TextView) popupWindow_view
                .findViewById(R.id.sport_setting);
        TextView handring_unbind = (TextView) popupWindow_view
                .findViewById(R.id.handring_unbind);
        TextView handring_cloud = (TextView) popupWindow_view
                .findViewById(R.id.handring_cloud);
        TextView hand_camera = (TextView) popupWindow_view
                .findViewById(R.id.hand_camera);
        TextView hand_guard = (TextView) popupWindow_view
                .findViewById(R.id.hand_guard);
        TextView handring_more = (TextView) popupWindow_view
                .findViewById(R.id.handring_more);

        // Each navigation item opens its screen and then closes the menu.
        handring_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(MainActivity.this, MoreFunctionActivity.class);
                startActivity(intent);
                popupWindow.dismiss();
            }
        });

        hand_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(MainActivity.this, CameraActivity.class);
                startActivity(intent);
                popupWindow.dismiss();
            }
        });

        hand_guard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(MainActivity.this, GuardLostActivity.class);
                startActivity(intent);
                popupWindow.dismiss();
            }
        });

        handring_cloud.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(MainActivity.this, CloudActivity.class);
                startActivity(intent);
                popupWindow.dismiss();
            }
        });

        hand_connection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(MainActivity.this, SyncActivity.class);
                startActivity(intent);
                popupWindow.dismiss();
            }
        });

        // In the shown code PostSetting is called only with 2 (sport type) and 3 (unbind).
        sport_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { PostSetting(2);
            	popupWindow.dismiss();
            }
        });

        handring_unbind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	PostSetting(3);
            	popupWindow.dismiss();
            }
        });
    }

    // 菜单设置项：3为解绑手环，2为运动类型，其它为佩戴位置
    private void PostSetting(int type) {
        // unBind Device
        if(type==3)
        {
            // An empty stored device address means no band is bound, so only an information dialog
            // is shown.
            if(sharedPrefHelper.getHandDeviceAddress().equals(""))
            {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                dialogBuilder.setTitle("解绑手环");    //设置对话框的标题
                dialogBuilder.setMessage("无绑定设备");  //设置对话框的内容
                dialogBuilder.setPositiveButton("确定", null);    //设置对话框的“是”按钮的属性，该按钮不设置监听器
                dialogBuilder.show();
            }else{
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                dialogBuilder.setTitle("解绑手环");    //设置对话框的标题
                dialogBuilder.setMessage("确定要解绑“" + sharedPrefHelper.getHandDeviceAddress() + "”手环吗？");  //设置对话框的内容
                //设置对话框的按钮
                dialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming clears the stored address and resets the stored sync date to
                        // the fixed default written here.
                        sharedPrefHelper.setHandDeviceAddress("");
                        sharedPrefHelper.setHandSyncDate("2014-01-01");
                        dialog.dismiss();
                    }
                });
                dialogBuilder.setNegativeButton("取消", null);
                dialogBuilder.show();
            }
        }else if(type==2){
        	// The dialog preselects the stored sport index; tapping an item saves its index at
        	// once and closes the dialog.
        	String[] placelist_all = new String[]{"步行","睡觉","骑车","游泳","网球","篮球","足球"};
        	AlertDialog.Builder dialogBuilder_sport = new AlertDialog.Builder(this);
        	dialogBuilder_sport.setTitle("运动类型");    //设置对话框的标题
        	dialogBuilder_sport.setSingleChoiceItems(placelist_all, sharedPrefHelper.getSportSetting(), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					sharedPrefHelper.setSportSetting(which);
					dialog.dismiss();
				}
			});
            dialogBuilder_sport.setNegativeButton("取消", null);
            dialogBuilder_sport.show();
        }else{
        	// Same pattern for the wearing position, with four choices whose index is stored.
        	String[] placelist = new String[]{"手腕","颈部","腰部","脚腕"};
        	AlertDialog.Builder dialogBuilder_place = new AlertDialog.Builder(this);
        	dialogBuilder_place.setTitle("佩戴位置");    //设置对话框的标题
        	dialogBuilder_place.setSingleChoiceItems(placelist, sharedPrefHelper.getPlaceSetting(), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					sharedPrefHelper.setPlaceSetting(which);
					dialog.dismiss();
				}
			});
            dialogBuilder_place.setNegativeButton("取消", null);
            dialogBuilder_place.show();
        }
    }

    /**
     * 获取弹出式窗口（PopupWindow）的实例
     */
    private void getPopupWindow() {
        if (null == popupWindow) {
                this.initPopupWindow();
        }
    }
}
