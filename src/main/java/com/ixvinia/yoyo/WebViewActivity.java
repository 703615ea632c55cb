/*
 * Shows a web page whose title and source come from a LoadBundleData passed in the intent extra
 * "start_data". A remote URL is loaded only when the network is up and the URL is set; otherwise a
 * bundled asset path is used, and with neither, or with no extra at all, the activity closes. The
 * back key walks the page history before it leaves the screen.
 */
package com.ixvinia.yoyo;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixvinia.yoyo.api.util.StringUtil;
import com.ixvinia.yoyo.util.AndroidUtils;

import java.io.Serializable;

public class WebViewActivity extends ActivitySupportedUmeng{

	LoadBundleData bundleData;
	WebView webView = null;
	private View btnBack;
	private TextView txtTitle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_act);
		btnBack = findViewById(R.id.btn_back);
		txtTitle = (TextView) findViewById(R.id.txt_title);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		webView = (WebView) findViewById(R.id.web_content);
		
		initData();
	}
	
	private void initData(){
		// A missing or non-matching extra closes the screen at once.
		bundleData = (LoadBundleData) getIntent().getSerializableExtra("start_data");
		if(bundleData == null)
			finish();
		else{
			txtTitle.setText(bundleData.title);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setBuiltInZoomControls(true);
			
			if(AndroidUtils.isNetworkAvailable(getApplicationContext()) && !StringUtil.isNullOrEmpty(bundleData.dataUrl))
				webView.loadUrl(bundleData.dataUrl);
			else if(!StringUtil.isNullOrEmpty(bundleData.defaultAssetsResPath))
				webView.loadUrl("file:///android_asset/"+bundleData.defaultAssetsResPath);
			else
				finish();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		   // Back goes to the previous page while history exists; only then does the default
		   // handling close the activity.
		   if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			    webView.goBack();
			    return true;
		   }
		   return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Serializable so the caller can place it in the intent as the "start_data" extra; the caller
	 * fills in the public fields.
	 */
	public static class LoadBundleData implements Serializable {
		private static final long serialVersionUID = -4384339520399451693L;

		public String defaultAssetsResPath;
		public String dataUrl;
		public String title;
	}
	
}
