package com.dadada.beangold.offers;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the offer wall's points account (no service is reached): a balance that only a
 * test's own call to awardPoints raises; registered listeners hear each award.
 */
public class PointsManager {

	private static PointsManager instance;
	private int points = 0;
	private final List<PointsChangeNotify> notifies = new ArrayList<PointsChangeNotify>();

	public static synchronized PointsManager getInstance(Context context) {
		if (instance == null) {
			instance = new PointsManager();
		}
		return instance;
	}

	public void registerNotify(PointsChangeNotify n) {
		notifies.add(n);
	}

	public void unRegisterNotify(PointsChangeNotify n) {
		notifies.remove(n);
	}

	public int queryPoints() {
		return points;
	}

	public boolean spendPoints(int value) {
		if (value > points) {
			return false;
		}
		points -= value;
		return true;
	}

	public void awardPoints(int value) {
		points += value;
		for (PointsChangeNotify n : new ArrayList<PointsChangeNotify>(notifies)) {
			n.onPointBalanceChange(value);
		}
	}
}
