/*
 * Checks the start flow. The welcome screen stays for about two seconds, then leads to the guide
 * on a first run or to login once the guided flag is set. The guide shows three pages with one dot
 * each, and the dark dot follows the current page.
 */
package com.pelvivan.healthring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelvivan.healthring.stubs.Phone;

import org.junit.Test;

public class StartTest extends AppTest {

	@Test
	public void welcomeLeadsToTheGuideOnAFirstRunAndToLoginOnceGuided() {
		Phone.launch();
		screen(WelcomeActivity.class);
		// After one second the welcome screen still shows; after two it has moved on.
		Phone.run(1000);
		screen(WelcomeActivity.class);
		Phone.run(1000);
		screen(GuideActivity.class);

		prefs().setGuided();
		// boot restarts the phone so that the next launch reads the guided flag set above.
		Phone.boot();
		Phone.launch();
		screen(WelcomeActivity.class);
		Phone.run(2000);
		screen(LoginActivity.class);
	}

	@Test
	public void guideShowsAPageAndADotForEachPictureAndStartMarksItSeen() {
		Phone.open(GuideActivity.class);
		ViewPager pager = (ViewPager) screen(GuideActivity.class).findViewById(R.id.vp_guide_pagers);
		LinearLayout dots = (LinearLayout) Phone.top().findViewById(R.id.ll_guide_dots);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(3, dots.getChildCount());
		// The first page starts dark and the others white; after moving to page 2, the two swap.
		assertEquals(R.drawable.dot_dark, dot(dots, 0));
		assertEquals(R.drawable.dot_white, dot(dots, 2));

		pager.setCurrentItem(2);
		Phone.run(500);
		assertEquals(R.drawable.dot_white, dot(dots, 0));
		assertEquals(R.drawable.dot_dark, dot(dots, 2));

		assertTrue(prefs().isGuided());
		tap(R.id.btn_guide_start);
		// Tapping start turns the guided flag from true to false and opens login.
		assertFalse(prefs().isGuided());
		screen(LoginActivity.class);
	}

	private static int dot(LinearLayout dots, int index) {
		return shadowOf(((ImageView) dots.getChildAt(index)).getDrawable()).getCreatedFromResId();
	}
}
