/*
 * Tests the diamond balance end to end under Robolectric: paying for a scene from the hot list,
 * the shortfall dialog, activation and offer points on the Me tab, ad-click earnings up to a daily
 * cap, the stored pay record, and the price rule. Each test starts from freshDevice, where the
 * first asserts show a balance of 5. The browsing test writes pages into tmp, and the HttpServer
 * started in setUp serves them. Results are read back through pay(), the favourite delegate and
 * the text of the views.
 */
package com.ixvinia.yoyo;

import static com.ixvinia.yoyo.TestSupport.pay;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.baidu.mobads.AdView;
import com.baidu.mobads.appoffers.OffersManager;
import com.dadada.beangold.offers.PointsManager;
import com.ixvinia.yoyo.api.db.DBUtils;
import com.ixvinia.yoyo.api.server.beans.MYAnimation;
import com.ixvinia.yoyo.api.widget.XListView;
import com.ixvinia.yoyo.pay.PayCertificateUtil;
import com.sun.net.httpserver.HttpServer;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DiamondsTest {

	/**
	 * Holds the files the local server returns; JUnit gives each test a new folder and deletes it
	 * afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private HttpServer server;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshDevice();
		// The server serves tmp's root, so files a test writes there later are what the activities
		// fetch.
		server = TestSupport.serve(tmp.getRoot());
	}

	@After
	public void tearDown() {
		// A delay of zero gives open exchanges no grace period before the server closes.
		server.stop(0);
	}

	/**
	 * The Me tab's toasts carry their text in a txt_info view, so the text is read from the latest
	 * toast's view.
	 */
	static String toastText() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txt_info)).getText().toString();
	}

	@Test
	public void preview_paysOnce_opensTheScene_orShowsTheShortfall() throws Exception {
		// Three items: price 5 is charged as 20, price 0 is free, and price 30 exceeds what will
		// be left.
		TestSupport.write(tmp.getRoot(), "api_a/hot_0.xml",
				"{\"data\":[{\"id\":1,\"mPrice\":5},{\"id\":2,\"mPrice\":0},{\"id\":3,\"mPrice\":30}]}");
		TabHomeActivity home = Robolectric.buildActivity(TabHomeActivity.class).setup().get();
		XListView hot = BrowseTest.hotList(home);
		BrowseTest.waitForIds(hot, 1L, 2L, 3L);
		// The starting balance is 5, so adding 20 gives 25.
		pay().addDiamonds(20);
		assertEquals(25, pay().getDiamonds());

		// a price under 20 counts as 20; paid once, the animation is bought and a favourite
		hot.performItemClick(null, 1, 0);
		// Position 1 is the first item because position 0 is the list header; the click charged 20
		// of 25, leaving 5, and started the scene with the animation as a serializable extra.
		Intent scene = shadowOf(home).getNextStartedActivity();
		assertEquals(SendMessageToWxActivity.class.getName(), scene.getComponent().getClassName());
		assertEquals(1, ((MYAnimation) scene.getSerializableExtra("animation_data")).getId());
		assertEquals(5, pay().getDiamonds());
		assertEquals(Arrays.asList("1"), DBUtils.getIntstance(home).mFavDelegateV2.getAllFavAnimationIds());
		assertTrue(MiYouApp.Instance().isFavAnimation("1"));
		// Clicking the bought item again and then the free item charges nothing, yet each still
		// starts the scene, hence two started intents.
		hot.performItemClick(null, 1, 0);
		hot.performItemClick(null, 2, 0);
		assertEquals(5, pay().getDiamonds());
		assertNotNull(shadowOf(home).getNextStartedActivity());
		assertNotNull(shadowOf(home).getNextStartedActivity());

		// Item 3 costs 30 against a balance of 5, so nothing starts and the dialog names the full
		// price of 30.
		hot.performItemClick(null, 3, 0);
		assertNull(shadowOf(home).getNextStartedActivity());
		Dialog shortfall = ShadowDialog.getLatestDialog();
		assertEquals(Html.fromHtml(home.getString(R.string.balance_not_enough_tip, 30)).toString(),
				((TextView) shortfall.findViewById(R.id.txt_desc_edit)).getText().toString());
		// The charge button opens FrameActivity on tab 3 and leaves the balance alone.
		shortfall.findViewById(R.id.btn_charge_now).performClick();
		Intent charge = shadowOf(home).getNextStartedActivity();
		assertEquals(FrameActivity.class.getName(), charge.getComponent().getClassName());
		assertEquals(3, charge.getIntExtra("tab_id", 0));
		assertEquals(5, pay().getDiamonds());
	}

	@Test
	public void meTab_id_count_activation_payAndSettings() throws Exception {
		// This tab shows the ID from defaultIMEI and the starting balance of 5.
		TabMeActivity me = Robolectric.buildActivity(TabMeActivity.class).setup().get();
		assertEquals("ID：" + PayCertificateUtil.defaultIMEI, ((TextView) me.findViewById(R.id.txt_id)).getText().toString());
		assertEquals("5", ((TextView) me.findViewById(R.id.txt_diamond_count)).getText().toString());

		// Activation costs 200, so with 5 it is refused and the app stays inactive.
		me.findViewById(R.id.v_actived_app).performClick();
		assertEquals("钻石不足，激活需要200颗钻石", toastText());
		assertFalse(pay().isAppActived());

		// The pay row is clicked only to show that it leaves the balance unchanged.
		me.findViewById(R.id.v_pay).performClick();
		assertEquals(5, pay().getDiamonds());

		// The 200 offer points are moved over by the refresh button; idling the main looper lets
		// the posted update reach the view, so 5 + 200 = 205.
		OffersManager.addPoints(me, 200);
		me.findViewById(R.id.btn_refresh_balance).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("205", ((TextView) me.findViewById(R.id.txt_diamond_count)).getText().toString());
		// Activation now succeeds and takes 200, so after idling the count reads 205 - 200 = 5.
		me.findViewById(R.id.v_actived_app).performClick();
		assertEquals("激活成功！", toastText());
		assertTrue(pay().isAppActived());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("5", ((TextView) me.findViewById(R.id.txt_diamond_count)).getText().toString());
		assertEquals("已激活", ((TextView) me.findViewById(R.id.txt_actived_app_info)).getText().toString());

		me.findViewById(R.id.v_settings).performClick();
		assertEquals(TabSettingsActivity.class.getName(), shadowOf(me).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void meTab_offerPointsBecomeDiamonds() throws Exception {
		TabMeActivity me = Robolectric.buildActivity(TabMeActivity.class).setup().get();
		OffersManager.addPoints(me, 0);
		// An award of 7 from PointsManager becomes diamonds once the main looper runs: 5 + 7 = 12,
		// and that source's points fall to 0.
		PointsManager.getInstance(me).awardPoints(7);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(12, pay().getDiamonds());
		assertEquals(0, PointsManager.getInstance(me).queryPoints());
		assertEquals("12", ((TextView) me.findViewById(R.id.txt_diamond_count)).getText().toString());

		// With the listener cleared, the 3 offer points move only through the refresh button: 12 +
		// 3 = 15, the offer balance returns to 0, and the toast names the 3.
		OffersManager.setPointsChangeListener(null);
		OffersManager.addPoints(me, 3);
		me.findViewById(R.id.btn_refresh_balance).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(15, pay().getDiamonds());
		assertEquals(0, OffersManager.getPoints(me));
		assertEquals("成功获得3颗钻石", toastText());
	}

	@Test
	public void freeDiamonds_adClicksEarnUntilTheDailyCap() throws Exception {
		// v_view_click_mode starts ADActivity, which is then built from that same intent.
		GetDiamondsActivity get = Robolectric.buildActivity(GetDiamondsActivity.class).setup().get();
		get.findViewById(R.id.v_view_click_mode).performClick();
		Intent open = shadowOf(get).getNextStartedActivity();
		assertEquals(ADActivity.class.getName(), open.getComponent().getClassName());

		ADActivity ads = Robolectric.buildActivity(ADActivity.class, open).setup().get();
		assertEquals(View.GONE, ads.findViewById(R.id.v_loading).getVisibility());
		// The ad view is the second child of v_content.
		AdView ad = (AdView) ((android.view.ViewGroup) ads.findViewById(R.id.v_content)).getChildAt(1);
		long before = pay().getDiamonds();
		// Clicks until the first toast appears, at most 30 times; each click earns either nothing
		// or 5 to 7 diamonds.
		for (int i = 0; i < 30 && ShadowToast.shownToastCount() == 0; i++) {
			long was = pay().getDiamonds();
			ad.performClick();
			long earned = pay().getDiamonds() - was;
			assertTrue(earned == 0 || (earned >= 5 && earned <= 7));
		}
		// The toast reports the cap of 150 a day; the total stops within 7 of it, so it lies
		// between 144 and 150.
		assertEquals("通过点击广告的方式，您一天最多可赚取150颗钻石，谢谢！", ShadowToast.getTextOfLatestToast());
		long earned = pay().getDiamonds() - before;
		assertTrue(earned > 150 - 7 && earned <= 150);
		// Once capped, a further click adds nothing.
		ad.performClick();
		assertEquals(before + earned, pay().getDiamonds());
	}

	@Test
	public void theDiamondRecordIsReadBackAfterARestart() throws Exception {
		MYAnimation a = new MYAnimation();
		a.setId(9);
		a.setPrice(1);
		// 5 + 30 = 35; the price of 1 is charged as 20, leaving 15.
		pay().addDiamonds(30);
		assertTrue(pay().payAnimation(a));
		// After dropPayRecord, the balance of 15 and the purchase of id 9 must still be read back.
		TestSupport.dropPayRecord();
		assertEquals(15, pay().getDiamonds());
		assertTrue(pay().isPayed("9"));
	}

	@Test
	public void priceRounding() {
		MYAnimation a = new MYAnimation();
		// Pairs of set price and expected price: 1 to 19 become 20, while 0, prices of 20 and
		// over, and negative prices stay as set.
		int[][] cases = { { 0, 0 }, { 1, 20 }, { 19, 20 }, { 20, 20 }, { 35, 35 }, { -3, -3 } };
		for (int[] c : cases) {
			a.setPrice(c[0]);
			assertEquals(c[1], a.getPrice());
		}
	}
}
