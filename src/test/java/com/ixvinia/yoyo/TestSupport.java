/*
 * Shared helpers for the Robolectric tests. freshDevice resets storage, the database, the message
 * centre, analytics and update settings, offer points and the pay singletons before a test.
 * waitFor pumps the main looper while background threads finish. serve starts a local HTTP server
 * over a folder and points the app's three base URLs at it. write, page and animation build the
 * files, JSON pages and beans that the other tests feed to the app.
 */
package com.ixvinia.yoyo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.HandlerThread;
import android.os.Looper;

import com.baidu.mobads.appoffers.OffersManager;
import com.dadada.beangold.offers.PointsManager;
import com.ixvinia.yoyo.api.db.DBUtils;
import com.ixvinia.yoyo.api.message.MessageCenter;
import com.ixvinia.yoyo.api.server.beans.MYAnimationV3;
import com.ixvinia.yoyo.api.util.FileUtils;
import com.ixvinia.yoyo.api.util.PathUtil;
import com.ixvinia.yoyo.pay.PayCertificateUtil;
import com.ixvinia.yoyo.pay.PayUtil;

import com.sun.net.httpserver.HttpServer;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowEnvironment;

import stubs.server.ContentServer;

/**
 * Puts the device in the state a phone has (an SD card mounted) and drops the app's
 * process-wide singletons, which Robolectric keeps from one test to the next.
 */
public class TestSupport {

	public static void freshDevice() throws Exception {
		// This runs before the deletes so that the save thread's pending writes land first, not
		// into the freshly wiped folders.
		dropPayRecord();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FileUtils.deleteFiles(new File(PathUtil.getAppRootPath()));
		FileUtils.deleteFiles(new File(PathUtil.getAppHideCachePath()));
		DBUtils.destroy();
		MessageCenter.clear();
		MobclickAgent.setConfigParams("config-online", null);
		UmengUpdateAgent.setUpdateListener(null);
		UmengUpdateAgent.setLatestRelease(0, null);
		// Subtracts the current balance from itself, so the offer points end at zero whatever
		// earlier tests left.
		OffersManager.subPoints(null, OffersManager.getPoints(null));
		// Each class's private static instance field is cleared by reflection. If that field is
		// renamed, getDeclaredField throws NoSuchFieldException.
		for (Class<?> c : new Class<?>[] { PayUtil.class, PointsManager.class }) {
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	/**
	 * Goes through MiYouApp.Instance() on every call rather than caching, because dropPayRecord
	 * clears the record between tests.
	 */
	static PayCertificateUtil pay() {
		return MiYouApp.Instance().getPayCertificateUtil();
	}

	/**
	 * Lets the diamond record's save thread finish its writes, then drops the record as a
	 * restart of the app does.
	 */
	public static void dropPayRecord() throws Exception {
		Field f = PayCertificateUtil.class.getDeclaredField("instance");
		f.setAccessible(true);
		PayCertificateUtil pay = (PayCertificateUtil) f.get(null);
		if (pay != null) {
			Field t = PayCertificateUtil.class.getDeclaredField("mSaveDataThread");
			t.setAccessible(true);
			HandlerThread thread = (HandlerThread) t.get(pay);
			// quitSafely lets the messages already queued run before the looper stops, and join
			// waits for the thread to end, so no write is still pending when the instance is
			// cleared.
			thread.quitSafely();
			thread.join();
		}
		f.set(null, null);
	}

	/**
	 * Runs the main looper until the condition holds, as the app's worker threads report back.
	 */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// Up to 400 rounds with a 25 ms sleep each, so about 10 seconds plus the idling time pass
		// before the AssertionError.
		for (int i = 0; i < 400; i++) {
			// Idling first runs the callbacks posted to the main thread, so results the worker
			// threads posted are applied before the condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(25);
		}
		throw new AssertionError("timed out");
	}

	/**
	 * Serves the folder with the content server stand-in and points the app's settings at it.
	 */
	public static HttpServer serve(File folder) throws Exception {
		// The URL uses the port read back from the server's address, so it holds whichever port
		// was actually bound.
		HttpServer server = ContentServer.start(folder, 0);
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		// All three URLs share one root, so API calls, images and resources all come from the same
		// folder.
		MiYouApp.Instance().setBaseServerUrl(url);
		MiYouApp.Instance().setBaseImageUrl(url);
		MiYouApp.Instance().setResourceUrl(url);
		return server;
	}

	/**
	 * Missing parent folders are created first, so a path like api_a/category_4_0.xml works in an
	 * empty folder. An existing file is overwritten.
	 */
	public static void write(File folder, String path, String text) throws Exception {
		File f = new File(folder, path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * A page of animations as the server sends it; each id gets the title "a" + id.
	 */
	public static String page(boolean hasNextPage, long... ids) {
		// For example, page(true, 5, 6) gives
		// {"code":0,"hasNextPage":true,"data":[{"id":5,"mTitle":"a5","mDesc":"d5"},{"id":6,"mTitle":"a6","mDesc":"d6"}]}.
		StringBuilder sb = new StringBuilder("{\"code\":0,\"hasNextPage\":" + hasNextPage + ",\"data\":[");
		for (int i = 0; i < ids.length; i++) {
			// A comma goes before every entry except the first, so calling with no ids gives an
			// empty data array.
			sb.append(i > 0 ? "," : "").append("{\"id\":" + ids[i] + ",\"mTitle\":\"a" + ids[i] + "\",\"mDesc\":\"d" + ids[i] + "\"}");
		}
		return sb.append("]}").toString();
	}

	/**
	 * Uses the same id, title and description that page writes for an id, so a bean built here
	 * matches the served JSON.
	 */
	public static MYAnimationV3 animation(long id) {
		MYAnimationV3 a = new MYAnimationV3();
		a.setId(id);
		a.setTitle("a" + id);
		a.setDesc("d" + id);
		return a;
	}
}
