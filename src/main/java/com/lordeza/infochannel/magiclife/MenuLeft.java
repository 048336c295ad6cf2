/*
 * Fills a drawer menu and a content header with labels from cached keyword JSON for the saved
 * language, then wires their buttons to one click handler. The constructor also queues a request
 * that refreshes the cached params for that language, but it reads params from the cache at once,
 * so the wifi settings, plan visibility and logo come from the copy stored earlier. Clicks close
 * the drawer and start other screens as new tasks, finish the host activity, or post wifi
 * credentials to the configured server. The Context passed in must be an Activity for the paths
 * that cast it and call finish.
 */
package com.lordeza.infochannel.magiclife;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.lordeza.infochannel.R;
import com.lordeza.infochannel.object.AppController;
import com.lordeza.infochannel.object.CacheResult;
import com.lordeza.infochannel.object.Const;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * MapActivity builds a new instance on each setTextLangue call, so every construction rereads
 * preferences and caches and sets all listeners again.
 */
public class MenuLeft implements View.OnClickListener {

	private Context context;
	DrawerLayout drawerLayout;
	private View content;
	private View menu;
	SharedPreferences settings;
	/**
	 * The wifi fields start empty, so when params cannot be read the internet entry ends up
	 * hidden.
	 */
	String code_langue, url_wifi_server = "", login_wifi_server = "",
			psw_wifi_server = "";

