/*
 * Offers a back button and one entry that opens ADActivity; each tap starts a new ADActivity on
 * top of this screen.
 */
package com.ixvinia.yoyo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * 免费获取钻石: the ways to earn diamonds; clicking ads opens ADActivity.
 */
public class GetDiamondsActivity extends ActivitySupportedUmeng {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.get_diamonds_layout);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.v_view_click_mode).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This screen stays on the back stack, so leaving ADActivity returns here.
				startActivity(new Intent(GetDiamondsActivity.this, ADActivity.class));
			}
		});
	}
}
