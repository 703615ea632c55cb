/*
 * Loads bitmaps through three tiers: an in-memory map of soft references, cover cache files on
 * disk, and downloads on one background HandlerThread. loadDrawable answers at once with a cached
 * bitmap or the default resource image, and for a non-asset URL that is not on disk it queues a
 * download. The worker writes the file, decodes it, and posts the bitmap to the caller's callback
 * on the main thread. init must run before any download is queued and destroy stops the worker, so
 * the two bracket the loader's use.
 */
package com.ixvinia.yoyo.api.content;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.ixvinia.yoyo.MiYouApp;
import com.ixvinia.yoyo.R;
import com.ixvinia.yoyo.api.server.beans.MYAnimation;
import com.ixvinia.yoyo.api.util.FileUtils;
import com.ixvinia.yoyo.api.util.PathUtil;
import com.ixvinia.yoyo.api.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 异步图片加载器
 * 
 */
public class AsyncImageLoader {
	/**
	 * Hashtable methods are synchronized, so the UI thread and the worker can share it; a soft
	 * reference may be cleared by the GC, and every reader treats a cleared one as a cache miss.
	 */
	final static Hashtable<String, SoftReference<Bitmap>> imageCache = new Hashtable<String, SoftReference<Bitmap>>();

	/**
	 * Downloaded files are written while holding this lock.
	 */
	static Object lockObj = new Object();
	private static LoadImageWorkThread loadThread;

	/**
	 * 在本地cache中加载缓存到内存中
	 */
	static Bitmap loadImageFromLocalCache(String imageUrl) {
		Bitmap d = null;
		// Asset URLs are read as given. Any other URL is mapped to its cache file; the URL stays
		// the cache key, as loadDrawable looks it up.
		String localImagePath = imageUrl;
		if (!imageUrl.startsWith(FileUtils.ASSETS_FILE_MODE)) {
			localImagePath = PathUtil
					.getLocalCoverCacheFullPathByUrl(imageUrl);
		}

		// 从文件读取流
		InputStream inputStream = FileUtils.readToInputStream(localImagePath);
		// A null stream means no readable file, and the method returns null without touching the
		// cache.
		if (inputStream != null) {
			d = BitmapFactory.decodeStream(inputStream);

			if (d != null) {
				imageCache.put(imageUrl, new SoftReference<Bitmap>(d));
			} else {
				// An undecodable file is deleted, so the next request downloads it again instead
				// of failing on the same bad file.
				FileUtils.deleteFile(localImagePath);
			}

			try {
				inputStream.close();
			} catch (Exception e) {
			}
		}

		return d;
	}

	private static Bitmap getBitmapFromResource(Context context, int resId) {
		Bitmap d = null;
		// The "resouce_" prefix keeps resource entries apart from URL keys; resource id 42, for
		// example, is cached under "resouce_42".
		String imageUrl = "resouce_" + resId;
		SoftReference<Bitmap> sr = imageCache.get(imageUrl);
		if (sr != null) {
			d = sr.get();
		}

		// A recycled bitmap can no longer be drawn, so it is treated like a cleared entry and
		// decoded again.
		if (d == null || d.isRecycled()) {
			imageCache.remove(imageUrl);
			d = BitmapFactory.decodeResource(context.getResources(), resId);
			imageCache.put(imageUrl, new SoftReference<Bitmap>(d));
		}

		return d;
	}
	
	
	/**
	 * 初始化图片加载线程
	 */
	public static void init() {
		// Must run before loadDrawable reaches the network path, which uses loadThread.
		loadThread = new LoadImageWorkThread();
		loadThread.init();
	}
	
	/**
	 * 删除cache
	 * @param imageUrl
	 */
	public static void removeCache( String imageUrl ){
		// Recycles the bitmap it removes, so any caller still holding that bitmap must not draw
		// it; the disk file is deleted too, forcing a fresh download.
		SoftReference<Bitmap> bmpRef = imageCache.remove(imageUrl);
		if( bmpRef != null ){
			Bitmap bmp = bmpRef.get();
			if(bmp != null && (!bmp.isRecycled())){
				bmp.recycle();
			}
		}
		
		FileUtils.deleteFile(PathUtil.getLocalCoverCacheFullPathByUrl(imageUrl));
	}

