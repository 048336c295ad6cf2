/*
 * Shows one programme's details, fetched from the server using the id_programme extra and the
 * language code saved in shared preferences, and lets the user switch language from a dialog.
 * onCreate builds the views and starts a first load. onResume reads the saved language and the
 * cached language list, redraws the labels, and calls loadTxt. loadTxt fetches the UI texts for
 * that language, or falls back to a cached copy, then redraws the labels and calls loadContent.
 * loadContent sends the detail request, and Affichage fills the views from the reply. Picking a
 * different language in the dialog saves it and reruns loadTxt, which leads to a fresh content
 * load.
 */
package com.lordeza.infochannel.magiclife;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lordeza.infochannel.R;
import com.lordeza.infochannel.adapter.LangueAdapter;
import com.lordeza.infochannel.object.AppController;
import com.lordeza.infochannel.object.CacheResult;
import com.lordeza.infochannel.object.Const;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own refresh listener, so a swipe-down reloads, and as its own click listener for
 * the language button.
 */
public class detail extends Activity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

	private SwipeRefreshLayout swipeRefreshLayout;
	private DrawerLayout drawerLayout;
	private ActionBarDrawerToggle drawerToggle;
	private TextView txtMessage;
	private TextView txtRegId;
	/**
	 * Assigned in onResume, which always runs before the user can tap, so the language dialog can
	 * write through it.
	 */
	SharedPreferences settings;
	/**
	 * Stays empty until onResume reads the saved language. It is sent as the code_langue query
	 * parameter and names the cached texts file txt_<code>.php.
	 */
	String code_langue="";
	/**
	 * JSON array of languages read from the cache under the key "langues". If it is null or not
	 * valid JSON, building the dialog throws and onClick's catch skips the dialog.
	 */
	String cacheLangue;
	/**
	 * Texts JSON for the current language, set by setTextLangue and read again by the language
	 * dialog for its title.
	 */
	String cacheTxt;
	// the content request in flight, dropped when a new load starts
	JsonObjectRequest requeteContenu;
	String code;

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.detail_info_channel);
		
		findViewById(R.id.btn_menu).setVisibility(View.GONE);
		// DrawerLayout
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		drawerToggle = new ActionBarDrawerToggle(this,drawerLayout,R.drawable.ic_launcher,R.string.hello_world, R.string.hello_world);
		drawerLayout.setDrawerListener(drawerToggle);
		
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
		// The spinner shows from the start, and each load's response or error handler turns it
		// off.
		swipeRefreshLayout.setRefreshing(true);
		swipeRefreshLayout.setOnRefreshListener(this);
		
		findViewById(R.id.btn_langue).setOnClickListener(this);
		
		String id_prog = getIntent().getStringExtra("id_programme");
		Log.e("id_proggggg", id_prog);
		
		// The first load runs before onResume has read code_langue, so it requests with an empty
		// language code; onResume then loads again with the stored one, which replaces it.
		loadContent();

	}

	@Override
	public void onBackPressed() {
		// MainActivity is started before the default back handling finishes this screen, so back
		// lands on the main screen whatever sits below in the stack.
		Intent i = new Intent(this, MainActivity.class);
		startActivity(i);
		super.onBackPressed();
		
	};
	@Override
	public void onResume() {
		super.onResume();

		settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		String infochannel = settings.getString(getString(R.string.infochannel), "");
		
		// A non-empty infochannel preference closes this screen. finish() does not return early,
		// so the rest of onResume still runs and sends its requests.
		if(infochannel.length()>0)
		{
			finish();
		}


		// The Runnable runs on the UI thread after onResume returns, so by then code_langue has
		// been read at the line below and the load uses the saved language.
		swipeRefreshLayout.post(new Runnable() {
			@Override
			public void run() {
				swipeRefreshLayout.setRefreshing(true);
				loadContent();
			}
		});
		code_langue = settings.getString(getString(R.string.code_langue), "");
		cacheLangue = new CacheResult().getCache("langues");
		setTextLangue();
		// the dialog's title comes from these texts: fetched here, as nothing else loads them
		loadTxt(code_langue);
	}

	@Override
	public void onRefresh() {
		// Reloads with the current code_langue. The labels are redrawn from the cached texts, not
		// fetched again.
		loadContent();
		setTextLangue();
	}

	public void loadContent() {
		swipeRefreshLayout.setRefreshing(true);
		String id_prog = getIntent().getStringExtra("id_programme");
		
		// Example: id 12 with language fr requests
		// detail_programme.php?id_programme=12&code_langue=fr, with URL_WEB in front.
		Log.e("url", Const.URL_WEB+"detail_programme.php?id_programme="+id_prog+"&code_langue="+code_langue);
		JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, Const.URL_WEB+"detail_programme.php?id_programme="+id_prog+"&code_langue="+code_langue, 

				null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.e("response", String.valueOf(response));
						Affichage(response); 
						
						swipeRefreshLayout.setRefreshing(false);
						
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure the views keep what they last showed, and only the spinner
						// stops.
						error.printStackTrace();
						swipeRefreshLayout.setRefreshing(false);
					}
				});

		// Only the latest load answers: the one from onCreate asks with no language yet.
		if (requeteContenu != null) {
			requeteContenu.cancel();
		}
		requeteContenu = req;
		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(req, Const.tag_json_arry);
	}
	@SuppressWarnings("deprecation")
	void Affichage(JSONObject response) {
		
		// An empty object counts as a failure: a toast is shown and the article block is hidden.
		if(response.length()  == 0  || response == null)
		{
			 Toast.makeText(this.getApplicationContext(),this.getResources().getString(R.string.message_erreur),Toast.LENGTH_SHORT).show();
			 findViewById(R.id.article).setVisibility(View.GONE);
		}
		else
		{
			// A missing key throws JSONException. Fields set before that key keep their new text,
			// and the article block keeps its previous visibility, because it is only made visible
			// after every field succeeds.
			try {
				((TextView) findViewById(R.id.libelle)).setText(response.getString("time"));
				((TextView) findViewById(R.id.contenu)).setText(response.getString("description"));
				
				/****************image**********************/
				final ImageView image = (ImageView) findViewById(R.id.image);
				ImageLoader imageLoader = AppController.getInstance().getImageLoader();
				
				final String imagepath = response.getString("image");
				// An empty path sends no image request and leaves the current image unchanged.
				if(!imagepath.equals(""))
				{
					// The path is relative to URL_SERVEUR. The same path is used as the cache
					// reference, which CacheResult cuts down to its last segment.
					imageLoader.get(Const.URL_SERVEUR + imagepath,
							new ImageLoader.ImageListener() {
								public void onErrorResponse(VolleyError error) {
									// Falls back to the copy saved after an earlier successful
									// download. getBitmap returns null when there is no such copy.
									Bitmap b = new CacheResult().getBitmap(imagepath);
									Log.e("bitmap cache detail_info_channel", String.valueOf(b));
									image.setImageBitmap(b);
								}
								public void onResponse(
										ImageLoader.ImageContainer response,
										boolean arg1) {
									// Volley's ImageLoader can first call onResponse with a null
									// bitmap while the download is pending. This check waits for
									// the real bitmap, which is then saved for offline use.
									if (response.getBitmap() != null) 
									{
										new CacheResult().setBitmap(imagepath, response.getBitmap());
										@SuppressWarnings("deprecation")
										BitmapDrawable ob = new BitmapDrawable(response.getBitmap());
										image.setBackgroundDrawable(ob);
									}
								}
							});
				}
				
				findViewById(R.id.article).setVisibility(View.VISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		// Stops the spinner for both the success and the failure branch.
		swipeRefreshLayout.setRefreshing(false);
	}
	public void setTextLangue() {
		new MenuLeft (findViewById(R.id.content),findViewById(R.id.menu_left),drawerLayout, this);
		try {
			// Reads the texts written to the cache by loadTxt. If the file is missing or not JSON,
			// the empty catch leaves the link label unchanged.
			cacheTxt = new CacheResult().getCache("txt_" + code_langue + ".php");
			JSONObject txt = new JSONObject(cacheTxt);
			
			((TextView) findViewById(R.id.libelle_lien)).setText(txt.getString("num_utile"));
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_langue:
			try {
				
				final JSONArray arrayLangue = new JSONArray(cacheLangue);
					Log.e("cacheLangue","cacheLangue "+arrayLangue.toString());
					final Dialog dialog = new Dialog(this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					dialog.setContentView(R.layout.alert_langue_info_channel);
					JSONObject txt = new JSONObject(cacheTxt);
					((TextView) dialog.findViewById(R.id.title_langue)).setText(txt.getString("choisir_langue"));
					final ArrayList<JSONObject> langueArray = new ArrayList<JSONObject>();

					final ListView listLangue = (ListView) dialog
							.findViewById(R.id.list_langue);
					listLangue.setClickable(false);
					for (int i = 0; i < arrayLangue.length(); i++) {
						langueArray.add(arrayLangue.getJSONObject(i));
					}
					final LangueAdapter langueAdapter = new LangueAdapter(
							getApplicationContext(), langueArray, code_langue);
					listLangue.setAdapter(langueAdapter);
					listLangue
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									JSONObject object = langueArray.get(position);
									try {
										String new_code_langue = object.getString("code_langue");
										// Choosing the language already in use only closes the
										// dialog. A new language is saved, and its texts are
										// fetched by loadTxt. The spinner set here is stopped by
										// the content load or the error branch that follows.
										if (!new_code_langue.equals(code_langue)) 
										{
											swipeRefreshLayout.setRefreshing(true);
											code_langue = new_code_langue;
											SharedPreferences.Editor editor = settings.edit();
											editor.putString(getString(R.string.code_langue), code_langue);
											// commit writes synchronously, so the next onResume
											// reads the new code.
											editor.commit();
											loadTxt(code_langue);
											dialog.dismiss();
										}
										else
										{
											dialog.dismiss();
										}
									} 
									catch (JSONException e) 
									{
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
	 * Example: code fr fetches txt_fr.php and caches the reply under that same name. The parameter
	 * shadows the field, so the callbacks use the code this call was made with even if the field
	 * changes later.
	 */
	public void loadTxt(final String code_langue) {

		JsonObjectRequest req = new JsonObjectRequest(
				Request.Method.GET, Const.URL_WEB
						+ "txt_" + code_langue + ".php", null,

				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						new CacheResult().printInCache("txt_" + code_langue + ".php", response.toString());
						setTextLangue();
						loadContent();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						// A cached copy from an earlier fetch is enough to continue. Only when
						// there is none is an error shown and the spinner stopped, and then no
						// content load follows.
						String cache = new CacheResult().getCache("txt_" + code_langue + ".php");
						if(cache == null )
						{	
							Toast.makeText(getApplicationContext(), getResources().getString(R.string.message_erreur), Toast.LENGTH_LONG).show();
							swipeRefreshLayout.setRefreshing(false);
						}
						else
						{
							setTextLangue();
							loadContent();
						}
					}
				});

		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(req, Const.tag_json_arry);
	}



}
