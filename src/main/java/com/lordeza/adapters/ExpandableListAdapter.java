/*
 * Backs an ExpandableListView with one group per country and one child row per entry of that
 * group's "childs" array. Group and child data come from two lists read at the same index, so they
 * must stay aligned and of equal length for every group position. Group rows show the "country"
 * value with a plus icon that appears only on collapsed groups that have children; child rows show
 * each child's "name".
 */
package com.lordeza.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordeza.portail.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpandableListAdapter extends BaseExpandableListAdapter {

	private Context _context;
	private List<JSONObject> _listDataHeader; // header titles
	// child data: each entry holds its children in a "childs" array
	private List<JSONObject> _listDataChild;

	public ExpandableListAdapter(Context context, List<JSONObject> listDataHeader, List<JSONObject> listChildData) {
		this._context = context;
		this._listDataHeader = listDataHeader;
		this._listDataChild = listChildData;
	}

	@Override
	public Object getChild(int groupPosition, int childPosititon) {
		// The entry at groupPosition in the child list holds the children; a missing "childs" key
		// or an index outside that array is caught and yields null.
		JSONObject object = _listDataChild.get(groupPosition);
		JSONObject jsonObject = null;
		try {
			JSONArray ja = object.getJSONArray("childs");
			jsonObject = ja.getJSONObject(childPosititon);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// IDs are plain positions, which matches hasStableIds returning false.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		String name = null;
		JSONObject child = (JSONObject) getChild(groupPosition, childPosition);
		try {
			name = child.getString("name");
			
			LayoutInflater infalInflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row is inflated on every call, so convertView is never reused for child rows.
			convertView = infalInflater.inflate(R.layout.item_menu_hotel, null);

			TextView txtListChild = (TextView) convertView.findViewById(R.id.txt_hotel);

			txtListChild.setText(name);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Defaults to zero when the group has no "childs" array, which also hides that group's
		// plus icon in getGroupView.
		int length = 0;
		try {
			JSONArray ja = _listDataChild.get(groupPosition).getJSONArray("childs");
			length = ja.length();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return length;
	}

	@Override
	public Object getGroup(int groupPosition) {
		JSONObject object = _listDataHeader.get(groupPosition);
		String string = null;
		try {
			string = object.getString("country");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return string;
	}

	@Override
	public int getGroupCount() {
		return this._listDataHeader.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		String headerTitle = (String) getGroup(groupPosition);
		// Group rows do reuse convertView, so every field must be set on each call; both
		// visibility branches below assign the icon for that reason.
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.item_menu_pays, null);
		}

		ImageView plus = (ImageView) convertView.findViewById(R.id.ic_plus);
		TextView lblListHeader = (TextView) convertView.findViewById(R.id.txt_pays);
		lblListHeader.setText(headerTitle);
		

		// Example: a group with three children shows the plus only while collapsed, and a group
		// with none never shows it.
		if (getChildrenCount(groupPosition) == 0) {
			plus.setVisibility(View.GONE);
		}else{
			if (isExpanded) {
				plus.setVisibility(View.GONE);
			} else {
				plus.setVisibility(View.VISIBLE);
			}
		}
		
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
