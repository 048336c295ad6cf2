/*
 * Shows a payment page inside a WebView. onCreate marks the third step of the step bar and reads
 * the "smt" extra as the page address. It wraps that address in a full-size iframe, enables
 * JavaScript and cookies, then loads the HTML. onResume closes the screen when no authorization
 * token is stored and rebuilds the side menu.
 */
package com.lordeza.portail;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.text.TextUtils;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lordeza.infochannel.object.AppController;

public class PaiementActivity extends Activity implements View.OnClickListener {
	private DrawerLayout drawerLayout;
	private ActionBarDrawerToggle drawerToggle;
	Menu menu;
	/**
	 * Step labels: the reservation, confirmation and payment tabs.
	 */
	TextView  btnEtape1, btnEtape2, btnEtape3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		setContentView(R.layout.activity_paiement);

		((TextView)findViewById(R.id.txt_header)).setText(getString(R.string.paiement));
		findViewById(R.id.btn_retour).setOnClickListener(this);

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.mipmap.ic_launcher, R.string.app_name, R.string.app_name);
		drawerLayout.setDrawerListener(drawerToggle);

		btnEtape1 = (TextView) findViewById(R.id.btnReservation);
		btnEtape2 = (TextView) findViewById(R.id.btnConfirmation);
		btnEtape3 = (TextView) findViewById(R.id.btnPaiment);

		// Only steps one and three are restyled; step two keeps its layout styling.
		btnEtape1.setBackgroundColor(Color.TRANSPARENT);
		btnEtape3.setBackgroundColor(getResources().getColor(R.color.bleu1));
		btnEtape1.setTextColor(getResources().getColor(R.color.gris3));
		btnEtape3.setTextColor(getResources().getColor(R.color.blanc));

		// getExtras returns null when the intent has no extras, so callers must always pass "smt".
		Bundle extras = getIntent().getExtras();
		String smt = extras.getString("smt");
		Log.e("smt", "smt=>"+smt);
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		String email = settings.getString(getString(R.string.email),"");
		// The screen-view hit is sent only when an email is stored.
		if (email.length()>0) {
			Tracker t = ((AppController) getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);
			t.setScreenName("Paiement");
			t.send(new HitBuilders.ScreenViewBuilder().build());
		}

		CookieManager.getInstance().setAcceptCookie(true);
		WebView web = (WebView)findViewById(R.id.web);
		WebSettings webSettings = web.getSettings();
		// JavaScript is turned on so the embedded payment page can run its scripts.
		webSettings.setJavaScriptEnabled(true);
		// The payment page is embedded in an iframe pointing at the received URL
		String html_iframe = "<iframe src=\""+(smt == null ? "null" : TextUtils.htmlEncode(smt))+"\" width=\"100%\" height=\"100%\" ></iframe>\n";

		// The framed page comes from its own origin, so its cookies count as third-party;
		// setAcceptThirdPartyCookies exists from API 21, and older versions only get the general
		// cookie switch.
		if (Build.VERSION.SDK_INT >= 21){
			CookieManager.getInstance().setAcceptThirdPartyCookies(web, true);
		}else{
			CookieManager.getInstance().setAcceptCookie(true);
		}

		// The address was HTML-escaped, so a quote in it cannot close the src attribute; a missing
		// extra becomes the literal text "null". With a null base URL, the iframe src must be an
		// absolute URL.
		web.loadDataWithBaseURL(null,html_iframe, "text/html", "UTF-8", null);

	}


	@Override
	public void onClick(View view) {
		int id = view.getId();
		// Only the back button is wired to this listener.
		if (id == R.id.btn_retour) {
			finish();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		String authorization = settings.getString(getString(R.string.authorization),"");
		if (authorization.length()==0)
			finish();
		if(menu != null)
		{
			menu.remove_header_footer();
		}
		// The old menu's header and footer are removed first because this runs on every resume.
		menu = new Menu(findViewById(R.id.lay_menu),findViewById(R.id.content), drawerLayout, getApplicationContext(),this);
	}
	@Override
	public void onStart() {
		super.onStart();
		// Paired with reportActivityStop in onStop for activity tracking.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);


	}

	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

}
