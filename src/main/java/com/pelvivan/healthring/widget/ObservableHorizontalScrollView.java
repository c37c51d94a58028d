/*
 * Passes each horizontal scroll change, with new and old offsets, to one optional listener.
 */
package com.pelvivan.healthring.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView that reports its scrolling to a HorizontalsScrollViewListener.
 */
public class ObservableHorizontalScrollView extends HorizontalScrollView {

	/**
	 * Holds only one listener. Setting another replaces it, and setting null stops reporting.
	 */
	private HorizontalsScrollViewListener scrollViewListener = null;

	public ObservableHorizontalScrollView(Context context) {
		super(context);
	}

	public ObservableHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollViewListener(HorizontalsScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		// The parent's handling runs first. The listener then gets this view and the new and old x
		// and y.
		if (scrollViewListener != null) {
			scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
		}
	}
}
