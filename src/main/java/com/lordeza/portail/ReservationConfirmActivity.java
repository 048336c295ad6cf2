/*
 * Runs the first step of a hotel booking. It takes the selected rooms ("sr"), hotel key and query
 * string from the previous screen and asks the book endpoint for a summary, adding one row per
 * room. It also shows a guest form filled in from shared preferences. When "continuer" is pressed,
 * the form is checked and createReservation sends a GET request with the guest details in headers.
 * On success it opens ReservationConfirm2Activity with the order id, the hotel key and the hotel
 * name that book() saved. onResume closes the screen when no authorization is stored and rebuilds
 * the drawer menu each time.
 */
package com.lordeza.portail;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lordeza.infochannel.object.AppController;
import com.lordeza.object.Const;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReservationConfirmActivity extends Activity implements View.OnClickListener {

    /**
     * Flipped by btn_newsletter; onClick turns it into "1" or "0" for the guest_send_newsletter
     * header.
     */
    Boolean newsletter = false;
    /**
     * Selected room entries from the intent; each one becomes an sr[n] query parameter, numbered
     * from 1, in both the book and createReservation URLs.
     */
    ArrayList<String> sr = new ArrayList<>();

    String key_hotel = "";
    /**
     * Goes right after the endpoint path, and the other parameters follow it joined by "&", so it
     * has to hold the "?" that starts the query.
     */
    String urlParams = "";

    /**
     * Set from hotelName in the book response and passed to the next step; it is still empty if
     * the guest continues before book() has succeeded.
     */
    String nom_hotel = "";

    TextView btnEtape1, btnEtape2, btnEtape3;

    /**
     * The inflated step-1 form; the guest fields and the room list container are looked up inside
     * it, not in the activity layout.
     */
    View formulaire_etape1;
    EditText edit_nom, edit_prenom, edit_email, edit_email_confirm, edit_tel, edit_adresse, edit_cin, edit_demande;

    /**
     * Rebuilt on each onResume; the old instance's header and footer are removed first.
     */
    Menu menu;
    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;

    /**
     * Container that the step-1 form is added to at runtime.
     */
    RelativeLayout formulaire;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reservation_confirm);

        TextView txt_header = (TextView) findViewById(R.id.txt_header);
        txt_header.setText(getString(R.string.reservation));

        findViewById(R.id.btn_retour).setOnClickListener(this);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.mipmap.ic_launcher, R.string.app_name, R.string.app_name);
        drawerLayout.setDrawerListener(drawerToggle);

        formulaire = (RelativeLayout) findViewById(R.id.formulaire);

        btnEtape1 = (TextView) findViewById(R.id.btnReservation);
        btnEtape2 = (TextView) findViewById(R.id.btnConfirmation);
        btnEtape3 = (TextView) findViewById(R.id.btnPaiment);

        /*Récupérer les données*/
        Bundle b = getIntent().getExtras();
        // The extras must hold "sr": it is printed with toString just below and looped over in
        // both request URLs.
        sr = b.getStringArrayList("sr");
        key_hotel = b.getString("key_hotel");
        urlParams = b.getString("urlParams");

        Log.e("sr", "sr=" + sr.toString());
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String email = settings.getString(getString(R.string.email), "");
        // The screen view is only tracked for a signed-in user; the email itself is not sent.
        if (email.length() > 0) {
            Tracker t = ((AppController) getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);
            t.setScreenName("Reservation etape1 parametres:" + urlParams + "&hotel=" + key_hotel + "&sr=" + sr.toString());
            t.send(new HitBuilders.ScreenViewBuilder().build());
        }

        // Inflated with no parent and then added to the container, so R.id.chambres already exists
        // when book()'s response callback looks it up.
        formulaire_etape1 = getLayoutInflater().inflate(R.layout.formulaire_reservation_etape1, null);
        formulaire.addView(formulaire_etape1);
        // Marks tab one as the current step and greys out tab two; the third tab is left as it is.
        btnEtape1.setBackgroundResource(R.drawable.tabs_on);
        btnEtape2.setBackgroundColor(Color.TRANSPARENT);
        btnEtape1.setTextColor(getResources().getColor(R.color.blanc));
        btnEtape2.setTextColor(getResources().getColor(R.color.gris3));
        // book() only queues a request; the room rows arrive later in its callback, while the
        // fields below are wired up right away.
        book();

        formulaire_etape1.findViewById(R.id.btn_continuer).setOnClickListener(this);
        formulaire_etape1.findViewById(R.id.btn_newsletter).setOnClickListener(this);

        edit_nom = (EditText) formulaire_etape1.findViewById(R.id.edit_nom);
        edit_prenom = (EditText) formulaire_etape1.findViewById(R.id.edit_prenom);
        edit_email = (EditText) formulaire_etape1.findViewById(R.id.edit_email);
        edit_email_confirm = (EditText) formulaire_etape1.findViewById(R.id.edit_email_confirm);
        edit_tel = (EditText) formulaire_etape1.findViewById(R.id.edit_tel);
        edit_adresse = (EditText) formulaire_etape1.findViewById(R.id.edit_adresse);
        edit_cin = (EditText) formulaire_etape1.findViewById(R.id.edit_cin);
        edit_demande = (EditText) formulaire_etape1.findViewById(R.id.edit_demande);


        // Fills the form from the stored profile; a missing key gives empty text.
        String first_name = settings.getString(getString(R.string.first_name), "");
        String last_name = settings.getString(getString(R.string.last_name), "");
        String tel = settings.getString(getString(R.string.tel), "");
        String adresse = settings.getString(getString(R.string.adresse), "");
        String cin = settings.getString(getString(R.string.cin), "");
        edit_nom.setText(last_name);
        edit_prenom.setText(first_name);
        edit_email.setText(email);
        // The confirmation field gets the same stored email, so a signed-in user passes the
        // equality check in onClick without retyping.
        edit_email_confirm.setText(email);
        edit_tel.setText(tel);
        edit_cin.setText(cin);
        edit_adresse.setText(adresse);
    }

    @Override
    protected void onResume() {
        super.onResume();

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String authorization = settings.getString(getString(R.string.authorization), "");
        // With no stored authorization the screen closes on every resume, including the first one
        // after onCreate.
        if (authorization.length() == 0) {
            finish();
        }

        if (menu != null)
            menu.remove_header_footer();
        menu = new Menu(findViewById(R.id.lay_menu), findViewById(R.id.content), drawerLayout, getApplicationContext(), this);
    }

    /**
     * Builds base + urlParams + "&sr[1]=..&sr[n]=.." + "&key_hotel=..". For example, sr ["A","B"]
     * and key K add "&sr[1]=A&sr[2]=B&key_hotel=K". It then queues a JSON GET request whose
     * listener turns the response into room rows.
     */
    private void book() {
        String url = "https://www.booking-api.example/api_mobile/book" + urlParams;
        for (int i = 0; i < sr.size(); i++)
            url += "&sr[" + (i + 1) + "]=" + sr.get(i);
        url += "&key_hotel=" + key_hotel;
        Log.e("url =", "test: " + url);

        JsonObjectRequest req = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("response", "response = " + response);

                try {
                    // A false status shows the server's message; a missing key anywhere throws
                    // JSONException and shows the generic error.
                    if (response.getBoolean("status")) {

                        JSONObject results = response.getJSONObject("results");
                        JSONArray infosBook = results.getJSONArray("infosBook");
                        JSONObject infosSearch = results.getJSONObject("infosSearch");
                        LinearLayout chambres = (LinearLayout) formulaire_etape1.findViewById(R.id.chambres);
                        // One row per infosBook entry; index i is shown as room i+1.
                        for (int i = 0; i < infosBook.length(); i++) {
                            JSONObject jo = infosBook.getJSONObject(i);
                            View item_chambres = getLayoutInflater().inflate(R.layout.item_reservation1_chambre, null);

                            // The first row hides its top separator, so the list doesn't start
                            // with a line.
                            if (i == 0)
                                item_chambres.findViewById(R.id.sepTop).setVisibility(View.GONE);

                            ((TextView) item_chambres.findViewById(R.id.txt_chambre)).setText("Chambre " + (i + 1) + " :");

                            ((TextView) item_chambres.findViewById(R.id.nom_chambre)).setText(jo.getString("libelle"));

                            ((TextView) item_chambres.findViewById(R.id.nom_hotel)).setText(infosSearch.getString("hotelName"));

                            // Written again on every pass with the same search value; the field
                            // keeps it for createReservation's next screen.
                            nom_hotel = infosSearch.getString("hotelName");

                            ((TextView) item_chambres.findViewById(R.id.date_arrivee)).setText(infosSearch.getString("checkIn"));

                            ((TextView) item_chambres.findViewById(R.id.date_depart)).setText(infosSearch.getString("checkOut"));

                            ((TextView) item_chambres.findViewById(R.id.nuitees)).setText(infosSearch.getString("nights"));

                            JSONObject info_price = jo.getJSONObject("info_price");
                            ((TextView) item_chambres.findViewById(R.id.prix)).setText(info_price.getString("totPrix") + " DT");

                            // Both counts are objects keyed by room number as a string, so the
                            // entry at index 0 reads key "1".
                            JSONObject adult_count = infosSearch.getJSONObject("adult_count");
                            JSONObject child_count = infosSearch.getJSONObject("child_count");
                            String nbr_adult = adult_count.getString("" + (i + 1));
                            String nbr_child = child_count.getString("" + (i + 1));
                            // A zero count is blanked: 2 adults and 0 children gives "2 Adulte(s)
                            // " instead of showing "0 Enfant(s)".
                            if (nbr_adult.equals("0"))
                                nbr_adult = "";
                            else
                                nbr_adult += " Adulte(s)";
                            if (nbr_child.equals("0"))
                                nbr_child = "";
                            else
                                nbr_child += " Enfant(s)";

                            ((TextView) item_chambres.findViewById(R.id.invite)).setText(nbr_adult + " " + nbr_child);

                            // Rows are appended and the container is never cleared here, so each
                            // call to book() adds a new set.
                            chambres.addView(item_chambres);
                        }

                    } else {
                        Snackbar.make(findViewById(R.id.content), response.getString("message"), Snackbar.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    Snackbar.make(findViewById(R.id.content), getString(R.string.msgErreur), Snackbar.LENGTH_LONG).show();
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Snackbar.make(findViewById(R.id.content), getString(R.string.msgErreur), Snackbar.LENGTH_LONG).show();
            }
        });

        // Sent through the shared AppController queue under the Const tag, like the other requests
        // here.
        AppController.getInstance().addToRequestQueue(req, Const.tag_json_arry);
    }

    /**
     * Only the sr list goes into this URL. The hotel key, the authorization and the guest details
     * travel as headers, which are built when Volley sends the request. The newsletter argument is
     * already "1" or "0".
     */
    private void createReservation(final String first_name, final String last_name, final String email, final String tel, final String adresse, final String cin, final String newsletter, final String demande) {

        String url = "https://www.booking-api.example/api_mobile/createReservation" + urlParams;
        for (int i = 0; i < sr.size(); i++) {
            url += "&sr[" + (i + 1) + "]=" + sr.get(i);
        }
        Log.e("url = ", url);

        StringRequest req = new StringRequest(StringRequest.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.e("Response", response);

                        try {
                            JSONObject jo = new JSONObject(response);
                            Log.e("response", "response: " + response);
                            // Success needs results.commande_id; it is passed on together with
                            // key_hotel and the nom_hotel saved by book().
                            if (jo.getBoolean("status")) {

                                JSONObject results = jo.getJSONObject("results");
                                final String id_commande = results.getString("commande_id");

                                Intent i = new Intent(ReservationConfirmActivity.this, ReservationConfirm2Activity.class);
                                Bundle b = new Bundle();
                                b.putString("id_commande", id_commande);
                                b.putString("key_hotel", key_hotel);
                                b.putString("nom_hotel", nom_hotel);
                                i.putExtras(b);
                                startActivity(i);

                            } else {
                                // A false status clears the stored authorization, names and email
                                // and closes this screen. Because the authorization is now empty,
                                // onResume on any screen running the same check will close it too.
                                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = settings.edit();
                                editor.putString(getString(R.string.authorization), "");
                                editor.putString(getString(R.string.first_name), "");
                                editor.putString(getString(R.string.last_name), "");
                                editor.putString(getString(R.string.email), "");
                                editor.commit();
                                finish();

                                // Uses the application context, so the message still shows after
                                // finish() has been called on this activity.
                                Toast.makeText(getApplicationContext(), jo.getString("message"), Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            Snackbar.make(findViewById(R.id.content), getString(R.string.msgErreur), Snackbar.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Snackbar.make(findViewById(R.id.content), getString(R.string.msgErreur), Snackbar.LENGTH_LONG).show();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();

                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                String authorization = settings.getString(getString(R.string.authorization), "");
                /* ecrire les paramètres du header */
                headers.put("authorization", authorization);
                // The guest's own text is percent-encoded (UTF-8): a header value can carry neither
                // accented letters nor line breaks.
                headers.put("guest_email", Uri.encode(email));
                headers.put("guest_first_name", Uri.encode(first_name));
                headers.put("guest_last_name", Uri.encode(last_name));
                headers.put("guest_tel", Uri.encode(tel));
                headers.put("guest_cin_passeport_ca", Uri.encode(cin));
                headers.put("guest_adress", Uri.encode(adresse));
                // Sent as is: it is always "1" or "0", so there is nothing to encode.
                headers.put("guest_send_newsletter", newsletter);
                headers.put("guest_demande", Uri.encode(demande));
                // The hotel key from the intent is sent as a header, since this URL does not carry
                // it.
                headers.put("key_hotel", key_hotel);

                return headers;

            }

        };

        AppController.getInstance().addToRequestQueue(req, Const.tag_json_arry);

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.btn_retour) finish();

        else if (id == R.id.btn_continuer) {

            String first_name = edit_prenom.getText().toString();
            String last_name = edit_nom.getText().toString();
            String email = edit_email.getText().toString();
            String email_confirm = edit_email_confirm.getText().toString();
            String tel = edit_tel.getText().toString();
            String adresse = edit_adresse.getText().toString();
            String cin = edit_cin.getText().toString();
            String demande = edit_demande.getText().toString();

            // Every field except the special request (demande) must be non-empty. After that the
            // email format is checked, then the match with the confirmation field, and each
            // failure shows its own message.
            if (first_name.length() > 0 && last_name.length() > 0 && email.length() > 0 && email_confirm.length() > 0 && tel.length() > 0 && adresse.length() > 0 && cin.length() > 0) {
                if (Const.isValidEmail(email)) {
                    if (email.equals(email_confirm)) {

                        // Passes the current newsletter state as "1" or "0".
                        if (newsletter)
                            createReservation(first_name, last_name, email, tel, adresse, cin, "1", demande);
                        else
                            createReservation(first_name, last_name, email, tel, adresse, cin, "0", demande);

                    } else
                        Snackbar.make(findViewById(R.id.content), getString(R.string.msgErreurConfirmation), Snackbar.LENGTH_LONG).show();
                } else
                    Snackbar.make(findViewById(R.id.content), getString(R.string.msgErreurEmail), Snackbar.LENGTH_LONG).show();

            } else
                Snackbar.make(findViewById(R.id.content), getString(R.string.msgErreurSaisirInscri), Snackbar.LENGTH_LONG).show();

        }
        else if (id == R.id.btn_newsletter) {
            // Changes the flag and the checkbox icon together, so the icon always shows the value
            // that will be sent.
            if (newsletter) {
                newsletter = false;
                ((ImageView) formulaire_etape1.findViewById(R.id.ic_newsletter)).setImageResource(R.mipmap.ic_check_off);
            } else {
                newsletter = true;
                ((ImageView) formulaire_etape1.findViewById(R.id.ic_newsletter)).setImageResource(R.mipmap.ic_check_on);
            }
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop, so analytics sees this activity's visible
        // span.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
