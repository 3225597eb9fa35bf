/*
 * Robolectric tests for the launch activity. Each test gets a fresh MainActivity, which at once
 * asks UloginAuthActivity for a login result. Helpers pull that request, click buttons and collect
 * the intent they start, and feed fake login results straight into onActivityResult, reading back
 * the toast that follows. The tests cover the requested providers and fields, the greeting and
 * error toasts, the browser fallback on old Android, the game launch with the token, the game's
 * request to log in again, help and exit.
 */
package ru.obrivia;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import ru.pridavan.sdk.UloginAuthActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * A field initializer, so JUnit's new instance per test gives every test its own created and
     * resumed activity.
     */
    private MainActivity main = Robolectric.setupActivity(MainActivity.class);

    /**
     * Consumes the next for-result start and fails unless it targets UloginAuthActivity; calling
     * it twice needs two such starts.
     */
    private Intent login(MainActivity main) {
        Intent login = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(UloginAuthActivity.class.getName(), login.getComponent().getClassName());
        return login;
    }

    private Intent click(int id) {
        main.findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * pairs alternates key and value, so an odd count throws at pairs[i + 1]; ("error",
     * "canceled") gives a one-entry map.
     */
    private String result(int code, String... pairs) {
        HashMap<String, String> userdata = new HashMap<String, String>();
        for (int i = 0; i < pairs.length; i += 2) userdata.put(pairs[i], pairs[i + 1]);
        main.onActivityResult(main.REQUEST_ULOGIN, code, new Intent().putExtra("com.ulogin.sdk.userdata", userdata));
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void start() {
        assertTrue(main.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        Intent login = login(main);
        assertEquals(Arrays.asList("vkontakte", "odnoklassniki", "mailru", "facebook"),
                login.getSerializableExtra("com.ulogin.sdk.providers"));
        assertEquals(Arrays.asList("first_name", "last_name", "token"), login.getSerializableExtra("com.ulogin.sdk.fields"));
    }

    @Test
    public void oldAndroidOpensTheSiteInTheBrowser() {
        // The lowered SDK_INT only affects activities created afterwards, hence the second
        // setupActivity.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 18);
        main = Robolectric.setupActivity(MainActivity.class);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("(18) не поддерживает"));
        Intent browser = click(R.id.startButton);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://game.example/?minapi", browser.getDataString());
    }

    @Test
    public void loginResult() {
        assertEquals("Добро пожаловать, Иван Петров!", result(RESULT_OK, "first_name", "Иван", "last_name", "Петров", "token", "t1"));
        // An empty token gives the failure toast and, as the next assert shows, keeps the token
        // from the earlier result.
        assertEquals("Сбой авторизации!", result(RESULT_OK, "token", ""));
        assertEquals("t1", main.tokenString);
        assertEquals("Отменено", result(RESULT_CANCELED, "error", "canceled"));
        assertEquals("Ошибка: нет сети", result(RESULT_CANCELED, "error", "нет сети"));
    }

    @Test
    public void startButtonWithoutTokenRunsTheLoginAgain() {
        // The first request is the one made at creation; without a token the start button makes a
        // second.
        login(main);
        click(R.id.startButton);
        login(main);
    }

    @Test
    public void game() {
        result(RESULT_OK, "first_name", "Иван", "last_name", "Петров", "token", "t1");
        GameActivity game = Robolectric.buildActivity(GameActivity.class, click(R.id.startButton)).setup().get();
        // GameActivity passes the WebView itself to setContentView, so it is the content frame's
        // only child.
        WebView page = (WebView) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://game.example/?minapi&token=t1", shadowOf(page).getLastLoadedUrl());
        assertTrue(page.getSettings().getJavaScriptEnabled());
        assertTrue(game.getWindow().hasFeature(Window.FEATURE_NO_TITLE));

        ((AndroidJS) shadowOf(page).getJavascriptInterface("Android")).needAuth();
        // needAuth starts an intent whose flags equal FLAG_ACTIVITY_CLEAR_TOP exactly, and a
        // MainActivity built from it asks for a login again.
        Intent back = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags());
        login(Robolectric.buildActivity(MainActivity.class, back).setup().get());
    }

    @Test
    public void help() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, click(R.id.helpButton)).setup().get();
        assertTrue(((TextView) help.findViewById(R.id.helpText)).getText().toString().contains("Играть"));
    }

    @Test
    public void exit() {
        click(R.id.exitButton);
        assertTrue(main.isFinishing());
    }
}