	/**
	 * 下载图片的回调
	 */
	public interface ImageCallback {
		void imageLoaded(Bitmap imageBitmap, Object cbId);
	}

	/**
	 * 异步图片加载
	 */
	public static Bitmap loadDrawable(Context context, final String imageUrl,
			final ImageCallback imageCallback, Object cbId, int defaultResourceId) {
		Bitmap d;
		// A null or empty URL yields the default image and never queues a download.
		if (StringUtil.isNullOrEmpty(imageUrl)) {
			d = getBitmapFromResource(context, defaultResourceId);
		} else {
			if (imageCache.containsKey(imageUrl)) {

				SoftReference<Bitmap> softReference = imageCache.get(imageUrl);
				if (softReference.get() != null) {
					d = softReference.get();
					return d;
				} else {
					// A cleared reference is dropped and the lookup falls through to the disk
					// file.
					imageCache.remove(imageUrl);
				}
			}

			// A successful disk load also puts the bitmap back into the memory cache.
			d = loadImageFromLocalCache(imageUrl);

			if (d == null) {
				// 文件不在cache中

				// 是否本地资源
				if (imageUrl.startsWith(FileUtils.ASSETS_FILE_MODE)) {
					// An asset URL that failed to decode falls back to the default image; assets
					// are never downloaded.
					d = getBitmapFromResource(context, defaultResourceId);
				} else {
					// 需要从网络加载
					loadThread.sendLoadImageTask(imageUrl, imageCallback,
							cbId);

					// 使用默认图片提示下载中
					d = getBitmapFromResource(context, defaultResourceId);
				}
			}
		}

		// For a queued download the caller gets the default image now and the real bitmap later
		// through its callback.
		return d;
	}

	/**
	 * 直接获取动画缩略图
	 * @param ani
	 */
	public static Bitmap getAnimationThumbnail(MYAnimation ani) {
		// Looks up by file path, never downloads, and unlike loadImageFromLocalCache leaves an
		// undecodable file in place and returns the default thumbnail.
		Bitmap d;
		String path = PathUtil.getAnimationThumbnail(ani);
		if (StringUtil.isNullOrEmpty(path)) {
			//sd卡不可写 或者  本地不存在
			d = getBitmapFromResource(MiYouApp.Instance(),
					R.drawable.default_animation_thumbnai);
		} else {
			if (imageCache.containsKey(path)) {
				SoftReference<Bitmap> softReference = imageCache.get(path);
				if (softReference.get() != null) {
					d = softReference.get();
					return d;
				} else {
					imageCache.remove(path);
				}
			}

			// 从文件读取流
			d = null;
			InputStream inputStream = FileUtils.readToInputStream(path);
			
			if (inputStream != null) {
				d = BitmapFactory.decodeStream(inputStream);
				if (d != null) {
					imageCache.put(path, new SoftReference<Bitmap>(d));
				}
				
				try {
					inputStream.close();
				} catch (Exception e) {					
				}
			}			
			
			if(d == null){
				//加载位图失败
				d = getBitmapFromResource(MiYouApp.Instance(),
						R.drawable.default_animation_thumbnai);
			}
		}

		return d;
	}

	/**
	 * Drops the references without recycling the bitmaps, so any bitmaps still held elsewhere stay
	 * valid.
	 */
	public static void clearCache() {
		// 清理掉cache中所有的 key
		synchronized (imageCache) {
			imageCache.clear();
		}
	}

	/**
	 * A single thread handles queued downloads one at a time in the order they were sent.
	 */
	static class LoadImageWorkThread extends HandlerThread {
		Handler mHandler;

		public LoadImageWorkThread() {
			super("image_load_thread", 1);
		}

		/**
		 * 发送图片加载任务
		 */
		public void sendLoadImageTask(String imageUrl, ImageCallback cb,
				Object cbId) {
			// Code 100 marks load tasks; destroy removes the pending ones by the same code.
			Message msg = mHandler.obtainMessage(100);
			MsgData data = new MsgData();
			data.cb = cb;
			data.cbId = cbId;
			data.imageUrl = imageUrl;

			msg.obj = data;
			mHandler.sendMessage(msg);
		}

