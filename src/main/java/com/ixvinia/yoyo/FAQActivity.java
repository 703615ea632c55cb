/*
 * Shows the faq_act layout with a back button that finishes the screen; no other behaviour is
 * added here.
 */
package com.ixvinia.yoyo;

import android.os.Bundle;
import android.view.View;

/**
 * 常见问题: the questions and answers of help_conent.
 */
public class FAQActivity extends ActivitySupportedUmeng {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.faq_act);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
