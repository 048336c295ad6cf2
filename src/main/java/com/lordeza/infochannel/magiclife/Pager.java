/*
 * Loads banner entries for the French index block from the web service and shows them in a
 * ViewPager through BanniereAdapter. The actuel array of each response is cached under the request
 * path, and a failed request shows the cached array instead. The request is sent on every resume,
 * so the pager gets a new adapter each time the activity returns to the foreground.
 */
package com.lordeza.infochannel.magiclife;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lordeza.infochannel.R;
import com.lordeza.infochannel.adapter.BanniereAdapter;
import com.lordeza.infochannel.object.AppController;
import com.lordeza.infochannel.object.CacheResult;
import com.lordeza.infochannel.object.Const;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Pager extends Activity {

	BanniereAdapter mPagerAdapter;
	private ViewPager pager;
	JSONArray banner;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accueil_info_channel);
	}


	void loadBannieres(){

		// The language is fixed in both the URL and the cache key, rather than taken from saved
		// preferences.
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
				Const.URL_WEB + "bloc_index.php?code_langue=fr", null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							Log.e("laaa", "laaa");
							// A missing actuel key or a parse failure lands in the catch and
							// leaves the pager as it was.
							banner = response.getJSONArray("actuel");
							CacheResult cacheResult=new CacheResult();
							cacheResult.printInCache("bloc_index.php?code_langue=fr", response.getJSONArray("actuel").toString());
							mPagerAdapter = new BanniereAdapter(getApplicationContext(), banner);

							Log.e("banner",String.valueOf(response.getJSONArray("actuel")));
							pager = (ViewPager)findViewById(R.id.viewpager);
							pager.setAdapter(mPagerAdapter);

						} catch (Exception e) {
							e.printStackTrace();
						}


					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				CacheResult cacheResult = new CacheResult();
				String cacheNumero= cacheResult.getCache("bloc_index.php?code_langue=fr");
				// With no cached copy the failure is silent, and the pager keeps its previous
				// adapter, if it had one.
				if (cacheNumero!=null){
					try {
						JSONArray response= new JSONArray(cacheNumero);
						Log.e("banner chach",String.valueOf(response));
						mPagerAdapter = new BanniereAdapter(getApplicationContext(), response);
						pager = (ViewPager)findViewById(R.id.viewpager);
						pager.setAdapter(mPagerAdapter);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		})
		{

		};

		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(jsonObjReq, Const.tag_json_arry);

	}

	@Override
	protected void onResume() {
		super.onResume();


		loadBannieres();

	}

}
