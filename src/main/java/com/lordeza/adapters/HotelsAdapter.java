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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * List of the hotels found by a search (availableReservations' resultSearch): each row shows the
 * hotel name and its lowest offer, and a tap opens the room choice for that hotel.
 */
public class HotelsAdapter extends BaseAdapter {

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
		TextView prix = (TextView) vi.findViewById(R.id.prix);
		JSONObject jo = data.get(position);

		String key_hotel = "";
		String hotel_name = "";
		try {
			key_hotel = jo.getString("key_hotel");
			hotel_name = jo.getString("hotel_name");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		txt_hotel.setText(hotel_name);

		// The lowest totPrix among the hotel's offers, shown as given by the server; a price that
		// is missing or not a number is skipped.
		String min_prix = "";
		try {
			JSONArray reservation = jo.getJSONArray("reservation");
			float min = 0;
			for (int i = 0; i < reservation.length(); i++) {
				try {
					String totPrix = reservation.getJSONObject(i).getJSONObject("subElems").getString("totPrix");
					float val = Float.parseFloat(totPrix);
					if (min_prix.length() == 0 || val < min) {
						min = val;
						min_prix = totPrix;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (min_prix.length() > 0) {
			prix.setText("à partir de " + min_prix + " DT");
		} else {
			prix.setText("");
		}

		final String code = key_hotel;
		final String libelle = hotel_name;
		vi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				((ReservationHotelsActivity) activity).hotelSelected(code, libelle);
			}
		});

		return vi;
	}
}
