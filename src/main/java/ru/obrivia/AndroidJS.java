package ru.obrivia;

import android.webkit.JavascriptInterface;

class AndroidJS {
    AndroidJS() {}
    
    /**
     * Only methods carrying this annotation can be called from page JavaScript.
     */
    @JavascriptInterface
    public void needAuth() {
        MainActivity act = new MainActivity();
        act.runUlogin();
    }
}
