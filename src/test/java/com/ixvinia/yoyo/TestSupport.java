package com.ixvinia.yoyo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.ixvinia.yoyo.api.db.DBUtils;
import com.ixvinia.yoyo.api.message.MessageCenter;
import com.ixvinia.yoyo.pay.PayCertificateUtil;
import com.ixvinia.yoyo.pay.PayUtil;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowEnvironment;

/**
 * Puts the device in the state a phone has (an SD card mounted) and drops the app's
 * process-wide singletons, which Robolectric keeps from one test to the next.
 */
public class TestSupport {

	public static void freshDevice() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		DBUtils.destroy();
		MessageCenter.clear();
		for (Class<?> c : new Class<?>[] { PayCertificateUtil.class, PayUtil.class }) {
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	/**
	 * Runs the main looper until the condition holds, as the app's worker threads report back.
	 */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(25);
		}
		throw new AssertionError("timed out");
	}
}
