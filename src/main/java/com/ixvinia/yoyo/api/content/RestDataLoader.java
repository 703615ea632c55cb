/*
 * Loads paged lists of animations and animation categories, trying a cached XML file under the app
 * root directory first or fetching the same file name through the REST client. A fetched response
 * is written to disk and then parsed back from the cache. Work runs on new threads or in HTTP
 * callbacks, and most results are posted to the main looper, with each call passing the caller's
 * cbTag back unchanged. Cache files are named by kind and page, such as hot_3.xml, latest_3.xml,
 * category_7_3.xml and categorys_3.xml, and the clear methods delete every page of one kind by its
 * prefix. Favorites come from the database instead of files.
 */
package com.ixvinia.yoyo.api.content;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixvinia.yoyo.MiYouApp;
import com.ixvinia.yoyo.R;
import com.ixvinia.yoyo.api.beans.FavoriteAnimationV3;
import com.ixvinia.yoyo.api.db.DBUtils;
import com.ixvinia.yoyo.api.exception.ServerException;
import com.ixvinia.yoyo.api.exception.ToastException;
import com.ixvinia.yoyo.api.net.YoYoRestClient;
import com.ixvinia.yoyo.api.server.beans.MYAnimationCategory;
import com.ixvinia.yoyo.api.server.beans.MYAnimationV3;
import com.ixvinia.yoyo.api.util.AppUISharedReference;
import com.ixvinia.yoyo.api.util.FileUtils;
import com.ixvinia.yoyo.api.util.PathUtil;
import com.ixvinia.yoyo.api.util.ResouceUtil;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * All members are static, and the class keeps no fields; the only shared state is the cache files
 * and the last category refresh time kept in the app's UI preferences.
 */
public class RestDataLoader {
	/**
	 * Receives animation page results; hasNextPage and data come from the parsed message, and
	 * cbTag is the value the caller passed in.
	 */
	public interface LoadAnimationDataListener {
		void onLoadSuccess(boolean hasNextPage, List<MYAnimationV3> data, long cbTag);

		void onLoadFailed(String errorMsg, long cbTag);
	}

	/**
	 * Same contract as the animation listener, for category pages; loadAnimationCategorys may call
	 * it more than once for one request, first from cache and then from the server.
	 */
	static public interface LoadAnimationCategoryListener {
		void onLoadSuccess(boolean hasNextPage,
				List<MYAnimationCategory> categorys, long cbTag);

		void onLoadFailed(String errorMsg, long cbTag);
	}

