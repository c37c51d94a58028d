/*
 * Alert dialog that wraps a NumberPicker limited to 0–10, with a title that echoes the current
 * value. Every picker change rewrites the title. The positive button passes the final value to the
 * OnValueSetListener, while the neutral button only closes the dialog. The picker value is saved
 * in the instance-state Bundle under its own key and set back on restore.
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

public class FoodNumPickerDialog extends AlertDialog implements
		DialogInterface.OnClickListener, NumberPicker.OnValueChangeListener {
	private static final String FOODNUMBER = "foodnumber";
	private final NumberPicker mNumberPicker;
	private final OnValueSetListener mCallBack;

	/**
	 * Receives the picker and its value when the positive button is pressed.
	 */
	public interface OnValueSetListener {
		void onValueSet(NumberPicker picker, int newVal);
	}

	public FoodNumPickerDialog(Context context, OnValueSetListener callBack, int foodnumber) {
		this(context, 0, callBack, foodnumber);
	}

	public FoodNumPickerDialog(Context context, int theme,OnValueSetListener callBack, int foodnumber) {
		super(context, theme);
		mCallBack = callBack;
		Context themeContext = getContext();
		// Both buttons route to onClick, but only the positive one triggers the callback.
		setButton(DialogInterface.BUTTON_POSITIVE, "设定", this);
		setButton(DialogInterface.BUTTON_NEUTRAL, "取消", this);
		LayoutInflater inflater = (LayoutInflater) themeContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_number_picker, null);
		setView(view);
		mNumberPicker = (NumberPicker) view.findViewById(R.id.numberPicker);
		// The picker allows 0 to 10, so callers should pass an initial foodnumber inside that
		// range.
		mNumberPicker.setMaxValue(10);
		mNumberPicker.setMinValue(0);
		mNumberPicker.setOnValueChangedListener(this);
		mNumberPicker.setValue(foodnumber);
		updateTitle(foodnumber);
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE && mCallBack != null) {
			// Clearing focus commits any number still being typed into the picker's text field
			// before it is read.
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

	private void updateTitle(int value) {
		setTitle("食物份数  " + value + "  份");
	}

	@Override
	public Bundle onSaveInstanceState() {
		Bundle state = super.onSaveInstanceState();
		state.putInt(FOODNUMBER, mNumberPicker.getValue());
		return state;
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// getInt yields 0 if the key is absent from the restored Bundle.
		int foodnumber = savedInstanceState.getInt(FOODNUMBER);
		mNumberPicker.setValue(foodnumber);
		mNumberPicker.setOnValueChangedListener(this);
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		mNumberPicker.setValue(newVal);
		// Keeps the title in step with every change the user makes.
		updateTitle(newVal);
	}
}
