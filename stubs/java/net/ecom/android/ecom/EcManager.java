package net.ecom.android.ecom;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for the ecom offer wall (no service is reached): it says it has no offers.
 */
public class EcManager {

	public static void showEcomView(Context context) {
		Toast.makeText(context, "no offers", Toast.LENGTH_SHORT).show();
	}
}
