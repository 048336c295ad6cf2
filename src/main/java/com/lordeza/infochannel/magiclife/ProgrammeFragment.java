/*
 * Shows one day of the weekly programme for the saved language. The jour argument selects that
 * day's array out of an object that holds one array per day. The whole weekly object is cached
 * under the request path, and a failed request rebuilds the day from that cache. After filling the
 * list, it scrolls to a chosen programme when code_programme is given, and otherwise to the first
 * entry after the current time.
 */
package com.lordeza.infochannel.magiclife;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lordeza.infochannel.R;
import com.lordeza.infochannel.adapter.ProgrammeAdapter;
import com.lordeza.infochannel.object.AppController;
import com.lordeza.infochannel.object.CacheResult;
import com.lordeza.infochannel.object.Const;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgrammeFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {


    View FragmentView,footerView;
    ArrayList<JSONObject> programmeArray = new ArrayList<>();
    String code_langue = "";
    /**
     * jour names the key of the day's array in the weekly response. code_programme, which may be
     * empty, picks an entry to scroll to.
     */
    String jour="",code_programme="";

    ListView list;
    ProgrammeAdapter programmeAdapter;
    TextView textfrag;

    RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private DrawerLayout drawerLayout;


    private ActionBarDrawerToggle drawerToggle;


    String cacheLangue;
    String cacheTxt;

    SharedPreferences settings;
    /**
     * Static, so every instance shares it, and each constructor call resets it to an empty string.
     */
    public static String type;

    // Constructeur
    public ProgrammeFragment() {
        type = "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        FragmentView = inflater.inflate(R.layout.programme_fragment_info_channel, container, false);




        // getArguments() must return a bundle or this line throws; a missing key gives null.
        jour = getArguments().getString("jour");
        code_programme = getArguments().getString("code_programme");
        Log.e("jour","jour="+ jour);


        swipeRefreshLayout = (SwipeRefreshLayout) FragmentView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setRefreshing(true);
        swipeRefreshLayout.setOnRefreshListener(this);


        list = (ListView) FragmentView.findViewById(R.id.liste_programme);
        list.setClickable(false);
        programmeAdapter = new ProgrammeAdapter(getActivity(), programmeArray,"",jour);
        list.setAdapter(programmeAdapter);

         // Inflated with no parent view; SetFooter fills its text views.
         footerView =  ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.footer_liste_info_channel, null, false);


        return FragmentView;
    }

    @Override
    public void onResume(){
        super.onResume();
        settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
        code_langue = settings.getString(getString(R.string.code_langue), "");

        CacheResult cacheResult = new CacheResult();
        cacheLangue = cacheResult.getCache("langues");
        Log.e("lg",code_langue);

        // One load starts now, and another is posted to run on the UI thread after pending view
        // work. Both responses write into the current programmeArray field, and setAdapter clears
        // it first, so the later response replaces the earlier rows.
        loadContent();

		swipeRefreshLayout.setRefreshing(true);
		swipeRefreshLayout.post(new Runnable() {
			@Override
			public void run() {
				swipeRefreshLayout.setRefreshing(true);
				loadContent();

			}
		});

        settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
        code_langue = settings.getString(getString(R.string.code_langue), "");
        cacheLangue = cacheResult.getCache("langues");
    }


    public void loadContent() {
		swipeRefreshLayout.setRefreshing(true);

        // This default is passed to the adapter when the keyword cache or its intersser key is
        // missing. The key is read at the top level of the cached keywords, not under motcles.
        String interresse="bla";

        try {

            CacheResult cacheResult = new CacheResult();
            cacheTxt = cacheResult.getCache("motcles/langue/" + code_langue);
            JSONObject txt=new JSONObject(cacheTxt);
            interresse =txt.getString("intersser");

        } catch (Exception x) {

        }

        programmeArray = new ArrayList<>();
        programmeAdapter = new ProgrammeAdapter(getActivity(), programmeArray,interresse,jour);
        list.setAdapter(programmeAdapter);

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET,
                Const.URL_WEB +"progweek/langue/"+code_langue, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        CacheResult cacheResult = new CacheResult();
                        cacheResult.printInCache("progweek/langue/"+code_langue, response.toString());

						try {
							// Only the array for jour is shown; a missing day throws here and is
							// logged.
							setAdapter(response.getJSONArray(jour));
						} catch (Exception e) {
							e.printStackTrace();
						}

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CacheResult cacheResult = new CacheResult();
                String cacheNumero = cacheResult.getCache("progweek/langue/"+code_langue);
                // With no cache, only a short toast is shown.
                if (cacheNumero == null) {
                    Log.e("la","la");
                    Toast.makeText(getActivity(), getResources().getString(R.string.message_erreur), Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        JSONObject response = new JSONObject(cacheNumero);
                        setAdapter(response.getJSONArray(jour));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        AppController.getInstance().addToRequestQueue(req, Const.tag_json_arry);

    }


    void setAdapter(JSONArray response) {
        // Row to scroll to at the end. It starts at 1, and the branches below either overwrite it
        // or advance it.
        int decalage=1;
        try {

            // Clearing first stops a second response for the same list from doubling the rows.
            programmeArray.clear();

            // With a programme code, decalage becomes the index of the last entry whose code
            // matches; with no match it stays at 1.
            if (code_programme.length()>0){
                for (int i = 0; i < response.length(); i++) {
                    JSONObject programme = response.getJSONObject(i);
                    if (programme.getString("code_programme").equals(code_programme)){
                        decalage=i;
                    }
                    programmeArray.add(programme);
                }
            }
            else{
                // Times are compared as "HH:mm" strings, which sorts in time order when the time
                // values are zero-padded the same way. Each entry at or before now adds one. For
                // example, with entries 08:00, 10:00 and 12:00 and the time now 11:00, the first
                // two are not later than now, so decalage goes 1, 2, 3 and the list scrolls to
                // position 3.
                Date d = new Date();
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                String currentDateTimeString = sdf.format(d);

                for (int i = 0; i < response.length(); i++) {
                    JSONObject programme = response.getJSONObject(i);

                    if(currentDateTimeString.compareTo(programme.getString("time")) < 0) {
                        System.out.println("dateString1 is an earlier date than dateString2");

                    }else{
                        decalage++;
                    }
                    programmeArray.add(programme);
                }

            }



        } catch (Exception e) {
            e.printStackTrace();
        }
        programmeAdapter.notifyDataSetChanged();
        // The empty-day message reuses the msg_numero keyword, read under motcles.
        if (response.length() == 0) {
            CacheResult cacheResult = new CacheResult();
            cacheTxt = cacheResult.getCache("motcles/langue/" + code_langue);
            try {
                JSONObject txt = new JSONObject(cacheTxt).getJSONObject("motcles");
                Toast.makeText(getActivity(), txt.getString("msg_numero"), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        Log.e("compare","decalage="+decalage);
        list.smoothScrollToPosition(decalage);
        swipeRefreshLayout.setRefreshing(false);


    }




    /**
     * Fills the footer's title, time and description from one programme object. A missing key
     * stops at that field and leaves the later ones unchanged.
     */
    void SetFooter(JSONObject footer){

        try {
            ((TextView) footerView.findViewById(R.id.libelle)).setText(footer.getString("libelle"));
            ((TextView) footerView.findViewById(R.id.temps)).setText(footer.getString("time"));
            ((TextView) footerView.findViewById(R.id.desc1)).setText(footer.getString("desc"));
        } catch (JSONException e) {
            e.printStackTrace();
        }



    }



    @Override
    public void onRefresh() {
        // A pull re-reads the keyword cache and resets the list, but keeps the language code read
        // in the last onResume.
        loadContent();
    }
}
