package com.dadada.beangold.offers;

/**
 * Stand-in for the offer banner's sizes.
 */
public enum OffersAdSize {
	SIZE_MATCH_SCREENx60
}
