/*
 * Walks the user through picking one room per tab for a multi-room booking, then moves on to
 * confirmation. Intent extras give the room count, dates, chosen hotel and a query string. The
 * static chambre_actuelle (the current room, counted from 1) and sr (the choices made so far)
 * decide which tab is highlighted and what availableReservations asks the server for. The public
 * popup and chambre_suivante methods take a room's JSON or ids; the adapter is given this
 * activity. chambre_suivante records a choice and then shows the next tab, or after the last room
 * opens the confirmation, through login when no authorization is stored. Back and btn_retour undo
 * one room at a time.
 */
package com.lordeza.portail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lordeza.adapters.ListReservationAdapter;
import com.lordeza.infochannel.object.AppController;
import com.lordeza.object.Const;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReservationActivity extends Activity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener{

	LinearLayout tabs;
	boolean authontification = false;
	/**
	 * The same list instance is handed to the adapter, so responses clear and refill it in place
	 * and then call notifyDataSetChanged.
	 */
	ArrayList<JSONObject> listResult = new ArrayList<JSONObject>();
	ListReservationAdapter adapter;
	ListView list;
	SwipeRefreshLayout swipeRefreshLayout;
	Menu menu;
	/**
	 * Number of tabs and the index of the last room; it comes from the "nbr_chambres" extra.
	 */
	int nbrChambres;
	/**
	 * Static, so it is shared by every instance and survives this activity being recreated.
	 * onCreate resets it to 1, and sr to an empty list.
	 */
	static int chambre_actuelle;
	String str_arrivee = "";
	String str_depart = "";
	/**
	 * Key of the hotel whose entries are kept from each response; other hotels in resultSearch are
	 * ignored.
	 */
	String selected_hotel = "";
	/**
	 * Empty until a room is chosen. After that it is sent with every request, and it is cleared
	 * when the user steps back to room 1.
	 */
	String key_hotel = "";
	private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Appended right after the endpoint path and before "&cr=", so it supplies the start of the
     * query string.
     */
    String urlParams = "";
    /**
     * Non-null only while a room popup is showing; onBackPressed uses it to close the popup before
     * it steps back a room.
     */
    PopupWindow popupWindow = null;
    TextView txt_info;
    /**
     * One entry per room already chosen, in order, with index i for room i+1; each entry is
     * "insert_id,id".
     */
    static ArrayList<String> sr = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reservation);
    	
		((TextView)findViewById(R.id.txt_header)).setText(getString(R.string.reservation));
        findViewById(R.id.btn_retour).setOnClickListener(this);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(
                this, drawerLayout, R.mipmap.ic_launcher, R.string.app_name,
                R.string.app_name);
        drawerLayout.setDrawerListener(drawerToggle);
		
		// The cache overlay is shown only behind a room popup.
		findViewById(R.id.cache).setVisibility(View.GONE);
		list = (ListView)findViewById(R.id.list);
		adapter = new ListReservationAdapter(getApplicationContext(), listResult, ReservationActivity.this);
        list.setAdapter(adapter);
        
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View headerView = inflater.inflate(R.layout.header_list_reservation, null, false);
        txt_info=(TextView)headerView.findViewById(R.id.txt_info);
        // The header is not selectable, and it takes list position 0, so setSelection(0) in
        // updateTabs scrolls to it.
        list.addHeaderView(headerView, null, false);
        
        tabs=(LinearLayout)findViewById(R.id.tabs);
        
        // The activity must be started with extras; otherwise b is null and the calls below throw.
        Bundle b = getIntent().getExtras();
		nbrChambres=b.getInt("nbr_chambres");
		// The static state would otherwise keep the room and choices of an earlier instance, so
		// each new search starts at room 1 with no choices.
		chambre_actuelle = 1;
		sr = new ArrayList<String>();
		str_arrivee=b.getString("str_arrivee");
		str_depart=b.getString("str_depart");
		selected_hotel=b.getString("selected_hotel");
		urlParams=b.getString("url");
		
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String email = settings.getString(getString(R.string.email),"");
        
        // Both branches send the same screen name, built from urlParams and selected_hotel; the
        // stored email only decides which branch runs.
        if(email.length()>0){
			// Get tracker.
		    Tracker t = ((AppController) getApplication()).getTracker(
	          AppController.TrackerName.APP_TRACKER);
			// Set screen name.
		    t.setScreenName("Resultats recherche parametres:"+urlParams+"&hotel="+selected_hotel);
			// Send a screen view.
		    t.send(new HitBuilders.ScreenViewBuilder().build());
        }else{
    		// Get tracker.
    	    Tracker t = ((AppController) getApplication()).getTracker(
              AppController.TrackerName.APP_TRACKER);
    		// Set screen name.
    	    t.setScreenName("Resultats recherche parametres:"+urlParams+"&hotel="+selected_hotel);
    		// Send a screen view.
    	    t.send(new HitBuilders.ScreenViewBuilder().build());
        }
	    swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
		swipeRefreshLayout.setOnRefreshListener(this);
		swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
		
        // Builds the tabs for room 1 and, through onRefresh, starts the first load.
        updateTabs();
	}
	
	/**
	 * Override the activity's onResume() method
	 * called the method when activity is on top of activity stack*/
	@Override
	protected void onResume(){
		super.onResume();
		if(sr!=null){
			if(sr.size()>=chambre_actuelle){
				// On returning after the last room was chosen, that last choice is dropped so it
				// can be picked again. Example: nbrChambres 2, chambre_actuelle 2, sr size 2, so
				// index 1 is removed. Before it is chosen (sr size 1) nothing is removed. The
				// removal is skipped on the resume that follows a successful login.
				if((chambre_actuelle>=nbrChambres)&&!authontification){
					sr.remove(chambre_actuelle -1);
				}
			}
		}
		if(menu!=null){
			menu.remove_header_footer();
		}
		menu=new Menu(findViewById(R.id.lay_menu), findViewById(R.id.content), drawerLayout, getApplicationContext(), this);
		
		// authontification lasts for only one resume. chambre_suivante sets it just before opening
		// the login screen, and onActivityResult keeps it only for a successful login.
		authontification = false;
		Log.e("chambre_actuelle", "chambre_actuelle= "+chambre_actuelle+" sr="+sr.size());
	}
	
	/**
	 * Called whenever chambre_actuelle changes. It rebuilds every tab from 1 to nbrChambres, uses
	 * the "on" layout for the current one, scrolls the list to the top and reloads the room list.
	 */
	private void updateTabs(){
		LayoutInflater mInflater = LayoutInflater.from(getApplicationContext());
		tabs.removeAllViews();
		boolean focus = false;
		for(int i=1;i<=nbrChambres;i++){
			View chambre = null;
			if(i==chambre_actuelle){
				chambre = mInflater.inflate(R.layout.item_tabs_chambres_on, null);
				focus=true;
			}else{
				chambre = mInflater.inflate(R.layout.item_tabs_chambres, null);
				focus=false;
			}
			
			String titre = "Chambre "+i;
			((TextView)chambre.findViewById(R.id.raw)).setText(""+i);
			((TextView)chambre.findViewById(R.id.txt)).setText(titre);
			tabs.addView(chambre);
			if(focus){
				chambre.getParent().requestChildFocus(chambre, chambre);
			}
		}
		list.setSelection(0);
		// The reload always uses the chambre_actuelle and sr current at this moment.
		onRefresh();
	}
	
    @Override
    public void onRefresh() {
        // This method performs the actual data-refresh operation.
        // The method calls setRefreshing(false) when it's finished.
        swipeRefreshLayout.setRefreshing(true);
        availableReservations();
    }
    
    private void availableReservations(){
		// Example: urlParams "?a=1", chambre_actuelle 2 and sr ["15,3"] give the path followed by
		// "?a=1&cr=2&sr[1]=15,3".
		String url = "https://www.hotel-portal.example/api_mobile/availableReservations"+urlParams+"&cr="+chambre_actuelle;
		// Earlier choices are sent only from room 2 on; for room 1 sr is normally empty anyway.
		if(chambre_actuelle>1){
			for(int i=0;i<sr.size();i++){
        		url=url+"&sr["+(i+1)+"]="+sr.get(i);
        	}
		}
		if(key_hotel.length()>0){
			url=url+"&key_hotel="+key_hotel;
		}
		Log.e("url = ", url);
		JsonObjectRequest req = new JsonObjectRequest(url,null,new Response.Listener<JSONObject>() { 
			@Override
		    public void onResponse(JSONObject response) {
				Log.e("response", "response = "+response);
				try {
		        	// Only a true status replaces the list. A false one shows the server's
		        	// "message" and leaves the previous rows in place.
		        	if(response.getBoolean("status")){
		        		listResult.clear();
		        		JSONObject results = response.getJSONObject("results");
		        		JSONObject searchInfo = results.getJSONObject("searchInfo");
		        		JSONArray resultSearch = results.getJSONArray("resultSearch");
		        		
		        		JSONArray reservation = new JSONArray();
		        		
		        		String hotel_name = "";
		        		
		        		for(int i=0;i<resultSearch.length();i++){
		        			JSONObject jo = resultSearch.getJSONObject(i);
		        			Log.e("selected_hotel", selected_hotel);
		        			// Only entries for selected_hotel add rows. Each of their reservation
		        			// objects gets the hotel's url_image copied in, and hotel_name stays
		        			// empty when none match.
		        			if(jo.getString("key_hotel").equals(selected_hotel)){
		        				hotel_name=jo.getString("hotel_name");
		        				String url_image = jo.getString("url_image");
		        				
		        				reservation=jo.getJSONArray("reservation");
		        				
		        				Log.e("reservation", reservation.toString());
				        		
				        		for(int k=0;k<reservation.length();k++){
				        			JSONObject joReservation = reservation.getJSONObject(k);
				        			joReservation.put("url_image", url_image);
				        			listResult.add(joReservation);
				        			
				        		}
		        			}
		        		}
		        		
		        		
		        		JSONObject rooms = searchInfo.getJSONObject("rooms");
		        		// rooms is keyed by room number as a string, so room 2 reads rooms["2"]. A
		        		// missing key throws JSONException, which shows msgErreur.
		        		String html_info = hotel_name+"<br><b>"+searchInfo.getString("nights")+" nuitées</b><br>du "+str_arrivee+" au "+str_depart+"<br>Adulte(s) : <b>"+rooms.getJSONObject(""+chambre_actuelle).getString("nbr_adult")+"</b> / Enfant(s) : <b>"+rooms.getJSONObject(""+chambre_actuelle).getString("nbr_child")+"</b>";
		        		txt_info.setText(Html.fromHtml(html_info));
						// The nights value is set on the adapter before it is notified, so the
						// redrawn rows can use it.
						adapter.nbr_nuitees=searchInfo.getString("nights");
		        		adapter.notifyDataSetChanged();
		        		
						// When no room of the selected hotel is available for this tab, a toast is
						// shown and the screen closes.
						if(listResult.size()==0){
				        	Toast.makeText(getApplicationContext(), getString(R.string.aucun_resultat), Toast.LENGTH_LONG).show();
				        	finish();
				        }
		            }else{
		            	Snackbar.make(findViewById(R.id.content), response.getString("message"), Snackbar.LENGTH_LONG).show();
		            }
				} catch (JSONException e) {
					Snackbar.make(findViewById(R.id.content), getString(R.string.msgErreur), Snackbar.LENGTH_LONG).show();
					e.printStackTrace();
				}
				// Reached after both the normal path and the catch, so the spinner always stops
				// once a reply arrives.
				swipeRefreshLayout.setRefreshing(false);
			}
		}, new Response.ErrorListener() {
			@Override
	        public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
				Snackbar.make(findViewById(R.id.content), getString(R.string.msgErreur), Snackbar.LENGTH_LONG).show();
				swipeRefreshLayout.setRefreshing(false);
	        }
		});
		// Each attempt may take up to 100000 ms, with Volley's default retry count and backoff
		// multiplier.
		req.setRetryPolicy(new DefaultRetryPolicy(100000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(req, Const.tag_json_arry);
    }
	
	/**
	 * Shows one room's details in a centred popup sized to its content, with the cache overlay
	 * behind it.
	 */
	public void popup(JSONObject jo){
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int height = size.y;
		
		int haut = height/2;
		
		LayoutInflater layoutInflater 
	       	= (LayoutInflater)getBaseContext()
	       	.getSystemService(LAYOUT_INFLATER_SERVICE);  
	    final View popupView = layoutInflater.inflate(R.layout.popup_chambre, null);  
	           popupWindow = new PopupWindow(
	             popupView, 
	             LinearLayout.LayoutParams.WRAP_CONTENT, 
	             LinearLayout.LayoutParams.WRAP_CONTENT);  
	    
    	String libelle = "", description = "", base_url="", visite_virtuelle="";
    	JSONArray equipements=null;
		// getString throws on the first missing key, so the fields after it keep their empty
		// defaults and equipements can stay null.
		try {
			libelle = jo.getString("libelle");
			description = jo.getString("description");
			base_url = jo.getString("base_url");
			visite_virtuelle = jo.getString("visite_virtuelle");
			equipements = jo.getJSONArray("equipements");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	    ((TextView)popupView.findViewById(R.id.txt_titre)).setText(libelle);
	    ((TextView)popupView.findViewById(R.id.txt2)).setText(Html.fromHtml(description));
	    String txt = "";
	    // Lists each amenity's "libelle" on its own line; an entry without one is skipped and the
	    // rest still show.
	    if(equipements!=null){
		    for(int i=0;i<equipements.length();i++){
		    	try {
		    		JSONObject equipement = equipements.getJSONObject(i);
					txt+=equipement.getString("libelle")+"<br>";
				} catch (JSONException e) {
					e.printStackTrace();
				}
		    }
		    ((TextView)popupView.findViewById(R.id.txt)).setText(Html.fromHtml(txt));
	    }
	    final ImageView image=(ImageView)popupView.findViewById(R.id.image);
	    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
	    // The image URL is base_url and visite_virtuelle joined with nothing between them.
	    // Volley's ImageLoader can first call onResponse with a null bitmap, hence the check
	    // below.
	    imageLoader.get(base_url+visite_virtuelle,
				new ImageLoader.ImageListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
			}

			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
				if (response.getBitmap() != null) {
					BitmapDrawable background = new BitmapDrawable(response.getBitmap());
					image.setImageBitmap(background.getBitmap());
				}
			}
		});
	    
	    popupView.findViewById(R.id.btn_fermer).setOnClickListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
	    		popupWindow.dismiss();
				
	    	}
	    });
	    // Runs however the popup closes: it hides the overlay and clears popupWindow so that back
	    // steps through rooms again.
	    popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
	    	@Override
	    	public void onDismiss() {
	    		findViewById(R.id.cache).setVisibility(View.GONE);
	    		popupWindow = null;
	    	}
	    });
	    findViewById(R.id.cache).setVisibility(View.VISIBLE);
	    popupWindow.showAtLocation((View) findViewById(R.id.content), Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
	}
	
	/**
	 * Example with nbrChambres 2: the first call stores one entry and moves to room 2. The second
	 * call stores a second entry and, because room 2 is the last one, opens
	 * ReservationConfirmActivity when authorization is set, or otherwise ConnexionActivity with
	 * request code 1.
	 */
	public void chambre_suivante(String insert_id, String id, String key_hotel){
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String authorization = settings.getString(getString(R.string.authorization),"");
		// The choice is added before the branch, so on the last room sr holds nbrChambres entries;
		// onResume drops the last one when the user comes back.
		sr.add(insert_id+","+id);
		this.key_hotel=key_hotel;
		if(chambre_actuelle<nbrChambres){
			chambre_actuelle+=1;
			updateTabs();
		}else{
			
			if(authorization.length()>0){
				Intent intent = new Intent(getApplicationContext(), ReservationConfirmActivity.class);
				Bundle b = new Bundle();
				b.putStringArrayList("sr", sr);
				b.putString("key_hotel", key_hotel);
		     	b.putString("urlParams", urlParams);
				intent.putExtras(b);
				startActivity(intent);
			}else{			
				// Request code 1 matches the check in onActivityResult.
				authontification = true;
				Intent intent = new Intent(getApplicationContext(), ConnexionActivity.class);
				startActivityForResult(intent, 1);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// onActivityResult runs before onResume on return, so the value set here is the one
		// onResume reads and then resets.
		if (requestCode == 1) {
			// A login left without signing in lets onResume drop the last room's choice.
			authontification = resultCode == Activity.RESULT_OK;
			// Make sure the request was successful
			if (resultCode == Activity.RESULT_OK) {
				SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		        String authorization = settings.getString(getString(R.string.authorization),"");
				// Authorization is read again. A RESULT_OK with nothing stored opens nothing, and
				// the user stays on the last room.
				if(authorization.length()>0){
					Intent intent = new Intent(getApplicationContext(), ReservationConfirmActivity.class);
					Bundle b = new Bundle();
					b.putStringArrayList("sr", sr);
					b.putString("key_hotel", key_hotel);
			     	b.putString("urlParams", urlParams);
					intent.putExtras(b);
					startActivity(intent);
				}
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// A showing popup is closed first; its dismiss listener sets popupWindow to null, so the
		// next back press steps back a room.
		if(popupWindow!=null){
			popupWindow.dismiss();
		}else{
			// Example: at room 3 with sr ["a","b"], chambre_actuelle becomes 2 and index 1 is
			// removed, leaving ["a"], so the room being returned to can be chosen again.
			if(chambre_actuelle>1){
				chambre_actuelle-=1;
				sr.remove(chambre_actuelle-1);
				// Back at room 1 no choice remains, so key_hotel is cleared and the next request
				// is not tied to a hotel.
				if(chambre_actuelle==1){
					key_hotel="";
				}
				updateTabs();
			}else{
				finish();
			}
		}
	}
	
	@Override
	public void onClick(View view) {
		
		int id = view.getId();
		
		// Same step-back as onBackPressed, without the popup check.
		if(id==R.id.btn_retour){
			if(chambre_actuelle>1){
				chambre_actuelle-=1;
				sr.remove(chambre_actuelle-1);
				if(chambre_actuelle==1){
					key_hotel="";
				}
				updateTabs();
			}else{
				finish();
			}
        }
		
	}

	@Override
    public void onStart() {
        super.onStart();
        // Analytics start and stop bracket the period the screen is visible.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
