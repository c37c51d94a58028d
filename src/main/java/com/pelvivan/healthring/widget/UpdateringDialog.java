/*
 * Custom-styled dialog that shows a title, a percent label, a progress bar and a close button.
 * dialogRefresh updates the title and progress; any value over 100 switches the bar to
 * indeterminate mode and hides the percent text. The close button, dialogClose and the back key
 * all dismiss the dialog, but a touch outside it does not.
 */
package com.pelvivan.healthring.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvivan.healthring.R;

public class UpdateringDialog extends Dialog implements View.OnClickListener {

	TextView tv_title;
	TextView tv_progress;
	ProgressBar pb_progress;
	ImageButton btn_close;
	/**
	 * 调用自定义样式Dialog
	 * 
	 * @param context
	 * @param message
	 */
	public UpdateringDialog(Context context, String message) {
		this(context, R.style.CustomProgressDialog, message);
	}

	/**
	 * 调用自定义样式Dialog
	 * 
	 * @param context
	 * @param theme
	 * @param message
	 */
	public UpdateringDialog(Context context, int theme, String message) {
		super(context, theme);
		setContentView(R.layout.dialog_updatering);
		// 设置窗口属性
		this.getWindow().getAttributes().gravity = Gravity.CENTER;
		// Only touches outside the dialog are blocked from closing it; the close button still
		// dismisses it.
		this.setCanceledOnTouchOutside(false);
		tv_title = (TextView) findViewById(R.id.titleTextView);
		if (tv_title != null) {
			tv_title.setText(message);
		}
		tv_progress = (TextView) findViewById(R.id.proTextView);
		pb_progress = (ProgressBar) findViewById(R.id.progressBar1);
		btn_close = (ImageButton) findViewById(R.id.imageButton1);
		btn_close.setOnClickListener(this);
	}
	
	public void dialogRefresh(String title, int progress){
		tv_title.setText(title);
		// Values above 100 act as an "unknown progress" signal; for example, 101 shows a spinning
		// bar and no percentage.
		if(progress > 100){
			tv_progress.setVisibility(View.INVISIBLE);
			pb_progress.setIndeterminate(true);
		}else{
			tv_progress.setVisibility(View.VISIBLE);
			pb_progress.setIndeterminate(false);
			// For example, 42 sets the label to "42%" and fills the bar to 42.
			tv_progress.setText(String.valueOf(progress) + "%");
			pb_progress.setProgress(progress);
		}
	}
	
	public void dialogClose(){
		this.dismiss();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// The close button is the only view registered with this listener.
		case R.id.imageButton1:
			dismiss();
			break;
		}
	}
}
