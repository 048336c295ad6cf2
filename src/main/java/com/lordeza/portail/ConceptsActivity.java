/*
 * Shows the hotels of one concept in a swipe-to-refresh list. Each refresh fetches the home page
 * data, picks the concept whose slug equals the one passed in the intent, sets the header to its
 * title, and refills the list the adapter holds. Failures and empty results are reported with a
 * Snackbar. The drawer menu is rebuilt on every resume.
 */
package com.lordeza.portail;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lordeza.adapters.ListConceptsAdapter;
import com.lordeza.infochannel.object.AppController;
import com.lordeza.object.Const;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hotels of one concept, the one whose "slug" comes in the extras. They are read from the home
 * page's answer (indexPage, results.concepts[].hotels); each row opens the hotel page.
 */
public class ConceptsActivity extends Activity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    SwipeRefreshLayout swipeRefreshLayout;
    ListView list;
    TextView txt_header;
    /**
     * Shared by reference with the adapter; it is cleared and refilled on each answer and then
     * announced with notifyDataSetChanged.
     */
    ArrayList<JSONObject> listResult = new ArrayList<JSONObject>();
    ListConceptsAdapter adapter;
    String slug = "";

    Menu menu;
    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_concepts);

        Bundle b = getIntent().getExtras();
        // The launching intent must carry extras with a "slug", since the value is compared
        // against every concept in the answer.
        slug = b.getString("slug");

        Tracker t = ((AppController) getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);
        // Each concept is reported to Analytics as its own screen, named after its slug.
        t.setScreenName("Concept :" + slug);
        t.send(new HitBuilders.ScreenViewBuilder().build());

        // The header shows the concept's title once the answer is in.
        txt_header = (TextView) findViewById(R.id.txt_header);
        txt_header.setText(getString(R.string.concept));

        findViewById(R.id.btn_retour).setOnClickListener(this);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.mipmap.ic_launcher, R.string.app_name, R.string.app_name);
        drawerLayout.setDrawerListener(drawerToggle);

        list = (ListView) findViewById(R.id.list);
        // The adapter gets this activity as well, so each row can open the hotel page from it.
        adapter = new ListConceptsAdapter(getApplicationContext(), listResult, this);
        list.setAdapter(adapter);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);

        // The first load runs at creation through the same path as a pull to refresh.
        onRefresh();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The previous Menu is asked to remove its header and footer before a new one is built
        // over the same views.
        if (menu != null)
            menu.remove_header_footer();
        menu = new Menu(findViewById(R.id.lay_menu), findViewById(R.id.content), drawerLayout, getApplicationContext(), this);
    }

    @Override
    public void onRefresh() {
        // Set explicitly, so the spinner also shows for the first load started from onCreate.
        swipeRefreshLayout.setRefreshing(true);
        loadConcept();
    }

    private void loadConcept() {
        // The whole home page answer is fetched each time; only the matching concept is used from
        // it.
        String url = "https://www.hotel-portal.example/api_mobile/indexPage";
        Log.e("url = ", url);

        JsonObjectRequest req = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getBoolean("status")) {
                        JSONArray concepts = response.getJSONObject("results").getJSONArray("concepts");

                        JSONObject concept = null;
                        // The first concept whose slug matches wins; if none matches, concept
                        // stays null.
                        for (int i = 0; i < concepts.length(); i++) {
                            JSONObject jo = concepts.getJSONObject(i);
                            if (slug.equals(jo.getString("slug"))) {
                                concept = jo;
                                break;
                            }
                        }

                        // Cleared before the null check, so a slug missing from the answer leaves
                        // an empty list and leads to the no-result message below.
                        listResult.clear();
                        if (concept != null) {
                            txt_header.setText(concept.getString("titre"));
                            JSONArray hotels = concept.getJSONArray("hotels");
                            for (int i = 0; i < hotels.length(); i++) {
                                listResult.add(hotels.getJSONObject(i));
                            }
                        }
                        adapter.notifyDataSetChanged();

                        if (listResult.size() == 0)
                            Snackbar.make(findViewById(R.id.content), getString(R.string.aucun_resultat), Snackbar.LENGTH_LONG).show();
                    } else {
                        // With status false, the server's own message is shown and the list is
                        // left unchanged.
                        Snackbar.make(findViewById(R.id.content), response.getString("message"), Snackbar.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A missing key such as results, concepts, slug, titre, hotels or message
                    // lands here.
                    Snackbar.make(findViewById(R.id.content), getString(R.string.msgErreur), Snackbar.LENGTH_LONG).show();
                    e.printStackTrace();
                }

                // The spinner is stopped on both the success path and the JSON failure path; the
                // network error path does the same below.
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

        // Queued through the shared application queue under the common JSON tag.
        AppController.getInstance().addToRequestQueue(req, Const.tag_json_arry);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        // The header's back button simply closes the screen.
        if (id == R.id.btn_retour) finish();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with reportActivityStop, so Analytics measures the time this screen is visible.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
