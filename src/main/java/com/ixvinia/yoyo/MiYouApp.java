/*
 * Holds app-wide state in one instance reachable through Instance() once onCreate has run: stored
 * settings, the parsed built-in meta, favourite ids and the live engine activities. onCreate only
 * builds helpers; init must succeed before the base url getters or isBuiltinAnimation are called,
 * since those read getMeta() without a null check.
 */
package com.ixvinia.yoyo;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.ixvinia.yoyo.api.content.AsyncImageLoader;
import com.ixvinia.yoyo.api.db.DBUtils;
import com.ixvinia.yoyo.api.exception.AppInitException;
import com.ixvinia.yoyo.api.json.JSONMessageUtil;
import com.ixvinia.yoyo.api.server.beans.AppBuiltInMetaMessage;
import com.ixvinia.yoyo.api.server.beans.MYAnimation;
import com.ixvinia.yoyo.api.server.beans.UmengConfigOnLineMessage;
import com.ixvinia.yoyo.api.util.AppSharedReference;
import com.ixvinia.yoyo.api.util.AppUISharedReference;
import com.ixvinia.yoyo.api.util.FileUtils;
import com.ixvinia.yoyo.api.util.ResouceUtil;
import com.ixvinia.yoyo.pay.PayCertificateUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The application: stored settings, the built-in meta from assets/data/app_meta.json (base urls
 * and built-in animations), the favourite ids and the open screens.
 */
public class MiYouApp extends Application {

	private static final String META_ASSET = "data/app_meta.json";

	/**
	 * Set in onCreate; null before the framework has created the application.
	 */
	private static MiYouApp instance;

	private AppSharedReference mAppReference;
	private AppUISharedReference mUIReference;
	private AppBuiltInMetaMessage mMeta;
	private final List<Activity> mStartedActivitys = new ArrayList<Activity>();
	/**
	 * Filled and emptied only by the lifecycle callback registered in onCreate, and only with
	 * Cocos2dxActivity instances.
	 */
	private final List<Activity> mCocos2dxActivitys = new ArrayList<Activity>();
	/**
	 * Synchronized so that init filling it on the launch thread and callers on other threads can
	 * share it.
	 */
	private final Set<String> mFavAnimationIds = Collections.synchronizedSet(new HashSet<String>());

	public static MiYouApp Instance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		mAppReference = new AppSharedReference(this);
		mUIReference = new AppUISharedReference(this);
		ResouceUtil.init(this);
		AsyncImageLoader.init();
		// Tracks every engine activity from creation to destruction, so
		// removeAndDestroyAllCocos2dxActivity can find them; the other callbacks do nothing.
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity a, Bundle b) {
				if (a instanceof Cocos2dxActivity) mCocos2dxActivitys.add(a);
			}
			public void onActivityDestroyed(Activity a) {
				mCocos2dxActivitys.remove(a);
			}
			public void onActivityStarted(Activity a) {}
			public void onActivityResumed(Activity a) {}
			public void onActivityPaused(Activity a) {}
			public void onActivityStopped(Activity a) {}
			public void onActivitySaveInstanceState(Activity a, Bundle b) {}
		});
	}

	/**
	 * Runs on the launch thread: reads the built-in meta and the favourite ids.
	 */
	public void init() throws AppInitException {
		// A null meta means the assets file could not be read or parsed; failing here stops the
		// launch before any getter dereferences it.
		if (getMeta() == null) {
			throw new AppInitException();
		}
		// Clearing first makes init repeatable: the set then mirrors the database instead of
		// piling up ids.
		mFavAnimationIds.clear();
		mFavAnimationIds.addAll(DBUtils.getIntstance(this).mFavDelegateV2.getAllFavAnimationIds());
	}

	/**
	 * Parses the asset once and caches it; synchronized so concurrent first calls parse it only
	 * once. After a failure mMeta stays null and the next call tries again.
	 */
	private synchronized AppBuiltInMetaMessage getMeta() {
		if (mMeta == null) {
			try {
				mMeta = (AppBuiltInMetaMessage) JSONMessageUtil.parse(
						FileUtils.readStringFromAssets(this, META_ASSET), AppBuiltInMetaMessage.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mMeta;
	}

	public AppSharedReference getAppReference() {
		return mAppReference;
	}

	public AppUISharedReference getUIReference() {
		return mUIReference;
	}

	public UmengConfigOnLineMessage.ChangeSplashBgMessage getSplashMsg() {
		return mAppReference.getSplashBg();
	}

	/**
	 * The channel this build is published on, from the manifest's UMENG_CHANNEL meta-data.
	 */
	public String getChannelId() {
		// Returns null when the key is absent and an empty string when the lookup throws, for
		// instance when the manifest has no meta-data bundle.
		try {
			return getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA)
					.metaData.getString("UMENG_CHANNEL");
		} catch (Exception e) {
			return "";
		}
	}

	public int getVersionCode() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/**
	 * The base urls end in '/'. A url set by the online config is stored and wins over the meta.
	 */
	public String getBaseServerUrl() {
		// The second argument is the default used until setBaseServerUrl stores a value; with
		// nothing stored, the meta's server url is returned.
		return mAppReference.getString("base_server_url", getMeta().getServerUrl());
	}

	public void setBaseServerUrl(String url) {
		mAppReference.putString("base_server_url", url);
	}

	public String getBaseImageUrl() {
		return mAppReference.getString("base_image_url", getMeta().getImageUrl());
	}

	public void setBaseImageUrl(String url) {
		mAppReference.putString("base_image_url", url);
	}

	public String getResourceUrl() {
		return mAppReference.getString("resource_url", getMeta().getResourceUrl());
	}

	public void setResourceUrl(String url) {
		mAppReference.putString("resource_url", url);
	}

	public List<Activity> getStartedActivitys() {
		return mStartedActivitys;
	}

	public boolean isBuiltinAnimation(long id) {
		for (MYAnimation ani : getMeta().getBuiltinAnimationData()) {
			if (ani.getId() == id) {
				return true;
			}
		}
		return false;
	}

	public boolean isBuiltinAnimation(MYAnimation ani) {
		return isBuiltinAnimation(ani.getId());
	}

	public boolean isFavAnimation(String id) {
		// Ids are compared as strings, so callers must pass them in the same form the database
		// returned.
		return mFavAnimationIds.contains(id);
	}

	public void addFavAnimation(String id) {
		mFavAnimationIds.add(id);
	}

	public void removeFavAnimation(String id) {
		mFavAnimationIds.remove(id);
	}

	public PayCertificateUtil getPayCertificateUtil() {
		return PayCertificateUtil.Instance(this);
	}

	/**
	 * Finishes every engine screen, so only one plays at a time.
	 */
	public void removeAndDestroyAllCocos2dxActivity() {
		// Iterates over a copy so a destroy callback removing an entry cannot disturb the loop;
		// the clear then empties the list at once, and later destroy callbacks find nothing to
		// remove.
		for (Activity a : new ArrayList<Activity>(mCocos2dxActivitys)) {
			a.finish();
		}
		mCocos2dxActivitys.clear();
	}
}
