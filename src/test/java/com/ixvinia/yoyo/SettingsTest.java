/*
 * Tests the settings reached from the Me tab and the online config applied at launch. The settings
 * rows open their screens, and the version check answers through onUpdateReturned. Rating needs a
 * market that resolves, clearing the cache deletes PathUtil's app folder, and back on a tab opens
 * the exit dialog. The config, set through MobclickAgent, is applied by the splash: it picks
 * server, image and resource urls by channel, stores notifications, and sets a splash background
 * with an end date. Stored notifications are merged by id, expired ones are dropped, and
 * PickAnimationActivity pages them.
 */
package com.ixvinia.yoyo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.ixvinia.yoyo.api.db.DBUtils;
import com.ixvinia.yoyo.api.server.beans.NotificationMessageDataList.NotificationMessage;
import com.ixvinia.yoyo.api.server.beans.UmengConfigOnLineMessage;
import com.ixvinia.yoyo.api.util.AppSharedReference;
import com.ixvinia.yoyo.api.util.PathUtil;
import com.ixvinia.yoyo.api.widget.NotificationViewFlipper;
import com.sun.net.httpserver.HttpServer;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Used as the local server's root in the splash background test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void setUp() throws Exception {
		TestSupport.freshDevice();
	}

	/**
	 * Opens settings the way a user does, through the Me tab's settings row, and returns what
	 * WeChatTest.next gives for the started screen.
	 */
	static TabSettingsActivity settingsFromMeTab() {
		TabMeActivity me = Robolectric.buildActivity(TabMeActivity.class).setup().get();
		me.findViewById(R.id.v_settings).performClick();
		return WeChatTest.next(me, TabSettingsActivity.class);
	}

	/**
	 * Clicks a row and names what it started: the class for an explicit intent, or the action when
	 * the intent has no component, as for feedback and the market.
	 */
	static String opened(TabSettingsActivity s, int row) {
		s.findViewById(row).performClick();
		Intent it = shadowOf(s).getNextStartedActivity();
		return it.getComponent() != null ? it.getComponent().getClassName() : it.getAction();
	}

	/**
	 * Registers an app that resolves the market details url for this package, so the rate actions
	 * find a target.
	 */
	static void installMarket() {
		ResolveInfo market = new ResolveInfo();
		market.activityInfo = new ActivityInfo();
		market.activityInfo.packageName = "market.app";
		market.activityInfo.name = "Market";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ixvinia.yoyo")), market);
	}

	@Test
	public void settingsRowsOpenTheirScreens() throws Exception {
		TabSettingsActivity s = settingsFromMeTab();
		assertEquals("com.umeng.fb.ACTION_CONVERSATION", opened(s, R.id.v_feedback));
		assertEquals(HelpActivity.class.getName(), opened(s, R.id.v_welcome));
		assertEquals(AboutActivity.class.getName(), opened(s, R.id.v_about));
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("YoYo 1.8", ((TextView) about.findViewById(R.id.txt_app_name)).getText().toString());

		// The new flag shows until the FAQ has been opened once; a settings screen built
		// afterwards hides it.
		assertEquals(View.VISIBLE, s.findViewById(R.id.v_new_flag).getVisibility());
		assertEquals(FAQActivity.class.getName(), opened(s, R.id.v_faq));
		assertEquals(View.GONE, settingsFromMeTab().findViewById(R.id.v_new_flag).getVisibility());

		// The activation row stays hidden until setShowActivated(true), and a newly built screen
		// is needed to see the change.
		assertEquals(View.GONE, s.findViewById(R.id.v_actived_application).getVisibility());
		MiYouApp.Instance().getAppReference().setShowActivated(true);
		s = settingsFromMeTab();
		assertEquals(ApplicationSettingActivity.class.getName(), opened(s, R.id.v_actived_application));
		ApplicationSettingActivity activate = Robolectric.buildActivity(ApplicationSettingActivity.class).setup().get();
		// Activation needs 200 diamonds: it is refused at the starting balance, succeeds after
		// adding 200, and the info text then reads as activated.
		activate.findViewById(R.id.btn_activated_app).performClick();
		assertEquals("钻石不足，激活需要200颗钻石", ShadowToast.getTextOfLatestToast());
		MiYouApp.Instance().getPayCertificateUtil().addDiamonds(200);
		activate.findViewById(R.id.btn_activated_app).performClick();
		assertEquals("激活成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("已激活", ((TextView) activate.findViewById(R.id.txt_actived_app_info)).getText().toString());
	}

	@Test
	public void checkVersion_showsProgress_thenTheUpdateAnswer() throws Exception {
		TabSettingsActivity s = settingsFromMeTab();
		// The check shows a ProgressDialog; idling the main looper delivers the answer, which
		// closes the dialog and toasts that the version is current.
		s.findViewById(R.id.v_checkversion).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(progress.isShowing());
		assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());

		// an answer that comes after the check was cancelled shows nothing
		s.findViewById(R.id.v_checkversion).performClick();
		// With the listener cleared and the progress cancelled, a direct onUpdateReturned(1, null)
		// shows nothing, so the toast count stays at the first one.
		UmengUpdateAgent.setUpdateListener(null);
		ShadowDialog.getLatestDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		s.onUpdateReturned(1, null);
		assertEquals(1, ShadowToast.shownToastCount());

		// the installed version is 18
		UmengUpdateAgent.setLatestRelease(19, "1.9");
		// A release of 19 is newer than 18, so the alert names version 1.9.
		s.findViewById(R.id.v_checkversion).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("新版本 1.9", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// the other answers the service may give
		s.findViewById(R.id.v_checkversion).performClick();
		// Answers 2 and 3 are fed directly, each after a fresh click so that a check is open: a
		// not-WiFi toast and a timeout toast.
		s.onUpdateReturned(2, null);
		assertEquals("当前不是WiFi网络", ShadowToast.getTextOfLatestToast());
		s.findViewById(R.id.v_checkversion).performClick();
		s.onUpdateReturned(3, null);
		assertEquals("网络超时，请稍后再试", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rate_opensTheMarket_orSaysNoAppTakesIt() throws Exception {
		// checkActivities(true) makes startActivity fail for intents that no activity resolves, so
		// without a market the rate row only toasts.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		TabSettingsActivity s = settingsFromMeTab();
		s.findViewById(R.id.v_rate).performClick();
		assertEquals("没有可以评分的应用市场", ShadowToast.getTextOfLatestToast());
		installMarket();
		// With a market registered, the rate row starts an ACTION_VIEW intent.
		assertEquals(Intent.ACTION_VIEW, opened(s, R.id.v_rate));
	}

	@Test
	public void clearCache_deletesTheAppFolder_orSaysThereIsNoCard() throws Exception {
		// A file in the app folder gives the clear something to delete; its toast is awaited with
		// waitFor before the folder is checked.
		TestSupport.write(new File(PathUtil.getAppRootPath()), "hot_0.xml", "{}");
		TabSettingsActivity s = settingsFromMeTab();
		s.findViewById(R.id.v_clear_cache).performClick();
		TestSupport.waitFor(() -> "清除缓存成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(new File(PathUtil.getAppRootPath()).exists());

		// With external storage removed, the same row only toasts that the card is unavailable.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		s.findViewById(R.id.v_clear_cache).performClick();
		TestSupport.waitFor(() -> "SD卡不可用".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void backOnATab_opensTheExitDialog() throws Exception {
		TabFavoriteActivity tab = Robolectric.buildActivity(TabFavoriteActivity.class).setup().get();
		// The instance held before exiting, compared at the end.
		DBUtils db = DBUtils.getIntstance(tab);
		tab.onBackPressed();
		Dialog exit = ShadowDialog.getLatestDialog();
		installMarket();
		// Rate in the exit dialog starts the market and leaves the tab running.
		exit.findViewById(R.id.btn_rate).performClick();
		assertEquals(Intent.ACTION_VIEW, shadowOf(tab).getNextStartedActivity().getAction());
		assertFalse(tab.isFinishing());

		tab.onBackPressed();
		// Exit finishes the tab and drops DBUtils, so getIntstance now gives a different instance.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit).performClick();
		assertTrue(tab.isFinishing());
		assertNotSame(db, DBUtils.getIntstance(tab));
	}

	/**
	 * End times well after and well before any test run, for notifications and the splash
	 * background.
	 */
	static final String FUTURE = "2099/01/01 00:00";
	static final String PAST = "2000/01/01 00:00";

	/**
	 * Builds one notification as JSON with title n plus the id and content 消息 plus the id, so
	 * pages can be found by their text.
	 */
	static String notification(long id, String end, String url) {
		return "{\"id\":" + id + ",\"title\":\"n" + id + "\",\"endShowDate\":\"" + end + "\",\"txtMsgContent\":\"消息" + id + "\",\"doClickUrl\":\"" + url + "\"}";
	}

	/**
	 * Waits until the splash either finishes or shows v_help.
	 */
	static void launch() throws Exception {
		final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		TestSupport.waitFor(() -> splash.isFinishing() || splash.findViewById(R.id.v_help).getVisibility() == View.VISIBLE);
	}

	/**
	 * NATIVE graphics decode the png files, so the background bitmaps have real widths to compare.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theOnlineConfigIsAppliedOnLaunch_andTheSplashShowsItsBackground() throws Exception {
		HttpServer server = TestSupport.serve(tmp.getRoot());
		// The served site's url, read before the config replaces it, is where splash.png is
		// fetched from.
		String site = MiYouApp.Instance().getBaseServerUrl();
		Files.copy(new File("stubs/content/cover/1001.png").toPath(), tmp.newFile("splash.png").toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		// The config holds semicolon-separated urls for the official channel, a splash background
		// valid until FUTURE, and one notification.
		MobclickAgent.setConfigParams("config-online", "{\"urlData\":[{\"urls\":\"http://s/;http://i/;http://r/\",\"channelIds\":\"official\"}],"
				+ "\"changeSplashBgMsg\":{\"splashCoverUrl\":\"" + site + "splash.png\",\"endDate\":\"" + FUTURE + "\"},"
				+ "\"notificationDataList\":{\"msgDataList\":[" + notification(1, FUTURE, "http://page/") + "]}}");
		// After the launch the three urls take the parts in order, the notification is stored, and
		// the end time reads back as FUTURE.
		launch();
		assertEquals("http://s/", MiYouApp.Instance().getBaseServerUrl());
		assertEquals("http://i/", MiYouApp.Instance().getBaseImageUrl());
		assertEquals("http://r/", MiYouApp.Instance().getResourceUrl());
		assertEquals(1, MiYouApp.Instance().getAppReference().getNotificationMessages().size());
		assertEquals(FUTURE, new java.text.SimpleDateFormat("yyyy/MM/dd HH:mm").format(MiYouApp.Instance().getSplashMsg().getEndDate()));

		// the stored background is fetched once, then shown while it is valid
		final String cache = PathUtil.getLocalCoverCacheFullPathByUrl(site + "splash.png");
		// One splash starts fetching the background into the cache path; the next splash shows it,
		// 32 pixels wide.
		Robolectric.buildActivity(SplashActivity.class).setup();
		TestSupport.waitFor(() -> new File(cache).exists());
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals(32, ((BitmapDrawable) splash.findViewById(R.id.contentLayout).getBackground()).getBitmap().getWidth());

		// With an end time in PAST, the next launch drops the custom background and the splash
		// shows the 48-wide default.
		MobclickAgent.setConfigParams("config-online", "{\"changeSplashBgMsg\":{\"splashCoverUrl\":\"" + site + "splash.png\",\"endDate\":\"" + PAST + "\"}}");
		launch();
		splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals(48, ((BitmapDrawable) splash.findViewById(R.id.contentLayout).getBackground()).getBitmap().getWidth());
		server.stop(0);
	}

	@Test
	public void withoutAnOnlineConfig_expiredNotificationsAreDropped() throws Exception {
		AppSharedReference refs = MiYouApp.Instance().getAppReference();
		// Stored before launch: id 1 has expired and id 2 has not; with no config, the launch
		// keeps only 2.
		refs.putString("notification_msg_list", "{\"msgDataList\":[" + notification(1, PAST, "") + "," + notification(2, FUTURE, "") + "]}");
		launch();
		List<NotificationMessage> left = refs.getNotificationMessages();
		assertEquals(1, left.size());
		assertEquals(2, left.get(0).getId());
	}

	@Test
	public void notificationsAreAddedReplacedByIdAndExpire() throws Exception {
		AppSharedReference refs = MiYouApp.Instance().getAppReference();
		// The first batch adds ids 1 and 2.
		UmengConfigOnLineMessage first = (UmengConfigOnLineMessage) com.ixvinia.yoyo.api.json.JSONMessageUtil.parse(
				"{\"notificationDataList\":{\"msgDataList\":[" + notification(1, FUTURE, "a") + "," + notification(2, FUTURE, "b") + "]}}", UmengConfigOnLineMessage.class);
		refs.addNotificationMessages(first.getNotificationDataList().getMsgDataList());
		// The second batch replaces 2 in place with the url new and skips 3, which has expired, so
		// the list is 1 and then 2.
		UmengConfigOnLineMessage second = (UmengConfigOnLineMessage) com.ixvinia.yoyo.api.json.JSONMessageUtil.parse(
				"{\"notificationDataList\":{\"msgDataList\":[" + notification(2, FUTURE, "new") + "," + notification(3, PAST, "c") + "]}}", UmengConfigOnLineMessage.class);
		refs.addNotificationMessages(second.getNotificationDataList().getMsgDataList());
		List<NotificationMessage> msgs = refs.getNotificationMessages();
		assertEquals(2, msgs.size());
		assertEquals(1, msgs.get(0).getId());
		assertEquals("new", msgs.get(1).getDoClickUrl());
	}

	@Test
	public void urlPartsAreChosenByChannel() throws Exception {
		// Channel ids are whole tokens split by semicolons, so official matches only the second
		// entry and not official2; the url parts go to server, image and resource in order, and an
		// unknown channel gives null.
		UmengConfigOnLineMessage msg = (UmengConfigOnLineMessage) com.ixvinia.yoyo.api.json.JSONMessageUtil.parse(
				"{\"urlData\":[{\"urls\":\"a1;b1;c1\",\"channelIds\":\"x;y;official2\"},{\"urls\":\"a2;b2;c2\",\"channelIds\":\"official\"}]}", UmengConfigOnLineMessage.class);
		assertEquals(Arrays.asList("a2", "b2", "c2"), Arrays.asList(msg.getServerUrl("official"), msg.getBaseImageUrl("official"), msg.getResourceUrl("official")));
		assertEquals("b1", msg.getBaseImageUrl("y"));
		assertNull(msg.getServerUrl("z"));
	}

	@Test
	public void thePickScreenPagesTheNotifications_aTapOpensTheWebPage() throws Exception {
		MiYouApp.Instance().getAppReference().putString("notification_msg_list",
				"{\"msgDataList\":[" + notification(1, FUTURE, "http://page/1") + "," + notification(2, FUTURE, "http://page/2") + "," + notification(3, FUTURE, "http://page/3") + "]}");
		PickAnimationActivity pick = Robolectric.buildActivity(PickAnimationActivity.class).setup().get();
		// The flipper is visible when notifications are stored and holds a page for each of the
		// three.
		View flipper = pick.findViewById(R.id.notification_view);
		assertEquals(View.VISIBLE, flipper.getVisibility());
		ViewPager pages = (ViewPager) flipper.findViewById(R.id.pager);
		assertEquals(3, pages.getAdapter().getCount());
		// Pages are found by their text because a pager's child order need not match page order;
		// tapping page 2 starts WebViewActivity.
		pages.setCurrentItem(1);
		for (int i = 0; i < pages.getChildCount(); i++) {
			if ("消息2".equals(((TextView) pages.getChildAt(i).findViewById(R.id.txt_content)).getText().toString())) {
				pages.getChildAt(i).performClick();
			}
		}
		Intent web = shadowOf(pick).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());

		// The web screen shows title n2 and loads its url; built with no extras, it finishes at
		// once.
		WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
		assertEquals("n2", ((TextView) screen.findViewById(R.id.txt_title)).getText().toString());
		assertEquals("http://page/2", shadowOf((android.webkit.WebView) screen.findViewById(R.id.web_content)).getLastLoadedUrl());
		assertFalse(screen.isFinishing());
		assertTrue(Robolectric.buildActivity(WebViewActivity.class).setup().get().isFinishing());

		// new data replaces the pages, and one page turn comes every 15 s, also after startAutoPlay
		MiYouApp.Instance().getAppReference().putString("notification_msg_list",
				"{\"msgDataList\":[" + notification(1, FUTURE, "http://page/1") + "," + notification(2, FUTURE, "http://page/2") + "]}");
		// setData with two entries replaces the three pages.
		NotificationViewFlipper banner = (NotificationViewFlipper) flipper;
		banner.setData(MiYouApp.Instance().getAppReference().getNotificationMessages());
		assertEquals(2, pages.getChildCount());
		// With two pages each 15 s turn flips to the other, so the second reading is 1 - shown.
		banner.startAutoPlay();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		int shown = pages.getCurrentItem();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		assertEquals(1 - shown, pages.getCurrentItem());

		// An empty stored list hides the flipper on a new pick screen.
		MiYouApp.Instance().getAppReference().putString("notification_msg_list", "");
		pick = Robolectric.buildActivity(PickAnimationActivity.class).setup().get();
		assertEquals(View.GONE, pick.findViewById(R.id.notification_view).getVisibility());
	}
}
