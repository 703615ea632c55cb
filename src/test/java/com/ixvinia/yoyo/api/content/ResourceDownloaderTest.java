/*
 * Checks that a queued animation download can be cancelled. Ids 7 and 8 are queued while the test
 * holds the queue's lock, id 8 is cancelled, and then only id 7 is downloaded from the local
 * server. Afterwards neither id reports progress, and the download handler holds no message with
 * what 100.
 */
package com.ixvinia.yoyo.api.content;

import static org.junit.Assert.*;

import com.ixvinia.yoyo.SendTest;
import com.ixvinia.yoyo.TestSupport;
import com.ixvinia.yoyo.api.util.PathUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourceDownloaderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void aQueuedDownloadCanBeCancelled() throws Exception {
		TestSupport.freshDevice();
		HttpServer server = TestSupport.serve(tmp.getRoot());
		SendTest.zip(new File(tmp.getRoot(), "7.md2"), "meta.cfg");
		SendTest.zip(new File(tmp.getRoot(), "8.md2"), "meta.cfg");
		ResourceDownloader downloader = ResourceDownloader.Intance();
		// holding the queue keeps the download thread from taking either id yet
		synchronized (downloader.mWaitingDownloadIds) {
			downloader.doDownloadAnimation(7);
			downloader.doDownloadAnimation(8);
			// An id still waiting reports 0 percent, while −1 is what the checks below expect once
			// an id is finished or dropped.
			assertEquals(0, downloader.getDownloadProgressInPercent(8));
			// The cancel succeeds because id 8 is still waiting in the queue.
			assertTrue(downloader.doCancelDownloadAnimation(8));
		}
		TestSupport.waitFor(() -> downloader.getDownloadProgressInPercent(7) == -1);
		assertTrue(PathUtil.hasDownloadedAnimation(7));
		// The pause gives the download thread time to take id 8 if the cancel had missed, so a
		// missing file shows that the cancel held.
		Thread.sleep(200);
		assertFalse(new File(PathUtil.getExternalAnimationResPath(8)).exists());
		assertEquals(-1, downloader.getDownloadProgressInPercent(8));
		// with nothing queued the download thread rests
		assertFalse(downloader.mDownloadHandler.hasMessages(100));
		server.stop(0);
	}
}
