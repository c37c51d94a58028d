/*
 * Callback that receives a horizontal scroll view with its new and old scroll offsets.
 */
package com.pelvivan.healthring.widget;

/**
 * interface of horizontalscrollview listener.
 */
public interface HorizontalsScrollViewListener {

    void onScrollChanged(ObservableHorizontalScrollView scrollView, int x, int y, int oldx, int oldy);
}
