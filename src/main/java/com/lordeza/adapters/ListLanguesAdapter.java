/*
 * Supplies one item_langue row per list element. The JSON content is never read, so each row shows
 * only what the layout itself holds.
 */
package com.lordeza.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lordeza.portail.R;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * List of the drawer's language popup: one plain row per item it is given. The rows carry no
 * action.
 */
public class ListLanguesAdapter extends BaseAdapter {

	public ArrayList<JSONObject> data;
	LayoutInflater inflater;
	Context c;
	Activity activity;

	public ListLanguesAdapter(Context a, ArrayList<JSONObject> d, Activity act) {
		data = d;
		inflater = LayoutInflater.from(a);
		c = a;
		activity = act;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the JSON object.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// Reuses a recycled row when the list offers one; otherwise it inflates against the parent
		// without attaching to it.
		if (vi == null)
			vi = inflater.inflate(R.layout.item_langue, parent, false);
		return vi;
	}
}