	/**
	 * Deletes every cached hot page at once; the check lowercases the file name, so HOT_1.XML also
	 * matches. If list returns null because the directory cannot be read, the guard below makes
	 * this a no-op.
	 */
	public static void clearHotAnimatationCache() {
		File dirFile = new File(PathUtil.getAppRootPath());
		String[] fileList = dirFile.list(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				if (filename.toLowerCase().startsWith("hot_") && filename.toLowerCase().endsWith(".xml"))
					return true;
				return false;
			}
		});
		if (fileList != null && fileList.length > 0)
			for (int i = 0; i < fileList.length; i++)
				FileUtils.deleteFile(PathUtil.getAppRootPath(), fileList[i]);
	}
	
	/**
	 * Same prefix deletion as the hot cache, for files named latest_<page>.xml.
	 */
	public static void clearLatestAnimationCache() {
		File dirFile = new File(PathUtil.getAppRootPath());
		String[] fileList = dirFile.list(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				if (filename.toLowerCase().startsWith("latest_") && filename.toLowerCase().endsWith(".xml"))
					return true;
				return false;
			}
		});
		if (fileList != null && fileList.length > 0)
			for (int i = 0; i < fileList.length; i++)
				FileUtils.deleteFile(PathUtil.getAppRootPath(), fileList[i]);
	}

	/**
	 * Deletes every cached category list page, categorys_<page>.xml; the per-category files use a
	 * different prefix, so category_5_1.xml is kept.
	 */
	public static void clearCategorysCache() {
		File dirFile = new File(PathUtil.getAppRootPath());
		String[] fileList = dirFile.list(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				if (filename.toLowerCase().startsWith("categorys_") && filename.toLowerCase().endsWith(".xml"))
					return true;
				return false;
			}
		});
		if (fileList != null && fileList.length > 0)
			for (int i = 0; i < fileList.length; i++)
				FileUtils.deleteFile(PathUtil.getAppRootPath(), fileList[i]);
	}

	/**
	 * The trailing underscore in the prefix keeps ids apart: for categoryId "1" the prefix is
	 * category_1_, which matches category_1_2.xml but not category_12_2.xml. Only the file name is
	 * lowercased, so categoryId must already be lowercase to match.
	 */
	public static void clearCategoryData(final String categoryId) {
		File dirFile = new File(PathUtil.getAppRootPath());
		String[] fileList = dirFile.list(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				if (filename.toLowerCase().startsWith("category_" + categoryId + "_") && filename.toLowerCase().endsWith(".xml"))
					return true;
				return false;
			}
		});
		if (fileList != null && fileList.length > 0)
			for (int i = 0; i < fileList.length; i++)
				FileUtils.deleteFile(PathUtil.getAppRootPath(), fileList[i]);
	}

	/**
	 * Tries the cache first when isUseLocalInProprity is true; false forces a server request for
	 * this page.
	 */
	public static void loadHotAnimation(LoadAnimationDataListener l, int pageId, long cbTag, boolean isUseLocalInProprity) {
		loadAnimationAsync("hot_" + pageId + ".xml", l, cbTag, isUseLocalInProprity, null);
	}

	/**
	 * Always goes to the server, and the callback clears every hot page, not only pageId, on the
	 * worker thread before the request, so later pages of a refreshed list are fetched fresh too.
	 */
	public static void doRefreshHotAnimation(LoadAnimationDataListener l, int pageId, long cbTag) {
		loadAnimationAsync("hot_" + pageId + ".xml", l, cbTag, false, new Runnable() {
			@Override
			public void run() {
				clearHotAnimatationCache();
			}
		});
	}
	
	public static void loadLatestAnimation(LoadAnimationDataListener l, int pageId, long cbTag, boolean isUseLocalInProprity) {
		loadAnimationAsync("latest_" + pageId + ".xml", l, cbTag, isUseLocalInProprity, null);
	}
	
	/**
	 * Same flow as the hot refresh, wiping all latest_ pages before the server request.
	 */
	public static void doRefreshLatestAnimation(LoadAnimationDataListener l, int pageId, long cbTag) {
		loadAnimationAsync("latest_" + pageId + ".xml", l, cbTag, false, new Runnable() {
			@Override
			public void run() {
				clearLatestAnimationCache();
			}
		});
	}

	/**
	 * id and pageId together form the file name, so page 2 of category 7 is category_7_2.xml.
	 */
	public static void loadAnimationsInCategory(final int id, LoadAnimationDataListener l, int pageId, long cbTag, boolean isUseLocalInProprity) {
		loadAnimationAsync("category_" + id + "_" + pageId + ".xml", l, cbTag, isUseLocalInProprity, null);
	}

	/**
	 * The int id is turned into a string for the prefix match, which wipes every cached page of
	 * this category before the fresh request.
	 */
	public static void doRefreshAnimationsInCategory(final int id, LoadAnimationDataListener l, int pageId, long cbTag) {
		loadAnimationAsync("category_" + id + "_" + pageId + ".xml", l, cbTag, false, new Runnable() {
			@Override
			public void run() {
				clearCategoryData(id + "");
			}
		});
	}

	/**
	 * Reads count favorites starting at offset on a new thread and posts them to the main looper.
	 * hasNextPage is inferred from a full page: with count 20, 20 rows give true and 12 give
	 * false, so a list of exactly 20 reports one more, empty page. The listener never gets
	 * onLoadFailed from here.
	 */
	public static void loadFavAnimations(final int offset, final int count, final Context ctx, final LoadFavAnimationDataListener l, final long cbTag) {

		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<FavoriteAnimationV3> data = DBUtils.getIntstance(ctx).mFavDelegateV2.getAnimations(offset, count);

				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						l.onLoadSuccess(data, data.size() >= count, cbTag);
					}
				});
			}
		}).start();
	}

	/**
	 * Runs clearCacheCallBack first so the cache check below cannot pick up a file that a refresh
	 * is meant to discard. A missing file, a ToastException or a null parse all leave msg null and
	 * fall through to the server, with the local errors only printed.
	 */
	public static void loadAnimationAsync(final String fileName, final LoadAnimationDataListener l, final long cbTag, final boolean isLocalInProprity, final Runnable clearCacheCallBack) {

		new Thread(new Runnable() {
			@Override
			public void run() {
				if (clearCacheCallBack != null)
					clearCacheCallBack.run();

				DataJSONHandler.AnimationDataListMessageWithPage msg = null;
				if (isLocalInProprity)
					try {
						msg = loadAnimationFromLocalCache(fileName, false);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (ToastException e) {
						e.printStackTrace();
					}
				if (msg != null) {
					final DataJSONHandler.AnimationDataListMessageWithPage dataMsg = msg;

					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							l.onLoadSuccess(dataMsg.isHasNextPage(), dataMsg.getData(), cbTag);
						}
					});
				}
				else
					loadAnimationFromServer(fileName, l, cbTag);
			}
		}).start();
	}

	/**
	 * fileName is both the request path and the cache file name, so the response for hot_2.xml is
	 * saved as hot_2.xml. Each request carries ver_code=1, and the handler accepts only XML
	 * content types.
	 */
	static void loadAnimationFromServer(final String fileName, final LoadAnimationDataListener l, final long cbTag) {
		final RequestParams params = new RequestParams();
		String pair = "ver_code";
		params.put(pair, "1");

		String[] allowedContentTypes = new String[] { "text/xml", "application/xml" };
		BinaryHttpResponseHandler handler = new BinaryHttpResponseHandler(allowedContentTypes) {
			@Override
			public void onSuccess(final byte[] responseBody) {
				if (FileUtils.sdcardReady(MiYouApp.Instance())) {
					FileUtils.writeFromBuffer(PathUtil.getAppRootPath(),
							fileName, responseBody);

					DataJSONHandler.AnimationDataListMessageWithPage msg = null;
					String errMsg = "";
					try {
						msg = loadAnimationFromLocalCache(fileName, true);
					} catch (FileNotFoundException e) {
						errMsg = ResouceUtil.loadStringById(R.string.err_net_timeout);
						e.printStackTrace();
					} catch (ToastException e) {
						errMsg = e.getServerErrorMsg();
						e.printStackTrace();
					}
					if (msg != null) {
						final DataJSONHandler.AnimationDataListMessageWithPage dataMsg = msg;
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								l.onLoadSuccess(dataMsg.isHasNextPage(), dataMsg.getData(), cbTag);

							}
						});
					} else {
						final String errorMsg = errMsg;
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								l.onLoadFailed(errorMsg, cbTag);
							}
						});
					}
				} else {
					// Without storage nothing is written or parsed, and the listener gets the
					// storage tip.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							l.onLoadFailed(ResouceUtil.loadStringById(R.string.sdcard_not_ready_tip), cbTag);
						}
					});
				}

			}

			@Override
			public void onFailure(final Throwable error, final String content) {
				{
					DataJSONHandler.AnimationDataListMessageWithPage msg = null;

					try {
						msg = loadAnimationFromLocalCache(fileName, true);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (ToastException e) {
						e.printStackTrace();
					}
					if (msg != null) {
						final DataJSONHandler.AnimationDataListMessageWithPage dataMsg = msg;

						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								l.onLoadSuccess(dataMsg.isHasNextPage(), dataMsg.getData(), cbTag);
							}
						});
					} else {
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								l.onLoadFailed(ResouceUtil.loadStringById(R.string.err_net_timeout), cbTag);
							}
						});

					}
				}
			}
		};

		YoYoRestClient.getApi(fileName, params, handler);
	}

	/**
	 * isUseMetaCache is passed straight to CacheManager; the cache-first path passes false and the
	 * paths after a download or network failure pass true.
	 */
	static DataJSONHandler.AnimationDataListMessageWithPage loadAnimationFromLocalCache(String cacheFileName, boolean isUseMetaCache) throws FileNotFoundException, ToastException {
		String strContent =  CacheManager.readStringFromCache("data", cacheFileName, isUseMetaCache);
		DataJSONHandler.AnimationDataListMessageWithPage msg = null;

		try {
			msg = DataJSONHandler.parseGetAnimationDataFromJSON(strContent);
		} catch (ServerException e) {
			// A server error reaches callers as a ToastException carrying the server's own text.
			// A null parse result is passed through as null.
			e.printStackTrace();
			throw new ToastException(e.getServerErrorMsg());
		}

		return msg;
	}

	/**
	 * With loadFromLocalInPrior set, cached categories are delivered at once from a worker thread,
	 * and the server is asked again only if at least 300 milliseconds have passed since the saved
	 * refresh time. For example, a last refresh at 1000 with now at 1200 skips the request, while
	 * now at 1300 makes it. The listener may therefore be called twice for one call.
	 */
	public static void loadAnimationCategorys(final LoadAnimationCategoryListener l, boolean loadFromLocalInPrior, int pageId, final long cbTag) {
		final String categoryFileName = "categorys_" + pageId + ".xml";

		if (loadFromLocalInPrior) {
			loadAnimationCategoryFromLocalCacheAsync(categoryFileName, l, cbTag);

			long lastCurDate = System.currentTimeMillis();
			AppUISharedReference refers = MiYouApp.Instance().getUIReference();
			if (lastCurDate >= refers.getLastRefreshCategoryDate() + 300) {
				final RequestParams params = new RequestParams();

				params.put(new String("ver_code"), "1");

				String[] allowedContentTypes = new String[] { "text/xml", "application/xml" };

				BinaryHttpResponseHandler handler = new BinaryHttpResponseHandler(allowedContentTypes) {

					@Override
					public void onSuccess(final byte[] responseBody) {
						// The refresh time is saved only after the write and the cache read have
						// run, so when storage is not ready the next call tries the server again.
						if (FileUtils.sdcardReady(MiYouApp.Instance())) {
							FileUtils.writeFromBuffer(PathUtil.getAppRootPath(),
									categoryFileName, responseBody);

							loadAnimationCategoryFromLocalCache(categoryFileName, l, cbTag);
							AppUISharedReference refers = MiYouApp.Instance().getUIReference();
							refers.setLastRefreshCategoryDate(System.currentTimeMillis());
						} else {
							// This failure is reported directly from the HTTP callback rather than
							// posted to the main looper like the other results.
							l.onLoadFailed(ResouceUtil.loadStringById(R.string.sdcard_not_ready_tip), cbTag);
						}
					}

					@Override
					public void onFailure(final Throwable error, final String content) {
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							public void run() {

							}
						});
						// On failure the cached copy is parsed again, so a listener that already
						// got the cache result receives it a second time.
						loadAnimationCategoryFromLocalCache(categoryFileName, l, cbTag);
					}
				};

				YoYoRestClient.getApiAsync(categoryFileName, params, handler);
			}

		} else {
			// Without the local preference there is no time check, and the server is always asked.
			final RequestParams params = new RequestParams();
			String pair = "ver_code";
			params.put(pair, "1");
			String[] allowedContentTypes = new String[] { "text/xml", "application/xml" };

			BinaryHttpResponseHandler handler = new BinaryHttpResponseHandler(allowedContentTypes) {

				@Override
				public void onSuccess(byte[] responseBody) {
					if (FileUtils.sdcardReady(MiYouApp.Instance())) {
						// Here the refresh time is saved before the write, unlike in the
						// cache-first branch.
						AppUISharedReference refers = MiYouApp.Instance().getUIReference();
						refers.setLastRefreshCategoryDate(System.currentTimeMillis());
						FileUtils.writeFromBuffer(PathUtil.getAppRootPath(),
								categoryFileName, responseBody);
						loadAnimationCategoryFromLocalCache(categoryFileName, l, cbTag);
					} else {
						l.onLoadFailed(ResouceUtil.loadStringById(R.string.sdcard_not_ready_tip), cbTag);
					}
				}

				@Override
				public void onFailure(final Throwable error, final String content) {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							l.onLoadFailed(ResouceUtil.loadStringById(R.string.err_net_timeout), cbTag);
						}
					});

					loadAnimationCategoryFromLocalCache(categoryFileName, l, cbTag);
				}
			};

			YoYoRestClient.getApiAsync(categoryFileName, params, handler);
		}
	}

	/**
	 * Moves the file read and parse off the caller's thread; results still arrive through the main
	 * looper.
	 */
	private static void loadAnimationCategoryFromLocalCacheAsync(final String cacheFileName, final LoadAnimationCategoryListener l, final long cbTag) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				loadAnimationCategoryFromLocalCache(cacheFileName, l, cbTag);
			}
		}).start();
	}

	/**
	 * Category files are read from the "meta" cache section, while animation pages use "data". The
	 * parsed list is copied into a new ArrayList before it reaches the listener. A missing file or
	 * a ToastException gives the generic loading-failure text, and a ServerException passes the
	 * server's own message through.
	 */
	static void loadAnimationCategoryFromLocalCache(final String cacheFileName, final LoadAnimationCategoryListener l, final long cbTag) {
		try {
			final DataJSONHandler.GetAnimationCategoryDataMessage msg = DataJSONHandler.parseGetAnimationCategoryDataFromJSON(CacheManager.readStringFromCache("meta", cacheFileName));
			if (msg == null) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						l.onLoadFailed(ResouceUtil.loadStringById(R.string.app_loading_fail), cbTag);
					}
				});
			} else {
				final List<MYAnimationCategory> categorys = new ArrayList<MYAnimationCategory>();
				categorys.addAll(msg.getData());

				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						l.onLoadSuccess(msg.isHasNextPage(), categorys, cbTag);
					}
				});
			}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					l.onLoadFailed(ResouceUtil.loadStringById(R.string.app_loading_fail), cbTag);
				}
			});
		} catch (ServerException e) {
			final String errMsg = e.getServerErrorMsg();
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					l.onLoadFailed(errMsg, cbTag);
				}
			});
			e.printStackTrace();
		} catch (ToastException e) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					l.onLoadFailed(ResouceUtil.loadStringById(R.string.app_loading_fail), cbTag);
				}
			});
		}
	}

	/**
	 * Favorite results; data comes before hasNextPage here, the reverse of the other listeners.
	 */
	public interface LoadFavAnimationDataListener {
		void onLoadSuccess(List<FavoriteAnimationV3> data, boolean hasNextPage, long cbTag);

		void onLoadFailed(String errorMsg, long cbTag);
	}
}
