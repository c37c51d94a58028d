/*
 * Alert dialog for choosing a daily step plan, where the picker works in units of one hundred
 * steps. A formatter adds two zeros to each displayed number, and the title multiplies the value
 * by 100. The listener still receives the raw picker value, so 80 means 8000 steps. The raw value
 * is saved to and restored from the instance-state Bundle under its own key.
 */
package com.pelvivan.healthring.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import com.pelvivan.healthring.R;

public class PlanPickerDialog extends AlertDialog implements DialogInterface.OnClickListener, NumberPicker.OnValueChangeListener {
	private static final String PLANNUMBER = "plannumber";
	private final NumberPicker mNumberPicker;
	private final OnValueSetListener mCallBack;

	public interface OnValueSetListener {
		void onValueSet(NumberPicker picker, int newVal);
	}

	public PlanPickerDialog(Context context, OnValueSetListener callBack, int plannumber) {
		this(context, 0, callBack, plannumber);
	}

	/**
	 * @param context
	 * @param theme
	 *            the resource ID of the theme against which to inflate this
	 *            dialog, or {@code 0} to use the parent
	 *            {@code context}'s default alert dialog theme
	 */
	public PlanPickerDialog(Context context, int theme, OnValueSetListener callBack, int plannumber) {
		super(context, theme);
		mCallBack = callBack;
		Context themeContext = getContext();
		setButton(DialogInterface.BUTTON_POSITIVE, "设定", this);
		setButton(DialogInterface.BUTTON_NEUTRAL, "取消", this);
		LayoutInflater inflater = (LayoutInflater) themeContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_number_picker, null);
		
		setView(view);
		mNumberPicker = (NumberPicker) view.findViewById(R.id.numberPicker);
		// The range is 0 to 30000 hundreds, which means up to 3,000,000 steps.
		mNumberPicker.setMaxValue(30000);
		mNumberPicker.setMinValue(0);
		mNumberPicker.setOnValueChangedListener(PlanPickerDialog.this);
		// 以百步为单位显示
		NumberPicker.Formatter f = new NumberPicker.Formatter() {
			@Override
			public String format(int value) {
				// Appends the digits rather than multiplying, so 75 shows as "7500" and 0 shows as
				// "000".
				return value + "00";
			}
		};
		mNumberPicker.setFormatter(f);
		mNumberPicker.setValue(plannumber);
		updateTitle(plannumber);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE && mCallBack != null) {
			mNumberPicker.clearFocus();
			// Passes the unscaled picker value, so the receiver has to multiply by 100 to get
			// steps.
			mCallBack.onValueSet(mNumberPicker, mNumberPicker.getValue());
		}
	}

	public NumberPicker getNumberPicker() {
		return mNumberPicker;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private void updateTitle(int value) {
		// For example, a value of 80 shows as 8000 steps in the title.
		setTitle("每日计划  " + value * 100 + "  步");
	}

	@Override
	public Bundle onSaveInstanceState() {
		Bundle state = super.onSaveInstanceState();
		state.putInt(PLANNUMBER, mNumberPicker.getValue());
		return state;
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// getInt returns 0 when the key is absent.
		int plannumber = savedInstanceState.getInt(PLANNUMBER);
		mNumberPicker.setValue(plannumber);
		mNumberPicker.setOnValueChangedListener(this);
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		mNumberPicker.setValue(newVal);
		updateTitle(newVal);
	}

}
