package com.baidu.mobads.appoffers;

/**
 * Stand-in for the Baidu offer wall's points listener.
 */
public interface PointsChangeListener {
	void onPointsChanged(int points);
}
