/*
 * Shows a list of entities fetched from the web service for the language code saved in default
 * preferences, caching each JSON answer under its URL path and falling back to that cache when a
 * request fails. onResume reads the language and cached language list, then onRefresh starts three
 * steps: loading the list, applying the cached keyword texts and loading the background colour.
 * The language button opens a dialog built from the cached "langues" array. Choosing another code
 * saves it, fetches that language's keywords and then reloads the list. A tapped row opens
 * DecouvrirHotelEntiteActivity with the row's "key".
 */
package com.lordeza.infochannel.magiclife;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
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
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lordeza.infochannel.R;
import com.lordeza.infochannel.adapter.DecouvrirHotelAllAdapter;
import com.lordeza.infochannel.adapter.LangueAdapter;
import com.lordeza.infochannel.object.AppController;
import com.lordeza.infochannel.object.CacheResult;
import com.lordeza.infochannel.object.Const;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DecouvrirHotelActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
	/**
	 * Rows behind the list adapter; each load replaces this list with a new one rather than
	 * clearing it, so the adapter must be rebuilt at the same time to stay bound to it.
	 */
	ArrayList<JSONObject> decouvrirHotelArray = new ArrayList<>();
	RecyclerView recyclerView;
	DecouvrirHotelAllAdapter decouvrirHotelAdapter;
	private SwipeRefreshLayout swipeRefreshLayout;
	private DrawerLayout drawerLayout;
	private ActionBarDrawerToggle drawerToggle;
	SharedPreferences settings;
	/**
	 * Language code appended to every request path and cache key; empty until onResume reads the
	 * saved preference.
	 */
	String code_langue = "";
	ListView list;
	/**
	 * cacheTxt holds the raw keywords JSON for the current language, set by setTextLangue and read
	 * by the language dialog; cacheLangue is the cached "langues" array read in onResume.
	 */
	String cacheColor,cacheTxt,cacheLangue;
	// the content request in flight, dropped when a new load starts
	JsonObjectRequest requeteContenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_decourvrir_hotel_info_channel);

		// Obtain the shared Tracker instance.
		AppController application = (AppController) getApplication();
		Tracker mTracker = application.getTracker(AppController.TrackerName.APP_TRACKER);

		mTracker.setScreenName("Découvrir tout"	);
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());

		// The menu button is hidden on this screen, though the drawer and its left menu are still
		// wired below.
		findViewById(R.id.btn_menu).setVisibility(View.GONE);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.drawable.ic_launcher, R.string.hello_world, R.string.hello_world);
		drawerLayout.setDrawerListener(drawerToggle);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
		swipeRefreshLayout.setRefreshing(true);
		swipeRefreshLayout.setOnRefreshListener(this);
		list =(ListView) findViewById(R.id.list_decourvrir);
		// Rows are not clickable as a whole here, so taps reach the item listener below.
		list.setClickable(false);
		decouvrirHotelAdapter = new DecouvrirHotelAllAdapter(DecouvrirHotelActivity.this,decouvrirHotelArray);
		list.setAdapter(decouvrirHotelAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {

					// The position indexes decouvrirHotelArray directly, which matches the adapter
					// because both are replaced together in loadContent.
					JSONObject joDecouvrir = decouvrirHotelArray.get(position);
					Intent intent = new Intent(getApplicationContext(), DecouvrirHotelEntiteActivity.class);
					Bundle b = new Bundle();
					// Only the row's "key" string is passed on, under the extra name "module"; a
					// row without "key" throws and the tap is ignored.
					b.putString("module",joDecouvrir.getString("key"));
					intent.putExtras(b);
					startActivity(intent);
				}catch (Exception e){

				}

			}
		});

		findViewById(R.id.btn_langue).setOnClickListener(this);


	}

	@Override
	public void onResume() {
		super.onResume();

		// Preferences are re-read on every resume, so a language saved elsewhere is picked up
		// before reloading.
		settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		String infochannel = settings.getString(getString(R.string.infochannel), "");
		// A non-empty infochannel preference makes this activity close itself.
		if (infochannel.length()>0){
			finish();
		}
		code_langue = settings.getString(getString(R.string.code_langue), "");
		CacheResult cacheResult = new CacheResult();
		// The language list comes only from cache; if "langues" was never cached, the language
		// dialog cannot be built and its exception is caught in onClick.
		cacheLangue = cacheResult.getCache("langues");

		// Every resume triggers a full reload, including the first one after onCreate.
		onRefresh();

	}




	@Override
	public void onRefresh() {
			// The three steps run independently: the list and colour requests are asynchronous,
			// while setTextLangue only reads cache and so may show texts before the others answer.
			swipeRefreshLayout.setRefreshing(true);
			loadContent();
			setTextLangue();
			loadColor();

	}

	public void loadContent() {
		findViewById(R.id.progress).setVisibility(View.VISIBLE);
		swipeRefreshLayout.setRefreshing(true);
		// A new list and adapter are installed before the request, so the screen empties at once
		// and only this load's answer fills it.
		decouvrirHotelArray = new ArrayList<>();
		decouvrirHotelAdapter = new DecouvrirHotelAllAdapter(DecouvrirHotelActivity.this,decouvrirHotelArray);
		list.setAdapter(decouvrirHotelAdapter);

		// The path ends with the language code, for example code_langue "en" gives URL_WEB +
		// "allentities/langue/en", and that same path minus URL_WEB is the cache key.
		JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, Const.URL_WEB +"allentities/langue/"+code_langue, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {

							Log.e("allentities", "response=>" + response.toString());
							CacheResult cacheResult = new CacheResult();
							// The answer is cached before parsing, so even an answer lacking
							// "allentities" replaces the previous cached copy.
							cacheResult.printInCache("allentities/langue/" + code_langue, response.toString());

							setAdapter(response.getJSONArray("allentities"));
							swipeRefreshLayout.setRefreshing(false);
							findViewById(R.id.progress).setVisibility(View.GONE);

						} catch (Exception e) {
							// an answer without its list stops the spinners as well
							e.printStackTrace();
							swipeRefreshLayout.setRefreshing(false);
							findViewById(R.id.progress).setVisibility(View.GONE);
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("error",String.valueOf(error.getMessage()));
						CacheResult cacheResult = new CacheResult();
						String cacheNumero = cacheResult.getCache("allentities/langue/" + code_langue);
						// With no cached copy the list stays empty and an error toast is shown;
						// otherwise the cached list is shown as if it had just arrived.
						if (cacheNumero==null) {
							swipeRefreshLayout.setRefreshing(false);
							Toast.makeText(getApplicationContext(), getResources().getString(R.string.message_erreur), Toast.LENGTH_LONG).show();
						}
						else {
							try {
								JSONObject response = new JSONObject(cacheNumero);
								setAdapter(response.getJSONArray("allentities"));
							} catch (JSONException e1) {
								e1.printStackTrace();
							}

						}
						// The progress view is hidden on both branches, while the swipe spinner is
						// stopped by setAdapter on the cached branch.
						findViewById(R.id.progress).setVisibility(View.GONE);
					}
				});

		// An earlier load still in flight would add its rows (and its language's cache) to this one.
		if (requeteContenu != null) {
			requeteContenu.cancel();
		}
		requeteContenu = req;
		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(req, Const.tag_json_arry);

	}

	/**
	 * Appends each object of the array to decouvrirHotelArray; if one element is not an object,
	 * parsing stops there and the rows already added are kept.
	 */
	void setAdapter(JSONArray response){
		try {
			for (int i = 0; i < response.length(); i++) {

				JSONObject decouvrirHotel = response.getJSONObject(i);

				decouvrirHotelArray.add(decouvrirHotel);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		decouvrirHotelAdapter.notifyDataSetChanged();

		// An empty array, such as {"allentities": []}, shows the "liste_devouvrire_vide" text from
		// the cached keywords; without cached keywords no message appears.
		if(response.length()==0){
			CacheResult cacheResult = new CacheResult();
			cacheTxt = cacheResult.getCache("motcles/langue/" + code_langue);
			try {
				JSONObject json = new JSONObject(cacheTxt);
				JSONObject txt = json.getJSONObject("motcles");
				Toast.makeText(getApplicationContext(), txt.getString("liste_devouvrire_vide"), Toast.LENGTH_LONG).show();
			} catch (Exception e1) {
				e1.printStackTrace();
			}

		}

		swipeRefreshLayout.setRefreshing(false);
	}

	public void setTextLangue() {
		// A new MenuLeft is built on each call, so the left menu is redone whenever texts are
		// reapplied, including after a language change.
		new MenuLeft(findViewById(R.id.content), findViewById(R.id.menu_left), drawerLayout,DecouvrirHotelActivity.this);

		try {
			CacheResult cacheResult = new CacheResult();
			// Texts come only from the cache written by loadTxt; a missing entry leaves the title
			// unchanged because the exception is swallowed.
			cacheTxt = cacheResult.getCache("motcles/langue/" + code_langue);
			JSONObject json = new JSONObject(cacheTxt);
			JSONObject txt = json.getJSONObject("motcles");
			((TextView) findViewById(R.id.libelle_lien)).setText(txt.getString("decouvrir_hotel"));
		} catch (Exception e){

		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

			case R.id.btn_langue:

				try {

					// The dialog needs both cacheLangue and cacheTxt; if either cannot be parsed,
					// no dialog appears and the drawer stays as it is.
					final JSONArray arrayLangue = new JSONArray(cacheLangue);



					final Dialog dialog = new Dialog(DecouvrirHotelActivity.this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
					dialog.setContentView(R.layout.alert_langue_info_channel);

					JSONObject json = new JSONObject(cacheTxt);
					JSONObject txt = json.getJSONObject("motcles");
					((TextView )dialog.findViewById(R.id.title_langue)).setText(txt.getString("choisir_langue"));

					final ArrayList<JSONObject> langueArray = new ArrayList<>();
					ListView listLangue = (ListView) dialog.findViewById(R.id.list_langue);
					listLangue.setClickable(false);


					for (int i = 0;i<arrayLangue.length();i++) {
						langueArray.add(arrayLangue.getJSONObject(i));

					}

					// The adapter receives the current code, presumably to mark the selected
					// language.
					LangueAdapter langueAdapter = new LangueAdapter(getApplicationContext(),langueArray,code_langue);

					listLangue.setAdapter(langueAdapter);
					listLangue.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
												int position, long id) {

							JSONObject object  = langueArray.get(position);

							try {
								final String new_code_langue = object.getString("code_langue");
								// Picking the current language only closes the dialog, with no
								// request sent.
								if(!new_code_langue.equals(code_langue)){
									swipeRefreshLayout.setRefreshing(true);
									code_langue = new_code_langue ;

									SharedPreferences.Editor editor = settings.edit();
									editor.putString(getString(R.string.code_langue), code_langue);
									// commit writes the choice synchronously, so a following
									// onResume already reads the new code.
									editor.commit();
									// Only keywords and the list are reloaded here; the background
									// colour follows the new language on the next onRefresh.
									loadTxt(code_langue);

									dialog.dismiss();
								}
								else
									dialog.dismiss();
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					});
					dialog.findViewById(R.id.btn_fermer_alert).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.show();
					drawerLayout.closeDrawer(Gravity.START);
				}catch (Exception e){
					e.printStackTrace();
				}
				break;


		}
	}

	/**
	 * Fetches the keyword texts for the given code and caches them, then applies them and reloads
	 * the list in that order, since setTextLangue reads the cache this request has just written.
	 */
	public void loadTxt(final String code_langue){

		JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, Const.URL_WEB +"motcles/langue/"+code_langue, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						CacheResult cacheResult = new CacheResult();
						cacheResult.printInCache("motcles/langue/"+code_langue, response.toString());

						setTextLangue();
						loadContent();


					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						CacheResult cacheResult = new CacheResult();
						String cacheTxt = cacheResult.getCache("motcles/langue/"+code_langue);
						// Without network and without cached keywords nothing is reloaded, and the
						// list keeps the previous language's rows.
						if (cacheTxt==null) {
							Toast.makeText(getApplicationContext(), getResources().getString(R.string.message_erreur), Toast.LENGTH_LONG).show();
							swipeRefreshLayout.setRefreshing(false);
						}

						else {
							setTextLangue();
							loadContent();
						}

					}
				});

		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(req, Const.tag_json_arry);

	}


	/**
	 * Fetches the parameters for the current language, caches them and applies the background
	 * colour from that cache; on failure a cached copy is used when present.
	 */
	public void loadColor(){

		JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, Const.URL_WEB +"params/langue/"+code_langue, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						CacheResult cacheResult = new CacheResult();
						cacheResult.printInCache("params/langue/"+code_langue, response.toString());

						setTColor();


					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						CacheResult cacheResult = new CacheResult();
						String cacheResponse = cacheResult.getCache("params/langue/"+code_langue);
						if (cacheResponse==null) {
							Toast.makeText(getApplicationContext(), getResources().getString(R.string.message_erreur), Toast.LENGTH_LONG).show();
							swipeRefreshLayout.setRefreshing(false);
						}

						else {
							setTColor();
						}
					}
				});

		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(req, Const.tag_json_arry);
	}

	/**
	 * Reads "code_couleur_backgroud" from the cached "params" object and parses it with
	 * Color.parseColor, which accepts forms like "#RRGGBB"; any missing field or bad colour is
	 * ignored and the background stays as it was.
	 */
	public void setTColor(){
		JSONObject json;
		CacheResult cacheResult = new CacheResult();
				try {
					cacheColor = cacheResult.getCache("params/langue/" + code_langue);
					json = new JSONObject(cacheColor);
					JSONObject couleur = json.getJSONObject("params");

					((RelativeLayout) findViewById(R.id.content)).setBackgroundColor(Color.parseColor(couleur.getString("code_couleur_backgroud")));
				} catch (Exception e) {
				}



	}

	@Override
	public void onStart() {
		// Analytics start and stop reports are paired with onStart and onStop so the screen
		// session is timed over its visible period.
		super.onStart();

		// Report the activity start to Analytics
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();

		// Stop the analytics tracking
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
}
