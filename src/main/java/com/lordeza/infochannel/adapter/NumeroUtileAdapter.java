/*
 * Lists useful numbers: each JSON entry supplies a titre and a numero, and the number is coloured
 * with code_couleur_utile from the cached per-language parameters. A new row is inflated on each
 * call, and getItem returns the position rather than the entry.
 */
package com.lordeza.infochannel.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lordeza.infochannel.R;
import com.lordeza.infochannel.object.CacheResult;

import java.util.ArrayList;

import org.json.JSONObject;

public class NumeroUtileAdapter extends BaseAdapter {
	
	private ArrayList<JSONObject> data;
	LayoutInflater inflater;
	Context context;

	/**
	 * Asks PackageManager for the package's info; any exception yields false.
	 */
	boolean getApplicationInstalled(String uri) {
	      PackageManager pm = context.getPackageManager();
	      boolean installed = false;
	     try {
	            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
	            installed = true;
	      } catch (Exception e) {
	           installed = false;
	     }
	      return installed; 
	}

	public NumeroUtileAdapter(Context context,ArrayList<JSONObject> items) {
	     super();
	     this.data=items;
	     this.inflater = LayoutInflater.from(context);
	     this.context = context;
	}

	@Override
	public int getCount() {
	     return data.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		 return position;
	}

	
	SharedPreferences settings;
	/**
	 * Last colour found; a failed lookup returns it unchanged.
	 */
	String code_couleur;
	String cacheColor;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	     View vi = inflater.inflate(R.layout.item_numero_info_channel, null);
	     TextView libelle = (TextView) vi.findViewById(R.id.libelle);
	     TextView numero = (TextView) vi.findViewById(R.id.numero);
	     try {
			final JSONObject numeroObject=data.get(position);
			libelle.setText(numeroObject.getString("titre"));
			numero.setText(numeroObject.getString("numero"));
			// get_color rereads preferences and the cache for every row; a null or invalid colour
			// makes parseColor throw, caught below, and the number keeps the layout's colour.
			numero.setTextColor(Color.parseColor(get_color()));
	     } catch (Exception e) {
	    	 e.printStackTrace();
	     }
	     
	 
	     return vi;
	}
	/**
	 * Reads the language code from default preferences, loads cached params/langue/ plus that
	 * code, takes params.code_couleur_utile and logs it. Any failure is swallowed and the earlier
	 * code_couleur, or null, is returned.
	 */
	public String get_color(){
		try{
		settings = PreferenceManager.getDefaultSharedPreferences(context);
		String code_langue = settings.getString(context.getString(R.string.code_langue), "");
		cacheColor = new CacheResult().getCache("params/langue/"+code_langue);			
		JSONObject params =new JSONObject(cacheColor).getJSONObject("params");
		this.code_couleur=params.getString("code_couleur_utile");
		Log.e("codeutile",this.code_couleur);
		}catch (Exception e) {	}
		return code_couleur;
	}
}
