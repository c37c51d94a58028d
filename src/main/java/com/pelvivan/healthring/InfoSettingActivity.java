/*
 * Runs a five-step wizard that collects sex, height, weight, birthday and a daily step plan inside
 * one layout, showing each step by switching views between VISIBLE and GONE. currentStep records
 * the step on screen, and the previous and next branches of onClickEvent use it to pick a
 * transition method. Values are read from sharedPrefHelper before the views are built and edited
 * in fields as the user scrolls or picks. They are written back only when next is pressed on step
 * 5, which then finishes the activity. Height and weight are mapped linearly to scroll offsets
 * over a 1262 dip span, and both value TextViews mirror the value being edited.
 */
package com.pelvivan.healthring;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelvivan.healthring.framework.BaseActivity;
import com.pelvivan.healthring.widget.HorizontalsScrollViewListener;
import com.pelvivan.healthring.widget.ObservableHorizontalScrollView;
import com.pelvivan.healthring.widget.ObservableScrollView;
import com.pelvivan.healthring.widget.ScrollViewListener;

public class InfoSettingActivity extends BaseActivity implements
		HorizontalsScrollViewListener, ScrollViewListener, DatePicker.OnDateChangedListener {
	private Button btn_setting_title_back;
	private TextView tv_setting_info_hint;
	private LinearLayout ll_setting_man, ll_setting_length, ll_setting_birthday;
	private TextView tv_setting_man_value;
	private RadioButton rb_setting_man_sex;
	private LinearLayout ll_setting_woman;
	private TextView tv_setting_woman_value;
	private RadioButton rb_setting_woman_sex;
	private LinearLayout ll_setting_weight;
	private ObservableHorizontalScrollView ohsv_weight_scrollview;
	private ObservableScrollView osv_length_scrollview;
	private Button btn_setting_provious, btn_setting_next;
	/**
	 * Later kept as "year-month-day" with a 1-based month and no zero padding, as built by
	 * onDateChanged and parsed back by setWeightToBirthday.
	 */
	private String birthday = "1990-01-01";
	private DatePicker dp_birthday;
	/**
	 * These defaults are overwritten by the stored values in dealLogicBeforeInitView.
	 */
	private float weight = 80;
	private float length = 170;// 单位 cm
	private int sex = 0;// 0 woman ,1 man
	private LinearLayout ll_step_plan;
	private NumberPicker np_step_plan;
	private LinearLayout ll_setting_info;
	/**
	 * Counted in hundreds of steps, because the picker formatter appends "00", so 70 is shown as
	 * "7000步".
	 */
	private int stepplan = 70;
	/**
	 * Runs from 1 to 5 and is set only by the transition methods, so the click branches always
	 * match the step on screen.
	 */
	private int currentStep = 1;

	@Override
	public void setContentLayout() {
		isCanKeyBack = true;
		isShowExitDialog = false;
		isAllowFullScreen = false;
		isKeepScreenOn = false;
		setContentView(R.layout.activity_infosetting);
	}

	@Override
	public void dealLogicBeforeInitView() {
		// 初始化各种数据
		birthday = sharedPrefHelper.getBirthday();
		// Loading happens before initView, so setUserinfoSex in dealLogicAfterInitView can
		// preselect the stored sex.
		sex = sharedPrefHelper.getSex();
		stepplan = sharedPrefHelper.getStepPlan();
		length = sharedPrefHelper.getHeight();
		weight = sharedPrefHelper.getWeight();
	}

	@Override
	public void initView() {
		// 界面初始化
		btn_setting_title_back = (Button) findViewById(R.id.btn_setting_title_back);
		tv_setting_info_hint = (TextView) findViewById(R.id.tv_setting_info_hint);
		ll_setting_man = (LinearLayout) findViewById(R.id.ll_setting_man);
		tv_setting_man_value = (TextView) findViewById(R.id.tv_setting_man_value);
		rb_setting_man_sex = (RadioButton) findViewById(R.id.rb_setting_man_sex);
		ll_setting_length = (LinearLayout) findViewById(R.id.ll_setting_length);
		osv_length_scrollview = (ObservableScrollView) findViewById(R.id.osv_length_scrollview);
		ll_setting_woman = (LinearLayout) findViewById(R.id.ll_setting_woman);
		tv_setting_woman_value = (TextView) findViewById(R.id.tv_setting_woman_value);
		rb_setting_woman_sex = (RadioButton) findViewById(R.id.rb_setting_woman_sex);
		ll_setting_weight = (LinearLayout) findViewById(R.id.ll_setting_weight);
		ohsv_weight_scrollview = (ObservableHorizontalScrollView) findViewById(R.id.ohsv_weight_scrollview);
		btn_setting_provious = (Button) findViewById(R.id.btn_setting_provious);
		btn_setting_next = (Button) findViewById(R.id.btn_setting_next);
		ll_setting_birthday = (LinearLayout) findViewById(R.id.ll_setting_birthday);
		dp_birthday = (DatePicker) findViewById(R.id.dp_birthday);
		ll_step_plan = (LinearLayout) findViewById(R.id.ll_step_plan);
		ll_setting_info = (LinearLayout) findViewById(R.id.ll_setting_info);
		np_step_plan = (NumberPicker) findViewById(R.id.np_step_plan);
		
		btn_setting_title_back.setOnClickListener(this);
		btn_setting_provious.setOnClickListener(this);
		btn_setting_next.setOnClickListener(this);
		rb_setting_man_sex.setOnClickListener(this);
		rb_setting_woman_sex.setOnClickListener(this);
		osv_length_scrollview.setScrollViewListener(this);
		ohsv_weight_scrollview.setScrollViewListener(this);
	}

	@Override
	public void dealLogicAfterInitView() {
		// 处理各种逻辑
		setUserinfoSex();
	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.btn_setting_title_back:
			finish();
			break;
		case R.id.rb_setting_man_sex:
			// The two buttons are unchecked by hand so exactly one stays checked; the sex field
			// changes only when next is pressed on step 1.
			rb_setting_man_sex.setChecked(true);
			rb_setting_woman_sex.setChecked(false);
			break;
		case R.id.rb_setting_woman_sex:
			rb_setting_man_sex.setChecked(false);
			rb_setting_woman_sex.setChecked(true);
			break;
		case R.id.btn_setting_provious:
			// On step 1 previous matches no branch and does nothing.
			if(currentStep == 5){
				setWeightToBirthday();
			}else if(currentStep == 4){
				setLengthToWeight();
			}else if(currentStep == 3){
				setSexToLength();
			}else if(currentStep == 2){
				setUserinfoSex();
			}
			break;
		case R.id.btn_setting_next:
			if(currentStep == 1){
				if (rb_setting_man_sex.isChecked()) {
					sex = 1;
				} else {
					sex = 0;
				}
				setSexToLength();
			}else if(currentStep == 2){
				setLengthToWeight();
			}else if(currentStep == 3){
				setWeightToBirthday();
			}else if(currentStep == 4){
				setBirthdayToStepPlan();
			}else if(currentStep == 5){
				// Height and weight are cast to int on save, which truncates, so 172.8 cm is
				// stored as 172.
				stepplan = np_step_plan.getValue();
				sharedPrefHelper.setBirthday(birthday);
				sharedPrefHelper.setStepPlan(stepplan);

				sharedPrefHelper.setHeight((int) length);
				sharedPrefHelper.setWeight((int) weight);
				sharedPrefHelper.setSex(sex);

				finish();
			}
			break;
		default:
			break;
		}
	}

	private void setUserinfoSex() {
		currentStep = 1;
		ll_setting_man.setVisibility(View.VISIBLE);
		ll_setting_woman.setVisibility(View.VISIBLE);
		ll_setting_length.setVisibility(View.GONE);
		ll_setting_weight.setVisibility(View.GONE);
		tv_setting_man_value.setText("男");
		tv_setting_woman_value.setText("女");
		if (sex == 1) {
			rb_setting_man_sex.setChecked(true);
			rb_setting_woman_sex.setChecked(false);
		} else {
			rb_setting_man_sex.setChecked(false);
			rb_setting_woman_sex.setChecked(true);
		}
		tv_setting_info_hint.setText("请选择性别");

	}

	private void setSexToLength() {
		currentStep = 2;
		// Only the chosen sex's row stays visible, and its value TextView is reused to show the
		// height.
		if (sex == 1) {
			ll_setting_woman.setVisibility(View.GONE);
		} else {
			ll_setting_man.setVisibility(View.GONE);
		}
		ll_setting_weight.setVisibility(View.GONE);
		ll_setting_length.setVisibility(View.VISIBLE);

		tv_setting_man_value.setText(String.format("%.02f M", length / 100));
		tv_setting_woman_value.setText(String.format("%.02f M", length / 100));

		float height = dip2pixel(this, 1262);
		// Maps 230 cm to the top and 50 cm to the bottom of the scroll span; 170 cm gives (2.3 -
		// 1.7) / 1.8 = one third, so y is about 841 when height is 2524 px.
		int toLengthY = (int) (float) ((2.3 - length / 100) / 1.8 * height);
		// Posting delays the scroll until the queued layout pass, after the view just made visible
		// has a size.
		osv_length_scrollview.post(new Runnable() {
			public void run() {
				osv_length_scrollview.scrollTo(0, toLengthY);
			}
		});
		tv_setting_info_hint.setText("请选择身高");
	}

	private void setLengthToWeight() {
		currentStep = 3;
		ll_setting_length.setVisibility(View.GONE);
		ll_setting_weight.setVisibility(View.VISIBLE);
		ll_setting_birthday.setVisibility(View.GONE);

		tv_setting_man_value.setText(String.format("%.0f KG", weight / 1));
		tv_setting_woman_value.setText(String.format("%.0f KG", weight / 1));

		float width = dip2pixel(this, 1262);
		// Maps 25 kg to x = 0 and 205 kg to the full width; 80 kg gives 55 / 180 of 2524 px, about
		// 771.
		int toWeightX = (int) ((weight - 25) / 180 * width);
		ohsv_weight_scrollview.post(new Runnable() {
			public void run() {
				ohsv_weight_scrollview.scrollTo(toWeightX, 0);
			}
		});
		tv_setting_info_hint.setText("请选择体重");
	}

	private void setWeightToBirthday() {
		btn_setting_next.setText("下一步");
		currentStep = 4;
		ll_setting_weight.setVisibility(View.GONE);
		ll_setting_birthday.setVisibility(View.VISIBLE);
		ll_step_plan.setVisibility(View.GONE);
		ll_setting_info.setVisibility(View.VISIBLE);

		tv_setting_man_value.setText(birthday);
		tv_setting_woman_value.setText(birthday);

		int year = 1990;
        int month = 0;
        int day = 1;
		// DatePicker months are 0-based, so the stored month is decremented, and a month of 0
		// becomes December of the previous year. "1990-01-01" gives 1990, 0, 1. A string that does
		// not split into three parts keeps the 1 January 1990 defaults, and a part that is not
		// numeric makes Integer.valueOf throw NumberFormatException.
		String m_birthday_split[] = birthday.split("-");
		if(m_birthday_split.length==3){
			year=Integer.valueOf(m_birthday_split[0]);
	        month = Integer.valueOf(m_birthday_split[1]);
	        if(month == 0){
	        	month = 12;
	        	year--;
	        }else{
	        	month--;
	        }
	        day=Integer.valueOf(m_birthday_split[2]);
		}
        
		// Passing this as the listener routes each date change to onDateChanged, which updates
		// birthday.
		dp_birthday.init(year, month, day, this);
		tv_setting_info_hint.setText("请出生日期");

	}

	private void setBirthdayToStepPlan() {
		btn_setting_next.setText("完成");
		currentStep = 5;
		ll_step_plan.setVisibility(View.VISIBLE);
		ll_setting_info.setVisibility(View.GONE);
		ll_setting_birthday.setVisibility(View.GONE);

		// The minimum stays at the NumberPicker default of 0, so plans run from 0 to 300000000
		// steps as shown.
		np_step_plan.setMaxValue(3000000);
		np_step_plan.setValue(stepplan);
		np_step_plan.setFormatter(new NumberPicker.Formatter() {
		    @Override
		    public String format(int value) {
		        String tmpStr = value+"00"+"步";
		        return tmpStr;
		    }
		});
		
		np_step_plan.refreshDrawableState();
		tv_setting_info_hint.setText("请选择每日计划");
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		// The month is shifted back to 1-based, so 1990, 0, 5 becomes "1990-1-5".
		birthday = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
		tv_setting_man_value.setText(birthday);
		tv_setting_woman_value.setText(birthday);

	}

	@Override
	public void onScrollChanged(ObservableScrollView scrollView, int x, int y,
			int oldX, int oldY) {
		if (scrollView == osv_length_scrollview) {
			float height = dip2pixel(this, 1262);
			// Inverse of the mapping in setSexToLength: y = 0 gives 230 cm and y = height gives 50
			// cm.
			length = (float) ((2.3 - 1.8 * ((float) y) / height) * 100);
			tv_setting_man_value.setText(String.format("%.2f M", length / 100));
			tv_setting_woman_value
					.setText(String.format("%.2f M", length / 100));
			osv_length_scrollview.scrollTo(x, y);
		}
	}

	@Override
	public void onScrollChanged(ObservableHorizontalScrollView scrollView,
			int x, int y, int oldX, int oldY) {
		if (scrollView == ohsv_weight_scrollview) {
			float width = dip2pixel(this, 1262);
			// Inverse of the mapping in setLengthToWeight, rounded to whole kilograms: x = 0 gives
			// 25 and x = width gives 205.
			weight = Math.round(25 + 180.0F * x / width);
			tv_setting_man_value.setText(String.format("%.0f KG", weight / 1));
			tv_setting_woman_value
					.setText(String.format("%.0f KG", weight / 1));

			ohsv_weight_scrollview.scrollTo(x, y);
		}
	}

	public static int dip2pixel(Context context, float dip) {
		// Scales dip by the display density and truncates toward zero, so 1262 dip at density 2 is
		// 2524 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				context.getResources().getDisplayMetrics());
	}

}
