package com.dadada.beangold.offers;

/**
 * Stand-in for the offer wall's points notification.
 */
public interface PointsChangeNotify {
	void onPointBalanceChange(int points);
}
