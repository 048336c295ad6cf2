/*
 * Binds each currency JSON object's libelle to a reused item_spinner row. getItem returns the
 * object itself, so the chosen currency record can be read back from the spinner.
 */
package com.lordeza.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lordeza.portail.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Spinner adapter for the invoice currencies: position i shows the "libelle" of list.get(i).
 */
public class SpinnerDeviseAdapter extends BaseAdapter {

	ArrayList<JSONObject> list;
	LayoutInflater inflater;

	public SpinnerDeviseAdapter(Context context, ArrayList<JSONObject> data) {
		// Kept by reference: the activity refills the list and calls notifyDataSetChanged.
		list = data;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the JSON object, so the spinner's selected item is the whole currency record.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// A recycled row is reused, so its text has to be set on every call, as below.
		if (vi == null)
			vi = inflater.inflate(R.layout.item_spinner, parent, false);
		TextView txt = (TextView) vi.findViewById(R.id.txt);
		try {
			txt.setText(list.get(position).getString("libelle"));
		} catch (JSONException e) {
			// Cleared when libelle is missing, so a reused row never keeps another currency's
			// label.
			txt.setText("");
			e.printStackTrace();
		}
		return vi;
	}
}
