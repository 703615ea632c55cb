/*
 * Drives the launch flow under Robolectric. On a fresh device the splash screen shows a four-page
 * help, and the start button on its last page opens the tab frame and finishes the splash. The
 * frame's four tabs are checked for their indicator titles and content activities. A second splash
 * launch then skips the help and forwards straight to the frame. setUp wipes the shared state
 * first, so the first splash always takes the first-run branch.
 */
package com.ixvinia.yoyo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.freshDevice();
	}

	@Test
	public void firstRunShowsHelpThenTabs_laterRunGoesStraightToTabs() throws Exception {
		final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The help appears asynchronously, so the main looper is run until the view becomes
		// visible.
		TestSupport.waitFor(() -> splash.findViewById(R.id.v_help).getVisibility() == View.VISIBLE);
		ViewPager pager = (ViewPager) splash.findViewById(R.id.pager);
		assertEquals(4, pager.getAdapter().getCount());
		// Jumps to the last of the four pages (index 3), where the start button is tapped.
		pager.setCurrentItem(3);
		splash.findViewById(R.id.btn_start_app).performClick();
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(FrameActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		FrameActivity frame = Robolectric.buildActivity(FrameActivity.class, next).setup().get();
		String[] titles = { "YoYo", "分类", "收藏", "我" };
		Class<?>[] tabs = { TabHomeActivity.class, TabCategoryActivity.class, TabFavoriteActivity.class, TabMeActivity.class };
		for (int i = 0; i < 4; i++) {
			// Specs are looked up by the tags tab0 to tab3, so index i pairs with titles[i] and
			// tabs[i].
			ShadowTabHost.ShadowTabSpec spec = Shadow.extract(shadowOf(frame.getTabHost()).getSpecByTag("tab" + i));
			assertEquals(titles[i], ((TextView) spec.getIndicatorAsView().findViewById(R.id.tab_indicator_title)).getText().toString());
			assertEquals(tabs[i].getName(), spec.getContentAsIntent().getComponent().getClassName());
		}
		assertEquals(0, frame.getTabHost().getCurrentTab());

		// Nothing is reset between the two launches, so the run above is what makes this launch
		// finish itself without showing the help.
		final SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
		TestSupport.waitFor(() -> again.isFinishing());
		assertEquals(FrameActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertEquals(View.GONE, again.findViewById(R.id.v_help).getVisibility());
	}
}
