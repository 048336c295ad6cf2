/*
 * Shows the list of hotel entries for one module, fetched from the web service in the saved
 * language, with the drawer label and background colour also taken from per-language data. Each
 * onResume reads the language preference and cached language list, then onRefresh starts three
 * independent loads: loadContent for the entries, setTextLangue for labels, and loadColor for the
 * colour. Every response is written to CacheResult under its URL path, and that same key is read
 * back when a request fails. Picking another language in the dialog saves it, then loadTxt fetches
 * the new keywords before reloading the list. loadContent swaps in a fresh list and adapter, and
 * setAdapter then appends rows to them.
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
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lordeza.infochannel.R;
import com.lordeza.infochannel.adapter.DecouvrirHotelAdapter;
import com.lordeza.infochannel.adapter.LangueAdapter;
import com.lordeza.infochannel.object.AppController;
import com.lordeza.infochannel.object.CacheResult;
import com.lordeza.infochannel.object.Const;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DecouvrirHotelEntiteActivity  extends Activity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener{ 
	ListView  list ;
	RecyclerView recyclerView ;
    DecouvrirHotelAdapter decouvrirHotelAdapter;
	private SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Replaced by loadContent on every load; the adapter and the item-click listener both read
	 * whichever instance is current.
	 */
	ArrayList<JSONObject> decouvrirHotelArray = new ArrayList<JSONObject>();
	/**
	 * Read from preferences in onResume and changed by the language dialog; it is part of every
	 * request URL and cache key.
	 */
	String code_langue = "";
	/**
	 * Taken from the "module" intent extra, and stays empty when the extra is absent, so the
	 * entries URL then ends in "/entite/".
	 */
	String module = "";
	/**
	 * Raw JSON strings read from CacheResult: the language array, the keyword object ("motcles")
	 * and the parameter object ("params").
	 */
	String cacheLangue,cacheTxt,cacheColor;
	// the content request in flight, dropped when a new load starts
	JsonArrayRequest requeteContenu;
	SharedPreferences settings;
	private DrawerLayout drawerLayout;
	private ActionBarDrawerToggle drawerToggle;
	@Override
	public void onCreate(Bundle b){
		super.onCreate(b);
		setContentView(R.layout.activity_decourvrir_hotel_info_channel);	
		Tracker t = ((AppController) getApplication()).getTracker( AppController.TrackerName.APP_TRACKER);		
		t.setScreenName("Découvrir hôtel");
		t.send(new HitBuilders.ScreenViewBuilder().build());
		// Hides the menu button; the drawer is still wired through drawerToggle.
		findViewById(R.id.btn_menu).setVisibility(View.GONE);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerToggle = new ActionBarDrawerToggle(
               this,                  
               drawerLayout,         
               R.drawable.ic_launcher,    
               R.string.hello_world,  
               R.string.hello_world
               );

		drawerLayout.setDrawerListener(drawerToggle); 
		Bundle bundle = getIntent().getExtras();
        if (bundle != null) {	
        	if(bundle.containsKey("module")){
    	    	module = bundle.getString("module");
    		}
        }
		
		
		swipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipe_refresh_layout);
		// Shows the spinner before any data arrives; onResume starts the first load.
		swipeRefreshLayout.setRefreshing(true);
		swipeRefreshLayout.setOnRefreshListener(this);
		list = (ListView)findViewById(R.id.list_decourvrir);
		list.setClickable(false);
		decouvrirHotelAdapter = new DecouvrirHotelAdapter(this, decouvrirHotelArray);
		list.setAdapter(decouvrirHotelAdapter);
		// Opens the detail screen only for entries whose "contenu" is non-empty. A missing key
		// throws inside the try, so the tap does nothing.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {					
				try {					
					
					JSONObject joDecouvrir = decouvrirHotelArray.get(position);						
					if(joDecouvrir.getString("contenu").length()  > 0){
						Intent intent = new Intent(getApplicationContext(), DecouvrirHotelDetailActivity.class);
						Bundle b = new Bundle();
						// The detail screen receives "code_element" under the extra key "code".
						b.putString("code", joDecouvrir.getString("code_element"));
						b.putString("titre", joDecouvrir.getString("titre"));
						b.putString("descriptif", joDecouvrir.getString("descriptif"));
						b.putString("contenu", joDecouvrir.getString("contenu"));
						b.putString("image", joDecouvrir.getString("image"));
						intent.putExtras(b);
						startActivity(intent);
						Log.e("codeactivity", joDecouvrir.getString("code"));
					}
				} catch (Exception e) {
				}
			}
		});
		findViewById(R.id.btn_langue).setOnClickListener(this);

	}
	
	@Override
	public void onResume(){
		super.onResume();
		settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		String infochannel = settings.getString(getString(R.string.infochannel), "");
		// A non-empty infochannel preference closes this screen.
		if(infochannel.length() > 0){
			finish();
		}
		code_langue = settings.getString(getString(R.string.code_langue), "");
		// Re-read on each resume so the language dialog lists the latest cached languages.
		cacheLangue  = new CacheResult().getCache("langues");
		onRefresh();
	}
	
	//Refresh list view 
	@Override
	public void onRefresh() {
		swipeRefreshLayout.setRefreshing(true);
		loadContent();
		setTextLangue();
		loadColor();
	}
	
	public void loadContent(){
		findViewById(R.id.progress).setVisibility(View.VISIBLE);
		swipeRefreshLayout.setRefreshing(true);	
		// A fresh list and adapter are made before the request, so setAdapter appends into an
		// empty list and never repeats rows from the previous load.
		decouvrirHotelArray = new ArrayList<JSONObject>();
		decouvrirHotelAdapter = new DecouvrirHotelAdapter(this, decouvrirHotelArray);
		list.setAdapter(decouvrirHotelAdapter);
		Log.e("url", Const.URL_WEB +"entites/langue/"+code_langue+"/entite/"+module);
		
		JsonArrayRequest req = new JsonArrayRequest(Const.URL_WEB +"entites/langue/"+code_langue+"/entite/"+module,
				new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray response) {
						
						// Caches the raw array under the URL path. The error branch below reads
						// the same key, so the last good response is shown offline.
						new CacheResult().printInCache("entites/langue/"+code_langue+"/entite/"+module, response.toString());
						JSONArray res = new JSONArray();
						// Copies the array item by item; an element that is not a JSON object
						// throws, is logged, and is skipped.
						for (int i = 0; i < response.length(); i++) {							
							try {
								JSONObject jo = response.getJSONObject(i);
								res.put(jo);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}						
						setAdapter(res);
						swipeRefreshLayout.setRefreshing(false);
						findViewById(R.id.progress).setVisibility(View.GONE);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// When the request fails, the last cached array for this language and
						// module is shown instead. With no cache, only the error toast appears.
						String cacheNumero = new CacheResult().getCache("entites/langue/"+code_langue+"/entite/"+module);
						if(cacheNumero == null){
							swipeRefreshLayout.setRefreshing(false);
							Toast.makeText(getApplicationContext(), getResources().getString(R.string.message_erreur), Toast.LENGTH_LONG).show();
						}else{						
							try {
								JSONArray response = new JSONArray(cacheNumero);
								setAdapter(response);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// The progress view is hidden on both error branches, including when the
						// cached text fails to parse.
						findViewById(R.id.progress).setVisibility(View.GONE);
					}
				});
		
		// An earlier load still in flight would add its rows to this one.
		if (requeteContenu != null) {
			requeteContenu.cancel();
		}
		requeteContenu = req;
		AppController.getInstance().addToRequestQueue(req, Const.tag_json_arry);
	}
	
	/**
	 * Appends every object of the array to the current list and refreshes the adapter. Parsing
	 * stops at the first element that is not an object, keeping the earlier ones; for example,
	 * three valid objects give a list of three rows.
	 */
	void setAdapter(JSONArray response){
		try {
			// Parsing json
			for (int i = 0; i < response.length(); i++) {
				JSONObject decouvrirHotel = response.getJSONObject(i);
				decouvrirHotelArray.add(decouvrirHotel);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		decouvrirHotelAdapter.notifyDataSetChanged();
		// An empty result shows the localized "empty list" message from the cached keywords; if
		// that cache is missing or lacks the key, nothing is shown.
		if(response.length() == 0){
			cacheTxt =  new CacheResult().getCache("motcles/langue/"+code_langue);			
			try {
				JSONObject mots = new JSONObject(cacheTxt);
				JSONObject txt = mots.getJSONObject("motcles");
				Toast.makeText(getApplicationContext(), txt.getString("liste_devouvrire_vide"), Toast.LENGTH_LONG).show();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		swipeRefreshLayout.setRefreshing(false);
	}
	
	/**
	 * Rebuilds the left menu on each call and sets its label from the cached "decouvrir_hotel"
	 * keyword. Without that cache the label keeps its previous text.
	 */
	public void setTextLangue(){
		// MenuLeft
        new MenuLeft(findViewById(R.id.content),findViewById(R.id.menu_left),drawerLayout,this);
		// Text menu left
		try {			
			cacheTxt =  new CacheResult().getCache("motcles/langue/"+code_langue);
			JSONObject mots = new JSONObject(cacheTxt);
			JSONObject txt = mots.getJSONObject("motcles");
			((TextView)findViewById(R.id.libelle_lien)).setText(txt.getString("decouvrir_hotel"));
		} catch (Exception e) {}
	}
	@Override
	public void onClick(View v) {
		// Only the language button is handled.
		int id = v.getId();
		switch (id) {
		case R.id.btn_langue:
			// chargement liste langue
			try {
				// The dialog is built only if the cached language list parses as a JSON array;
				// otherwise the exception is logged and nothing opens.
				JSONArray arrayLangue = new JSONArray(cacheLangue);					
				final Dialog dialog = new Dialog(this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);	
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				dialog.setContentView(R.layout.alert_langue_info_channel);
				// Uses cacheTxt as last set by setTextLangue or setAdapter, so the title needs
				// keywords cached for the current language.
				JSONObject mots = new JSONObject(cacheTxt);
				JSONObject txt = mots.getJSONObject("motcles");
				((TextView)dialog.findViewById(R.id.title_langue)).setText(txt.getString("choisir_langue"));
				final ArrayList<JSONObject> langueArray = new ArrayList<JSONObject>();
				
				final ListView listLangue = (ListView)dialog.findViewById(R.id.list_langue);
				listLangue.setClickable(false);
				for (int i = 0; i < arrayLangue.length(); i++) {
					langueArray.add(arrayLangue.getJSONObject(i));
				}
				// The current language code is passed in, so the adapter receives the active
				// choice.
				final LangueAdapter langueAdapter = new LangueAdapter(getApplicationContext(), langueArray,code_langue);
				listLangue.setAdapter(langueAdapter);
				listLangue.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
						JSONObject object = langueArray.get(position);
						
						try {
							String new_code_langue = object.getString("code_langue");
							// Choosing the language already in use only closes the dialog; nothing
							// is reloaded.
							if(!new_code_langue.equals(code_langue)){
								swipeRefreshLayout.setRefreshing(true);
								code_langue = new_code_langue;											
								SharedPreferences.Editor editor = settings.edit();
								editor.putString(getString(R.string.code_langue), code_langue);																
								// Stored so the next onResume keeps the new language.
								editor.commit();
								// The list is reloaded only after loadTxt has handled the new
								// language's keywords, so labels and the empty-list message use
								// the new language.
								loadTxt(code_langue);
								dialog.dismiss();
							}else{
								dialog.dismiss();
							}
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
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		}
		
	}
	
	/**
	 * The parameter shadows the field and holds the language just chosen. After the keywords
	 * arrive, or cached ones exist, labels are set and the list reloads. The background colour is
	 * not fetched here; it follows the next onRefresh.
	 */
	public void loadTxt(final String code_langue){
		JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, Const.URL_WEB +"motcles/langue/"+code_langue, null,
			    new Response.Listener<JSONObject>() {			    	
			        @Override
			        public void onResponse(JSONObject response) {	
			        	new CacheResult().printInCache("motcles/langue/"+code_langue, response.toString());
			        	setTextLangue();
			        	loadContent();
			        }
			    }, new Response.ErrorListener() {			    	
			        @Override
			        public void onErrorResponse(VolleyError error) {	
			        	error.printStackTrace();
			        	String cache =  new CacheResult().getCache("motcles/langue/"+code_langue);
			        	// With no cached keywords the list is not reloaded; the toast is shown and
			        	// the spinner stops.
			        	if(cache == null){
			        		Toast.makeText(getApplicationContext(), getResources().getString(R.string.message_erreur), Toast.LENGTH_LONG).show();
			        		swipeRefreshLayout.setRefreshing(false);
			        	}else{
			        		setTextLangue();
			        		loadContent();
			        	}
			                
			}
		});

		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(req, Const.tag_json_arry);
	}
	/**
	 * Fetches the display parameters for the current language, caches them and applies the colour.
	 * On failure it falls back to the cached parameters.
	 */
	public void loadColor(){
		JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, Const.URL_WEB +"params/langue/"+code_langue, null,
			    new Response.Listener<JSONObject>() {			    	
			        @Override
			        public void onResponse(JSONObject response) {	
			        	new CacheResult().printInCache("params/langue/"+code_langue, response.toString());			        	
			        	setTColor();
			        }
			    }, new Response.ErrorListener() {			    	
			        @Override
			        public void onErrorResponse(VolleyError error) {	
			        	error.printStackTrace();
			        	String cache =  new CacheResult().getCache("params/langue/"+code_langue);
			        	if(cache == null){
			        		Toast.makeText(getApplicationContext(), getResources().getString(R.string.message_erreur), Toast.LENGTH_LONG).show();
			        		swipeRefreshLayout.setRefreshing(false);
			        	}else{
			        		setTColor();
			        	}
			                
			}
		});

		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(req, Const.tag_json_arry);
	}
	
	/**
	 * Reads "code_couleur_backgroud" from the cached params and passes it to Color.parseColor,
	 * which accepts forms such as "#RRGGBB". A missing cache, a missing key or an unparsable value
	 * leaves the background unchanged.
	 */
	public void setTColor(){
		try {			
			cacheColor =  new CacheResult().getCache("params/langue/"+code_langue);
			JSONObject mots = new JSONObject(cacheColor);
			JSONObject couleur = mots.getJSONObject("params");
			((RelativeLayout)findViewById(R.id.content)).setBackgroundColor(Color.parseColor(couleur.getString("code_couleur_backgroud")));
		} catch (Exception e) {}
	}

	@Override
	public void onStart() {
	    super.onStart();
		// Google Analytics is told when this activity becomes visible, paired with
		// reportActivityStop in onStop.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
}
