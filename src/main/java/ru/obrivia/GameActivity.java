/*
 * Shows the game page in a full-window WebView with JavaScript on, exposing an AndroidJS bridge
 * named "Android" and adding the login token from the starting intent to the URL.
 */
package ru.obrivia;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class GameActivity extends Activity {

    // full screen with no title: the theme in the manifest
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new AndroidJS(this), "Android");
        setContentView(webView);
        // With no "token" extra, getStringExtra returns null and the URL ends in "&token=null".
        webView.loadUrl(MainActivity.ENTERSITE + MainActivity.MINAPI_PREFIX + "&token=" + getIntent().getStringExtra("token"));
    }
}