		/*
		 * 执行初始化
		 */
		public void init() {
			// start must come before getLooper, which waits for the thread's looper; the handler
			// reads the static loadThread, which init has just assigned to this instance.
			start();

			mHandler = new Handler(AsyncImageLoader.loadThread.getLooper()) {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 100) {
						final MsgData data = (MsgData) msg.obj;
						final String imageUrl = data.imageUrl;
						final ImageCallback callback = data.cb;
						final Object cbId = data.cbId;

						// 如果本地已经缓存了
						if (FileUtils.isFileExist(PathUtil
								.getLocalCoverCacheFullPathByUrl(imageUrl))) {
							Bitmap d = null;
							if (imageCache.containsKey(imageUrl)) {

								SoftReference<Bitmap> softReference = imageCache
										.get(imageUrl);
								if (softReference != null && softReference.get() != null) {
									d = softReference.get();
								}
							}

							if(d == null)
								d = loadImageFromLocalCache(imageUrl);
							
							if (d != null) {
								final Bitmap dd = d;
								// Callbacks are posted to the main looper so the receiving code
								// can update views.
								new Handler(Looper.getMainLooper())
										.post(new Runnable() {

											@Override
											public void run() {
												if (callback != null) {
													callback.imageLoaded(dd,
															cbId);
												}
											}
										});
							}
						} else {
							// Any failure in the request is swallowed; whether the file exists
							// afterwards is the only thing that decides whether a callback is
							// made.
							try {
								HttpClient client = new DefaultHttpClient();
								HttpGet get = new HttpGet(imageUrl);
								HttpResponse response = client
										.execute(get);
								HttpEntity entity = response
										.getEntity();
								entity.getContentLength();
								InputStream is = entity.getContent();

								int statusCode = response.getStatusLine()
										.getStatusCode();
								// Only a 200 response with a body and a non-empty URL is written
								// to disk; otherwise no file appears and no callback follows.
								if (is != null && statusCode == 200 && imageUrl != null
										&& !imageUrl.equals("")) {

									synchronized (lockObj) {
										// 阻塞住图片下载
										FileUtils.writeFromInput(PathUtil
												.getCoverCacheRootPath(),
												PathUtil
														.getLocalCoverCachePathByUrl(imageUrl),
												is);
									}

									try {
										is.close();
									} catch (IOException e1) {
										e1.printStackTrace();
									}
								}
							} catch (Exception e) {
							}

							if (FileUtils.isFileExist(PathUtil
									.getLocalCoverCacheFullPathByUrl(imageUrl))) {

								final Bitmap d;
								// A live in-memory bitmap is reused and its entry removed;
								// otherwise the new file is decoded, which also caches it.
								if (imageCache.containsKey(imageUrl)) {
									SoftReference<Bitmap> softReference = imageCache
											.get(imageUrl);
									if (softReference != null
											&& softReference.get() != null) {
										d = softReference.get();
									} else {
										// 文件还在 但是缓存丢失
										d = null;
									}

									imageCache.remove(imageUrl);
								} else {
									// 不包含在缓存中
									d = null;
								}

								Bitmap d2 = d;
								if(d2 == null)
									d2 = loadImageFromLocalCache(imageUrl);
								
								final Bitmap dd = d2;
								
								if (dd != null && imageUrl != null) {

									new Handler(Looper.getMainLooper())
											.post(new Runnable() {

												@Override
												public void run() {
													if (callback != null) {
														callback.imageLoaded(
																dd, cbId);
													}
												}
											});
								}
							}
						}
					}
				}
			};
		}

		/**
		 * Carries one queued request from sendLoadImageTask to the worker's handler.
		 */
		static class MsgData {
			ImageCallback cb;
			Object cbId;
			String imageUrl;

			private MsgData() {
			}
		}
	};
	
	/**
	 * Clears the memory cache, drops pending load tasks and quits the looper; init must run again
	 * before the next download can be queued.
	 */
	public static void destroy() {
		imageCache.clear();
		if(loadThread != null){
			loadThread.mHandler.removeMessages(100);
			loadThread.quit();
		}
		
		loadThread = null;
	}
}
