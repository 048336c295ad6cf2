/*
 * Shows a week of programme listings as seven swipeable ProgrammeFragment pages, Monday at index 0
 * to Sunday at 6, each given a two-letter day code and the code_programme from the launching
 * intent. A row of day tabs drives the pager through onClick, and every page change returns
 * through onPageSelected to set_pager_icon, which paints the chosen tab with the colour from
 * get_color and resets the other six. On each resume the activity reads the saved language code,
 * relabels the tabs from the cached "motcles" entry for that language, rebuilds the adapter, jumps
 * to today's page and requests the "params" colours, falling back to the cache. The language
 * button opens a dialog over the cached "langues" list; picking another language saves it and
 * reloads text and colours, and the network callbacks write the same cache keys the readers use.
 */
package com.lordeza.infochannel.magiclife;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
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
import android.widget.SimpleAdapter;
import android.widget.Spinner;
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
import com.lordeza.infochannel.adapter.LangueAdapter;
import com.lordeza.infochannel.adapter.PagerProgrammeAdapter;
import com.lordeza.infochannel.object.AppController;
import com.lordeza.infochannel.object.CacheResult;
import com.lordeza.infochannel.object.Const;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener itself so the seven day tabs and the language button share one
 * onClick.
 */
public class Programme_pager_Activity extends FragmentActivity implements View.OnClickListener {

	 /**
	  * Notified by remplir_liste_categorie after it rebuilds listcategorie.
	  */
	 private SimpleAdapter adapterSpinner_categorie;
	 private DrawerLayout drawerLayout;
	 /**
	  * cacheTxt holds the raw "motcles" JSON for the current language, filled by setTextLangue;
	  * cacheLangue holds the "langues" list read in onResume; cacheColor holds the "params" JSON
	  * last read by get_color or setTColor. Each stays null until its method runs.
	  */
	 String cacheTxt,cacheLangue,cacheColor;
	 private ActionBarDrawerToggle drawerToggle;
	 RecyclerView recyclerView;

