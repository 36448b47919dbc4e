/*
 * Shows the web page named by a string resource in a WebView with JavaScript enabled. A progress
 * dialog is shown until a page finishes loading. Link clicks are loaded in the same view instead
 * of leaving the app.
 */
package com.jalvevia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class Web extends Activity {
	WebView mWeb;
	ProgressDialog mProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web);
		mWeb = (WebView) findViewById(R.id.webview);
		mWeb.getSettings().setJavaScriptEnabled(true);
		mProgress = new ProgressDialog(this);
		mProgress.show();

		mWeb.setWebViewClient(new WebViewClient() {
			// Returning true after loading the URL keeps navigation inside this WebView.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			public void onPageFinished(WebView view, String url) {
				// calling to dismiss progress bar
				if (mProgress.isShowing()) {
					try {
						mProgress.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

		mWeb.loadUrl(getResources().getString(R.string.url));
	}

	/**
	 * Called when pressed Back button
	 */
	public void onBackPressed() {
		super.onBackPressed();

	}

}
