/*
 * Tests favourites: the star on a hot-list row adds and removes one, and the Favorites tab lists
 * them newest first in pages of 20. The tab follows add and delete broadcasts, deletes after a
 * confirm, and keeps edited descriptions. A version 1 database is upgraded into it. Tests insert
 * favourites straight through mFavDelegateV2 and play a restart with DBUtils.destroy, so the next
 * activity reads the database again. A Handler on the main looper records each MessageCenter
 * broadcast's what, so the list fills only when that looper is idled.
 */
package com.ixvinia.yoyo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ixvinia.yoyo.api.beans.FavoriteAnimationV3;
import com.ixvinia.yoyo.api.db.DBUtils;
import com.ixvinia.yoyo.api.db.FavoriteTableDelegateV1;
import com.ixvinia.yoyo.api.message.MessageCenter;
import com.ixvinia.yoyo.api.server.beans.MYAnimationV3;
import com.ixvinia.yoyo.api.widget.XListView;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Message codes in order of arrival, filled by the observer registered in setUp.
	 */
	private final List<Integer> broadcasts = new ArrayList<Integer>();

	@Before
	public void setUp() throws Exception {
		TestSupport.freshDevice();
		MessageCenter.addNewObserver(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				broadcasts.add(msg.what);
			}
		});
	}

	/**
	 * Stores a favourite for TestSupport's animation with the given add date, which decides its
	 * place in the newest-first order.
	 */
	static void addFavorite(long id, long addDate) {
		FavoriteAnimationV3 fa = new FavoriteAnimationV3(TestSupport.animation(id));
		fa.setAddDate(addDate);
		DBUtils.getIntstance(RuntimeEnvironment.getApplication()).mFavDelegateV2.insertOrUpdate(fa);
	}

	static List<Long> shownIds(TabFavoriteActivity tab) {
		return BrowseTest.ids((XListView) tab.findViewById(R.id.grid_view));
	}

	/**
	 * Builds a row view for a data position, shifted by one because index 0 is the list header; no
	 * view is passed for reuse, so each call reflects the state after earlier clicks.
	 */
	static View row(XListView list, int position) {
		return ((HeaderViewListAdapter) list.getAdapter()).getView(position + 1, null, list);
	}

	@Test
	public void starOnARow_addsAndRemovesAFavorite_andShowsAgainAfterRestart() throws Exception {
		HttpServer server = TestSupport.serve(tmp.getRoot());
		TestSupport.write(tmp.getRoot(), "api_a/hot_0.xml", TestSupport.page(false, 1, 2));
		TabHomeActivity home = Robolectric.buildActivity(TabHomeActivity.class).setup().get();
		XListView hot = BrowseTest.hotList(home);
		BrowseTest.waitForIds(hot, 1L, 2L);

		// The first click stars item 1: a success toast, one MSG_ADD_FAVORITE broadcast, id 1
		// stored, and the star drawn selected.
		row(hot, 0).findViewById(R.id.iv_fav).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList(MessageCenter.MSG_ADD_FAVORITE), broadcasts);
		assertEquals(Arrays.asList("1"), DBUtils.getIntstance(home).mFavDelegateV2.getAllFavAnimationIds());
		assertTrue(row(hot, 0).findViewById(R.id.iv_fav).isSelected());

		// A second click undoes it: MSG_DELETE_FAVORITE follows the first code and the table is
		// empty.
		row(hot, 0).findViewById(R.id.iv_fav).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList(MessageCenter.MSG_ADD_FAVORITE, MessageCenter.MSG_DELETE_FAVORITE), broadcasts);
		assertTrue(DBUtils.getIntstance(home).mFavDelegateV2.getAllFavAnimationIds().isEmpty());
		assertFalse(row(hot, 0).findViewById(R.id.iv_fav).isSelected());

		// a restart: a new process knows only what the database holds, read by the launch
		row(hot, 1).findViewById(R.id.iv_fav).performClick();
		// Item 2 has just been starred; dropping DBUtils and the in-memory entry leaves only the
		// stored row, and setFirstRun(false) lets the splash finish instead of staying on the
		// help.
		DBUtils.destroy();
		MiYouApp.Instance().removeFavAnimation("2");
		MiYouApp.Instance().getAppReference().setFirstRun(false);
		final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The launch is over once the splash finishes; a new hot list then shows row 2 as selected
		// again.
		TestSupport.waitFor(() -> splash.isFinishing());
		XListView again = BrowseTest.hotList(Robolectric.buildActivity(TabHomeActivity.class).setup().get());
		BrowseTest.waitForIds(again, 1L, 2L);
		assertTrue(row(again, 1).findViewById(R.id.iv_fav).isSelected());
		server.stop(0);
	}

	@Test
	public void favoritesTab_newestFirst_inPagesOf20_followsOtherTabs() throws Exception {
		// 25 favourites whose add dates grow by 1000 each, so id 25 is the newest.
		for (int i = 1; i <= 25; i++) {
			addFavorite(i, 1700000000000L + 1000L * i);
		}
		final TabFavoriteActivity tab = Robolectric.buildActivity(TabFavoriteActivity.class).setup().get();
		// The first page holds 20 ids, 25 down to 6; loadMore then appends 5 down to 1.
		TestSupport.waitFor(() -> shownIds(tab).size() == 20);
		assertEquals(25L, (long) shownIds(tab).get(0));
		assertEquals(6L, (long) shownIds(tab).get(19));
		BrowseTest.loadMore((XListView) tab.findViewById(R.id.grid_view));
		TestSupport.waitFor(() -> shownIds(tab).size() == 25);
		assertEquals(Arrays.asList(5L, 4L, 3L, 2L, 1L), shownIds(tab).subList(20, 25));

		// Broadcasts from elsewhere are followed once the main looper runs: animation 100 goes to
		// the top and 25 is removed.
		Message add = Message.obtain(null, MessageCenter.MSG_ADD_FAVORITE, TestSupport.animation(100));
		MessageCenter.broadcast(add);
		MessageCenter.broadcast(Message.obtain(null, MessageCenter.MSG_DELETE_FAVORITE, TestSupport.animation(25)));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(100L, (long) shownIds(tab).get(0));
		assertFalse(shownIds(tab).contains(25L));
	}

	@Test
	public void deleteAfterConfirm_andEditedDescription_surviveARestart() throws Exception {
		addFavorite(1, 1700000001000L);
		addFavorite(2, 1700000002000L);
		final TabFavoriteActivity tab = Robolectric.buildActivity(TabFavoriteActivity.class).setup().get();
		TestSupport.waitFor(() -> shownIds(tab).equals(Arrays.asList(2L, 1L)));
		XListView list = (XListView) tab.findViewById(R.id.grid_view);

		// The same row view is clicked twice; answering the first dialog with the negative button
		// keeps both items.
		View first = row(list, 0);
		first.findViewById(R.id.btn_fav).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(2L, 1L), shownIds(tab));
		first.findViewById(R.id.btn_fav).performClick();
		// Confirming removes the newest item, 2, and leaves 1.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(1L), shownIds(tab));

		// A fresh view of the remaining row; tapping its description shows the editor.
		View row = row(list, 0);
		row.findViewById(R.id.txt_animation_desc).performClick();
		assertEquals(View.VISIBLE, row.findViewById(R.id.v_edit_desc).getVisibility());
		((EditText) row.findViewById(R.id.txt_desc_edit)).setText("不保存");
		// Cancel drops the typed text, and the stored description d1 shows again.
		row.findViewById(R.id.btn_cancel_desc).performClick();
		assertEquals("d1", ((TextView) row.findViewById(R.id.txt_animation_desc)).getText().toString());
		row.findViewById(R.id.txt_animation_desc).performClick();
		((EditText) row.findViewById(R.id.txt_desc_edit)).setText("新的描述");
		// Save writes the new text, which must still show after a new DBUtils and a new tab.
		row.findViewById(R.id.btn_save_desc).performClick();

		DBUtils.destroy();
		final TabFavoriteActivity again = Robolectric.buildActivity(TabFavoriteActivity.class).setup().get();
		TestSupport.waitFor(() -> shownIds(again).equals(Arrays.asList(1L)));
		assertEquals("新的描述", ((TextView) row((XListView) again.findViewById(R.id.grid_view), 0)
				.findViewById(R.id.txt_animation_desc)).getText().toString());
	}

	@Test
	public void aVersion1DatabaseIsUpgradedIntoTheFavoritesTab() throws Exception {
		// Builds data.db at version 1 with the old favorite table and two rows, of which 8 is the
		// newer.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(RuntimeEnvironment.getApplication().getDatabasePath("data.db"), null);
		FavoriteTableDelegateV1.createTable(old);
		old.execSQL("INSERT INTO favorite (id, chaptertitle, desc, price, add_date) VALUES (?, ?, ?, ?, ?)", new Object[] { 7, "旧的", "老描述", 30, 1700000001000L });
		old.execSQL("INSERT INTO favorite (id, chaptertitle, desc, price, add_date) VALUES (?, ?, ?, ?, ?)", new Object[] { 8, "更新的", "", 0, 1700000002000L });
		old.setVersion(1);
		old.close();

		final TabFavoriteActivity tab = Robolectric.buildActivity(TabFavoriteActivity.class).setup().get();
		// Opening the tab upgrades the database: both rows appear newest first, and the wrapped
		// adapter's item 1 is id 7 with its title, description and price carried over.
		TestSupport.waitFor(() -> shownIds(tab).equals(Arrays.asList(8L, 7L)));
		ListAdapter items = ((HeaderViewListAdapter) ((XListView) tab.findViewById(R.id.grid_view)).getAdapter()).getWrappedAdapter();
		MYAnimationV3 seven = (MYAnimationV3) items.getItem(1);
		assertEquals("旧的", seven.getTitle());
		assertEquals("老描述", seven.getDesc());
		assertEquals(30, seven.getPrice());
		SQLiteDatabase db = DBUtils.getIntstance(tab).getReadableDatabase();
		// No table named favorite is left after the upgrade.
		assertEquals(0, db.rawQuery("SELECT name FROM sqlite_master WHERE name = ?", new String[] { "favorite" }).getCount());
	}
}
