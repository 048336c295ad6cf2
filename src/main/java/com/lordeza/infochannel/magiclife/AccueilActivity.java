/*
 * Home screen activity that shows a welcome text, the current and upcoming programme, the weather
 * and the styling chosen for the language saved in the default shared preferences. Each resume
 * reads that language code and starts independent Volley requests whose URL paths end in it. Each
 * successful JSON body is written to CacheResult under the same path and then redrawn from that
 * cache. On a network error the cached copy is redrawn instead, or a toast is shown when none
 * exists. Texts come from cache only: setTextLangue draws them, rebuilds the left menu and then
 * requests the banners. The language button opens a dialog built from the cached "langues" array,
 * and picking a new code saves it and reloads the texts through loadTxt.
 */
package com.lordeza.infochannel.magiclife;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lordeza.infochannel.R;
import com.lordeza.infochannel.adapter.AnimationAdapter;
import com.lordeza.infochannel.adapter.BanniereAdapter;
import com.lordeza.infochannel.adapter.LangueAdapter;
import com.lordeza.infochannel.object.AppController;
import com.lordeza.infochannel.object.CacheResult;
import com.lordeza.infochannel.object.Const;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccueilActivity extends Activity implements View.OnClickListener{

	ViewPager pager;
	ViewPager pager_animation;
	BanniereAdapter mPagerAdapter;
	AnimationAdapter mPagerAnimationAdapter;
	CirclePageIndicator mIndicator;
	JSONArray banner,animation;
	/**
	 * Language code appended to every request and cache key, such as motcles/langue/<code>; it is
	 * reloaded from preferences on each resume and replaced when a new language is picked.
	 */
	String code_langue="";
	JSONObject hotel_detail;
	/**
	 * Footer buttons that open the two programme screens; setTColor gives each a rounded
	 * background in its own server colour.
	 */
	public TextView prog,defini;
	private DrawerLayout drawerLayout;
	private ActionBarDrawerToggle drawerToggle;
	SharedPreferences settings;
	/**
	 * Raw cached JSON strings. cacheLangue is read in onResume for the language dialog, and
	 * cacheTxt is kept from the last setTextLangue so the dialog can reuse it for its title.
	 */
	String cacheLangue,cacheTxt,cacheMeteo,cacheColor,first_user;
	private BroadcastReceiver mRegistrationBroadcastReceiver;
	private static final String TAG = "firebase_regid";
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accueil_info_channel);
        
        Tracker t = ((AppController) getApplication())
                .getTracker(AppController.TrackerName.APP_TRACKER);

        t.setScreenName("Accueil hôtel");
        t.send(new HitBuilders.ScreenViewBuilder().build());
          
        findViewById(R.id.btn_retour).setVisibility(View.GONE);
        
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The same placeholder string is used for both the open and close descriptions.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.drawable.ic_launcher, R.string.hello_world, R.string.hello_world);
        drawerLayout.setDrawerListener(drawerToggle);
        findViewById(R.id.btn_langue).setOnClickListener(this);
        prog = ((TextView)this.findViewById(R.id.mon_prog_footer));
        defini = ((TextView)this.findViewById(R.id.je_defini));
        
        findViewById(R.id.mon_prog_footer).setOnClickListener(this);
        findViewById(R.id.je_defini).setOnClickListener(this);
        
        // Every extra delivered with the launching intent, for example from a notification, is
        // logged under TAG; none of them changes behaviour.
        if (getIntent().getExtras() != null) {
            for (String key : getIntent().getExtras().keySet()) {
                Object value = getIntent().getExtras().get(key);
                Log.d(TAG, "Key: " + key + " Value: " + value);
            }
        }
        
    }
 
	/*
     * Google Analytics
     */    
    @Override
    public void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }
    
    @Override
  	 public void onStop() {
  	   super.onStop();
  	   GoogleAnalytics.getInstance(this).reportActivityStop(this);
  	 }
    
	@Override
	public void onResume() {
		super.onResume();
		
		// Preferences are read again on every resume, so a language saved while this screen was
		// hidden is used for the requests below.
		settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		
		String infochannel = settings.getString(getString(R.string.infochannel), "");
		
		if(infochannel.length()>0){
			finish();
		}
		
		code_langue = settings.getString(getString(R.string.code_langue),"");
		
		// The language list is read from cache only and never fetched here; if it cannot be
		// parsed, the catch in onClick swallows the error and no dialog opens.
		cacheLangue = new CacheResult().getCache("langues");
   	   
   	   	// The three loads run in parallel, and their results arrive in no fixed order.
   	   	// setTextLangue reads the cache at once, so it shows whatever texts were last stored for
   	   	// this code.
   	   	loadColor();
   	   	setTextLangue();
   	   	load_meteo();
   	 
	}
	
	public void setTextLangue(){
		
		// A new MenuLeft is built each time the texts are redrawn, including after a language
		// change, so the menu follows the current language.
		new MenuLeft(findViewById(R.id.content),findViewById(R.id.menu_left),drawerLayout,this);
		
			try {
				
	    		cacheTxt = new CacheResult().getCache("motcles/langue/"+code_langue);
	    		
	    		// Texts come from cache key motcles/langue/<code>, written by loadTxt.
	    		// If it is absent or lacks a key, the exception skips loadBannieres too, so the
	    		// banners are not loaded.
	    		JSONObject txt = new JSONObject(cacheTxt).getJSONObject("motcles");
	    		
	    		((TextView)findViewById(R.id.txt_bienvenue)).setText(txt.getString("bienvenue"));
	    		((TextView)findViewById(R.id.je_defini)).setText(txt.getString("defini_prog"));
	    		((TextView)findViewById(R.id.mon_prog_footer)).setText(txt.getString("mon_programme"));
	    		
	    		// The banner request starts only after all three texts have been set without an
	    		// exception.
	    		loadBannieres();
	    		
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	
	/* Click boutons */
	@Override
	public void onClick(View v) {
		
		int id = v.getId();
		
		// Clicks are told apart by view id; the listener is attached only to the language button
		// and the two footer texts.
		if (id == R.id.je_defini) {
			Intent intentd = new Intent(AccueilActivity.this, Programme_pager_Activity.class);
				
			startActivity(intentd);
		} else if (id == R.id.mon_prog_footer) {
			
			Intent intent = new Intent(AccueilActivity.this, MonProgrammeActivity.class);
			
			startActivity(intent);
			
		} else if (id == R.id.btn_langue) {
			JSONArray arrayLangue;
			
			try {
				
				// Each element must be an object with a "code_langue" field, which the item
				// listener reads.
				arrayLangue = new JSONArray(cacheLangue);
				
				final Dialog dialog = new Dialog(AccueilActivity.this);
				
	            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	            
	            // No title and a transparent window, so only the alert_langue_info_channel layout
	            // is visible.
	            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	            dialog.setContentView(R.layout.alert_langue_info_channel);
	            
	            // The title text comes from cacheTxt, which the last setTextLangue call stored, so
	            // it matches the current language.
	            JSONObject txt = new JSONObject(cacheTxt).getJSONObject("motcles");
	    		
	    		((TextView)dialog.findViewById(R.id.title_langue)).setText(txt.getString("choisir_langue"));
	    		
	            // The objects are copied into a list so the item listener can map a clicked
	            // position straight back to its language object.
	            final ArrayList<JSONObject> langueArray = new ArrayList<JSONObject>();
	            
	            ListView listLangue = (ListView) dialog.findViewById(R.id.list_langue);
	            listLangue.setClickable(false);
				
				for(int i=0;i<arrayLangue.length();i++){
					langueArray.add(arrayLangue.getJSONObject(i));
				}
				
				LangueAdapter langueAdapter = new LangueAdapter(getApplicationContext(), langueArray, code_langue);
				
				listLangue.setAdapter(langueAdapter);
				listLangue.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(
							AdapterView<?> parent, View view,
							int position, long id) {
							
							JSONObject object = langueArray.get(position);
							
							try {
								String new_code_langue = object.getString("code_langue");
								// Tapping the language already in use only closes the dialog;
								// nothing is saved or fetched.
								if(!new_code_langue.equals(code_langue)){

									code_langue = new_code_langue;
									
									// commit() writes synchronously, so the next onResume reads
									// the new code. loadTxt refreshes the texts and banners, but
									// colours and weather are only fetched again on the next
									// resume.
									SharedPreferences.Editor editor = settings.edit();
							        editor.putString(getString(R.string.code_langue), code_langue);
							        editor.commit();
									
									loadTxt(code_langue);
									dialog.dismiss();
								}else{
									dialog.dismiss();
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
					}});
	            
				dialog.findViewById(R.id.btn_fermer_alert).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	dialog.dismiss();
                    }
                });
	            
	            dialog.show();
	            
	            // The drawer is closed once the dialog is shown, in case the button was reached
	            // from the open menu.
	            drawerLayout.closeDrawer(GravityCompat.START);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * On success the motcles response is cached, then texts are redrawn from that cache.
	 */
	public void loadTxt(final String code_langue){

		// The parameter hides the field, but setTextLangue reads the field. They match because the
		// field is set to the same code just before this call.
		JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, Const.URL_WEB+"motcles/langue/"+code_langue, null, new Response.Listener<JSONObject>() {
	        @Override
	        public void onResponse(JSONObject response) {
	        	
	        	// The response is stored before setTextLangue runs, because that method reads only
	        	// from the cache.
	        	new CacheResult().printInCache("motcles/langue/"+code_langue, response.toString());
	        	
	        	setTextLangue();
	        	
	        }
	    }, new Response.ErrorListener() {
	        @Override
	        public void onErrorResponse(VolleyError error) {
	        	error.printStackTrace();
	        	
	        	// With no cached copy a toast is shown and the old texts stay on screen; otherwise
	        	// the cached texts are drawn again.
	        	String cache = new CacheResult().getCache("motcles/langue/"+code_langue);
	        	
	        	if(cache == null){
	        		Toast.makeText(getApplicationContext(), getResources().getString(R.string.message_erreur), Toast.LENGTH_LONG).show();
	        	}else{
	        		setTextLangue();
	        	}
	        }
	    });
		
		AppController.getInstance().addToRequestQueue(req, Const.tag_json_arry);
	}
	
	/* Prog descendant */
	void loadBannieres(){
		// the answer is cached under the language it was asked for, even after a change
		final String code_langue = this.code_langue;
		
		// The spinner is hidden again in both listeners, outside their try blocks, so it also
		// disappears when parsing fails.
		findViewById(R.id.progress1).setVisibility(View.VISIBLE);
		
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, Const.URL_WEB+"prognext/langue/"+code_langue, 
					null, 
				    new Response.Listener<JSONObject>() {
				        @Override
				        public void onResponse(JSONObject response) {

				        	try {
				        		
				        		// The response holds two arrays: "now" fills the banner pager with
				        		// its circle indicator, and "next" fills the animation pager.
				        		banner = response.getJSONArray("now");
				        		animation = response.getJSONArray("next");
								
				        		pager_animation = (ViewPager) findViewById(R.id.viewpager_animation);
						        
				        		// For example, a "next" array of length 0 hides the animation
				        		// pager instead of showing an empty one.
				        		if(animation.length()==0){
				        			pager_animation.setVisibility(View.GONE);
				        		}else{
				        			pager_animation.setVisibility(View.VISIBLE);
				        		}
				        		
				        		// The body is cached only after both arrays were read, so a
				        		// response without "now" or "next" is never stored.
				        		new CacheResult().printInCache("prognext/langue/"+code_langue, response.toString());
				        		
				        		mPagerAdapter = new BanniereAdapter(getApplicationContext(),banner);
				        		pager = (ViewPager) findViewById(R.id.viewpager);
						        pager.setAdapter(mPagerAdapter);
						        
						        mIndicator = (CirclePageIndicator)findViewById(R.id.indicator);
						        mIndicator.setViewPager(pager);
						        
						        mPagerAnimationAdapter = new AnimationAdapter(AccueilActivity.this,animation);
						        pager_animation.setAdapter(mPagerAnimationAdapter);
						        
						        
				        	} catch (Exception e) {
			        			e.printStackTrace();
			        		}
							
						findViewById(R.id.progress1).setVisibility(View.GONE);
			        }
				}, 
				new Response.ErrorListener() {
				    @Override
				    public void onErrorResponse(VolleyError error) {
				    	
				        // Offline path: the last cached body for this language fills both pagers,
				        // and the animation pager keeps whatever visibility it had.
				        String cacheNumero = new CacheResult().getCache("prognext/langue/"+code_langue);
				        
				        if(cacheNumero!=null){
				        	
				        	JSONArray response;
							try {
								JSONObject obj = new JSONObject(cacheNumero);
								response = obj.getJSONArray("now");
				        		JSONArray response_avenir = obj.getJSONArray("next");
								
							
								mPagerAdapter = new BanniereAdapter(getApplicationContext(),response);
								pager = (ViewPager) findViewById(R.id.viewpager);
						        pager.setAdapter(mPagerAdapter);
						        mIndicator = (CirclePageIndicator)findViewById(R.id.indicator);
						        mIndicator.setViewPager(pager);
						        
						        mPagerAnimationAdapter = new AnimationAdapter(getApplicationContext(),response_avenir);
						        pager_animation = (ViewPager) findViewById(R.id.viewpager_animation);
						        pager_animation.setAdapter(mPagerAnimationAdapter);
						        
							} catch (JSONException e) {
								e.printStackTrace();
							}
				        }
				        findViewById(R.id.progress1).setVisibility(View.GONE);
				    }
				}
				){};
			
		AppController.getInstance().addToRequestQueue(jsonObjReq,Const.tag_json_arry);
	}
	
	/* Get meteo */
	public void load_meteo(){
		// the answer is cached under the language it was asked for, even after a change
		final String code_langue = this.code_langue;
		
		JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, Const.URL_WEB+"meteo/langue/"+code_langue, null, new Response.Listener<JSONObject>() {
	        @Override
	        public void onResponse(JSONObject response) {
	        	
	        	// Cached first, because setMeteo reads only from the cache.
	        	new CacheResult().printInCache("meteo/langue/"+code_langue, response.toString());
	        	
	        	setMeteo();
	        	
	        }
	    }, new Response.ErrorListener() {
	        @Override
	        public void onErrorResponse(VolleyError error) {
	        	error.printStackTrace();
	        	
	        	String cache = new CacheResult().getCache("meteo/langue/"+code_langue);
	        	
	        	if(cache == null){
	        		Toast.makeText(getApplicationContext(), getResources().getString(R.string.message_erreur), Toast.LENGTH_LONG).show();
	        	}else{
	        		setMeteo();
	        	}
	        }
	    });
		
		AppController.getInstance().addToRequestQueue(req, Const.tag_json_arry);
	}
	
	public void setMeteo(){
		
		try {
	        	
			// The key is built from the field code_langue, not from the copy captured in
			// load_meteo.
			cacheMeteo = new CacheResult().getCache("meteo/langue/"+code_langue);
			
			// The weather object must have "temperature", "condition" and "path_symbol_icon"; a
			// missing key stops the method at that point, and the error is silently ignored.
			JSONObject meteo = new JSONObject(cacheMeteo);
			
			((TextView)findViewById(R.id.degree_meteo)).setText(meteo.getString("temperature"));
			((TextView)findViewById(R.id.txt_meteo)).setText(meteo.getString("condition"));
				
			final String imagepath = meteo.getString("path_symbol_icon");
			final ImageView img = (ImageView) findViewById(R.id.img_meteo);
			ImageLoader imageLoader = AppController.getInstance().getImageLoader();
			// An empty icon path leaves the image view unchanged.
			if(!imagepath.equals("")){
				imageLoader.get(imagepath, new ImageLoader.ImageListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						
						// When the download fails, the bitmap saved to CacheResult by an earlier
						// successful load is shown.
						Bitmap b = new CacheResult().getBitmap(imagepath);
        		 		img.setImageBitmap(b);
					}

					@Override
					public void onResponse(ImageLoader.ImageContainer response,
							boolean isImmediate) {
						// Volley's ImageLoader can first call onResponse immediately with a null
						// bitmap while the download is still running, so only a real bitmap is
						// cached and displayed.
						if (response.getBitmap() != null) {
							
							new CacheResult().setBitmap(imagepath,response.getBitmap());
									
    		 		    	img.setImageBitmap(response.getBitmap());
    		 		    	
						}
					
					}

				});
			}
        	
		} catch (Exception e) {
		}
		
	}
	
	/**
	 * Fetches params/langue/<code> and caches the body under that same key, then applies it with
	 * setTColor. The network result wins; on error the cached copy is used, and with no cache only
	 * a toast is shown.
	 */
	public void loadColor(){
		
		JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, Const.URL_WEB+"params/langue/"+code_langue, null, new Response.Listener<JSONObject>() {
		        @Override
		        public void onResponse(JSONObject response) {
		        	
		        	new CacheResult().printInCache("params/langue/"+code_langue, response.toString());
		        	
		        	setTColor();
		        	
		        	}
		    }, new Response.ErrorListener() {
		        @Override
		        public void onErrorResponse(VolleyError error) {
		        	error.printStackTrace();
		        	
		        	String cache = new CacheResult().getCache("params/langue/"+code_langue);
		        	
		        	if(cache == null){
		        		Toast.makeText(getApplicationContext(), getResources().getString(R.string.message_erreur), Toast.LENGTH_LONG).show();
		        	}else{
		        		setTColor();
		        	}
		        }
		    });
			
		AppController.getInstance().addToRequestQueue(req, Const.tag_json_arry);
	}

	public void setTColor(){
		try {
	        	
			cacheColor = new CacheResult().getCache("params/langue/"+code_langue);
			
			// The "params" object gives the hotel title, an HTML description rendered through
			// Html.fromHtml, and one colour string for each footer button.
			JSONObject couleur = new JSONObject(cacheColor).getJSONObject("params");
			
			((TextView)findViewById(R.id.libelle_hotel)).setText(couleur.getString("titre"));
			((TextView)findViewById(R.id.libelle_ville)).setText(Html.fromHtml(couleur.getString("descriptif")));
			
			// The background is set before it is cast, so the GradientDrawable is a fresh shape
			// from backgroud_radius. Color.parseColor accepts strings such as "#FF8800"; a bad
			// value throws and is caught, leaving the colours not yet set unchanged while the two
			// texts already set stay.
			prog.setBackgroundResource(R.drawable.backgroud_radius);
			GradientDrawable drawable1 = (GradientDrawable) prog.getBackground();
			drawable1.setColor(Color.parseColor(couleur.getString("code_couleur_monprog")));

			defini.setBackgroundResource(R.drawable.backgroud_radius);
			GradientDrawable drawable2 = (GradientDrawable) defini.getBackground();
			drawable2.setColor(Color.parseColor(couleur.getString("code_couleur_defini")));
				
		} catch (Exception e) {
		}
	}
	
	
	/**
	 * Sends a registration id to insertNotification as an HTTP POST with the form fields reg_id
	 * and type "1", and logs the response body.
	 */
	private void sendRegId(final String reg_id) {
		String url = Const.URL_WEB+"insertNotification";
		
		StringRequest req = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.e("response", response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
				
			}
		}
		){
			@Override
	        protected Map<String, String> getParams() throws AuthFailureError {
	            Map<String, String> params = new HashMap<String, String>();
	            params.put("reg_id", reg_id);
	            params.put("type", "1");
	            
	            return params;
	        }
	    };
		
		AppController.getInstance().addToRequestQueue(req, Const.tag_json_arry);
	}
}
