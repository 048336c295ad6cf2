/*
 * Shows a list of languages from JSON entries, each row with its libelle and, for the entry whose
 * code_langue equals the code given to the constructor, a selected check icon. Rows are inflated
 * anew on each call, and getItem returns the position.
 */
package com.lordeza.infochannel.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordeza.infochannel.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class LangueAdapter extends BaseAdapter {
	
	private ArrayList<JSONObject> data;
	LayoutInflater inflater;
	Context context;
	/**
	 * Current language code; each entry's code_langue is compared against it, and if it is null
	 * the comparison throws, is caught, and no row gets the check.
	 */
	String code_langue;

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

	public LangueAdapter(Context context,ArrayList<JSONObject> items,String code_langue) {
	     super();
	     this.data=items;
	     this.inflater = LayoutInflater.from(context);
	     this.context = context;
	     this.code_langue = code_langue;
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

	
   
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	     View vi = inflater.inflate(R.layout.item_langue_info_channel, null);
	     TextView libelle = (TextView) vi.findViewById(R.id.libelle_langue);
	     ImageView numero = (ImageView) vi.findViewById(R.id.check_langue);
	     try {
			final JSONObject numeroObject=data.get(position);
			libelle.setText(numeroObject.getString("libelle"));
			// Only the matching row sets the icon; the others keep whatever the layout gives
			// check_langue.
			if(code_langue.equals(numeroObject.getString("code_langue"))){
				numero.setImageResource(R.drawable.ic_check_selected);
			}
	     } catch (Exception e) {
	    	 e.printStackTrace();
	     }
	     
	 
	     return vi;
	}
}
