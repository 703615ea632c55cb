package net.umipay.android;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for the umipay billing service, which is not rebuilt: every payment is answered
 * unpaid, so no diamonds are ever charged through it.
 */
public class UmiPaySDKManager {

	public static void showPayView(Context context, UmiPaymentInfo info) {
		Toast.makeText(context, "unpaid", Toast.LENGTH_SHORT).show();
	}
}
