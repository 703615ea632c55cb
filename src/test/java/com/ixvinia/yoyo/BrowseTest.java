/*
 * Exercises list loading against a local HTTP server that serves files from a temporary folder,
 * laid out as the app requests them under api_a. Each test writes the pages it needs, builds a
 * screen with Robolectric, and waits until the rows show the expected ids; the helpers below read
 * ids through the list's header adapter and replay the pull-down and footer-tap gestures.
 */
package com.ixvinia.yoyo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.ixvinia.yoyo.api.server.beans.MYAnimation;
import com.ixvinia.yoyo.api.server.beans.MYAnimationCategory;
import com.ixvinia.yoyo.api.util.PathUtil;
import com.ixvinia.yoyo.api.widget.CommonXListViewWithTip;
import com.ixvinia.yoyo.api.widget.XListView;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File site;
	private HttpServer server;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshDevice();
		site = tmp.newFolder("site");
		server = TestSupport.serve(site);
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	static List<Long> ids(XListView list) {
		// XListView wraps its adapter to add the header and footer, so the rows' own adapter is
		// unwrapped; its items are expected to be MYAnimation.
		ListAdapter a = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<Long> ids = new ArrayList<Long>();
		for (int i = 0; i < a.getCount(); i++) {
			ids.add(((MYAnimation) a.getItem(i)).getId());
		}
		return ids;
	}

	/**
	 * Compares the whole id list, order included; on timeout the AssertionError is replaced by one
	 * naming the ids actually shown.
	 */
	static void waitForIds(final XListView list, final Long... expected) throws Exception {
		try {
			TestSupport.waitFor(() -> ids(list).equals(java.util.Arrays.asList(expected)));
		} catch (AssertionError e) {
			throw new AssertionError("ids " + ids(list));
		}
	}

	static XListView hotList(TabHomeActivity home) {
		return ((CommonXListViewWithTip) ((ViewPager) home.findViewById(R.id.vPager)).getChildAt(0)).getXListView();
	}

	/**
	 * One gesture at x 100 with a single timestamp, since XListView's own handling reads only the
	 * action and raw Y: moves to 200 and 400 give header heights 95 and 195 px, and the release at
	 * 195 px passes the 60 dp threshold at densities up to 3.25, so refresh fires.
	 */
	static void pullDown(XListView list) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 200, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 400, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400, 0));
	}

	static void loadMore(XListView list) {
		// The click goes through XListView's startLoadMore, so it does nothing while the footer is
		// hidden or a load is running.
		list.findViewById(R.id.xlistview_footer_content).performClick();
	}

	@Test
	public void homeHotList_cacheFirst_loadMore_pullToRefresh() throws Exception {
		TestSupport.write(site, "api_a/hot_0.xml", TestSupport.page(true, 1, 2));
		TestSupport.write(site, "api_a/hot_1.xml", TestSupport.page(false, 2, 3));
		TabHomeActivity home = Robolectric.buildActivity(TabHomeActivity.class).setup().get();
		XListView hot = hotList(home);
		waitForIds(hot, 1L, 2L);
		// The first page is cached under the app root with the same file name the server uses.
		assertTrue(new File(PathUtil.getAppRootPath(), "hot_0.xml").exists());

		loadMore(hot);
		// hot_1 repeats id 2, yet the list reads 1, 2, 3, so a row already shown is not added
		// again.
		waitForIds(hot, 1L, 2L, 3L);

		// the cached pages win over the server until a pull-down refresh
		TestSupport.write(site, "api_a/hot_0.xml", TestSupport.page(true, 7));
		TestSupport.write(site, "api_a/hot_1.xml", TestSupport.page(false, 8));
		assertTrue(MiYouApp.Instance().getUIReference().isShowHotPullDownTip());
		// The pull clears the hot pull-down tip flag and drops the cached second page, so the next
		// load more asks the server again.
		pullDown(hot);
		waitForIds(hot, 7L);
		assertFalse(MiYouApp.Instance().getUIReference().isShowHotPullDownTip());
		assertFalse(new File(PathUtil.getAppRootPath(), "hot_1.xml").exists());
		loadMore(hot);
		waitForIds(hot, 7L, 8L);
	}

	@Test
	public void homeDropsTheReplyOfASupersededRequest() throws Exception {
		TestSupport.write(site, "api_a/hot_0.xml", TestSupport.page(false, 1, 2));
		TabHomeActivity home = Robolectric.buildActivity(TabHomeActivity.class).setup().get();
		XListView hot = hotList(home);
		waitForIds(hot, 1L, 2L);

		TestSupport.write(site, "api_a/hot_0.xml", TestSupport.page(false, 9));
		// refresh and more are called as the list's listener would call them; the loop below waits
		// up to 400 rounds of 25 ms, about 10 s, for the main looper to have work queued, the sign
		// that the refresh's reply has been posted.
		home.refresh(hot);
		// the refresh's reply is queued; a newer request supersedes it before it is handled
		for (int i = 0; i < 400 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			Thread.sleep(25);
		}
		Thread.sleep(5);
		home.more(hot);
		// Had the refresh's reply been applied, rows 1 and 2 would be gone; keeping them shows
		// only the newer request's reply was used.
		waitForIds(hot, 1L, 2L, 9L);
	}

	@Test
	public void categoryTab_twoPerRow_refresh_more_andOpensACategory() throws Exception {
		TestSupport.write(site, "api_a/categorys_0.xml", "{\"hasNextPage\":true,\"data\":[{\"id\":1,\"title\":\"c1\"},{\"id\":2,\"title\":\"c2\"},{\"id\":3,\"title\":\"c3\"}]}");
		TestSupport.write(site, "api_a/categorys_1.xml", "{\"hasNextPage\":false,\"data\":[{\"id\":4,\"title\":\"c4\"}]}");
		TabCategoryActivity tab = Robolectric.buildActivity(TabCategoryActivity.class).setup().get();
		final XListView grid = (XListView) tab.findViewById(R.id.grid_view);
		final ListAdapter rows = ((HeaderViewListAdapter) grid.getAdapter()).getWrappedAdapter();
		// Three categories make two rows of two cells, the second row half empty.
		TestSupport.waitFor(() -> rows.getCount() == 2);

		loadMore(grid);
		// After the last page, c4 fills the second row instead of starting a third, and the footer
		// is hidden since hasNextPage is false.
		TestSupport.waitFor(() -> rows.getCount() == 2 && grid.getFooterViewsCount() == 1
				&& grid.findViewById(R.id.xlistview_footer_content).getVisibility() != android.view.View.VISIBLE);
		android.view.View row1 = rows.getView(1, null, grid);
		assertEquals("c3", ((android.widget.TextView) row1.findViewById(R.id.item_1).findViewById(R.id.txt_animation_name)).getText().toString());
		assertEquals("c4", ((android.widget.TextView) row1.findViewById(R.id.item_2).findViewById(R.id.txt_animation_name)).getText().toString());

		TestSupport.write(site, "api_a/categorys_0.xml", "{\"hasNextPage\":false,\"data\":[{\"id\":5,\"title\":\"c5\"}]}");
		pullDown(grid);
		// A refresh to a single category leaves one row whose second cell is gone.
		TestSupport.waitFor(() -> rows.getCount() == 1);

		android.view.View row0 = rows.getView(0, null, grid);
		assertEquals(android.view.View.GONE, row0.findViewById(R.id.item_2).getVisibility());
		row0.findViewById(R.id.item_1).performClick();
		Intent open = shadowOf(tab).getNextStartedActivity();
		assertEquals(AnimationCategoryActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(5, ((MYAnimationCategory) open.getSerializableExtra("category_data")).getId());
	}

	/**
	 * Opens a category's animation list, as a tap on the category does.
	 */
	static XListView categoryList(int id) {
		// Only the id is set; the tests serve its pages as category_<id>_<page>.xml.
		MYAnimationCategory c = new MYAnimationCategory();
		c.setId(id);
		AnimationCategoryActivity screen = Robolectric.buildActivity(AnimationCategoryActivity.class,
				new Intent().putExtra("category_data", c)).setup().get();
		return (XListView) screen.findViewById(R.id.grid_view);
	}

	@Test
	public void categoryAnimations_load_more_refresh_keepsPaging() throws Exception {
		TestSupport.write(site, "api_a/category_5_0.xml", TestSupport.page(true, 1, 2));
		TestSupport.write(site, "api_a/category_5_1.xml", TestSupport.page(false, 3));
		XListView list = categoryList(5);
		waitForIds(list, 1L, 2L);
		loadMore(list);
		waitForIds(list, 1L, 2L, 3L);
		pullDown(list);
		waitForIds(list, 1L, 2L);
		// The refresh removes the cached category_5_1.xml along with the rows it held.
		assertFalse(new File(PathUtil.getAppRootPath(), "category_5_1.xml").exists());
		// after a refresh, load more asks for page 1 again, not page 2
		loadMore(list);
		waitForIds(list, 1L, 2L, 3L);
	}

	@Test
	public void aFailedMoreFreesTheFooterForAnotherTap() throws Exception {
		TestSupport.write(site, "api_a/category_5_0.xml", TestSupport.page(true, 1, 2));
		// A body with code and msg is the server's error form; its msg text is what the toast
		// shows.
		TestSupport.write(site, "api_a/category_5_1.xml", "{\"code\":7,\"msg\":\"维护中\"}");
		XListView list = categoryList(5);
		waitForIds(list, 1L, 2L);
		loadMore(list);
		TestSupport.waitFor(() -> "维护中".equals(ShadowToast.getTextOfLatestToast()));
		// The progress bar is hidden again, so the failed load has been ended and the footer
		// accepts another tap.
		assertEquals(android.view.View.GONE, list.findViewById(R.id.xlistview_footer_progressbar).getVisibility());
		TestSupport.write(site, "api_a/category_5_1.xml", TestSupport.page(false, 3));
		loadMore(list);
		waitForIds(list, 1L, 2L, 3L);
	}

	@Test
	public void aPullStartedOnARowRefreshesWithoutOpeningIt_aTapOpensIt() throws Exception {
		TestSupport.write(site, "api_a/hot_0.xml", TestSupport.page(false, 1, 2));
		TabHomeActivity home = Robolectric.buildActivity(TabHomeActivity.class).setup().get();
		XListView hot = hotList(home);
		waitForIds(hot, 1L, 2L);
		TestSupport.write(site, "api_a/hot_0.xml", TestSupport.page(false, 3));
		// The gesture starts at y 10, over the first row; XListView turns its release into a
		// cancel, so no row click follows.
		pullDown(hot);
		waitForIds(hot, 3L);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(shadowOf(home).getNextStartedActivity());

		long t = SystemClock.uptimeMillis();
		// A down and up at the same point with no move is a plain tap, opening the preview of the
		// only row, id 3.
		hot.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		hot.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent preview = shadowOf(home).getNextStartedActivity();
		assertEquals(3, ((MYAnimation) preview.getSerializableExtra("animation_data")).getId());
	}

	/**
	 * Native graphics mode is needed so the cover PNG decodes to a real bitmap with its width.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void coversComeFromTheImageUrlIntoTheDiskCache() throws Exception {
		TestSupport.write(site, "api_a/hot_0.xml", TestSupport.page(false, 1));
		// The served cover is copied from the sample content to cover/1.png under the site, the
		// path the image base url plus "cover/1.png" asks for.
		Files.copy(new File("stubs/content/cover/1001.png").toPath(), new File(tmp.newFolder("site", "cover"), "1.png").toPath());
		// a broken file in the disk cache is dropped and the cover fetched again
		final String url = MiYouApp.Instance().getBaseImageUrl() + "cover/1.png";
		// The cache path is absolute, so it is written relative to the file system root.
		TestSupport.write(new File("/"), PathUtil.getLocalCoverCacheFullPathByUrl(url), "broken");
		TabHomeActivity home = Robolectric.buildActivity(TabHomeActivity.class).setup().get();
		final XListView hot = hotList(home);
		waitForIds(hot, 1L);
		// Position 1 is the first row, because position 0 of the header adapter is the header.
		final ImageView cover = (ImageView) ((HeaderViewListAdapter) hot.getAdapter()).getView(1, null, hot).findViewById(R.id.iv_screenshot);
		// The sample cover is expected to decode 32 px wide, which the broken cached file could
		// not give.
		TestSupport.waitFor(() -> ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth() == 32);
		assertTrue(new File(PathUtil.getLocalCoverCacheFullPathByUrl(url)).exists());
	}

	@Test
	public void loadErrors_serverMessage_badFormat_andServerDownFallsBackToCache() throws Exception {
		// Two kinds of failure: a server error body for the hot list and malformed JSON for the
		// latest list.
		TestSupport.write(site, "api_a/hot_0.xml", "{\"code\":7,\"msg\":\"维护中\"}");
		TestSupport.write(site, "api_a/latest_0.xml", "{\"data\":[ not json");
		TabHomeActivity home = Robolectric.buildActivity(TabHomeActivity.class).setup().get();
		TestSupport.waitFor(() -> "维护中".equals(ShadowToast.getTextOfLatestToast()));
		((ViewPager) home.findViewById(R.id.vPager)).setCurrentItem(1);
		TestSupport.waitFor(() -> "数据格式错误".equals(ShadowToast.getTextOfLatestToast()));

		TestSupport.write(site, "api_a/hot_0.xml", TestSupport.page(false, 4));
		XListView hot = hotList(home);
		home.refresh(hot);
		waitForIds(hot, 4L);
		// With the server stopped, a new screen must fill the hot list from the hot_0.xml cache
		// the refresh wrote.
		server.stop(0);
		TabHomeActivity again = Robolectric.buildActivity(TabHomeActivity.class).setup().get();
		waitForIds(hotList(again), 4L);
		// with neither server nor cache, the load fails with the network error
		new File(PathUtil.getAppRootPath(), "hot_0.xml").delete();
		Robolectric.buildActivity(TabHomeActivity.class).setup();
		TestSupport.waitFor(() -> "网络超时，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
	}
}