	 SharedPreferences settings;
	private PagerAdapter mPagerAdapter;
	private ViewPager pager;
	private Spinner spinnercategorie;
	/**
	 * code_langue is the saved language code, empty until onResume reads it, and it forms the
	 * cache keys and request paths for text and colours. code_programme comes from the intent
	 * extras and is handed to every page.
	 */
	String code_langue = "",code_programme="";
	/**
	 * The same list backs the adapter made in onCreate and each one rebuilt in setTextLangue, so
	 * its order fixes the page indices: 0 is Monday and 6 is Sunday.
	 */
	public List<Fragment> fragments = new Vector<Fragment>();
	/**
	 * French weekday names indexed by Calendar.DAY_OF_WEEK: entry 0 is empty, 1 is "dimanche", 2
	 * is "lundi", and so on up to 7, "samedi".
	 */
	public String[] weekdays = new DateFormatSymbols(Locale.FRANCE).getWeekdays();
	 /**
	  * set_pager_icon moves the pager only while this is not "-1"; it starts as "0".
	  */
	 public String code_categorie = "0";
	/**
	 * Spinner rows keyed "code" and "libelle"; remplir_liste_categorie puts a "-1" row first.
	 */
	private ArrayList<HashMap<String, String>> listcategorie = new ArrayList<HashMap<String, String>>();
	 private SwipeRefreshLayout swipeRefreshLayout;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.programme_pager_info_channel);
		// Reports one screen view named "Programme" to the app tracker each time the activity is
		// created.
		Tracker t = ((AppController) getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);
        t.setScreenName("Programme");
		t.send(new HitBuilders.ScreenViewBuilder().build());
		// The weekday name in the default locale is only logged here; page selection happens later
		// in day_pager.
		SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
		Date d = new Date();
		String dayOfTheWeek = sdf.format(d);
		
		
		
	    Log.e("date au jourdhuit", dayOfTheWeek);
		// The menu button is hidden on this screen, while the language button is handled in
		// onClick.
		findViewById(R.id.btn_menu).setVisibility(View.GONE);
		findViewById(R.id.btn_langue).setOnClickListener(this);
		drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);

		 drawerToggle = new ActionBarDrawerToggle(
				Programme_pager_Activity.this,
                drawerLayout,                    /* DrawerLayout object */
                R.drawable.ic_launcher,             /* nav drawer icon to replace 'Up' caret */
                R.string.hello_world,  /* "open drawer" description */
                R.string.hello_world   /* "close drawer" description */
        );


       drawerLayout.setDrawerListener(drawerToggle);

		 // code_programme stays empty when the intent has no extras or no such key, and that empty
		 // value is still passed to each page.
		 Bundle o=getIntent().getExtras();
		 if(o!=null){
			 if(o.containsKey("code_programme")){
				 code_programme=o.getString("code_programme");
			 }
		 }
		  // The category spinner is hidden on this screen.
		  spinnercategorie=(Spinner)findViewById(R.id.spinner);
		 spinnercategorie.setVisibility(View.GONE);


			 // Each page gets its own Bundle with "jour" set to a two-letter code, lu through di,
			 // plus the shared code_programme; the add order below fixes the index, so lu is page
			 // 0 and di is page 6.
			 Bundle b = new Bundle();
		b.putString("jour", "lu");
		b.putString("code_programme", code_programme);
		ProgrammeFragment fragLu = new ProgrammeFragment();
		fragLu.setArguments(b);
		this.fragments.add(fragLu);


        ProgrammeFragment fragMa = new ProgrammeFragment();
        Bundle b1 = new Bundle();
        b1.putString("jour", "ma");
        b1.putString("code_programme", code_programme);
        fragMa.setArguments(b1);
        this.fragments.add(fragMa);

        ProgrammeFragment fragMe = new ProgrammeFragment();
        Bundle b2 = new Bundle();
        b2.putString("jour", "me");
        b2.putString("code_programme", code_programme);
        fragMe.setArguments(b2);
        this.fragments.add(fragMe);

        ProgrammeFragment fragJe = new ProgrammeFragment();
        Bundle b3 = new Bundle();
        b3.putString("jour", "je");
        b3.putString("code_programme", code_programme);
        fragJe.setArguments(b3);
        this.fragments.add(fragJe);

        ProgrammeFragment fragVe = new ProgrammeFragment();
        Bundle b4 = new Bundle();
        b4.putString("jour", "ve");
        b4.putString("code_programme", code_programme);
        fragVe.setArguments(b4);
        this.fragments.add(fragVe);


        ProgrammeFragment fragSa = new ProgrammeFragment();
        Bundle b5 = new Bundle();
        b5.putString("jour", "sa");
        b5.putString("code_programme", code_programme);
        fragSa.setArguments(b5);
        this.fragments.add(fragSa);

        ProgrammeFragment fragDi = new ProgrammeFragment();
        Bundle b6 = new Bundle();
        b6.putString("jour", "di");
        b6.putString("code_programme", code_programme);
        fragDi.setArguments(b6);
        this.fragments.add(fragDi);


		// This first adapter is replaced in setTextLangue on every resume, over the same fragments
		// list.
		this.mPagerAdapter = new PagerProgrammeAdapter(super.getSupportFragmentManager(), this.fragments);
		this.pager = (ViewPager) super.findViewById(R.id.viewpager);
		this.pager.setAdapter(this.mPagerAdapter);

        // Only page selection is handled: each selected position, whether from a swipe, a tab tap
        // or day_pager, recolours the tabs through set_pager_icon.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.e("position",String.valueOf(position));
                set_pager_icon(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

		// Tab ids map to pages in onClick: lundi 0, mardi 1, mercredi 2, jeudi 3, vendredi 4,
		// samdie 5, dimanche 6.
		findViewById(R.id.lundi).setOnClickListener(this);
		 findViewById(R.id.mardi).setOnClickListener(this);
		 findViewById(R.id.mercredi).setOnClickListener(this);
		 findViewById(R.id.jeudi).setOnClickListener(this);
		 findViewById(R.id.vendredi).setOnClickListener(this);
		 findViewById(R.id.samdie).setOnClickListener(this);
		 findViewById(R.id.dimanche).setOnClickListener(this);

	}
	/**
	 * Reads the highlight colour from the cached "params" entry for the language stored in
	 * preferences. On any failure (no cache, invalid JSON, or a missing key) it returns the tabs'
	 * own text colour, maron_pager, so the chosen day still stands out.
	 */
	public String get_color(){
		// Reads the language from preferences rather than from the code_langue field, so it uses
		// the saved value even if the field differs.
		this.settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		String code_langue = settings.getString(getString(R.string.code_langue), "");
		// Builds the fallback as six hex digits without alpha: a colour int of 0xFF123456 is
		// masked to 0x123456 and formatted as "#123456".
		String code_couleur = String.format("#%06X", 0xFFFFFF & getResources().getColor(R.color.maron_pager));
		try {
			// Reading the cache on every call means the colour follows the latest params response
			// that loadColor stored.
			this.cacheColor = new CacheResult().getCache("params/langue/"+code_langue);
			JSONObject couleur = new JSONObject(cacheColor).getJSONObject("params");
			code_couleur = couleur.getString("code_couleur_utile");
		}catch (Exception e){

		}
		return code_couleur;
	}

     @Override
	public void onClick(View v) {
		
		// Day tabs only move the pager; the highlight follows through the page-change listener
		// into set_pager_icon.
		switch (v.getId()) {
		case R.id.lundi:
			pager.setCurrentItem(0);
			break;
			
		case R.id.mardi:
			pager.setCurrentItem(1);
			break;
			
		case R.id.mercredi:
			pager.setCurrentItem(2);
			break;
			
		case R.id.jeudi:
			pager.setCurrentItem(3);
			break;
		case R.id.vendredi:
			pager.setCurrentItem(4);
			break;	
		case R.id.samdie:
			pager.setCurrentItem(5);
			break;
		case R.id.dimanche:
			pager.setCurrentItem(6);
			break;	
		
		// The dialog needs both cacheLangue from onResume and cacheTxt from setTextLangue; if
		// either is missing or lacks the expected keys, the exception is caught and no dialog
		// opens.
		case R.id.btn_langue :{
			try {
				JSONArray  arrayLangue = new JSONArray(cacheLangue);
				Log.e("cacheLangue", "cacheLangue " + arrayLangue.toString());
				final Dialog dialog = new Dialog(this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
						Color.TRANSPARENT));
				dialog.setContentView(R.layout.alert_langue_info_channel);
				JSONObject txt = new JSONObject(cacheTxt).getJSONObject("motcles");
				((TextView) dialog.findViewById(R.id.title_langue)).setText(txt.getString("choisir_langue"));

				// Copying the JSON array into a list lets the click handler fetch a row's object
				// by its position.
				final ArrayList<JSONObject> langueArray = new ArrayList<JSONObject>();
				final ListView listLangue = (ListView) dialog.findViewById(R.id.list_langue);
				listLangue.setClickable(false);

				for (int i = 0; i < arrayLangue.length(); i++) {
					JSONObject object = arrayLangue.getJSONObject(i);
					langueArray.add(object);
				}

				// The adapter receives the code_langue in force when the dialog opens.
				LangueAdapter langueAdapter = new LangueAdapter(
						getApplicationContext(), langueArray, code_langue);
				listLangue.setAdapter(langueAdapter);
				listLangue.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						JSONObject object = langueArray.get(position);
						try {
							String new_code_langue = object.getString("code_langue");
							// Choosing the language already in use only closes the dialog, with no
							// save and no reload.
							if (!new_code_langue.equals(code_langue)) {
								// The field must change before loadTxt, because its callbacks call
								// setTextLangue, which reads the field rather than the argument;
								// loadColor also reads the field for its URL and cache key.
								code_langue = new_code_langue;
								SharedPreferences.Editor editor = settings.edit();
								editor.putString(getString(R.string.code_langue), code_langue);
								// commit writes synchronously, so get_color, which rereads
								// preferences, sees the new code at once.
								editor.commit();
								loadTxt(code_langue);
								// the new language's colours too, which the tabs read
								loadColor();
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
							public void onClick(View v) {
								dialog.dismiss();
							}
						});

				dialog.show();
				// Closes the start drawer behind the dialog.
				drawerLayout.closeDrawer(Gravity.START);
			}catch (Exception e){
				e.printStackTrace();
			}

		}

			// The language case reaches here without its own break; default only breaks, so
			// nothing more runs.
			default:
			break;
		}
		
	}

	@Override
	public void onResume(){
		super.onResume();

		// A non-empty infochannel preference closes this screen; finish does not return from this
		// method, so the loads below still run for this resume.
		this.settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		String infochannel = this.settings.getString(getString(R.string.infochannel), "");

		if (infochannel.length() > 0){
			finish();
		}
		 // Rereading on each resume means a language saved elsewhere takes effect when the screen
		 // comes back.
		 code_langue = settings.getString(getString(R.string.code_langue), "");
		// The "langues" list is read only from cache here and is used later by the language
		// dialog.
		this.cacheLangue = new CacheResult().getCache("langues");
		   // Text is applied from cache first; colours are then requested from the network, with
		   // loadColor falling back to the cache.
		   setTextLangue();
		loadColor();
	}

	public void setTextLangue(){

		// A new MenuLeft is built on each call over the content and menu_left views and the
		// drawer.
		new MenuLeft(findViewById(R.id.content),findViewById(R.id.menu_left),drawerLayout,this);

		try {
			// If this cache entry is missing or any of the eight keys is absent, the catch skips
			// the remaining labels, the adapter rebuild and day_pager.
			this.cacheTxt = new CacheResult().getCache("motcles/langue/"+code_langue);
			JSONObject txt = new JSONObject(cacheTxt).getJSONObject("motcles");
			((TextView) findViewById(R.id.libelle_lien)).setText(txt.getString("prog_semaine"));
			((TextView) findViewById(R.id.lundi)).setText(txt.getString("lundi"));
			((TextView) findViewById(R.id.mardi)).setText(txt.getString("mardi"));
			((TextView) findViewById(R.id.mercredi)).setText(txt.getString("mercredi"));
			((TextView) findViewById(R.id.jeudi)).setText(txt.getString("jeudi"));
			((TextView) findViewById(R.id.vendredi)).setText(txt.getString("vendredi"));
			((TextView) findViewById(R.id.samdie)).setText(txt.getString("samedi"));
			((TextView) findViewById(R.id.dimanche)).setText(txt.getString("dimanche"));

			loadcategorie();


			// The adapter is rebuilt over the same fragments list, and day_pager then moves the
			// pager to today's page.
			this.pager.removeAllViews();
			this.mPagerAdapter = new PagerProgrammeAdapter(super.getSupportFragmentManager(), this.fragments);
			this.pager.setAdapter(this.mPagerAdapter);
			day_pager();
		}catch (Exception e ){
			e.printStackTrace();
		}
	}


	public void loadTxt(String code_langue) {


		// The response is cached under the same key setTextLangue reads, and the text is then
		// applied from that cache.
		final JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET,
				Const.URL_WEB+"motcles/langue/"+code_langue, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				new CacheResult().printInCache("motcles/langue/"+code_langue,response.toString());
				setTextLangue();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
				// Offline, text already cached for this language is still shown; only a missing
				// entry gives the error toast.
				String cache = new CacheResult().getCache("motcles/langue/"+code_langue);
				if (cache == null) {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.message_erreur), Toast.LENGTH_LONG).show();
				} else {
					setTextLangue();
				}


			}
		});
		AppController.getInstance().addToRequestQueue(req, Const.tag_json_arry);
	}

	public void loadcategorie() {

	}
	/**
	 * Each pass of the outer loop clears and rebuilds the whole list, so the end result matches a
	 * single pass: with three categories the list holds four rows, with the "-1" row first.
	 */
	void remplir_liste_categorie(JSONArray response){
		try {
			for (int i = 0; i < response.length(); i++) {
				response.getJSONObject(i);
				
					listcategorie.clear();
					HashMap<String, String> map1 = new HashMap<String, String>();
					this.settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

					 code_langue = settings.getString(getString(R.string.code_langue), "");

					// Only "fr" gets the French label; every other code, including an empty one,
					// gets "All ".
					if (code_langue.equals("fr")){
						map1.put("code", "-1");
						map1.put("libelle", "Tous ");
					}else{
						map1.put("code", "-1");
						map1.put("libelle", "All ");
					}

					listcategorie.add(map1);
				for (int j = 0; j < response.length(); j++) {
					JSONObject jo = response.getJSONObject(j);
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("code",jo.getString("code"));
					map.put("libelle",jo.getString("libelle"));
					listcategorie.add(map);
				}
				
				Log.e("listing", String.valueOf(listcategorie));
				adapterSpinner_categorie.notifyDataSetChanged();
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// An empty array never enters the loop, so listcategorie is left unchanged and a fixed
		// toast is shown.
		if(response.length()==0){
			Toast.makeText(getApplicationContext(),"Merci de se connecter au réseau BlueLagoon",Toast.LENGTH_LONG).show();
		}
		
	}
	public String getMyData() {
		return "alo";
	}

	// Selects the page of today's weekday, matched against French day names
	public void day_pager(){


		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, matching the indices of weekdays.
		// On a Wednesday it is 4, weekdays[4] is "mercredi", and the pager goes to page 2.
		final Calendar c = Calendar.getInstance();
		Date date = new Date();
		c.setTime(date);
		int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);

		System.out.println(dayOfWeek);

		System.out.println(weekdays[dayOfWeek]);
		Log.e("date au jourdhuit2",String.valueOf(dayOfWeek));
		Log.e("date au jourdhuit3",String.valueOf(weekdays[dayOfWeek]));
		String aujoudhui=String.valueOf(weekdays[dayOfWeek]);


	// Just one of these seven tests matches, because weekdays holds the lower-case French names.
	if(aujoudhui.equals("lundi"))
	{
		this.pager.setCurrentItem(0);

	}

		if(aujoudhui.equals("mardi"))
		{
			this.pager.setCurrentItem(1);

		}    		  

		if(aujoudhui.equals("mercredi"))
		{
			this.pager.setCurrentItem(2);

		}
		if(aujoudhui.equals("jeudi"))
		{
			this.pager.setCurrentItem(3);

		}


		if(aujoudhui.equals("vendredi"))
		{
			this.pager.setCurrentItem(4);
			
		}


		if(aujoudhui.equals("samedi"))
		{
			this.pager.setCurrentItem(5);
			
		}
		if(aujoudhui.equals("dimanche"))
		{
			this.pager.setCurrentItem(6);
			
		}

	}

	/**
	 * Positions 0 to 6 each highlight one tab with white text on the get_color background, while
	 * the other six lose their background and take maron_pager text; any other position changes
	 * nothing.
	 */
	public void set_pager_icon(int position){

		if(position==0){
			((TextView)findViewById(R.id.lundi)).setTextColor(getResources().getColor(R.color.white));
			// Color.parseColor needs a colour string it recognises; get_color always returns one.
			findViewById(R.id.lundi).setBackgroundColor(Color.parseColor(get_color()));
			// Resource id 0 removes the tab's background rather than setting a colour.
			findViewById(R.id.mardi).setBackgroundResource(0);
			((TextView) findViewById(R.id.mardi)).setTextColor(getResources().getColor(R.color.maron_pager));

			findViewById(R.id.samdie).setBackgroundResource(0);
			((TextView) findViewById(R.id.samdie)).setTextColor(getResources().getColor(R.color.maron_pager));

			findViewById(R.id.mercredi).setBackgroundResource(0);
			((TextView) findViewById(R.id.mercredi)).setTextColor(getResources().getColor(R.color.maron_pager));

			findViewById(R.id.jeudi).setBackgroundResource(0);
			((TextView) findViewById(R.id.jeudi)).setTextColor(getResources().getColor(R.color.maron_pager));

			findViewById(R.id.vendredi).setBackgroundResource(0);
			((TextView) findViewById(R.id.vendredi)).setTextColor(getResources().getColor(R.color.maron_pager));


			findViewById(R.id.dimanche).setBackgroundResource(0);
			((TextView) findViewById(R.id.dimanche)).setTextColor(getResources().getColor(R.color.maron_pager));
			// Moves the pager to the page just handled unless code_categorie is "-1"; with the
			// default "0" this call runs, and when it comes from onPageSelected that page is
			// already current.
			if(!code_categorie.equals("-1")){
			this.pager.setCurrentItem(0);}


		}
		// The remaining branches follow the same pattern and differ only in which tab turns white
		// and which page is set.
		if(position==1){
			((TextView)findViewById(R.id.mardi)).setTextColor(getResources().getColor(R.color.white));
			findViewById(R.id.mardi).setBackgroundColor(Color.parseColor(get_color()));
			findViewById(R.id.lundi).setBackgroundResource(0);
			((TextView) findViewById(R.id.lundi)).setTextColor(getResources().getColor(R.color.maron_pager));

			findViewById(R.id.samdie).setBackgroundResource(0);
			((TextView) findViewById(R.id.samdie)).setTextColor(getResources().getColor(R.color.maron_pager));

			findViewById(R.id.mercredi).setBackgroundResource(0);
			((TextView) findViewById(R.id.mercredi)).setTextColor(getResources().getColor(R.color.maron_pager));

			findViewById(R.id.jeudi).setBackgroundResource(0);
			((TextView) findViewById(R.id.jeudi)).setTextColor(getResources().getColor(R.color.maron_pager));

			findViewById(R.id.vendredi).setBackgroundResource(0);
			((TextView) findViewById(R.id.vendredi)).setTextColor(getResources().getColor(R.color.maron_pager));


			findViewById(R.id.dimanche).setBackgroundResource(0);
			((TextView) findViewById(R.id.dimanche)).setTextColor(getResources().getColor(R.color.maron_pager));

			if(!code_categorie.equals("-1")){
			this.pager.setCurrentItem(1);}
		}
		if(position==2){
			((TextView)findViewById(R.id.mercredi)).setTextColor(getResources().getColor(R.color.white));
			findViewById(R.id.mercredi).setBackgroundColor(Color.parseColor(get_color()));
			findViewById(R.id.lundi).setBackgroundResource(0);
			((TextView) findViewById(R.id.lundi)).setTextColor(getResources().getColor(R.color.maron_pager));

			findViewById(R.id.samdie).setBackgroundResource(0);
			((TextView) findViewById(R.id.samdie)).setTextColor(getResources().getColor(R.color.maron_pager));

			findViewById(R.id.mardi).setBackgroundResource(0);
			((TextView) findViewById(R.id.mardi)).setTextColor(getResources().getColor(R.color.maron_pager));

			findViewById(R.id.jeudi).setBackgroundResource(0);
			((TextView) findViewById(R.id.jeudi)).setTextColor(getResources().getColor(R.color.maron_pager));

			findViewById(R.id.vendredi).setBackgroundResource(0);
			((TextView) findViewById(R.id.vendredi)).setTextColor(getResources().getColor(R.color.maron_pager));


			findViewById(R.id.dimanche).setBackgroundResource(0);
			((TextView) findViewById(R.id.dimanche)).setTextColor(getResources().getColor(R.color.maron_pager));
			if(!code_categorie.equals("-1")){
			this.pager.setCurrentItem(2);}
		}


		if(position==3){
			((TextView)findViewById(R.id.jeudi)).setTextColor(getResources().getColor(R.color.white));
			findViewById(R.id.jeudi).setBackgroundColor(Color.parseColor(get_color()));
			findViewById(R.id.lundi).setBackgroundResource(0);
			((TextView) findViewById(R.id.lundi)).setTextColor(getResources().getColor(R.color.maron_pager));

			findViewById(R.id.samdie).setBackgroundResource(0);
			((TextView) findViewById(R.id.samdie)).setTextColor(getResources().getColor(R.color.maron_pager));

			findViewById(R.id.mercredi).setBackgroundResource(0);
			((TextView) findViewById(R.id.mercredi)).setTextColor(getResources().getColor(R.color.maron_pager));

			findViewById(R.id.mardi).setBackgroundResource(0);
			((TextView) findViewById(R.id.mardi)).setTextColor(getResources().getColor(R.color.maron_pager));

			findViewById(R.id.vendredi).setBackgroundResource(0);
			((TextView) findViewById(R.id.vendredi)).setTextColor(getResources().getColor(R.color.maron_pager));


			findViewById(R.id.dimanche).setBackgroundResource(0);
			((TextView) findViewById(R.id.dimanche)).setTextColor(getResources().getColor(R.color.maron_pager));
			if(!code_categorie.equals("-1")){
			this.pager.setCurrentItem(3);}
		}


		if(position==4){
			((TextView)findViewById(R.id.vendredi)).setTextColor(getResources().getColor(R.color.white));
			findViewById(R.id.vendredi).setBackgroundColor(Color.parseColor(get_color()));
			findViewById(R.id.lundi).setBackgroundResource(0);
			((TextView) findViewById(R.id.lundi)).setTextColor(getResources().getColor(R.color.maron_pager));

			findViewById(R.id.samdie).setBackgroundResource(0);
			((TextView) findViewById(R.id.samdie)).setTextColor(getResources().getColor(R.color.maron_pager));

			findViewById(R.id.mercredi).setBackgroundResource(0);
			((TextView) findViewById(R.id.mercredi)).setTextColor(getResources().getColor(R.color.maron_pager));

			findViewById(R.id.mardi).setBackgroundResource(0);
			((TextView) findViewById(R.id.mardi)).setTextColor(getResources().getColor(R.color.maron_pager));

			findViewById(R.id.jeudi).setBackgroundResource(0);
			((TextView) findViewById(R.id.jeudi)).setTextColor(getResources().getColor(R.color.maron_pager));


			findViewById(R.id.dimanche).setBackgroundResource(0);
			((TextView) findViewById(R.id.dimanche)).setTextColor(getResources().getColor(R.color.maron_pager));
			if(!code_categorie.equals("-1")){
			this.pager.setCurrentItem(4);}
		}


		if(position==5){
			((TextView)findViewById(R.id.samdie)).setTextColor(getResources().getColor(R.color.white));
			findViewById(R.id.samdie).setBackgroundColor(Color.parseColor(get_color()));
			findViewById(R.id.lundi).setBackgroundResource(0);
			((TextView) findViewById(R.id.lundi)).setTextColor(getResources().getColor(R.color.maron_pager));

			findViewById(R.id.mardi).setBackgroundResource(0);
			((TextView) findViewById(R.id.mardi)).setTextColor(getResources().getColor(R.color.maron_pager));

			findViewById(R.id.mercredi).setBackgroundResource(0);
			((TextView) findViewById(R.id.mercredi)).setTextColor(getResources().getColor(R.color.maron_pager));

			findViewById(R.id.jeudi).setBackgroundResource(0);
			((TextView) findViewById(R.id.jeudi)).setTextColor(getResources().getColor(R.color.maron_pager));

			findViewById(R.id.vendredi).setBackgroundResource(0);
			((TextView) findViewById(R.id.vendredi)).setTextColor(getResources().getColor(R.color.maron_pager));


			findViewById(R.id.dimanche).setBackgroundResource(0);
			((TextView) findViewById(R.id.dimanche)).setTextColor(getResources().getColor(R.color.maron_pager));
			if(!code_categorie.equals("-1")){
			this.pager.setCurrentItem(5);}
		}


		// Position 6 is dimanche, the last page added in onCreate.
		if(position==6){
			((TextView)findViewById(R.id.dimanche)).setTextColor(getResources().getColor(R.color.white));
			findViewById(R.id.dimanche).setBackgroundColor(Color.parseColor(get_color()));
			findViewById(R.id.lundi).setBackgroundResource(0);
			((TextView) findViewById(R.id.lundi)).setTextColor(getResources().getColor(R.color.maron_pager));

			findViewById(R.id.mardi).setBackgroundResource(0);
			((TextView) findViewById(R.id.mardi)).setTextColor(getResources().getColor(R.color.maron_pager));

			findViewById(R.id.mercredi).setBackgroundResource(0);
			((TextView) findViewById(R.id.mercredi)).setTextColor(getResources().getColor(R.color.maron_pager));

			findViewById(R.id.jeudi).setBackgroundResource(0);
			((TextView) findViewById(R.id.jeudi)).setTextColor(getResources().getColor(R.color.maron_pager));

			findViewById(R.id.vendredi).setBackgroundResource(0);
			((TextView) findViewById(R.id.vendredi)).setTextColor(getResources().getColor(R.color.maron_pager));


			findViewById(R.id.samdie).setBackgroundResource(0);
			((TextView) findViewById(R.id.samdie)).setTextColor(getResources().getColor(R.color.maron_pager));
			if(!code_categorie.equals("-1")){
			this.pager.setCurrentItem(6);}
		}
	}


	/**
	 * Uses the code_langue field for both the URL and the cache key, so callers must set the field
	 * first.
	 */
	public void loadColor() {
		Log.e("urlacc", Const.URL_WEB+"params/langue/"+ code_langue+"");
		JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET,
				Const.URL_WEB+"params/langue/"+ code_langue+"", null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// Caching before setTColor is required, since setTColor and get_color both read
				// this cache entry rather than the response.
				new CacheResult().printInCache("params/langue/"+ code_langue, response.toString());
				setTColor();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

				error.printStackTrace();
				// Without the network, a cached params entry is still applied; with none, the
				// toast shows and any refresh indicator that has been set is stopped.
				String cache = new CacheResult().getCache("params/langue/"+ code_langue);
				if (cache == null) {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.message_erreur), Toast.LENGTH_LONG).show();
					if (swipeRefreshLayout != null) {
						swipeRefreshLayout.setRefreshing(false);
					}
				} else {
					setTColor();

				}
			}
		});
		AppController.getInstance().addToRequestQueue(req, Const.tag_json_arry);

	}

	/**
	 * Only the header label and content background are coloured here; the tab colours come from
	 * get_color when a page is selected.
	 */
	public void setTColor(){

		try {
			this.cacheColor = new CacheResult().getCache("params/langue/"+code_langue);
			JSONObject couleur = new JSONObject(cacheColor).getJSONObject("params");
			((TextView) findViewById(R.id.libelle_lien)).setTextColor(Color.parseColor(couleur.getString("code_couleur_libelle")));
			((RelativeLayout)findViewById(R.id.content)).setBackgroundColor(Color.parseColor(couleur.getString("code_couleur_backgroud")));


		}catch (Exception e){
			// A missing cache entry or key only logs, leaving the current colours in place.
			Log.e("exception",e.getMessage());

		}
	}



	@Override
	public void onStart() {
		super.onStart();
		// Reports activity start to Google Analytics, paired with the stop report in onStop.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);

	}



}
