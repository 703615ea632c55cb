package com.dadada.beangold.offers;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

/**
 * Stand-in for the offer wall's banner (no service is reached): a plain "OFFERS" strip.
 */
public class OffersBanner extends TextView {

	public OffersBanner(Context context, OffersAdSize size) {
		super(context);
		setText("OFFERS");
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.rgb(0, 100, 0));
		setMinHeight((int) (60 * context.getResources().getDisplayMetrics().density));
	}
}
