/*
 * Shows a zoomable plan image inside a screen with a side drawer, taking labels, colors and the
 * image URL from cached JSON keyed by language code. Each onResume reads the language code from
 * default shared preferences, rebuilds the drawer labels, sends a network request for that
 * language's params and applies colors from whatever params are already cached. The params
 * response is written to the cache before setMapImage reads it back, so the image step works from
 * the cache rather than from the response object. Choosing a new language in the dialog saves the
 * code, fetches its keyword texts, then repeats the label and params loading.
 */
package com.lordeza.infochannel.magiclife;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lordeza.infochannel.R;
import com.lordeza.infochannel.adapter.LangueAdapter;
import com.lordeza.infochannel.object.AppController;
import com.lordeza.infochannel.object.CacheResult;
import com.lordeza.infochannel.object.Const;
import com.lordeza.infochannel.object.TouchImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own clicks so that the language button routes to onClick; the drawer menu's other
 * buttons are wired by MenuLeft.
 */
public class MapActivity extends Activity implements View.OnClickListener{

	private DrawerLayout drawerLayout;
	private ActionBarDrawerToggle drawerToggle;
	public TouchImageView img ;
	SharedPreferences settings;
	/**
	 * Language code and cached JSON strings shared between lifecycle callbacks, request listeners
	 * and the language dialog; code_langue stays empty until onResume reads it from preferences.
	 */
	String code_langue = "", cacheTxt, cacheColor, code, cacheLangue,cache_Map;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_info_channel);

		// Reports one screen view through the application's analytics tracker each time the
		// activity is created.
		Tracker t = ((AppController) getApplication()).getTracker(
				AppController.TrackerName.APP_TRACKER);
		t.setScreenName("Plan de l'hôtel");
		t.send(new HitBuilders.ScreenViewBuilder().build());

		// Hides the content view's menu button; MenuLeft still attaches a listener to it, but the
		// button stays invisible.
		findViewById(R.id.btn_menu).setVisibility(View.GONE);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
				R.drawable.ic_launcher, R.string.hello_world,
				R.string.hello_world);
		// Registering the toggle as the drawer listener lets it follow the drawer's open and close
		// events.
		drawerLayout.setDrawerListener(drawerToggle);
		findViewById(R.id.btn_langue).setOnClickListener(this);

	}

	/**
	 * Fetches params for the current language with a GET. On success the raw JSON is cached under
	 * the full URL, the same key that setMapImage and setTColor read. On a network error the
	 * cached copy is used if one exists, otherwise an error toast is shown. Both listeners hide
	 * the progress view.
	 */
	public void loadContent() {
		findViewById(R.id.progress).setVisibility(View.VISIBLE);
		JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET,
				Const.URL_WEB + "params/langue/" + code_langue, null,

				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// Must run before setMapImage, which reads the cache rather than this
						// response.
						new CacheResult().printInCache(Const.URL_WEB
								+ "params/langue/" + code_langue,
								response.toString());
						
						setMapImage();
						
						Log.e("response map", String.valueOf(response));

						try {
							final String image = response.getJSONObject(
									"params").getString("image_plan");

							Log.e("res map", image);

						} catch (JSONException e1) {
							e1.printStackTrace();
						}

						findViewById(R.id.progress).setVisibility(View.GONE);

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						String cache_ = new CacheResult().getCache(Const.URL_WEB
								+ "params/langue/" + code_langue);
						// A null cache means this language's params were never stored, so there is
						// no plan URL to show.
						if (cache_ == null) {

							Toast.makeText(
									getApplicationContext(),
									getResources().getString(
											R.string.message_erreur),
									Toast.LENGTH_LONG).show();
						} else {
							setMapImage();
						}

						findViewById(R.id.progress).setVisibility(View.GONE);

					}
				});
		// Queued under a shared tag; Volley delivers the callbacks later on the main thread, after
		// loadContent has returned.
		AppController.getInstance().addToRequestQueue(req, Const.tag_json_arry);

	}

	/**
	 * Parses the cached params, takes image_plan and loads it into the zoom view with zoom capped
	 * at 4x. An empty URL skips loading and leaves the view as it is. A newly downloaded bitmap is
	 * also stored in the bitmap cache under its URL, so a later load error can fall back to it.
	 * Any parse or lookup failure is swallowed.
	 */
	public void setMapImage(){
		Log.e("cache map", "aaaaa");
		try{
			cache_Map =new CacheResult().getCache(Const.URL_WEB
					+ "params/langue/" + code_langue);
			JSONObject  cache_res = new JSONObject(cache_Map);
			final String image = cache_res.getJSONObject("params").getString("image_plan");
			
			// The listeners update this local view, not the img field.
			final TouchImageView img = (TouchImageView) findViewById(R.id.zoom_image);
			img.setMaxZoom(4f);
			ImageLoader imageLoader = AppController.getInstance().getImageLoader();
			final String imagepath = image;
			Log.e("image path", imagepath);
			if (!imagepath.equals("")) {
				imageLoader.get(imagepath, new ImageLoader.ImageListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						Log.e("image", "on erreur");
						// On a load error the bitmap cached under this URL is shown instead.
						Bitmap b = new CacheResult().getBitmap(imagepath);
						Log.e("bitmap cache", String.valueOf(b));
						img.setImageBitmap(b);
					}

					@Override
					public void onResponse(ImageLoader.ImageContainer arg0, boolean arg1) {
						Log.e("image", "on resp");

						// Volley's ImageLoader can call onResponse with a null bitmap while the
						// download is still pending, so only a non-null bitmap is cached and
						// displayed.
						if (arg0.getBitmap() != null) {
							Log.e("image", "on res2");
							new CacheResult().setBitmap(imagepath,
									arg0.getBitmap());
							img.setImageBitmap(arg0.getBitmap());

						}

					}
				});
			}

		}catch (Exception e) {
			
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		
		String infochannel = settings.getString(getString(R.string.infochannel),"");
			
		// A non-empty infochannel preference, which MenuLeft stores when the portal button is
		// pressed, makes the activity finish; the rest of onResume still runs.
		if (infochannel.length() > 0) {
			finish();
		}
		
		// Reread on every resume so that a language chosen on another screen takes effect here.
		code_langue = settings.getString(getString(R.string.code_langue), "");
		cacheLangue = new CacheResult().getCache("langues");
		setTextLangue();
		loadContent();
		// setTColor reads the params cache right after loadContent has only queued its request, so
		// the colors come from the previously cached params, not from this request's reply.
		setTColor();

	}

	/**
	 * Rebuilds the drawer menu through MenuLeft, which also wires its buttons, then sets the page
	 * title from the plan_hotel keyword cached for the current language; a missing cache or key
	 * only logs a stack trace.
	 */
	public void setTextLangue() {
		new MenuLeft(findViewById(R.id.content), findViewById(R.id.menu_left),
				drawerLayout, this);

		try {

			cacheTxt = new CacheResult().getCache("motcles/langue/"
					+ code_langue);
			JSONObject responsee = new JSONObject(cacheTxt);
			final JSONObject txt = responsee.getJSONObject("motcles");

			((TextView) findViewById(R.id.libelle_lien)).setText(txt.getString("plan_hotel"));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens a language picker built from the cached languages array and titled with the
	 * choisir_langue keyword; any parse failure only logs, and no dialog appears.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_langue:
			try {
				JSONArray arrayLangue = new JSONArray(cacheLangue);
				Log.e("cacheLangue","cacheLangue "+ arrayLangue.toString());

				final Dialog dialog = new Dialog(this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				dialog.setContentView(R.layout.alert_langue_info_channel);

				JSONObject txt = (new JSONObject(cacheTxt)).getJSONObject("motcles");
				((TextView) dialog.findViewById(R.id.title_langue)).setText(txt.getString("choisir_langue"));
				final ArrayList<JSONObject> langueArray = new ArrayList<JSONObject>();

				ListView listLangue = (ListView) dialog.findViewById(R.id.list_langue);
				listLangue.setClickable(false);
				// Copied into a list so the adapter can display the entries and onItemClick can
				// look up the chosen object by position.
				for (int i = 0; i < arrayLangue.length(); i++) {

					langueArray.add(arrayLangue.getJSONObject(i));

				}
				LangueAdapter langueAdapter = new LangueAdapter(getApplicationContext(),langueArray, code_langue);

				listLangue.setAdapter(langueAdapter);
				
				listLangue.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						JSONObject object = langueArray.get(arg2);
						try {
							String new_code_langue = object.getString("code_langue");
							// Picking the current language only closes the dialog; a different one
							// is saved to preferences, then loadTxt fetches its texts and reloads
							// the content.
							if (!new_code_langue.equals(code_langue)) {
								
								code_langue = new_code_langue;

								// save the chosen language
								SharedPreferences.Editor editor = settings.edit();
								editor.putString(getString(R.string.code_langue),code_langue);
								editor.commit();

								loadTxt(code_langue);

								dialog.dismiss();
							} else {
							
								dialog.dismiss();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});

				dialog.findViewById(R.id.btn_fermer_alert).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {

								dialog.dismiss();
							}
						});

				dialog.show();
				// The language button sits in the drawer menu, so the drawer is closed as the
				// dialog opens.
				drawerLayout.closeDrawer(Gravity.START);

			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Fetches keyword texts for the given code and caches them under a relative key, while params
	 * are keyed by the full URL. It then refreshes the labels and reloads the params. On failure
	 * it falls back to any cached texts, otherwise it shows an error toast. The parameter shadows
	 * the field, but onItemClick has set both to the same value.
	 */
	public void loadTxt(final String code_langue) {

		JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET,
				Const.URL_WEB + "motcles/langue/" + code_langue, null,

				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						new CacheResult().printInCache("motcles/langue/"
								+ code_langue, response.toString());

						setTextLangue();
						loadContent();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						String cache_txt_langue = new CacheResult()
								.getCache("motcles/langue/" + code_langue);
						if (cache_txt_langue == null) {

							Toast.makeText(
									getApplicationContext(),
									getResources().getString(
											R.string.message_erreur),
									Toast.LENGTH_LONG).show();
						} else {

							setTextLangue();
							loadContent();
						}

					}
				});
		AppController.getInstance().addToRequestQueue(req, Const.tag_json_arry);

	}

	/**
	 * Applies the label text color and the plan background color from the cached params;
	 * Color.parseColor throws on a malformed color string, which the catch absorbs, so the colors
	 * stay unchanged.
	 */
	public void setTColor() {
		try {

			cacheColor = new CacheResult().getCache(Const.URL_WEB + "params/langue/"
					+ code_langue);
			JSONObject responsee = new JSONObject(cacheColor);
			JSONObject couleur = responsee.getJSONObject("params");

			((TextView) findViewById(R.id.libelle_lien)).setTextColor(Color
					.parseColor(couleur.getString("code_couleur_libelle")));
			
			((RelativeLayout) findViewById(R.id.lay_img_zoom)).setBackgroundColor(Color.parseColor(couleur.getString("code_couleur_backgroud")));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Analytics activity start and stop reports are paired with onStart and onStop.
	 */
	public void onStart() {
		super.onStart();

		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
}
