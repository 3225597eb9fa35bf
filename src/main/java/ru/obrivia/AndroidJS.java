package ru.obrivia;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

class AndroidJS {
    private final Activity activity;

    AndroidJS(Activity activity) { this.activity = activity; }
    
    /**
     * Only methods carrying this annotation can be called from page JavaScript.
     */
    @JavascriptInterface
    public void needAuth() {
        // MainActivity starts the login as it is created; CLEAR_TOP closes the game.
        Intent intent = new Intent(activity, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }
}
