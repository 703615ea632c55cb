/*
 * Tests the scene that downloads an animation and sends it. The archive named by id with .md2 is
 * served from tmp, fetched, checked and unzipped under PathUtil's animation path. A click on the
 * scene opens the message dialog, whose send button goes to WeChat or to a guide to install it.
 * Missing or broken archives close the scene with a timeout toast. A Handler on the main looper
 * copies each MessageCenter broadcast, so completions can count the 100 % reports afterwards.
 */
package com.ixvinia.yoyo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;

import com.ixvinia.yoyo.api.beans.FavoriteAnimationV3;
import com.ixvinia.yoyo.api.content.ResourceDownloader;
import com.ixvinia.yoyo.api.message.MessageCenter;
import com.ixvinia.yoyo.api.util.PathUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SendTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private HttpServer server;
	/**
	 * Copies are kept because the looper recycles a Message once it is handled, which would reset
	 * its what and arg1.
	 */
	private final List<Message> broadcasts = new ArrayList<Message>();

	@Before
	public void setUp() throws Exception {
		TestSupport.freshDevice();
		server = TestSupport.serve(tmp.getRoot());
		MessageCenter.addNewObserver(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				broadcasts.add(Message.obtain(msg));
			}
		});
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/**
	 * Writes an archive with one entry holding {}, under the given entry name.
	 */
	public static void zip(File file, String entry) throws Exception {
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(file))) {
			z.putNextEntry(new ZipEntry(entry));
			z.write("{}".getBytes());
		}
	}

	/**
	 * Adds the com.tencent.mm package to the shadow package manager, so the check for an installed
	 * app passes.
	 */
	static void installWeChat() {
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
	}

	/**
	 * Builds the activity with the given intent and runs it through setup.
	 */
	static <T extends android.app.Activity> T scene(Class<T> c, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(c, intent);
		return controller.setup().get();
	}

	@Test
	public void theSceneDownloadsTheAnimation_thenSendsItToWeChat() throws Exception {
		zip(new File(tmp.getRoot(), "5.md2"), "meta.cfg");
		// a favourite, under the test's default locale (en-US)
		final SendMessageToWxActivity send = scene(SendMessageToWxActivity.class,
				new Intent().putExtra("animation_data", new FavoriteAnimationV3(TestSupport.animation(5))));
		// Waits until a broadcast has arrived and the downloader reports -1 for id 5, then idles
		// so that every posted message is handled.
		TestSupport.waitFor(() -> !broadcasts.isEmpty() && ResourceDownloader.Intance().getDownloadProgressInPercent(5) == -1);
		shadowOf(Looper.getMainLooper()).idle();
		// the scene is told of 100 % once, when the files are unzipped
		assertEquals(1, completions());
		// The entry written by zip is found under the animation's root path.
		assertTrue(new File(PathUtil.getExternalAnimationRootPath(5), "meta.cfg").exists());

		// WeChat not installed: the guide to install it
		send.getCocos2dxGLSurfaceView().performClick();
		// A click on the GL view opens the dialog; sending with no package installed shows the
		// install guide, which is dismissed before trying again.
		Dialog edit = ShadowDialog.getLatestDialog();
		edit.findViewById(R.id.btn_send_weixin).performClick();
		assertEquals(send.getString(R.string.wechat_not_installed_tip),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		shadowOf(Looper.getMainLooper()).idle();

		// With the package present, the send intent carries command type 2, the edited text, and
		// JSON holding id 5 to com.tencent.mm.
		installWeChat();
		send.getCocos2dxGLSurfaceView().performClick();
		edit = ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.txt_desc_edit)).setText("送给你");
		edit.findViewById(R.id.btn_send_weixin).performClick();
		Intent toWeChat = shadowOf(send).getNextStartedActivity();
		assertEquals("com.tencent.mm", toWeChat.getPackage());
		assertEquals(2, toWeChat.getIntExtra("wx_command_type", 0));
		assertEquals("送给你", toWeChat.getStringExtra("wx_message_description"));
		assertTrue(toWeChat.getStringExtra("wx_message_ext_info").contains("\"id\":5"));
	}

	/**
	 * Counts the download-info broadcasts whose arg1 is 100.
	 */
	int completions() {
		int n = 0;
		for (Message m : broadcasts) {
			n += m.what == MessageCenter.MSG_UPDATE_ANIMATION_DOWNLOAD_INFO && m.arg1 == 100 ? 1 : 0;
		}
		return n;
	}

	@Test
	public void aFailedDownloadOrABrokenArchiveIsShownAndTheSceneCloses() throws Exception {
		// Id 6 has no file on the server and id 9 has one that is not a zip; both must end the
		// same way.
		Files.write(new File(tmp.getRoot(), "9.md2").toPath(), "not a zip".getBytes());
		for (long id : new long[] { 6, 9 }) {
			final SendMessageToWxActivity send = scene(SendMessageToWxActivity.class,
					new Intent().putExtra("animation_data", TestSupport.animation(id)));
			TestSupport.waitFor(() -> send.isFinishing());
			assertEquals("网络超时，请稍后再试", ShadowToast.getTextOfLatestToast());
			assertFalse(PathUtil.hasDownloadedAnimation(id));
		}
		// Neither failure reported 100 %.
		assertEquals(0, completions());
	}

	@Test
	public void unzip_aBrokenArchiveIsNotADownload() throws Exception {
		// A non-zip file at the res path does not count as downloaded and is deleted; a valid
		// archive at the same path is unzipped and counted.
		File md2 = new File(PathUtil.getExternalAnimationResPath(11));
		md2.getParentFile().mkdirs();
		Files.write(md2.toPath(), "not a zip".getBytes());
		assertFalse(PathUtil.hasDownloadedAnimation(11));
		assertFalse(md2.exists());

		zip(md2, "meta.cfg");
		assertTrue(PathUtil.hasDownloadedAnimation(11));
		assertTrue(new File(PathUtil.getExternalAnimationRootPath(11), "meta.cfg").exists());
	}
}
