/*
 * Runs the first-run guide: a ViewPager over three pictures, with a row of dots in which the
 * current page's dot is dark. dealLogicAfterInitView builds the dots and the adapter, and the page
 * listener keeps the dots in step with swipes. The start button records the guide as seen, opens
 * LoginActivity and closes the guide.
 */
package com.pelvivan.healthring;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelvivan.healthring.framework.BaseActivity;

/**
 * The user guide: three pictures to swipe through, a dot for each, and a button that marks the
 * guide as seen and goes on to the login screen.
 */
public class GuideActivity extends BaseActivity {

	private static final int[] GUIDE_PAGES = { R.drawable.user_guide_1st, R.drawable.user_guide_2nd,
			R.drawable.user_guide_3rd };

	private ViewPager vp_guide_pagers;
	private LinearLayout ll_guide_dots;
	private Button btn_guide_start;
	/**
	 * One dot per page. The array is sized from GUIDE_PAGES, so adding a picture also adds its
	 * dot.
	 */
	private ImageView[] dots = new ImageView[GUIDE_PAGES.length];

	@Override
	public void setContentLayout() {
		isCanKeyBack = true;
		isShowExitDialog = false;
		isAllowFullScreen = false;
		isKeepScreenOn = false;
		setContentView(R.layout.activity_guide);
	}

	@Override
	public void dealLogicBeforeInitView() {
	}

	@Override
	public void initView() {
		vp_guide_pagers = (ViewPager) findViewById(R.id.vp_guide_pagers);
		ll_guide_dots = (LinearLayout) findViewById(R.id.ll_guide_dots);
		btn_guide_start = (Button) findViewById(R.id.btn_guide_start);
		btn_guide_start.setOnClickListener(this);
	}

	@Override
	public void dealLogicAfterInitView() {
		for (int i = 0; i < GUIDE_PAGES.length; i++) {
			dots[i] = new ImageView(this);
			dots[i].setContentDescription(getString(R.string.guide_dot_contentDescription));
			// The padding is in raw pixels, not dp.
			dots[i].setPadding(8, 8, 8, 8);
			ll_guide_dots.addView(dots[i]);
		}
		vp_guide_pagers.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return GUIDE_PAGES.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself as its key, so an identity test is
				// enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Pages are built only when the pager asks for them, and destroyItem removes them
				// from the container again.
				ImageView page = new ImageView(GuideActivity.this);
				page.setScaleType(ImageView.ScaleType.FIT_XY);
				page.setImageResource(GUIDE_PAGES[position]);
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		vp_guide_pagers.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showDot(position);
			}
		});
		// The listener is not called for the page shown at start, so the first dot is set here.
		// The dots must already exist, because showDot reads every entry.
		showDot(0);
	}

	private void showDot(int position) {
		for (int i = 0; i < dots.length; i++) {
			dots[i].setImageResource(i == position ? R.drawable.dot_dark : R.drawable.dot_white);
		}
	}

	@Override
	public void onClickEvent(View view) {
		if (view.getId() == R.id.btn_guide_start) {
			sharedPrefHelper.setGuided();
			startActivity(new Intent(this, LoginActivity.class));
			// Closing the guide keeps the back key from returning to it.
			finish();
		}
	}
}
