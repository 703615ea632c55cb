/*
 * Base activity that replaces the back action with an exit dialog offering two choices: leave the
 * app or rate it in the market. Choosing exit releases the database helper and finishes the
 * activity. Choosing rate opens the store page for this package.
 */
package com.ixvinia.yoyo;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.ixvinia.yoyo.api.db.DBUtils;

/**
 * 
 * 支持对返回键按钮的重载
 *
 * 
 */
public abstract class ActivitySupportExit extends ActivitySupportedUmeng implements IAppExit {

	@Override
	public void onBackPressed() {
		
		// super is not called, so back never closes the screen directly; only the dialog's exit
		// button finishes it.
		showExitAppAlertDialog();
	}
	
	/**
	 * 显示退出对话框
	 */
	public void showExitAppAlertDialog() {
		
		final Dialog alertDialog = new Dialog(this,R.style.dialog_noboder);
		alertDialog.setTitle(R.string.tip);
		alertDialog.setContentView(R.layout.exit_app_tip_dialog);
		View.OnClickListener l = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog is dismissed first for either button, so it is not left open over a
				// finishing activity.
				alertDialog.dismiss();
				if (v.getId() == R.id.btn_exit) {
					//退出APP
					try {
						// Any failure while releasing the database is swallowed, so finish() below
						// still runs.
						DBUtils.destroy();
					} catch (Exception e) {
						
					}
					finish();
				} else if (v.getId() == R.id.btn_rate) {
					Uri uri = Uri.parse("market://details?id=" + getPackageName());
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					// Without an app that handles market: URIs, startActivity throws; the catch
					// shows a toast instead of crashing.
					try {
						
						 startActivity(intent);
					} catch (Exception e) {
						Toast.makeText(ActivitySupportExit.this, R.string.not_support_rate_us, Toast.LENGTH_SHORT).show();
					}
				} 
			}
		};
		alertDialog.findViewById(R.id.btn_exit).setOnClickListener(l);
		alertDialog.findViewById(R.id.btn_rate).setOnClickListener(l);
		
		alertDialog.show();
	}
}
