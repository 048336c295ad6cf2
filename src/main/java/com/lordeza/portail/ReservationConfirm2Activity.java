/*
 * Shows the second step of a hotel booking: it fetches an order's billing data from the server,
 * lets the user pick a currency, a payment schedule and a payment method, then asks the server for
 * a payment page. createFacturation is the hub: its response fills the shared lists and selection
 * ids, refreshes the currency spinner, and redraws the room, schedule and method lists through
 * setReservation, setModalites and setMethodPayment. Every displayed amount is the server's figure
 * multiplied by the chosen currency's conversion rate, while the payment request sends the
 * unconverted total together with the currency id. Picking a currency re-runs the fetch, and the
 * continue button calls payment with whatever selections are current. Both requests send the
 * stored authorization header, and a false status on the billing fetch signs the user out.
 */
package com.lordeza.portail;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lordeza.adapters.SpinnerDeviseAdapter;
import com.lordeza.infochannel.object.AppController;
import com.lordeza.object.Const;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The back and continue buttons go through the single onClick below; the spinner and the radio
 * rows use their own listeners.
 */
public class ReservationConfirm2Activity extends Activity implements
        View.OnClickListener{
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Rebuilt on every onResume; the previous instance is kept only so its remove_header_footer
     * can run before it is replaced.
     */
    Menu menu;
    RelativeLayout formulaire;
    View formulaire_etape2;
    TextView btnEtape1, btnEtape2, btnEtape3;
    Spinner spinnerDevise;
    SpinnerDeviseAdapter adapter;
    LinearLayout linearMethode, linearModalites, linearReservation;
    /**
     * Filled from the launching intent's extras in onCreate and reused by both requests; nom_hotel
     * is only displayed, on every room row.
     */
    String id_commande = "", key_hotel  = "", nom_hotel = "";
    /**
     * The same list instance backs the spinner adapter, so responses clear and refill it in place
     * and then call notifyDataSetChanged instead of assigning a new list.
     */
    ArrayList <JSONObject> listResultCurrency = new ArrayList<>();
    JSONArray listResultModalites = new JSONArray();
    /**
     * Id of the chosen payment schedule; every billing response resets it to the first entry, and
     * payment sends it under acompte_pourcent.
     */
    String id_Modalites = "";
    JSONArray listResultMethodPayment = new JSONArray();
    /**
     * id_Devise stays empty until a response or a spinner pick sets it, and totalPrix stays empty
     * until a response arrives, so pressing continue earlier sends empty strings.
     */
    String id_MethodPayment = "", id_Devise = "", totalPrix = "", str_devise = "DT";
    /**
     * Rate applied to every displayed amount; with the starting value 1, amounts show exactly as
     * the server sends them.
     */
    float taux_convertion = 1;
    /**
     * Room rows taken from the response's data object under the key resrervation_infos.
     */
    JSONArray resrervation_infos = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reservation_confirm);
        TextView txt_header = (TextView)findViewById(R.id.txt_header);
        txt_header.setText(getString(R.string.reservation));
        findViewById(R.id.btn_retour).setOnClickListener(this);
        drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this,drawerLayout,
                R.mipmap.ic_launcher,
                R.string.app_name,
                R.string.app_name);
        drawerLayout.setDrawerListener(drawerToggle);
        // The three extras are read once here and kept for the life of the activity.
        Bundle b = getIntent().getExtras();
        id_commande = b.getString("id_commande");
        key_hotel = b.getString("key_hotel");
        nom_hotel = b.getString("nom_hotel");
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String email = settings.getString(getString(R.string.email), "");
        // The screen view is tracked only for a signed-in user with a stored email. The tracked
        // name includes the order id, not the email.
        if (email.length()>0){
            Tracker t = ((AppController) getApplication()).getTracker(
                    AppController.TrackerName.APP_TRACKER);
            t.setScreenName("Reservation etape2 id_commande:"+id_commande);
            t.send(new HitBuilders.ScreenViewBuilder().build());
        }
        formulaire = (RelativeLayout)findViewById(R.id.formulaire);
        btnEtape1 = (TextView)findViewById(R.id.btnReservation);
        btnEtape2 = (TextView)findViewById(R.id.btnConfirmation);
        btnEtape3 = (TextView)findViewById(R.id.btnPaiment);
        // The form area is emptied and filled with the step-2 form, then the step header is
        // recoloured so step 2 looks active and step 1 inactive.
        formulaire.removeAllViews();
        formulaire_etape2 = getLayoutInflater().inflate(R.layout.formulaire_reservation_etape2, null);
        formulaire.addView(formulaire_etape2);
        btnEtape1.setBackgroundColor(Color.TRANSPARENT);
        btnEtape2.setBackgroundColor(getResources().getColor(R.color.bleu1));
        btnEtape1.setTextColor(getResources().getColor(R.color.gris3));
        btnEtape2.setTextColor(getResources().getColor(R.color.blanc));
        spinnerDevise = (Spinner)formulaire_etape2.findViewById(R.id.spinnerDevise);
        adapter = new SpinnerDeviseAdapter(getApplicationContext(), listResultCurrency);
        spinnerDevise.setAdapter(adapter);
        // Choosing a currency stores its id, label and rate and fetches the billing data again, so
        // every amount is redrawn in the new currency, and the schedule and method choices go back
        // to their first entries.
        spinnerDevise.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                JSONObject jo = listResultCurrency.get(position);
                try {
                    id_Devise = jo.getString("id");
                    str_devise = jo.getString("libelle");
                    taux_convertion = Float.parseFloat(jo.getString("taux_conversion"));
                    Log.e("id devise", " = "+jo.toString());
                    createFacturation(key_hotel, id_commande);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        linearMethode = (LinearLayout)formulaire_etape2.findViewById(R.id.linearMethode);
        linearModalites = (LinearLayout)formulaire_etape2.findViewById(R.id.linearModalites);
        // The room rows are placed in the view with id chambres.
        linearReservation = (LinearLayout)formulaire_etape2.findViewById(R.id.chambres);
        // The first fetch runs with no currency chosen, so the first currency in the answer becomes the default.
        createFacturation(key_hotel, id_commande);
        // Continue reads the selections as they are at click time; it does not wait for a
        // response.
        formulaire_etape2.findViewById(R.id.btn_continuer).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        // Checked on every resume, so a sign-out that cleared the stored authorization closes this
        // screen when it returns to the front.
        super.onResume();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String authorization = settings.getString(getString(R.string.authorization), "");
        if (authorization.length()==0)
            finish();
        if (menu != null)
            menu.remove_header_footer();
        menu = new Menu(findViewById(R.id.lay_menu), findViewById(R.id.content),
                drawerLayout, getApplicationContext(), ReservationConfirm2Activity.this);
    }

    /**
     * Posts the hotel key and order id and, on a true status, refreshes every list and amount on
     * the form. The request is asynchronous, so the fields the listener writes only hold server
     * values after a response has arrived.
     */
    private void createFacturation(final String key_hotel, final String commande_id){
        String url = "https://www.travel-portal.example/api_mobile/createFacturation";
        StringRequest req = new StringRequest(Request.Method.POST, url,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.e("Response", response);
                    try {
                        JSONObject jo_response = new JSONObject(response);
                        if (jo_response.getBoolean("status")){
                            JSONObject results = jo_response.getJSONObject("results");
                            JSONArray currency = results.getJSONArray("currency");
                            listResultMethodPayment = results.getJSONArray("method_payment");
                            listResultModalites = results.getJSONArray("acomptes");
                            JSONObject data = results.getJSONObject("data");
                            resrervation_infos = data.getJSONArray("resrervation_infos");
                            // The currency list is rebuilt in place; the first entry becomes the
                            // selection only when no currency is chosen yet, so after a spinner
                            // pick the chosen id, label and rate survive the refresh.
                            listResultCurrency.clear();
                            for (int i=0 ; i<currency.length() ; i++){
                                JSONObject jo = currency.getJSONObject(i);
                                if (i==0 && id_Devise.length()==0){
                                    id_Devise = jo.getString("id");
                                    str_devise = jo.getString("libelle");
                                    taux_convertion = Float.parseFloat(jo.getString("taux_conversion"));
                                }
                                listResultCurrency.add(jo);
                            }
                            adapter.notifyDataSetChanged();
                            // Rooms are drawn before totalPrix is read because they use only their
                            // own prices; setModalites below needs totalPrix, so it must stay
                            // after the assignment on the next line.
                            if (resrervation_infos.length()>0)
                                setReservation();
                            totalPrix = data.getString("totalPrix");
                            String total_old_price = data.getString("total_old_price");
                            // Shown to three decimals in the chosen currency, e.g. totalPrix "250"
                            // at rate 0.33 gives 82.500 followed by the currency label;
                            // String.format uses the default locale, which decides the decimal
                            // separator.
                            Float totat_affich = Float.parseFloat(totalPrix) * taux_convertion;
                            ((TextView)formulaire_etape2.findViewById(R.id.prix_total))
                                    .setText("Total à payer : "+String.format("%.3f",totat_affich)+" "+str_devise);
                            TextView prix_total_ancien = (TextView)formulaire_etape2.findViewById(R.id.prix_total_ancien);
                            // The old total is struck through only when its raw string differs
                            // from totalPrix, compared before any conversion; equal strings hide
                            // the line instead.
                            if (!totalPrix.equals(total_old_price)){
                                float totat_old_affich = Float.parseFloat(total_old_price) * taux_convertion;
                                prix_total_ancien.setPaintFlags(prix_total_ancien.getPaintFlags()| Paint.STRIKE_THRU_TEXT_FLAG);
                                prix_total_ancien.setText("au lieu de "+String.format("%.3f",totat_old_affich)+" "+str_devise);
                            }else{
                                prix_total_ancien.setVisibility(View.GONE);
                            }
                            // Each response resets both choices to the first entry of their lists,
                            // so a currency change also drops earlier schedule and method picks.
                            if (listResultModalites.length()>0){
                                id_Modalites = listResultModalites.getJSONObject(0).getString("id");
                                setModalites();
                            }
                            if (listResultMethodPayment.length()>0){
                                id_MethodPayment = listResultMethodPayment.getJSONObject(0).getString("id");
                                setMethodPayment();
                            }
                        }else{
                            // A false status is handled as a rejected session: the stored
                            // authorization, names and email are cleared, the screen closes, and
                            // the server's message is shown through the application context so it
                            // still appears after finish.
                            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putString(getString(R.string.authorization), "");
                            editor.putString(getString(R.string.first_name), "");
                            editor.putString(getString(R.string.last_name), "");
                            editor.putString(getString(R.string.email), "");
                            editor.commit();
                            finish();
                            Toast.makeText(getApplicationContext(), jo_response.getString("message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        // A malformed body, or a key missing anywhere in the expected structure,
                        // ends here with the generic message; fields assigned before the failing
                        // key keep their new values.
                        Snackbar.make(findViewById(R.id.content), getString(R.string.msgErreur), Snackbar.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network and HTTP failures only show the generic message; the form keeps what
                    // it showed before.
                    error.printStackTrace();
                    Snackbar.make(findViewById(R.id.content), getString(R.string.msgErreur), Snackbar.LENGTH_LONG).show();
                }
            }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("key_hotel", key_hotel);
                params.put("commande_id", commande_id);
                Log.e("POST", params.toString());
                return params;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                String authorization = settings.getString(getString(R.string.authorization), "");
                headers.put("authorization", authorization);
                return headers;
            }
        };
        // Both requests share the Const.tag_json_arry tag in the app-wide queue.
        AppController.getInstance().addToRequestQueue(req,Const.tag_json_arry);
    }

    /**
     * Rebuilds the payment-method radio list from scratch. Clicking a row reads its id back from
     * the row's id text view, stores it, and calls this method again, so only the newly chosen row
     * gets the on icon; the other rows keep the icon set in the item_radio layout.
     */
    private void setMethodPayment(){
        linearMethode.removeAllViews();
        for (int i=0 ; i<listResultMethodPayment.length() ;i++){
            try {
                JSONObject jo = listResultMethodPayment.getJSONObject(i);
                final View item = getLayoutInflater().inflate(R.layout.item_radio, null);
                ((TextView) item.findViewById(R.id.txt)).setText(jo.getString("libelle"));
                ((TextView) item.findViewById(R.id.id)).setText(jo.getString("id"));
                if (id_MethodPayment.equals(jo.getString("id")))
                    ((ImageView) item.findViewById(R.id.ic_radio)).setImageResource(R.mipmap.ic_radio_on);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        id_MethodPayment = ((TextView)item.findViewById(R.id.id)).getText().toString();
                        setMethodPayment();
                    }
                });
                linearMethode.addView(item);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Same radio pattern for payment schedules, but each row also shows the amount due: totalPrix
     * times rate times pourcentage divided by 100, e.g. 400 at rate 1 with pourcentage 30 gives
     * 120.000. Because it parses totalPrix, it must only run after a response has set it.
     */
    private void setModalites(){
        linearModalites.removeAllViews();
        for (int i=0 ; i<listResultModalites.length() ;i++){
            try {
                JSONObject jo = listResultModalites.getJSONObject(i);
                Log.e("jo_modalite", jo.toString());
                final View item = getLayoutInflater().inflate(R.layout.item_radio, null);
                float tot = Float.parseFloat(totalPrix) * taux_convertion *
                        Float.parseFloat(jo.getString("pourcentage")) / 100;
                ((TextView) item.findViewById(R.id.txt)).setText(jo.getString("description")+" "
                        +String.format("%.3f",tot)+" "+str_devise);
                ((TextView) item.findViewById(R.id.id)).setText(jo.getString("id"));
                if (id_Modalites.equals(jo.getString("id")))
                    ((ImageView) item.findViewById(R.id.ic_radio)).setImageResource(R.mipmap.ic_radio_on);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        id_Modalites = ((TextView)item.findViewById(R.id.id)).getText().toString();
                        setModalites();
                    }
                });
                linearModalites.addView(item);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * One row per room, numbered from 1; the first row hides its top separator so the list starts
     * without a line. Each room price is converted with the current rate, and nom_hotel from the
     * intent fills every row.
     */
    private void setReservation(){
        linearReservation.removeAllViews();
        for (int i=0 ; i<resrervation_infos.length() ;i++){
            try {
                JSONObject jo = resrervation_infos.getJSONObject(i);
                final View item = getLayoutInflater().inflate(R.layout.item_reservation2_chambre, null);
                if (i==0)
                    item.findViewById(R.id.sepTop).setVisibility(View.GONE);
                // set values
                ((TextView) item.findViewById(R.id.txt_chambre)).setText("Chambre "+(i+1)+" : ");
                ((TextView) item.findViewById(R.id.nom_chambre)).setText(jo.getString("type_chambre"));
                ((TextView) item.findViewById(R.id.nom_hotel)).setText(nom_hotel);
                ((TextView) item.findViewById(R.id.enfants)).setText(jo.getString("nbr_child"));
                ((TextView) item.findViewById(R.id.adultes)).setText(jo.getString("nbr_adult"));
                Float price = Float.parseFloat(jo.getString("prix")) * taux_convertion;
                ((TextView) item.findViewById(R.id.prix)).setText(String.format("%.3f",price)+" "+str_devise);
                linearReservation.addView(item);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Posts the current selections and, on a true status, opens PaiementActivity with the address
     * from results.url_smt under the extra smt, using request code 1. montant_total is the
     * unconverted total, and acompte_pourcent carries the chosen schedule's id.
     */
    private void payment(final String key_hotel, final String commande_id, final String payment_method_id,
                         final String acompte_pourcent, final String montant_total, final String id_currency){
        String url = "https://www.travel-portal.example/api_mobile/payment";
        StringRequest req = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("Response", response);
                        try {
                            JSONObject jo_response = new JSONObject(response);
                            if (jo_response.getBoolean("status")){
                                String url = jo_response.getJSONObject("results")
                                        .getString("url_smt");
                                Intent i = new Intent(getApplicationContext(), PaiementActivity.class);
                                Bundle o = new Bundle();
                                o.putString("smt", url);
                                i.putExtras(o);
                                startActivityForResult(i, 1);
                            }else{
                                // A false status here only shows the server's message; unlike the
                                // billing fetch, it leaves the stored session untouched.
                                Snackbar.make(findViewById(R.id.content), jo_response.getString("message"), Snackbar.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            Snackbar.make(findViewById(R.id.content), getString(R.string.msgErreur), Snackbar.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        Snackbar.make(findViewById(R.id.content), getString(R.string.msgErreur), Snackbar.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("key_hotel", key_hotel);
                params.put("commande_id", commande_id);
                params.put("payment_method_id", payment_method_id);
                params.put("acompte_pourcent", acompte_pourcent);
                params.put("montant_total", montant_total);
                params.put("id_currency", id_currency);
                Log.e("POST", params.toString());
                return params;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                String authorization = settings.getString(getString(R.string.authorization), "");
                headers.put("authorization", authorization);
                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(req, Const.tag_json_arry);
    }

    /**
     * btn_continuer submits the four selections exactly as they stand; nothing here checks that a
     * schedule, method or currency was ever set.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_retour:
                finish();
                break;
            case R.id.btn_continuer:
                payment(key_hotel, id_commande, id_MethodPayment, id_Modalites, totalPrix, id_Devise);
                break;
        }
    }
    /**
     * Start and stop are reported in pairs so the analytics library can track this screen's
     * visible time; the screen-view hit itself is sent separately in onCreate.
     */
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
