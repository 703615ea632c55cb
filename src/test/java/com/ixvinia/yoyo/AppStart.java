/*
 * The single test drives each screen through Robolectric's activity controllers, waiting on
 * visible state rather than fixed delays before every capture. show pumps both real time and the
 * main looper, then records the screen's texts and pixels, while texts walks the view tree for the
 * printout.
 */
package com.ixvinia.yoyo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

import stubs.server.ContentServer;

/**
 * The app's start as its users see it, under Robolectric: the launcher opens SplashActivity, the
 * first run shows the help pages, the start button opens the main tabs, and each tab's screen is
 * opened as the tab host would. The content server stand-in serves stubs/content. Prints the texts on each screen and writes target/screens/*.png.
 * Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		TestSupport.freshDevice();
		// the content server stand-in, serving the sample folder at the address the app's settings name
		ContentServer.start(new File("stubs/content"), 18765);
		// setup runs the whole create, start and resume sequence, so the splash starts loading.
		final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		TestSupport.waitFor(() -> splash.findViewById(R.id.v_help).getVisibility() == View.VISIBLE);
		ViewPager pager = (ViewPager) splash.findViewById(R.id.pager);
		// setCurrentItem without smooth scrolling lands on each page at once, before the capture.
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			pager.setCurrentItem(i, false);
			show(splash, "splash_help_" + (i + 1));
		}
		splash.findViewById(R.id.btn_start_app).performClick();

		// The start button's intent is replayed into a new FrameActivity, since Robolectric does
		// not launch it.
		FrameActivity frame = Robolectric.buildActivity(FrameActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
		for (int i = 0; i < 4; i++) {
			ShadowTabHost.ShadowTabSpec tab = Shadow.extract(shadowOf(frame.getTabHost()).getSpecByTag("tab" + i));
			System.out.println("tab " + i + ": " + texts(tab.getIndicatorAsView()));
			Intent content = tab.getContentAsIntent();
			// The class is taken from the tab's content intent and the intent is passed on, so its
			// extras reach the screen unchanged.
			final Activity screen = Robolectric.buildActivity(Class.forName(content.getComponent().getClassName()).asSubclass(Activity.class), content).setup().get();
			// A screen without a v_loading view counts as loaded at once.
			TestSupport.waitFor(() -> screen.findViewById(R.id.v_loading) == null || screen.findViewById(R.id.v_loading).getVisibility() != View.VISIBLE);
			show(screen, "tab_" + i + "_" + screen.getClass().getSimpleName());
		}
	}

	static void show(Activity activity, String name) throws Exception {
		// let covers arrive and the screen lay itself out
		for (int i = 0; i < 10; i++) {
			// Real sleeps let background threads finish, and idling the main looper runs what they
			// posted; ten rounds give about 500 ms of wall time and 1 s of looper time.
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + name + ": " + texts(root));
		// The bitmap matches the decor view's laid-out size; native graphics mode makes draw
		// produce real pixels.
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		new File("target/screens").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	static String texts(View v) {
		// Skips invisible and gone subtrees, so hidden views never appear in the printout.
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		// Buttons are TextViews too, so their labels are included, and an empty text adds nothing;
		// texts "A", "" and "B" under one layout give "[A] [B] ".
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			return t.length() > 0 ? "[" + t + "] " : "";
		}
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}
}
