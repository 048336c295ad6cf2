/*
 * Shows the logged-in user's reservations in a pull-to-refresh list. Each resume checks the stored
 * token and closes the screen if it is empty. Otherwise it rebuilds the drawer Menu and reloads
 * through onRefresh, which is the same path the swipe gesture uses. The request sends the token as
 * a header and replaces listResult's contents with the response's results. Every outcome stops the
 * refresh spinner.
 */
package com.lordeza.portail;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lordeza.adapters.ListMesReservationAdapter;
import com.lordeza.infochannel.object.AppController;
import com.lordeza.object.Const;
import com.lordeza.object.ReservationDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MesReservationActivity extends Activity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    Menu menu;
    ListMesReservationAdapter adapter;
    /**
     * Shared with the adapter and refilled in place, so the adapter keeps the same reference
     * across reloads.
     */
    ArrayList<JSONObject> listResult = new ArrayList<>();
    ListView list;
    SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mes_reservations);
        Tracker t = ((AppController) getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);
        t.setScreenName("Mes réservations");
        t.send(new HitBuilders.ScreenViewBuilder().build());
        ((TextView)findViewById(R.id.txt_header)).setText(getString(R.string.mes_reservations));
        findViewById(R.id.btn_retour).setOnClickListener(this);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.mipmap.ic_launcher, R.string.app_name, R.string.app_name);
        drawerLayout.setDrawerListener(drawerToggle);

        findViewById(R.id.fab).setOnClickListener(this);

        list = (ListView) findViewById(R.id.list);
        adapter = new ListMesReservationAdapter(getApplicationContext(), listResult, this);
        list.setAdapter(adapter);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);

    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String authorization = settings.getString(getString(R.string.authorization), "");
        // An empty token, for example after logging out through the drawer, finishes the screen
        // and returns before any request is sent.
        if(authorization.length() == 0) {
            finish();
            return;
        }
        // The Menu is recreated on every resume so its header matches the current login state. The
        // old header and footer are detached first because the new Menu adds its own to the same
        // list view.
        if(menu != null) {
            menu.remove_header_footer();
        }
        // The application context passed here is why Menu launches activities with
        // FLAG_ACTIVITY_NEW_TASK.
        menu = new Menu(findViewById(R.id.lay_menu),findViewById(R.id.content), drawerLayout, getApplicationContext(), this);
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // The spinner is switched on explicitly because onRefresh is called directly from onResume
        // as well as by the swipe gesture.
        swipeRefreshLayout.setRefreshing(true);
        getUserReservations();
    }

    private void getUserReservations() {

        String url = "https://www.azurstays.example/api_mobile/getUserReservations";
        StringRequest req = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.e("Response", response);
                        try {
                            JSONObject jo = new JSONObject(response);
                            boolean status = jo.getBoolean("status");
                            if(status) {
                                // The list is cleared only on a successful status, so a failed
                                // reload leaves the previous reservations visible.
                                listResult.clear();
                                JSONArray ja = jo.getJSONArray("results");
                                for(int i = 0; i < ja.length(); i++) {
                                    JSONObject jo2 = ja.getJSONObject(i);
                                    listResult.add(jo2);
                                }
                                adapter.notifyDataSetChanged();
                            } else {
                                // When status is false, the server's own "message" is shown
                                // instead of the generic error.
                                Snackbar.make(findViewById(R.id.content), jo.getString("message"), Snackbar.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            Snackbar.make(findViewById(R.id.content), getString(R.string.msgErreur), Snackbar.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                        // Reached after success, a false status or a parse failure, so the spinner
                        // stops in each of these cases.
                        swipeRefreshLayout.setRefreshing(false);
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Snackbar.make(findViewById(R.id.content), getString(R.string.msgErreur), Snackbar.LENGTH_LONG).show();
                swipeRefreshLayout.setRefreshing(false);
            }
        }){

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                String authorization = settings.getString(getString(R.string.authorization), "");
                headers.put("authorization", authorization);
                return headers;
            }
        };

        AppController.getInstance().addToRequestQueue(req, Const.tag_json_arry);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.btn_retour) {
            finish();
        } else if(id == R.id.fab) {
            ReservationDialog dialog = new ReservationDialog(this);
            dialog.show();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
