/*
 * Entry screen that, on Android API 19 (KITKAT) or newer, marks the game as available and at once
 * starts the UloginAuthActivity login. On older versions it only shows a long toast that points to
 * the website. The login result comes back in onActivityResult, which stores a non-empty token in
 * tokenString. gameClick then opens GameActivity with that token. If the game is unavailable,
 * gameClick opens the site in a browser instead. showGame starts the login again while no token is
 * stored.
 */
package ru.obrivia;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import ru.pridavan.sdk.UloginAuthActivity;

public class MainActivity extends Activity {

    final public static String PROTOCOL = "https://";
    final public static String DOMAIN = "game.example";
    final public static String MINAPI_PREFIX = "?minapi";
    final public static String ENTERSITE = PROTOCOL + DOMAIN + "/";
    public Button startButton;
    public boolean isGame = false;
    /**
     * Empty means no login has succeeded yet; showGame tests its length, so it must never be set
     * to null.
     */
    public String tokenString = "";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or Android throws when the
        // feature is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        startButton = findViewById(R.id.startButton); 
            
        // On older versions isGame stays false, so gameClick falls back to the browser.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            isGame = true;
            runUlogin();
        }
        else {
            Toast.makeText(this, "К сожалению, ваша версия Android (" + android.os.Build.VERSION.SDK_INT + ") не поддерживает это приложение!" +
                        " Вы можете запустить игру в браузере на сайте " + ENTERSITE, Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Matched in onActivityResult to tell the login result apart from other activity results.
     */
    public final int REQUEST_ULOGIN = 1;
    
    public void runUlogin() {
        Intent intent = new Intent(getApplicationContext(), UloginAuthActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        String[] providers = new String[]{
            "vkontakte", "odnoklassniki", "mailru", "facebook"
        };
        // token is requested because onActivityResult reads first_name, last_name and token from
        // the returned userdata map.
        String[] mandatory_fields = new String[]{
            "first_name", "last_name", "token"
        };

        intent.putExtra("com.ulogin.sdk.providers", new ArrayList<String>(Arrays.asList(providers)));
        intent.putExtra("com.ulogin.sdk.fields", new ArrayList<String>(Arrays.asList(mandatory_fields)));
        startActivityForResult(intent, REQUEST_ULOGIN);
    }    

    public void gameClick(View v) {
        if (isGame) showGame();
        else openBrowser();
    }
    
    public void openBrowser(){
       Uri enter = Uri.parse(ENTERSITE + MINAPI_PREFIX);
       Intent in = new Intent(Intent.ACTION_VIEW, enter);
       startActivity(in);    
    }
    
    
    public void showGame() {
        // Without a token, login runs instead of the game; the game opens only on a later tap,
        // after onActivityResult has stored a token.
        if (tokenString.length() == 0) {
            runUlogin();
            return;
        } 
        Intent intent = new Intent(MainActivity.this, GameActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // GameActivity receives the login token under the "token" key.
        intent.putExtra("token", tokenString);
        startActivity(intent);
    }


    
    public void showHelp(View v) {
        Intent intent = new Intent(MainActivity.this, HelpActivity.class);
        startActivity(intent);        
    }  
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results for any other request code are ignored.
        if (requestCode == REQUEST_ULOGIN) {
            // The success branch and the cancel branch both read this map from the returned
            // intent.
            HashMap<String, String> userdata = (HashMap<String, String>) intent.getSerializableExtra("com.ulogin.sdk.userdata");
            switch (resultCode) {
	        case RESULT_OK:
	        	Toast.makeText(this, "\u0414\u043E\u0431\u0440\u043E \u043F\u043E\u0436\u0430\u043B\u043E\u0432\u0430\u0442\u044C, " + userdata.get("first_name") + " " + userdata.get("last_name") + "!", 
                                    Toast.LENGTH_SHORT).show();
                        String token = userdata.get("token");
                        // An empty token leaves tokenString unchanged, so a later failed login
                        // keeps an earlier token.
                        if (token.length() >0) {
                            tokenString = token;
                        }
                        else {
                            Toast.makeText(this, "\u0421\u0431\u043E\u0439 \u0430\u0432\u0442\u043E\u0440\u0438\u0437\u0430\u0446\u0438\u0438!", 
                                    Toast.LENGTH_LONG).show();
                        } 				
	        	break;
	        case RESULT_CANCELED:
	        	// "canceled" marks a cancellation by the user; any other value is shown as error
	        	// text.
	        	if (userdata.get("error").equals("canceled")) {
	        		Toast.makeText(this, "Отменено", Toast.LENGTH_SHORT).show();
	        	} else {
	        		Toast.makeText(this, "Ошибка: " + userdata.get("error"), Toast.LENGTH_SHORT).show();
	        	}
	        	break;
            }
            
        }
    }    
    
    /**
     * finish closes only this activity; other activities in the task are not affected.
     */
    public void closeApp(View v) {
       finish();
    }
    
}
