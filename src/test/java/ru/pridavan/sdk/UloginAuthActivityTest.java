/*
 * Robolectric tests for the provider picker. Each test builds UloginAuthActivity from an intent,
 * taps list rows, feeds URLs to its WebViewClient and checks the finished activity's result code
 * and "error" entry. The sign-in test chains the real request from MainActivity through the picker
 * and back into MainActivity's result handling. Other tests cover which providers get rows, the
 * selection highlight and its animation, the error and cancel paths, and the label offset.
 */
package ru.pridavan.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ru.obrivia.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class UloginAuthActivityTest {

	private UloginAuthActivity login;
	private ListView list;
	private WebView webView;

	/**
	 * Runs the activity through resume and caches the list and web view for the other helpers.
	 */
	private void open(Intent intent) {
		login = Robolectric.buildActivity(UloginAuthActivity.class, intent).setup().get();
		list = login.findViewById(R.id.providerList);
		webView = login.findViewById(R.id.webView);
	}

	/**
	 * Required fields are fixed to first_name and token, so a callback without token fails.
	 */
	private void open(String... providers) {
		open(new Intent().putExtra("com.ulogin.sdk.providers", new ArrayList<String>(Arrays.asList(providers)))
				.putExtra("com.ulogin.sdk.fields", new ArrayList<String>(Arrays.asList("first_name", "token"))));
	}

	/**
	 * Measuring and laying out at 480x800 makes the ListView create its row views, which
	 * getChildAt needs. Child index matches position only while no rows are scrolled off.
	 */
	private View row(int position) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return list.getChildAt(position);
	}

	private View spacer(int position) {
		return row(position).findViewById(R.id.iconSpacer);
	}

	private void tap(int position) {
		// The position also serves as the row id.
		list.performItemClick(row(position), position, position);
	}

	/**
	 * Asserts that the client catches the callback URL, then leaves the result checks to error.
	 */
	private String answer(String query, int resultCode) {
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
				"https://ulogin.example/callback" + query));
		return error(resultCode);
	}

	/**
	 * Returns the "error" value, which is null after a successful sign-in.
	 */
	private String error(int resultCode) {
		assertTrue(login.isFinishing());
		assertEquals(resultCode, shadowOf(login).getResultCode());
		return ((HashMap<String,String>) shadowOf(login).getResultIntent()
				.getSerializableExtra("com.ulogin.sdk.userdata")).get("error");
	}

	@Test
	public void signIn() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
		open(request);
		// Row 0 is vkontakte, the first provider MainActivity requests.
		tap(0);
		assertEquals("https://ulogin.example/auth?provider=vkontakte&fields=first_name%2Clast_name%2Ctoken"
				+ "&redirect_uri=https%3A%2F%2Fulogin.example%2Fcallback", shadowOf(webView).getLastLoadedUrl());
		// The first name arrives percent-encoded and the greeting below expects it decoded.
		assertNull(answer("?first_name=%D0%98%D0%B2%D0%B0%D0%BD&last_name=Petrov&token=t1", Activity.RESULT_OK));
		shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(login).getResultIntent());
		assertEquals("Добро пожаловать, Иван Petrov!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rowsOfKnownProvidersAndSelection() {
		open("vkontakte", "unknown", "facebook");
		// The unknown code gets no row, so Facebook sits at position 1.
		assertEquals(2, list.getCount());
		assertEquals("Facebook", ((TextView) row(1).findViewById(R.id.label)).getText());
		assertNotNull(((ImageView) row(1).findViewById(R.id.icon)).getDrawable());
		tap(1);
		assertEquals(0xFFA5D6A7, ((ColorDrawable) row(1).getBackground()).getColor());
		assertEquals(View.VISIBLE, spacer(1).getVisibility());
		// Clearing the animation lets the next check show that tapping the selected row again
		// starts none.
		spacer(1).clearAnimation();
		tap(1);
		assertNull(spacer(1).getAnimation());
		tap(0);
		assertNotNull(spacer(0).getAnimation());
		assertEquals(View.GONE, spacer(1).getVisibility());
	}

	@Test
	public void errorsCancel() {
		open("vkontakte");
		// URLs other than the callback are left to the WebView.
		assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://vk.example/"));
		assertEquals("не получено поле token", answer("?first_name=Ivan", Activity.RESULT_CANCELED));
		open("vkontakte");
		// The provider's error is kept over the missing-token check, which only adds an error when
		// none exists.
		assertEquals("access_denied", answer("?error=access_denied&first_name=Ivan", Activity.RESULT_CANCELED));
		open("vkontakte");
		login.onBackPressed();
		assertEquals("canceled", error(Activity.RESULT_CANCELED));
	}

	@Test
	public void textOffsetMovesEveryLabel() {
		open("vkontakte", "facebook");
		// Creates the rows before the offset changes; each later row call lays them out again.
		row(0);
		((ProviderArrayAdapter) list.getAdapter()).setTextOffset(24.7f);
		for (int i = 0; i < 2; i++) {
			// The 24.7 offset shows up as a left margin of 24 on every row.
			assertEquals(24, ((RelativeLayout.LayoutParams) row(i).findViewById(R.id.label).getLayoutParams()).leftMargin);
		}
	}
}
