/*
 * Lists the hotels available for a search and passes the chosen one to ReservationActivity.
 * onCreate reads the search extras. If a non-empty code_hotel is present, it forwards straight to
 * ReservationActivity and finishes without building any views. Otherwise it sets up the list, its
 * header and swipe-to-refresh, then calls onRefresh. onRefresh runs availableReservations, which
 * fills listResult for HotelsAdapter and the header with the night count. A single result is
 * opened at once through hotelSelected, which is public and also gets the activity passed to the
 * adapter.
 */
package com.lordeza.portail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lordeza.adapters.HotelsAdapter;
import com.lordeza.infochannel.object.AppController;
import com.lordeza.object.Const;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReservationHotelsActivity extends Activity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    SwipeRefreshLayout swipeRefreshLayout;
    ListView list;
    TextView txt_info;

    /**
     * Shared with HotelsAdapter; it is cleared and refilled in place, so the adapter's reference
     * stays valid and notifyDataSetChanged is enough.
     */
    ArrayList<JSONObject> listResult = new ArrayList<JSONObject>();
    HotelsAdapter adapter;

    String str_arrivee = "";
    String str_depart = "";

    String urlParams = "";
    /**
     * Passed on unchanged to ReservationActivity.
     */
    int nbrChambres;
    /**
     * Set to 1 in onCreate and sent as the cr parameter; nothing here changes it.
     */
    int chambre_actuelle;

    Menu menu;
    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reservation);

        Tracker t = ((AppController) getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);
        t.setScreenName("Liste des hôtels");
        t.send(new HitBuilders.ScreenViewBuilder().build());

        Bundle b = getIntent().getExtras();
        // getInt returns 0 when the extra is missing.
        nbrChambres = b.getInt("nbr_chambres");
        chambre_actuelle = 1;
        str_arrivee = b.getString("str_arrivee");
        str_depart = b.getString("str_depart");
        urlParams = b.getString("url");

        // A non-empty code_hotel skips the list. The same search extras are forwarded with that
        // code as selected_hotel and an empty label, then the activity finishes and returns. Views
        // such as swipeRefreshLayout are therefore never set up on this path.
        if (b != null && b.containsKey("code_hotel") && b.getString("code_hotel").length() > 0) {
            Intent i = new Intent(ReservationHotelsActivity.this, ReservationActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("nbr_chambres", nbrChambres);
            bundle.putString("url", urlParams);
            bundle.putString("str_arrivee", str_arrivee);
            bundle.putString("str_depart", str_depart);
            bundle.putString("selected_hotel", b.getString("code_hotel"));
            bundle.putString("libelle_hotel", "");
            i.putExtras(bundle);
            startActivity(i);
            finish();
            return;
        }

        TextView txt_header = (TextView) findViewById(R.id.txt_header);
        txt_header.setText(getString(R.string.reservation));

        findViewById(R.id.btn_retour).setOnClickListener(this);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.mipmap.ic_launcher, R.string.app_name, R.string.app_name);
        drawerLayout.setDrawerListener(drawerToggle);

        // Hides the cache and chambres parts of the shared layout, which this screen does not use.
        findViewById(R.id.cache).setVisibility(View.GONE);
        findViewById(R.id.chambres).setVisibility(View.GONE);

        list = (ListView) findViewById(R.id.list);
        adapter = new HotelsAdapter(getApplicationContext(), listResult, this);
        list.setAdapter(adapter);

        LayoutInflater mInflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View header = mInflater.inflate(R.layout.header_list_reservation, null, false);
        txt_info = (TextView) header.findViewById(R.id.txt_info);
        // The header is passed as not selectable, so taps on the summary line are not treated as
        // list items.
        list.addHeaderView(header, null, false);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);

        // First load, using the same path as a swipe so the spinner is shown.
        onRefresh();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (menu != null)
            menu.remove_header_footer();
        menu = new Menu(findViewById(R.id.lay_menu), findViewById(R.id.content), drawerLayout, getApplicationContext(), this);
    }

    @Override
    public void onRefresh() {
        // The spinner is turned on before the request, and both the response listener and the
        // error listener turn it off.
        swipeRefreshLayout.setRefreshing(true);
        availableReservations();
    }

    private void availableReservations() {
        // Adds the current room number to the search query; with chambre_actuelle 1 the URL ends
        // in urlParams + "&cr=1".
        String url = "https://www.booking-api.example/api_mobile/availableReservations" + urlParams + "&cr=" + chambre_actuelle;
        Log.e("url = ", url);

        JsonObjectRequest req = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("response", "response = " + response);

                try {
                    if (response.getBoolean("status")) {
                        // Cleared only when status is true, so a failed refresh leaves the earlier
                        // results on screen.
                        listResult.clear();

                        JSONObject results = response.getJSONObject("results");
                        JSONObject searchInfo = results.getJSONObject("searchInfo");
                        JSONArray resultSearch = results.getJSONArray("resultSearch");

                        // When exactly one hotel comes back, it is opened right away. It is still
                        // added to the list, so going back shows a one-item list.
                        if (resultSearch.length() == 1) {
                            JSONObject jo = resultSearch.getJSONObject(0);
                            hotelSelected(jo.getString("key_hotel"), jo.getString("hotel_name"));
                        }

                        for (int i = 0; i < resultSearch.length(); i++) {
                            JSONObject jo = resultSearch.getJSONObject(i);
                            listResult.add(jo);
                        }

                        // The night count comes from the server, and the dates are the strings
                        // passed in the intent.
                        String html_info = "<b>" + searchInfo.getString("nights") + " nuitées</b><br>du " + str_arrivee + " au " + str_depart;
                        txt_info.setText(Html.fromHtml(html_info));

                        adapter.notifyDataSetChanged();
                    } else {
                        Snackbar.make(findViewById(R.id.content), response.getString("message"), Snackbar.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    Snackbar.make(findViewById(R.id.content), getString(R.string.msgErreur), Snackbar.LENGTH_LONG).show();
                    e.printStackTrace();
                }

                swipeRefreshLayout.setRefreshing(false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Snackbar.make(findViewById(R.id.content), getString(R.string.msgErreur), Snackbar.LENGTH_LONG).show();
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        // The first DefaultRetryPolicy argument is the per-attempt timeout in milliseconds;
        // retries and backoff keep Volley's defaults.
        req.setRetryPolicy(new
                DefaultRetryPolicy(100000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppController.getInstance().addToRequestQueue(req, Const.tag_json_arry);
    }

//Séléctionner un hôtel
    public void hotelSelected(String code_hotel, String libelle_hotel) {
        // Doesn't finish this activity, so going back from ReservationActivity returns to the
        // list.
        Intent i = new Intent(ReservationHotelsActivity.this, ReservationActivity.class);
        Bundle b = new Bundle();
        b.putInt("nbr_chambres", nbrChambres);
        b.putString("url", urlParams);
        b.putString("str_arrivee", str_arrivee);
        b.putString("str_depart", str_depart);
        b.putString("selected_hotel", code_hotel);
        b.putString("libelle_hotel", libelle_hotel);
        i.putExtras(b);
        startActivity(i);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        // Only the back button is handled; other clicks are ignored.
        if (id == R.id.btn_retour) finish();

    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop for analytics session tracking.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
