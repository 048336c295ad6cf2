/*
 * Lets a signed-in user edit their profile. onCreate fills six text fields from the default
 * SharedPreferences. The submit click reads the fields back, requires a first and last name, and
 * calls updateUser. updateUser sends a form POST with the stored authorization header through the
 * app-wide Volley queue. A true "status" in the JSON reply writes the new values back to
 * preferences and closes the screen; any other outcome shows a Snackbar. onResume closes the
 * screen when no token is stored and rebuilds the side menu each time, and analytics hits mark the
 * screen view and each outcome.
 */
package com.lordeza.portail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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
import com.lordeza.infochannel.object.AppController;
import com.lordeza.object.Const;
import com.lordeza.object.ReservationDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles every click on the screen itself, so each button is told apart by its view id in
 * onClick.
 */
public class ModifierInfoActivity extends Activity implements View.OnClickListener {
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;

    /**
     * The six inputs are filled in onCreate and read again in onClick, so they must be bound
     * before any click can arrive.
     */
    EditText edit_email, edit_nom, edit_prenom;
    EditText edit_tel, edit_cin, edit_adresse;
    /**
     * Rebuilt on every onResume; null only until the first resume.
     */
    Menu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_modif_info);
        // One screen-view hit per creation of the activity, not per resume.
        Tracker t = ((AppController) getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);
        t.setScreenName("Modifier profil");
        t.send(new HitBuilders.ScreenViewBuilder().build());

        ((TextView) findViewById(R.id.txt_header)).setText(getString(R.string.mes_infos));
        findViewById(R.id.btn_retour).setOnClickListener(this);
        findViewById(R.id.fab).setOnClickListener(this);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle is registered as the drawer listener, so drawer open and close events pass
        // through it.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.mipmap.ic_launcher, R.string.app_name, R.string.app_name);
        drawerLayout.setDrawerListener(drawerToggle);


        findViewById(R.id.btn_modif).setOnClickListener(this);
        findViewById(R.id.btn_Annuler).setOnClickListener(this);
        findViewById(R.id.btn_modif_psw).setOnClickListener(this);

        // Keys are string resources, so they match any other code that reads the same resources; a
        // missing key yields "", leaving that field blank.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String first_name = settings.getString(getString(R.string.first_name), "");
        String last_name = settings.getString(getString(R.string.last_name), "");
        String email = settings.getString(getString(R.string.email), "");
        String tel = settings.getString(getString(R.string.tel), "");
        String cin = settings.getString(getString(R.string.cin), "");
        String adresse = settings.getString(getString(R.string.adresse), "");


        edit_email = (EditText) findViewById(R.id.edit_email);
        edit_nom = (EditText) findViewById(R.id.edit_nom);
        edit_prenom = (EditText) findViewById(R.id.edit_prenom);

        edit_tel = (EditText) findViewById(R.id.edit_tel);
        edit_cin = (EditText) findViewById(R.id.edit_cin);
        edit_adresse = (EditText) findViewById(R.id.edit_adresse);

        edit_email.setText(email);
        // The "nom" field holds the last name and "prenom" the first name, and onClick reads them
        // back in the same pairing.
        edit_nom.setText(last_name);
        edit_prenom.setText(first_name);

        edit_tel.setText(tel);
        edit_cin.setText(cin);
        edit_adresse.setText(adresse);

    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // An empty token means no signed-in user, so the screen closes itself.
        String authorization = settings.getString(getString(R.string.authorization), "");
        if (authorization.length() == 0)
            finish();
        // onResume runs again on each return to the screen, so the old Menu's header and footer
        // are removed before a new Menu is built over the same views.
        if (menu != null) {
            menu.remove_header_footer();
        }
        menu = new Menu(findViewById(R.id.lay_menu), findViewById(R.id.content), drawerLayout, getApplicationContext(), this);
    }

    /**
     * Only queues the request and returns; the listeners below run later with the reply.
     * Parameters are final so the anonymous classes can capture them.
     */
    private void updateUser(final String email, final String first_name, final String last_name, final String tel, final String cin, final String adresse) {
        String url = "https://www.portail.example/api_mobile/updateUser";
        StringRequest req = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("Response", response);
                        try {
                            JSONObject jo = new JSONObject(response);
                            // getBoolean throws JSONException when "status" is missing or not a
                            // boolean, which lands in the catch branch. Example:
                            // {"status":true,"results":"OK"} shows "OK", saves and closes;
                            // {"status":false,"message":"..."} shows that message.
                            if (jo.getBoolean("status")) {
                                Tracker t = ((AppController) getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);

                                t = ((AppController) getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);
                                t.send(new HitBuilders.EventBuilder().setCategory("action sur le bouton").setAction("Bouton envoyer modification profil").setLabel("Envoyer modification profil succès").build());
                                Toast.makeText(getApplicationContext(), jo.getString("results"), Toast.LENGTH_LONG).show();

                                // Writes five keys; the email key is left as it was, even though
                                // the email was sent.
                                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = settings.edit();
                                editor.putString(getString(R.string.first_name), first_name);
                                editor.putString(getString(R.string.last_name), last_name);
                                editor.putString(getString(R.string.tel), tel);
                                editor.putString(getString(R.string.cin), cin);
                                editor.putString(getString(R.string.adresse), adresse);

                                // commit writes synchronously, so the new values are stored before
                                // finish closes the screen.
                                editor.commit();
                                finish();
                            } else {
                                Tracker t = ((AppController) getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);

                                t = ((AppController) getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);
                                t.send(new HitBuilders.EventBuilder().setCategory("action sur le bouton").setAction("Bouton envoyer modification profil").setLabel("Envoyer modification profil erreur").build());

                                // If "message" is missing, getString throws and the catch shows
                                // the generic error instead.
                                Snackbar.make(findViewById(R.id.content), jo.getString("message"), Snackbar.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            Tracker t = ((AppController) getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);

                            t = ((AppController) getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);
                            t.send(new HitBuilders.EventBuilder().setCategory("action sur le bouton").setAction("Bouton envoyer modification profil").setLabel("Envoyer modification profil erreur").build());

                            // Malformed or unexpected JSON ends here; the user sees the generic
                            // error text and the screen stays open.
                            Snackbar.make(findViewById(R.id.content), getString(R.string.msgErreur), Snackbar.LENGTH_LONG).show();
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley calls this for transport failures and for error HTTP statuses, before any
                // JSON is parsed.
                Tracker t = ((AppController) getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);

                t = ((AppController) getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);
                t.send(new HitBuilders.EventBuilder().setCategory("action sur le bouton").setAction("Bouton envoyer modification profil").setLabel("Envoyer modification profil erreur").build());

                error.printStackTrace();
                Snackbar.make(findViewById(R.id.content), getString(R.string.msgErreur), Snackbar.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Form field names differ from the local names: tel is sent as "phone" and adresse
                // as "address".
                Map<String, String> params = new HashMap<>();
                params.put("email", email);

                params.put("first_name", first_name);
                params.put("last_name", last_name);

                params.put("phone", tel);
                params.put("cin", cin);
                params.put("address", adresse);

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The token is read from preferences when the request is sent, not when updateUser
                // was called.
                HashMap<String, String> headers = new HashMap<>();
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                String authorization = settings.getString(getString(R.string.authorization), "");
                headers.put("authorization", authorization);

                return headers;
            }

        };

        // Queued on the shared queue under the tag Const.tag_json_arry.
        AppController.getInstance().addToRequestQueue(req, Const.tag_json_arry);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_retour) {
            finish();
        } else if (id == R.id.fab)
        {
            // The floating button opens a ReservationDialog over this screen.
            ReservationDialog dialog = new ReservationDialog(this);
            dialog.show();
        } else if (id == R.id.btn_modif) {


            // Hides the soft keyboard first so the Snackbar that follows is not hidden behind it.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            String first_name = edit_prenom.getText().toString();
            String last_name = edit_nom.getText().toString();
            String email = edit_email.getText().toString();
            String tel = edit_tel.getText().toString();
            String cin = edit_cin.getText().toString();
            String adresse = edit_adresse.getText().toString();

            // Only the two names are required. Example: first name "Ali" with an empty last name
            // shows the input error and sends nothing; an empty email, phone, cin or address is
            // still sent.
            if (first_name.length() > 0 && last_name.length() > 0) {
                updateUser(email, first_name, last_name, tel, cin, adresse);
            } else {
                Snackbar.make(findViewById(R.id.content), getString(R.string.msgErreurSaisirInscri), Snackbar.LENGTH_LONG).show();
            }
        } else if (id == R.id.btn_modif_psw) {
            // Opens the password screen on top; this screen stays underneath.
            Intent i = new Intent(this, ModifierPswActivity.class);
            startActivity(i);
        } else if (id == R.id.btn_Annuler) {
            finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // reportActivityStart here and reportActivityStop in onStop are paired for activity
        // tracking.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