	public MenuLeft(View content, View menu, DrawerLayout drawerLayout,
			Context context) {
		this.context = context;
		this.drawerLayout = drawerLayout;
		this.content = content;
		this.menu = menu;

		settings = PreferenceManager.getDefaultSharedPreferences(context);
		// Read from preferences here rather than passed in by the caller, so it reflects the last
		// committed language.
		code_langue = settings.getString(context.getString(R.string.code_langue), "");

		// Everything up to the logo load sits in one try; the first missing cache or key stops the
		// rest, including the params request and the wifi fields, while the listeners below are
		// still set.
		try {
			String cacheTxt = new CacheResult().getCache("motcles/langue/"
					+ code_langue);
			JSONObject responsee = new JSONObject(cacheTxt);
			final JSONObject txt = responsee.getJSONObject("motcles");
			((TextView) menu.findViewById(R.id.txt_programme)).setText(txt
					.getString("prog_semaine"));
			((TextView) menu.findViewById(R.id.txt_mon_programme)).setText(txt
					.getString("mon_prog"));
			((TextView) menu.findViewById(R.id.txt_hotel)).setText(txt
					.getString("decouvrir_hotel"));
			((TextView) menu.findViewById(R.id.txt_num_utiles)).setText(txt
					.getString("num_utile"));
			((TextView) menu.findViewById(R.id.txt_avis)).setText(txt
					.getString("donnez_avis"));
			((TextView) menu.findViewById(R.id.txt_reclamation))
					.setText(txt.getString("reclamation"));
			((TextView) menu.findViewById(R.id.txt_internet)).setText(txt
					.getString("internet_gratiut"));
			((TextView) menu.findViewById(R.id.txt_plan)).setText(txt
					.getString("plan_hotel"));
			((TextView) menu.findViewById(R.id.btn_langue)).setText(txt
					.getString("changer_langue"));
			
			((TextView) menu.findViewById(R.id.txt_copirate)).setText(txt
					.getString("copirate"));
			((TextView) menu.findViewById(R.id.txt_developper)).setText(txt
					.getString("developper_par"));
			
			((TextView) content.findViewById(R.id.btn_mon_prog)).setText(txt
					.getString("mon_programme"));

			

			// The reply only goes to the cache and nothing is redrawn; the next construction or
			// MapActivity's cache reads pick it up.
			JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET,
					Const.URL_WEB + "params/langue/" + code_langue,
					null,

					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							new CacheResult().printInCache(Const.URL_WEB	+ "params/langue/" + code_langue,	response.toString());

						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							error.printStackTrace();

						}
					});
			AppController.getInstance().addToRequestQueue(req, Const.tag_json_arry);

			// Uses the same full-URL key as MapActivity, so both classes share one params cache
			// entry.
			String cacheColor = new CacheResult().getCache(Const.URL_WEB
					+ "params/langue/" + code_langue);
			JSONObject responseColor = new JSONObject(cacheColor);
			JSONObject couleur = responseColor.getJSONObject("params");
			
			url_wifi_server = couleur.getString("url_wifi_server");
			login_wifi_server = couleur.getString("login_wifi_server");
			psw_wifi_server = couleur.getString("psw_wifi_server");
			
			// An empty image_plan hides the plan entry, so the map screen cannot be opened from
			// the menu for that language.
			if(couleur.getString("image_plan").length()==0 )
			{
				menu.findViewById(R.id.plan).setVisibility(View.GONE);
			}
			
			Log.e("couleur_log", couleur.toString());

			final ImageView img = (ImageView) content.findViewById(R.id.logo);

			ImageLoader imageLoader = AppController.getInstance()
					.getImageLoader();
			// The logo follows the same pattern as the plan image: download, store in the bitmap
			// cache, and fall back to the cached bitmap on error.
			final String imagepath = couleur.getString("image_mobile");
			Log.e("image path", imagepath);
			if (!imagepath.equals("")) {
				imageLoader.get(imagepath, new ImageLoader.ImageListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						Log.e("image", "on erreur");
						Bitmap b = new CacheResult().getBitmap(imagepath);
						Log.e("bitmap cache", String.valueOf(b));
						img.setImageBitmap(b);
					}

					@Override
					public void onResponse(ImageLoader.ImageContainer arg0, boolean arg1) {
						Log.e("image", "on resp");

						// A null bitmap arrives while the request is still pending, so only a real
						// bitmap is cached and shown.
						if (arg0.getBitmap() != null) {
							Log.e("image", "on res2");
							new CacheResult().setBitmap(imagepath,
									arg0.getBitmap());
							img.setImageBitmap(arg0.getBitmap());

						}

					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		content.findViewById(R.id.btn_mon_prog).setOnClickListener(this);
		content.findViewById(R.id.btn_menu).setOnClickListener(this);
		content.findViewById(R.id.btn_retour).setOnClickListener(this);
		menu.findViewById(R.id.fermer_menu).setOnClickListener(this);
		menu.findViewById(R.id.hotel).setOnClickListener(this);
		menu.findViewById(R.id.num_utiles).setOnClickListener(this);
		menu.findViewById(R.id.plan).setOnClickListener(this);
		menu.findViewById(R.id.programme).setOnClickListener(this);
		menu.findViewById(R.id.mon_programme).setOnClickListener(this);

		menu.findViewById(R.id.avis).setOnClickListener(this);
		menu.findViewById(R.id.reclamation).setOnClickListener(this);
		menu.findViewById(R.id.internet).setOnClickListener(this);
		menu.findViewById(R.id.btn_portail).setOnClickListener(this);
		
		// Runs outside the try, so the internet entry is also hidden when params could not be read
		// at all.
		if(url_wifi_server.equals("")){
			menu.findViewById(R.id.internet).setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Stores a non-empty infochannel marker and finishes; MapActivity's onResume finishes
		// itself whenever that preference is non-empty.
		case R.id.btn_portail:
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(context.getString(R.string.infochannel), "fermee");
			editor.commit();
			((Activity)context).finish();
			break;
			
		case R.id.programme:
			Log.e("programme", "laaaa");
			drawerLayout.closeDrawer(Gravity.START);
			Intent intent = new Intent(context, Programme_pager_Activity.class);
			// The new-task flag lets startActivity work when the context is not an Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			break;
		case R.id.btn_menu:
			drawerLayout.openDrawer(Gravity.START);
			break;
		case R.id.btn_retour:
			((Activity) context).finish();
			break;
		case R.id.fermer_menu:
			drawerLayout.closeDrawer(Gravity.START);
			break;
		case R.id.hotel:
			drawerLayout.closeDrawer(Gravity.START);
			Intent intent_hotel = new Intent(context,
					DecouvrirHotelActivity.class);
			intent_hotel.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent_hotel);
			break;
		case R.id.num_utiles:
			Log.e("laaaa", "laaaa");
			drawerLayout.closeDrawer(Gravity.START);
			Intent intent1 = new Intent(context, NumeroUtilesActivity.class);
			intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent1);
			break;
		case R.id.plan:
			Log.e("MAP", "laaaa");
			drawerLayout.closeDrawer(Gravity.START);
			Intent intent2 = new Intent(context, MapActivity.class);
			intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent2);
			break;
		case R.id.btn_mon_prog:
			Log.e("MAP", "laaaa2");
			Intent intent4 = new Intent(context, MonProgrammeActivity.class);
			intent4.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent4);
			break;
		case R.id.mon_programme:
			Log.e("MAP", "laaaa2");
			drawerLayout.closeDrawer(Gravity.START);
			Intent intent5 = new Intent(context, MonProgrammeActivity.class);
			intent5.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent5);
			break;
		case R.id.avis:
			Log.e("MAP", "laaaa2");
			drawerLayout.closeDrawer(Gravity.START);
			Intent intent6 = new Intent(context, EnquetActivity.class);
			intent6.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent6);
			break;
		case R.id.reclamation :
			Log.e("MAP", "laaaa2");
			drawerLayout.closeDrawer(Gravity.START);
			Intent intent7 = new Intent(context, ReclamationActivity.class);
			intent7.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent7);
			break;
		case R.id.internet:
			
			drawerLayout.closeDrawer(Gravity.START);			
			// This local map is not given to the request; the POST body comes from getParams
			// below.
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("username", login_wifi_server);
			params.put("password", psw_wifi_server);
			StringRequest req = new StringRequest(Request.Method.POST, url_wifi_server,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							Log.e("response", response);
							// Success is judged from the reply text alone: a reply containing
							// invalid in any letter case counts as failure, and any other reply
							// counts as success.
							if (response.toLowerCase().contains("invalid")) {
								Toast.makeText(context, "Failed connect to Harbor Inns wifi", Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(context, "Success connexion to Harbor Inns wifi", Toast.LENGTH_LONG).show();
							}

						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {

							// A network error gets its own message instead of the failure toast.
							Toast.makeText(context, "Thank you to connect to Harbor Inns network ", Toast.LENGTH_LONG).show();

						}
					}) {
				// Volley encodes this map into the POST body as form fields.
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> params = new HashMap<String, String>();
					params.put("username", login_wifi_server);
					params.put("password", psw_wifi_server);
					return params;
				}

				/**
				 * Passing some request headers
				 * */
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					// Declares the form content type that matches the body built from getParams.
					HashMap<String, String> headers = new HashMap<String, String>();
					headers.put("Content-Type",
							"application/x-www-form-urlencoded");
					return headers;
				}
			};
			

			AppController.getInstance().addToRequestQueue(req, Const.tag_json_arry);
			break;
		default:
			break;
		}
	}
}
