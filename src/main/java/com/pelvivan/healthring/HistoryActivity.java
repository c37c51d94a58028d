/*
 * Shows the step, distance and calorie totals for a day chosen on a month calendar. The caller
 * passes a preselected date and its three totals as string extras. Tapping a different date loads
 * that day's steps from mHelper and derives distance and calories from the stored height and
 * weight. Tapping the already-selected date again returns it to the caller and closes the screen.
 * The month buttons page the calendar and update the header.
 */
package com.pelvivan.healthring;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvivan.healthring.framework.BaseActivity;
import com.pelvivan.healthring.utils.AppDataBaseHelper;
import com.pelvivan.healthring.widget.CalendarView;

import java.util.Date;
import java.util.List;

public class HistoryActivity extends BaseActivity {

	private ImageView iv_history_back;

	private TextView tv_history_today_step;
	private TextView tv_history_today_km;
	private TextView tv_history_today_kcal;

	private TextView Top_Date;

	private Button btn_pre_month;
	private Button btn_next_month;

	private CalendarView cv_history_calendar;

	/**
	 * The last date tapped or passed in; a second tap on this same date returns it to the caller.
	 */
	private String selected_old = "";

	@Override
	public void setContentLayout() {
		this.isCanKeyBack =true ;
		this.isShowExitDialog = false ;
		this.isAllowFullScreen = false ;

		this.isKeepScreenOn = true ;
		setContentView(R.layout.activity_history);
	}

	@Override
	public void dealLogicBeforeInitView() {
	}

	@Override
	public void initView() {
		iv_history_back = (ImageView) findViewById(R.id.iv_history_back);

		tv_history_today_step = (TextView) findViewById(R.id.tv_history_today_step);
		tv_history_today_km = (TextView) findViewById(R.id.tv_history_today_km);
		tv_history_today_kcal = (TextView) findViewById(R.id.tv_history_today_kcal);

		Top_Date = (TextView) findViewById(R.id.Top_Date);

		btn_pre_month = (Button) findViewById(R.id.btn_pre_month);
		btn_next_month = (Button) findViewById(R.id.btn_next_month);

		cv_history_calendar = (CalendarView) findViewById(R.id.cv_history_calendar);

	}

	@Override
	public void dealLogicAfterInitView() {
		Intent intent = getIntent();
		// Each of the four extras is read with length(), so the caller must supply all of them. An
		// empty date keeps the calendar's default month, and empty totals show 0.
		if (intent.getStringExtra("SELECTDATETIME").length() > 0) {
			cv_history_calendar.setSelectedDate(intent
					.getStringExtra("SELECTDATETIME"));
			selected_old = intent.getStringExtra("SELECTDATETIME");
		}
		Top_Date.setText(cv_history_calendar.getYearAndmonth());
		if (intent.getStringExtra("SELECTSTEP").length() > 0) {
			tv_history_today_step.setText(intent.getStringExtra("SELECTSTEP"));
		} else {
			tv_history_today_step.setText("0");
		}
		if (intent.getStringExtra("SELECTJULI").length() > 0) {
			tv_history_today_km.setText(intent.getStringExtra("SELECTJULI"));
		} else {
			tv_history_today_km.setText("0");
		}
		if (intent.getStringExtra("SELECTKCAL").length() > 0) {
			tv_history_today_kcal.setText(intent.getStringExtra("SELECTKCAL"));
		} else {
			tv_history_today_kcal.setText("0");
		}

		iv_history_back.setOnClickListener(this);

		btn_pre_month.setOnClickListener(this);
		btn_next_month.setOnClickListener(this);

		cv_history_calendar.setOnItemClickListener(new CalendarView.OnItemClickListener() {

			@Override
			public void OnItemClick(Date date) {
				// Because selected_old starts as the passed-in date, a single tap on that date
				// returns at once with result code 1001.
				if (sdateformat.format(date).equals(selected_old)) {
					Intent intent = new Intent();
					intent.putExtra("SELECTDATETIME", sdateformat.format(date));

					HistoryActivity.this.setResult(1001, intent);
					HistoryActivity.this.finish();
				} else {
					selected_old = sdateformat.format(date);
					List<AppDataBaseHelper.Step_Data> mstepDatas = mHelper
							.getStepData(selected_old);
					// Only the first record for the date is used. Distance scales steps by a
					// stride derived from height: for height 170 and 1000 steps, 170 * 70.5 / 185
					// ≈ 64.78, times 1000 / 100000 ≈ 0.65. Calories multiply that same product by
					// weight and 1.036, so a weight of 60 gives about 40.27.
					if (mstepDatas.size() > 0) {
						AppDataBaseHelper.Step_Data stepdata = mstepDatas.get(0);
						tv_history_today_step.setText(stepdata.manstep + "");
						tv_history_today_km.setText(String.format("%.2f", sharedPrefHelper.getHeight() * 70.5f / 185.0f
								* stepdata.manstep / 100000f));
						tv_history_today_kcal.setText(String.format("%.2f", sharedPrefHelper.getHeight() * 70.5f / 185.0f
								* stepdata.manstep
								* sharedPrefHelper.getWeight() * 1.036 / 100000.0));
					} else {
						tv_history_today_step.setText("0");
						tv_history_today_km.setText("0");
						tv_history_today_kcal.setText("0");
					}
				}
			}
		});
	}

	@Override
	public void onClickEvent(View view) {
		if (view.getId() == R.id.iv_history_back) {
			finish();
		} else if (view.getId() == R.id.btn_pre_month) {
			// clickLeftMonth and clickRightMonth return the new year-month text for the header.
			Top_Date.setText(cv_history_calendar.clickLeftMonth());
		} else if (view.getId() == R.id.btn_next_month) {
			Top_Date.setText(cv_history_calendar.clickRightMonth());
		}
	}

}
