package com.umeng.update;

/**
 * Stand-in: status 0 has update, 1 has none, 2 not on wifi, 3 time out.
 */
public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
