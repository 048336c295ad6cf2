package com.lordeza.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lordeza.portail.R;

import java.util.ArrayList;

/**
 * Spinner adapter for the search dialog: position i shows list.get(i), so the dialog can read the
 * choice back from its own list by position.
 */
public class SpinnersAdapter extends BaseAdapter {

	ArrayList<String> list;
	LayoutInflater inflater;

	public SpinnersAdapter(Context context, ArrayList<String> data) {
		// The caller's list is kept by reference (Const.citys is filled by the splash).
		list = data;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the displayed string, so the choice can be read back by position or by item.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (vi == null)
			vi = inflater.inflate(R.layout.item_spinner, parent, false);
		((TextView) vi.findViewById(R.id.txt)).setText(list.get(position));
		return vi;
	}
}
