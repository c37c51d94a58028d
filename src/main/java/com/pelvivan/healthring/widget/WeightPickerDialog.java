/*
 * A dialog for picking a whole number between 0 and 500 on a NumberPicker inflated from a layout,
 * with the current value shown in the title. Each change on the picker rewrites the title. The
 * listener gets the value only when the positive button is pressed. The value is saved to and
 * restored from the instance-state Bundle under one key.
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

public class WeightPickerDialog extends AlertDialog implements
		DialogInterface.OnClickListener, NumberPicker.OnValueChangeListener {

	private static final String WEIGHTNUMBER = "weightnumber";

	private final NumberPicker mNumberPicker;
	private final OnValueSetListener mCallBack;

	public interface OnValueSetListener {
		void onValueSet(NumberPicker view, int number);
	}

	public WeightPickerDialog(Context context, OnValueSetListener callBack,
			int number) {
		// A theme of 0 leaves the choice of theme to AlertDialog's default resolution.
		this(context, 0, callBack, number);
	}

	public WeightPickerDialog(Context context, int theme, OnValueSetListener callBack,
			int number) {
		super(context, theme);
		mCallBack = callBack;

		// The dialog's own context carries its theme, so the inflated picker is styled to match.
		Context themeContext = getContext();
		setButton(BUTTON_POSITIVE, "设定", this);
		// onClick ignores this button, so pressing it only dismisses the dialog.
		setButton(BUTTON_NEUTRAL, "取消", this);

		LayoutInflater inflater = (LayoutInflater) themeContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_number_picker, null);
		setView(view);
		mNumberPicker = (NumberPicker) view.findViewById(R.id.numberPicker);

		// The range is set before setValue, so an out-of-range starting number is clamped into
		// 0..500.
		mNumberPicker.setMaxValue(500);
		mNumberPicker.setMinValue(0);
		mNumberPicker.setValue(number);
		mNumberPicker.setOnValueChangedListener(this);

		updateTitle(number);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the positive button reports the chosen value
		if (which == BUTTON_POSITIVE && mCallBack != null) {
			// Clearing focus commits any text typed into the picker, so getValue reads it.
			mNumberPicker.clearFocus();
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

	private void updateTitle(int number) {
		this.setTitle("体重  " + number  + "  公斤");
	}

	/**
	 * 保存状态
	 */
	@Override
	public Bundle onSaveInstanceState() {
		Bundle state = super.onSaveInstanceState();
		state.putInt(WEIGHTNUMBER, mNumberPicker.getValue());
		return state;
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// getInt falls back to 0 when the key is absent.
		int number = savedInstanceState.getInt(WEIGHTNUMBER);

		mNumberPicker.setValue(number);
		mNumberPicker.setOnValueChangedListener(this);
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		mNumberPicker.setValue(newVal);
		// The title tracks every change, whether scrolled or typed.
		updateTitle(newVal);

	}
}
