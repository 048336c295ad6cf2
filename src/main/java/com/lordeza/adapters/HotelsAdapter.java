/*
 * Backs a ListView of hotel rows from JSON objects that each carry key_hotel and hotel_name.
 * getView builds each row and binds a click that hands both values to the hosting
 * ReservationHotelsActivity.
 */
package com.lordeza.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lordeza.portail.R;
import com.lordeza.portail.ReservationHotelsActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * List of the hotels found by a search (availableReservations' resultSearch): each row shows the
 * hotel name, and a tap opens the room choice for that hotel.
 */
public class HotelsAdapter extends BaseAdapter {

	/**
	 * Kept by reference, so the owner's changes show after notifyDataSetChanged, and getCount
	 * follows its size.
	 */
	public ArrayList<JSONObject> data;
	LayoutInflater inflater;
	Context c;
	Activity activity;

	public HotelsAdapter(Context a, ArrayList<JSONObject> d, Activity act) {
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
		// Returns the position itself, not the JSON object, so a caller that needs the hotel reads
		// data directly.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final View vi = inflater.inflate(R.layout.item_hotel, null);
		TextView txt_hotel = (TextView) vi.findViewById(R.id.txt_hotel);
		JSONObject jo = data.get(position);

		String key_hotel = "";
		String hotel_name = "";
		// If key_hotel is missing, both values stay empty; if only hotel_name is missing, the key
		// read before it is kept.
		try {
			key_hotel = jo.getString("key_hotel");
			hotel_name = jo.getString("hotel_name");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		txt_hotel.setText(hotel_name);

		// Final copies let the click listener capture the values read for this row.
		final String code = key_hotel;
		final String libelle = hotel_name;
		// The activity given to the constructor must be a ReservationHotelsActivity, or the cast
		// fails when a row is tapped.
		vi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				((ReservationHotelsActivity) activity).hotelSelected(code, libelle);
			}
		});

		return vi;
	}
}
