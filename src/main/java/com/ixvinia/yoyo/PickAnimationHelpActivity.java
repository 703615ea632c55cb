/*
 * Shows a help layout whose only control, the OK button, finishes the activity and returns to the
 * previous screen.
 */
package com.ixvinia.yoyo;

import android.os.Bundle;
import android.view.View;

/**
 * How to pick a sticker from within WeChat; the button closes it.
 */
public class PickAnimationHelpActivity extends ActivitySupportedUmeng {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pick_animation_help_act);
		findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
