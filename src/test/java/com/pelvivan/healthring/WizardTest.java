package com.pelvivan.healthring;

import static org.junit.Assert.assertEquals;

import android.widget.DatePicker;
import android.widget.NumberPicker;

import com.pelvivan.healthring.framework.SoftApplication;
import com.pelvivan.healthring.stubs.Phone;

import org.junit.Test;

public class WizardTest extends AppTest {

	@Test
	public void theFirstStartWizardSavesWhatWasPicked() {
		SoftApplication.getInstance().username = "newcomer";
		Phone.open(MainActivity.class);
		InfoSettingActivity wizard = screen(InfoSettingActivity.class);
		assertEquals("请选择性别", text(R.id.tv_setting_info_hint));

		tap(R.id.rb_setting_man_sex);
		tap(R.id.btn_setting_next);
		assertEquals("请选择身高", text(R.id.tv_setting_info_hint));
		// 180 cm on the ruler that runs from 230 cm down to 50 cm over 1262 dp
		int y = InfoSettingActivity.dip2pixel(wizard, 1262) * 50 / 180;
		wizard.findViewById(R.id.osv_length_scrollview).scrollTo(0, y);
		Phone.run(300);
		assertEquals("1.80 M", text(R.id.tv_setting_man_value));

		tap(R.id.btn_setting_next);
		assertEquals("请选择体重", text(R.id.tv_setting_info_hint));
		// 70 kg on the ruler from 25 kg to 205 kg
		int x = InfoSettingActivity.dip2pixel(wizard, 1262) * 45 / 180;
		wizard.findViewById(R.id.ohsv_weight_scrollview).scrollTo(x, 0);
		Phone.run(300);
		assertEquals("70 KG", text(R.id.tv_setting_man_value));

		tap(R.id.btn_setting_next);
		((DatePicker) wizard.findViewById(R.id.dp_birthday)).updateDate(1985, 5, 15);
		Phone.run(300);
		assertEquals("1985-6-15", text(R.id.tv_setting_man_value));

		tap(R.id.btn_setting_next);
		assertEquals("请选择每日计划", text(R.id.tv_setting_info_hint));
		((NumberPicker) wizard.findViewById(R.id.np_step_plan)).setValue(80);
		tap(R.id.btn_setting_next);

		screen(MainActivity.class);
		assertEquals(1, prefs().getSex());
		assertEquals(180, prefs().getHeight());
		assertEquals(70, prefs().getWeight());
		assertEquals("1985-6-15", prefs().getBirthday());
		assertEquals(80, prefs().getStepPlan());
	}
}
