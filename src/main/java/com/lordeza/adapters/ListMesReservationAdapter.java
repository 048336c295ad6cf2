/*
 * Lists the user's reservations, one row per JSON object with the hotel name, creation date, paid
 * status and voucher link. getView inflates a fresh row per call, fills it from the object at that
 * position and wires the voucher button to open the link with ACTION_VIEW.
 */
package com.lordeza.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.lordeza.portail.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ListMesReservationAdapter extends BaseAdapter {
	   public ImageLoader imageLoader ;
	   public ArrayList<JSONObject>  data;
	     LayoutInflater inflater;

	     Context c;
	     Activity  activity;
	     public boolean mode_edit;
	     
	     public ListMesReservationAdapter(Context a, ArrayList<JSONObject> d,Activity act) {
	         data=d;
	         inflater = LayoutInflater.from(a);
	         c=a;
	         activity = act;
	         mode_edit=false;
	       

	     }

	     @Override
	     public int getCount() {
	         return data.size();
	     }

	     @Override
	     public Object getItem(int position) {
	         // Returns the position, not the JSON object, so callers index data themselves.
	         return position;
	     }

	     @Override
	     public long getItemId(int position) {
	         return position;

	     }
	 
	     
	 
	     @Override
	     public View getView(final int position, View convertView, ViewGroup parent) {
	    	 
	    	 final View vi;
	    	 vi = inflater.inflate(R.layout.item_mes_reservation, null);
	    	 final JSONObject jo = data.get(position);
	    	
	    	 TextView txt_hotel = (TextView) vi.findViewById(R.id.txt_hotel);
	    	 TextView txt_date = (TextView) vi.findViewById(R.id.txt_date); 
	    	 TextView txt_payee = (TextView) vi.findViewById(R.id.txt_payee); 
	    	 final TextView vocher_link = (TextView) vi.findViewById(R.id.vocher_link);
	    	
	    	 try {
				txt_hotel.setText(jo.getString("name_hotel"));
				txt_date.setText(jo.getString("date_creation"));
				vocher_link.setText(jo.getString("vocher_link"));
				// An "etat" equal to the string "1" reads as paid; any other value, including "0"
				// or an empty string, shows unpaid.
				String etat =jo.getString("etat");
				if (etat.equals("1")) {
					txt_payee.setText("payée");
				}else{
				txt_payee.setText("non payée");
				}
				
				
				// The listener is attached inside the try block, so it is set only when all four
				// keys were read; the link is read back from vocher_link at click time.
				vi.findViewById(R.id.btn_voucher).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
					String link =vocher_link.getText().toString();
				
						// ACTION_VIEW lets the system choose an app for the link's scheme, such as
						// a browser for web addresses; NEW_TASK allows starting it from a
						// non-Activity context.
						Intent intent = new Intent(Intent.ACTION_VIEW , Uri.parse(link));
						 intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							c.startActivity(intent);
					}
				});
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
	    	 
	    	
	         
	             
	         return vi;
	         
	     }

	   
	}
