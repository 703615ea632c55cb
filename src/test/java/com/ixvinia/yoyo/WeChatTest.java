/*
 * Runs the app's WeChat entry point end to end under Robolectric against a local HTTP server. A
 * sticker request opens the pick screen. A favourite or category animation is then downloaded,
 * played and sent back as an answer that carries the request's transaction. The diamond balance
 * and the app's list of started activities are checked as each flow closes. Other tests cover
 * received stickers, the fallback between message formats, WeChat's answers to a send and their
 * daily cap, registration broadcasts, the update offer and ads on the reply screen.
 */
package com.ixvinia.yoyo;

import static com.ixvinia.yoyo.TestSupport.pay;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;

import com.ixvinia.yoyo.api.content.ResourceDownloader;
import com.ixvinia.yoyo.api.server.beans.MYAnimation;
import com.ixvinia.yoyo.api.util.PathUtil;
import com.ixvinia.yoyo.api.widget.XListView;
import com.ixvinia.yoyo.wxapi.WXEntryActivity;
import com.sun.net.httpserver.HttpExchange;
import com.umeng.update.UmengUpdateAgent;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WeChatTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Started in setUp over the temporary folder and stopped in tearDown, so each test has its own
	 * server.
	 */
	private HttpServer server;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshDevice();
		server = TestSupport.serve(tmp.getRoot());
		SendTest.installWeChat();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/**
	 * What WeChat sends the app: a request or response as the WeChat stand-in carries it.
	 */
	static Intent fromWeChat(int type, String... extras) {
		// Extras come as alternating key and value pairs: fromWeChat(3, "wx_transaction", "t1")
		// gives command type 3 with wx_transaction set to t1. An odd count throws
		// ArrayIndexOutOfBoundsException on the last key.
		Intent it = new Intent().putExtra("wx_command_type", type);
		for (int i = 0; i < extras.length; i += 2) {
			it.putExtra(extras[i], extras[i + 1]);
		}
		return it;
	}

	/**
	 * Takes the activity that from started, checks its class and builds it with that same intent,
	 * so the next screen sees the extras it was given.
	 */
	static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent it = shadowOf(from).getNextStartedActivity();
		// getNextStartedActivity removes the intent it returns, so each started screen can be
		// taken only once. When nothing was started, it.getComponent() throws a
		// NullPointerException.
		assertEquals(expected.getName(), it.getComponent().getClassName());
		return Robolectric.buildActivity(expected, it).setup().get();
	}

	/**
	 * WeChat asks for a sticker: the pick screen opens for the request and waits for the launch.
	 */
	PickAnimationActivity weChatAsks() throws Exception {
		// Type 3 carries a request whose transaction, t1, must come back in the answer.
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(3, "wx_transaction", "t1")).setup().get();
		// The entry activity only forwards, so it has already finished once it is set up.
		assertTrue(entry.isFinishing());
		final PickAnimationActivity pick = next(entry, PickAnimationActivity.class);
		TestSupport.waitFor(() -> pick.findViewById(R.id.vPager).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, pick.findViewById(R.id.btn_back).getVisibility());
		return pick;
	}

	/**
	 * The pick screen's list on a page: 0 is the favourites, 1 the categories.
	 */
	static XListView pickList(PickAnimationActivity pick, int page) {
		// The page index picks the pager's child view and the list is found inside it by id, so
		// this relies on the favourites and categories pages being children 0 and 1.
		return (XListView) ((ViewGroup) ((ViewPager) pick.findViewById(R.id.vPager)).getChildAt(page)).findViewById(R.id.content_list_view);
	}

	/**
	 * Plays the reply screen's animation, taps it and sends.
	 */
	static void reply(final ResponseWeixinMsgToWxActivity screen, long id) throws Exception {
		// the download is awaited without reading its archive while it is written
		TestSupport.waitFor(() -> ResourceDownloader.Intance().getDownloadProgressInPercent(id) == -1);
		// The extra idle delivers whatever the finished download posted before the view is tapped.
		shadowOf(Looper.getMainLooper()).idle();
		screen.getCocos2dxGLSurfaceView().performClick();
		// Tapping the animation opens a dialog, and its send button is what produces the answer.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_send_weixin).performClick();
	}

	static void assertAnswered(Activity from, String transaction, long id) {
		Intent answer = shadowOf(from).getNextStartedActivity();
		assertEquals("com.tencent.mm", answer.getPackage());
		assertEquals(3, answer.getIntExtra("wx_command_type", 0));
		assertEquals(transaction, answer.getStringExtra("wx_transaction"));
		// The extra info is checked only by a substring for the animation id.
		assertTrue(answer.getStringExtra("wx_message_ext_info").contains("\"id\":" + id));
	}

	@Test
	public void weChatAsksForASticker_aFavoriteIsPickedAndAnswered() throws Exception {
		// Favourite 1 gets the current time, newer than the fixed times given to 101 to 120, and
		// it is the row tapped later. With 21 favourites, a first page of 20 needs one load more.
		FavoritesTest.addFavorite(1, System.currentTimeMillis());
		for (int i = 101; i <= 120; i++) {
			FavoritesTest.addFavorite(i, 1700000000000L + i);
		}
		// Only 1.md2 is served, the archive that the sent favourite downloads.
		SendTest.zip(new File(tmp.getRoot(), "1.md2"), "meta.cfg");
		// The categories are written into the app's own folder, so the category page fills without
		// asking the server.
		TestSupport.write(new File(PathUtil.getAppRootPath()), "categorys_0.xml", "{\"data\":[{\"id\":4,\"title\":\"c4\"}]}");
		final PickAnimationActivity pick = weChatAsks();
		final XListView categories = pickList(pick, 1);
		TestSupport.waitFor(() -> ((HeaderViewListAdapter) categories.getAdapter()).getWrappedAdapter().getCount() == 1);

		pick.findViewById(R.id.tabIndicatorFavView).performClick();
		final XListView favorites = pickList(pick, 0);
		// The first page holds 20 favourites, and loadMore then brings the 21st.
		TestSupport.waitFor(() -> BrowseTest.ids(favorites).size() == 20);
		BrowseTest.loadMore(favorites);
		TestSupport.waitFor(() -> BrowseTest.ids(favorites).size() == 21);
		// back on the favourites tab, the pages already loaded stay without a reload
		pick.findViewById(R.id.tabIndicatorCategoryView).performClick();
		pick.findViewById(R.id.tabIndicatorFavView).performClick();
		assertEquals(View.GONE, pick.findViewById(R.id.v_loading).getVisibility());
		assertEquals(21, BrowseTest.ids(favorites).size());
		// Position 1 is the first row after the list's header, which holds favourite 1.
		favorites.performItemClick(null, 1, 0);
		ResponseWeixinMsgToWxActivity screen = next(pick, ResponseWeixinMsgToWxActivity.class);
		reply(screen, 1);

		assertAnswered(screen, "t1", 1);
		assertEquals(7, pay().getDiamonds());
		assertTrue(screen.isFinishing());
		assertTrue(pick.isFinishing());
		// Every screen opened for the request has closed, so none is left in the app's list of
		// started activities.
		assertTrue(MiYouApp.Instance().getStartedActivitys().isEmpty());
	}

	@Test
	public void withNoCachedCategoriesThePickScreenShowsTheServers() throws Exception {
		// the categories come after the screen's cache misses, as over a slow network
		server.createContext("/api_a/categorys_0.xml", (HttpExchange ex) -> {
			// The body is built before the one-second sleep. An InterruptedException is ignored,
			// so the response is sent either way.
			byte[] body = "{\"data\":[{\"id\":4,\"title\":\"c4\"}]}".getBytes(StandardCharsets.UTF_8);
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			ex.getResponseHeaders().set("Content-Type", "text/xml");
			// The exact byte count is passed as the length, so the response goes out with a fixed
			// Content-Length.
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		final PickAnimationActivity pick = weChatAsks();
		final XListView categories = pickList(pick, 1);
		// No categorys_0.xml was written locally in this test, so the single row can only come
		// from the server.
		TestSupport.waitFor(() -> ((HeaderViewListAdapter) categories.getAdapter()).getWrappedAdapter().getCount() == 1);
	}

	@Test
	public void thePickScreenOffersANewerRelease() throws Exception {
		// the installed version is 18
		UmengUpdateAgent.setLatestRelease(21, "2.1");
		weChatAsks();
		// Idling lets the screen's posted work run before the latest alert dialog is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("新版本 2.1", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void anAnimationOfACategoryIsPickedPaidAndAnswered_closingEveryScreenOfTheRequest() throws Exception {
		// The category list is cached, and the server holds a page for category 4 with animation 2
		// priced at 20.
		TestSupport.write(new File(PathUtil.getAppRootPath()), "categorys_0.xml", "{\"data\":[{\"id\":4,\"title\":\"c4\"}]}");
		TestSupport.write(tmp.getRoot(), "api_a/category_4_0.xml", "{\"data\":[{\"id\":2,\"mPrice\":20}]}");
		SendTest.zip(new File(tmp.getRoot(), "2.md2"), "meta.cfg");
		// The tests expect a starting balance of 5, so adding 20 and then buying the animation
		// priced 20 leaves 5 + 20 − 20 = 5. The answer then brings it to 7.
		pay().addDiamonds(20);
		final PickAnimationActivity pick = weChatAsks();
		final XListView categories = pickList(pick, 1);
		final HeaderViewListAdapter rows = (HeaderViewListAdapter) categories.getAdapter();
		TestSupport.waitFor(() -> rows.getWrappedAdapter().getCount() == 1);
		// Position 1 is the first category row after the header, and item_1 inside it opens
		// category 4.
		rows.getView(1, null, categories).findViewById(R.id.item_1).performClick();
		AnimationCategoryActivity category = next(pick, AnimationCategoryActivity.class);
		XListView list = (XListView) category.findViewById(R.id.grid_view);
		BrowseTest.waitForIds(list, 2L);
		list.performItemClick(null, 1, 0);
		assertEquals(5, pay().getDiamonds());
		// The pick and category screens are both still listed while the reply is pending.
		assertEquals(2, MiYouApp.Instance().getStartedActivitys().size());

		ResponseWeixinMsgToWxActivity screen = next(category, ResponseWeixinMsgToWxActivity.class);
		reply(screen, 2);
		assertAnswered(screen, "t1", 2);
		assertEquals(7, pay().getDiamonds());
		// Sending closes the whole chain of screens opened for the request, not only the reply
		// screen.
		assertTrue(pick.isFinishing());
		assertTrue(category.isFinishing());
		assertTrue(MiYouApp.Instance().getStartedActivitys().isEmpty());
	}

	@Test
	public void aReplyShortOfDiamondsShowsTheShortfall_andClosesWithoutAnswering() throws Exception {
		SendTest.zip(new File(tmp.getRoot(), "3.md2"), "meta.cfg");
		PickAnimationActivity pick = weChatAsks();
		MYAnimation paid = TestSupport.animation(3);
		// A price of 30 is more than the balance of 5, so sending ends in the shortfall dialog
		// instead of an answer.
		paid.setPrice(30);
		// The reply screen is built directly, reusing the wx_bundle the pick screen received from
		// the request.
		Intent it = new Intent().putExtra("animation_data", paid).putExtra("wx_bundle", pick.getIntent().getBundleExtra("wx_bundle"));
		ResponseWeixinMsgToWxActivity screen = Robolectric.buildActivity(ResponseWeixinMsgToWxActivity.class, it).setup().get();
		reply(screen, 3);
		Dialog shortfall = ShadowDialog.getLatestDialog();
		assertNotNull(shortfall.findViewById(R.id.btn_charge_now));
		// No activity was started, so nothing went back to WeChat.
		assertNull(shadowOf(screen).getNextStartedActivity());
		shortfall.findViewById(R.id.btn_cancel).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Cancelling leaves the balance untouched and still closes both screens.
		assertEquals(5, pay().getDiamonds());
		assertTrue(screen.isFinishing());
		assertTrue(pick.isFinishing());
		assertTrue(MiYouApp.Instance().getStartedActivitys().isEmpty());
	}

	static String extInfo(String animation) {
		// Wraps an animation's JSON, unchanged, in the extra info that a received sticker carries.
		return "{\"mAnimationData\":" + animation + ",\"mIsBuiltIn\":false,\"mMinVerCodeNeed\":1}";
	}

	@Test
	public void aReceivedStickerIsShown_theFirstOneWithTheHelp() throws Exception {
		SendTest.zip(new File(tmp.getRoot(), "12.md2"), "meta.cfg");
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class,
				fromWeChat(4, "wx_message_ext_info", extInfo("{\"id\":12,\"mTitle\":\"x\"}"))).setup().get();
		// Type 4 delivers a sticker to show. After OK on the first one, the help screen opens and
		// the show screen finishes.
		final ShowWxReqActivity show = next(entry, ShowWxReqActivity.class);
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		assertEquals(PickAnimationHelpActivity.class.getName(), shadowOf(show).getNextStartedActivity().getComponent().getClassName());
		assertTrue(show.isFinishing());

		entry = Robolectric.buildActivity(WXEntryActivity.class,
				fromWeChat(4, "wx_message_ext_info", extInfo("{\"id\":12}"))).setup().get();
		// The second sticker needs no OK tap, since the test only waits for the screen to close
		// itself.
		final ShowWxReqActivity again = next(entry, ShowWxReqActivity.class);
		TestSupport.waitFor(() -> again.isFinishing());
	}

	@Test
	public void theNewestMessageFormatThatParsesIsUsed() throws Exception {
		// Each message is expected to parse as the type at the same index: 21, with a descs map,
		// as MYAnimationV3; 22, whose descs is a string, as MYAnimationV2; and 23, whose titles is
		// a string as well, as MYAnimation.
		String[] messages = { "{\"id\":21,\"descs\":{\"zh_rcn\":\"d\"}}", "{\"id\":22,\"descs\":\"not a map\"}",
				"{\"id\":23,\"descs\":\"x\",\"titles\":\"not a map\"}" };
		Class<?>[] types = { com.ixvinia.yoyo.api.server.beans.MYAnimationV3.class,
				com.ixvinia.yoyo.api.server.beans.MYAnimationV2.class, MYAnimation.class };
		for (int i = 0; i < messages.length; i++) {
			WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class,
					fromWeChat(4, "wx_message_ext_info", extInfo(messages[i]))).setup().get();
			// The entry activity forwards the parsed bean in the animation_data extra of the
			// intent it starts.
			MYAnimation shown = (MYAnimation) shadowOf(entry).getNextStartedActivity().getSerializableExtra("animation_data");
			assertEquals(21 + i, shown.getId());
			assertEquals(types[i], shown.getClass());
		}
	}

	@Test
	public void weChatsAnswerToASend() throws Exception {
		// Type 2 is WeChat's answer to a send. Error code 0 shows the success toast and the
		// balance reaches 7, while code −4 shows the failure toast and leaves the balance
		// unchanged.
		Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(2).putExtra("wx_err_code", 0)).setup();
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		assertEquals(7, pay().getDiamonds());
		Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(2).putExtra("wx_err_code", -4)).setup();
		assertEquals("微信授权失败", ShadowToast.getTextOfLatestToast());
		assertEquals(7, pay().getDiamonds());
	}

	@Test
	public void theDailyCapOfFreeDiamonds() throws Exception {
		// Read together, these tests expect a fresh balance of 5 and 2 added per confirmed send,
		// so 75 sends reach 5 + 2 × 75 = 155 and the 76th adds nothing.
		for (int i = 0; i < 75; i++) {
			Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(2).putExtra("wx_err_code", 0)).setup();
		}
		assertEquals(155, pay().getDiamonds());
		Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(2).putExtra("wx_err_code", 0)).setup();
		assertEquals(155, pay().getDiamonds());
	}

	@Test
	public void appRegisterRegistersWithWeChat() throws Exception {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
		shadowOf(Looper.getMainLooper()).idle();
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// Takes the newest broadcast, because the refresh broadcast sent above is recorded earlier
		// in the same list.
		Intent register = sent.get(sent.size() - 1);
		assertEquals("com.tencent.mm", register.getPackage());
		assertEquals("YOUR_WECHAT_APP_ID", register.getStringExtra("wx_app_id"));
	}

	@Test
	public void theReplyScreenShowsAReadyAdAfterPlay_unlessAdsWereRemoved() throws Exception {
		SendTest.zip(new File(tmp.getRoot(), "31.md2"), "meta.cfg");
		// A free animation whose archive, 31.md2, is served for its download.
		Intent it = new Intent().putExtra("animation_data", TestSupport.animation(31));
		Robolectric.buildActivity(ResponseMsgToWxActivity.class, it).setup();
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().dismiss();

		pay().addDiamonds(100);
		pay().removeAD();
		// Clearing the recorded dialogs means any dialog found afterwards can only come from the
		// second launch.
		ShadowDialog.reset();
		Robolectric.buildActivity(ResponseMsgToWxActivity.class, it).setup();
		shadowOf(Looper.getMainLooper()).idle();
		// With ads removed, no dialog appears at all.
		assertNull(ShadowDialog.getLatestDialog());
	}
}
