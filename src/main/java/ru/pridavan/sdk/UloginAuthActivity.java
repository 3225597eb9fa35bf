/*
 * Lets the user pick a login provider from a list, runs that provider's sign-in in an embedded
 * WebView and returns the outcome to the caller. The caller passes provider codes and required
 * field names as string-list extras. A tap builds the auth URL from them, and the WebViewClient
 * catches the redirect to the callback address, copies its query parameters into a map and adds an
 * error if a required field is absent. Both exits, the callback and Back, end in finishWith with
 * that map.
 */
package ru.pridavan.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

public class UloginAuthActivity extends Activity
{
	/**
	 * Required field names, used both to build the auth URL and to check the callback.
	 */
	private ArrayList<String> fields;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ulogin_auth);
		fields = getIntent().getStringArrayListExtra("com.ulogin.sdk.fields");
		final ProviderArrayAdapter adapter = new ProviderArrayAdapter(this,
				getIntent().getStringArrayListExtra("com.ulogin.sdk.providers"));
		ListView list = findViewById(R.id.providerList);
		list.setAdapter(adapter);
		list.setOnItemClickListener((parent, view, position, id) -> {
			// the row's label carries its provider code
			String code = (String) view.findViewById(R.id.label).getTag();
			adapter.setSelectedId(code);
			adapter.notifyDataSetChanged();
			webView.loadUrl(Uri.parse(getString(R.string.ulogin_url)).buildUpon()
					.appendQueryParameter("provider", code)
					.appendQueryParameter("fields", TextUtils.join(",", fields))
					.appendQueryParameter("redirect_uri", getString(R.string.ulogin_callback))
					.build().toString());
		});

		// Assigned after the click listener is set, which works because a tap can only arrive
		// after onCreate returns.
		webView = findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (!url.startsWith(getString(R.string.ulogin_callback))) {
					// Any other address is loaded by the WebView as usual.
					return false;
				}
				Uri answer = Uri.parse(url);
				HashMap<String,String> userdata = new HashMap<String,String>();
				for (String name : answer.getQueryParameterNames()) {
					userdata.put(name, answer.getQueryParameter(name));
				}
				for (String field : fields) {
					// Once "error" exists no more are added, so a provider-sent error is kept and
					// only the first missing field is reported.
					if (!userdata.containsKey("error") && !userdata.containsKey(field)) {
						userdata.put("error", "не получено поле " + field);
					}
				}
				finishWith(userdata.containsKey("error") ? RESULT_CANCELED : RESULT_OK, userdata);
				// Returning true keeps the WebView from loading the callback page itself.
				return true;
			}
		});
	}

	@Override
	public void onBackPressed() {
		HashMap<String,String> userdata = new HashMap<String,String>();
		userdata.put("error", "canceled");
		finishWith(RESULT_CANCELED, userdata);
	}

	/**
	 * Every result puts the whole map under one extra key, so callers read success data and
	 * "error" from the same place.
	 */
	private void finishWith(int resultCode, HashMap<String,String> userdata) {
		setResult(resultCode, new Intent().putExtra("com.ulogin.sdk.userdata", userdata));
		finish();
	}
}
