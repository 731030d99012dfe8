/*
 * Full-screen questionnaire page that shows a remote site in a WebView with JavaScript on, loading
 * it only when Wi-Fi or mobile data is connected. The WebViewClient keeps every navigation inside
 * the view and uses loadingFinished and redirect to tell a final page load from intermediate
 * redirects. When a final load lands on a special return URL, s2_menu is brought back with
 * CLEAR_TOP. The home button finishes the activity; refresh reloads the start URL after the same
 * network check.
 */
package com.project.nrhchem;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class s3_question extends Activity implements OnClickListener {
	WebView myWebView;
	private String urlNRHC = "http://www.survey-host.example/nrhc/webservice/questionare-android/";
	/**
	 * False while a page loads; redirect is set when a new URL is requested before the previous
	 * load finished.
	 */
	boolean loadingFinished = true;
	boolean redirect = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBar actionBar = getActionBar();
		actionBar.hide();
		setContentView(R.layout.s3_question);

		myWebView = (WebView) findViewById(R.id.s3_web_question);
		myWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view,
					String urlNewString) {
				if (!loadingFinished) {
					redirect = true;
				}

				loadingFinished = false;
				// Loading in the same view and returning true keeps navigation out of an external
				// browser.
				myWebView.loadUrl(urlNewString);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				loadingFinished = false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// A finish that comes after a redirect only clears redirect below; the next finish
				// is treated as final.
				if (!redirect) {
					loadingFinished = true;
				}

				if (loadingFinished && !redirect) {
					// The questionnaire page signals a return to the main menu via this URL
					if (url.equals("nph://post?goto=main_menu")) {
						Intent intent = new Intent(view.getContext(),
								s2_menu.class);
						// CLEAR_TOP removes the activities above an existing s2_menu, including
						// this one.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				} else {
					redirect = false;
				}

			}

		});

		myWebView.getSettings().setJavaScriptEnabled(true);
		myWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

		View qBtnHome = findViewById(R.id.s3_btn_home);
		qBtnHome.setOnClickListener(this);

		View qBtnRefresh = findViewById(R.id.s3_btn_refresh);
		qBtnRefresh.setOnClickListener(this);

		// Without a connection the view stays blank and no message is shown.
		if(haveNetworkConnection()){
			myWebView.loadUrl(urlNRHC);
		}
		
	}

	private boolean haveNetworkConnection() {
		boolean haveConnectedWifi = false;
		boolean haveConnectedMobile = false;

		ConnectivityManager cm = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only connected WIFI or MOBILE network types count; other types are ignored.
		NetworkInfo[] netInfo = cm.getAllNetworkInfo();
		for (NetworkInfo ni : netInfo) {
			if (ni.getTypeName().equalsIgnoreCase("WIFI"))
				if (ni.isConnected())
					haveConnectedWifi = true;
			if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
				if (ni.isConnected())
					haveConnectedMobile = true;
		}
		return haveConnectedWifi || haveConnectedMobile;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any menu item, including the home affordance, closes the page.
		finish();
		return true;
	}

	@Override
	public void onClick(View evntV) {
		switch (evntV.getId()) {
		case R.id.s3_btn_home:

			finish();
			break;
		case R.id.s3_btn_refresh:
			if(haveNetworkConnection()){
				myWebView.loadUrl(urlNRHC);
			}
			break;
		}
	}

}
