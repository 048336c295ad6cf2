/*
 * Collects sign-up details, validates them on the device, posts them to the account-creation
 * endpoint and, when that succeeds, logs in with the same email and password and saves the
 * returned token and profile in default shared preferences before closing. onClick handles every
 * button. The terms toggle sets j_accepte, and the validate button goes ahead only while it is
 * true. inscription and Connexion are chained through Volley callbacks, so the login request is
 * queued only after the creation response reports a true status. onResume closes the screen
 * whenever a token is already stored. Screen views and sign-up outcomes are reported to Google
 * Analytics.
 */
package com.lordeza.portail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
 * Acts as the click listener for all of its own buttons, so onClick tells them apart by view id.
 */
public class InscriptionActivity extends Activity implements View.OnClickListener {

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private EditText edit_email,edit_nom,edit_prenom,edit_psw,edit_psw_confirm;

    /**
     * Starts false, so the validate button does nothing until btn_condition has been tapped once.
     * Each tap flips the flag and swaps the check icon to match.
     */
    private boolean j_accepte=false;
    /**
     * Rebuilt on every onResume. The previous instance first removes its header and footer so they
     * do not pile up.
     */
    Menu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inscription);


        // ga4
        Tracker t = ((AppController) getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);
        // Sends one screen-view hit each time the activity is created, not on each resume.
        t.setScreenName("Nouvelle inscription");
        t.send(new HitBuilders.ScreenViewBuilder().build());



        ((TextView)findViewById(R.id.txt_header)).setText(getString(R.string.nouvelle_inscription));
        // Header back button, floating button and terms link all go through onClick.
        findViewById(R.id.btn_retour).setOnClickListener(this);
        findViewById(R.id.fab).setOnClickListener(this);
        findViewById(R.id.txt_condition).setOnClickListener(this);


        //menu
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The same app_name string serves as both the open and the close description of the
        // drawer.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.mipmap.ic_launcher, R.string.app_name, R.string.app_name);
        drawerLayout.setDrawerListener(drawerToggle);



        // Terms toggle, validate, cancel and retry buttons are also dispatched in onClick.
        findViewById(R.id.btn_condition).setOnClickListener(this);
        findViewById(R.id.btn_valider).setOnClickListener(this);
        findViewById(R.id.btn_Annuler).setOnClickListener(this);
        findViewById(R.id.btn_reessayer).setOnClickListener(this);

        edit_email = (EditText)findViewById(R.id.edit_email);
        edit_nom = (EditText)findViewById(R.id.edit_nom);
        edit_prenom = (EditText)findViewById(R.id.edit_prenom);
        edit_psw = (EditText)findViewById(R.id.edit_psw);
       edit_psw_confirm = (EditText)findViewById(R.id.edit_psw_confirm);

    }


    @Override
    protected void onResume() {
        super.onResume();

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // An empty default means no one is logged in, so any non-empty token counts as an active
        // session.
        String authorization = settings.getString(getString(R.string.authorization),"");

        // finish() only schedules the close, so the code below still runs and builds the menu.
        if(authorization.length()>0)
            finish();

        if (menu != null)
            menu.remove_header_footer();

        menu=new Menu(findViewById(R.id.lay_menu),findViewById(R.id.content),drawerLayout,getApplicationContext(),InscriptionActivity.this);
    }



    /**
     * Posts the four form values and returns at once, because the request runs on the shared
     * Volley queue. A true status records success, shows a toast and starts the login. A false
     * status shows the server's own message. A body that cannot be parsed, or lacks a boolean
     * status, shows the generic error. A network or HTTP failure also shows the generic error.
     * Each failure path sends the same error event.
     */
    private void inscription(final String email, final String password, final String first_name, final String last_name) {

        String url = "https://www.resort-app.example/api_mobile/createUser";
        StringRequest req = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {


                        try {
                            JSONObject jo = new JSONObject(response);

                            // getBoolean throws when status is missing or not a boolean, so that
                            // case ends in the catch below.
                            if(jo.getBoolean("status"))
                            {

                                // ga4
                                ((AppController) getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);
                                Tracker t1 = ((AppController) getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);
                                t1.send(new HitBuilders.EventBuilder()
                                        .setCategory("action sur le bouton")
                                        .setAction("Bouton envoyer inscription")
                                        .setLabel("Envoyer inscription succès")
                                        .build());


                                Toast.makeText(getApplicationContext(),getString(R.string.msgSuccessInscri),Toast.LENGTH_LONG).show();

                                // Logs in with the password just registered, so the user does not
                                // have to type it again. The names are passed along, but the login
                                // request sends only email and password.
                                Connexion(email,password,first_name,last_name);
                            }
                            else
                            {

                                // ga4
                                ((AppController) getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);
                                Tracker t1 = ((AppController) getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);
                                t1.send(new HitBuilders.EventBuilder()
                                        .setCategory("action sur le bouton")
                                        .setAction("Bouton envoyer inscription")
                                        .setLabel("Envoyer inscription erreur")
                                        .build());

                                // If message is absent, getString throws and the catch shows the
                                // generic error instead.
                                Snackbar.make(findViewById(R.id.content), jo.getString("message"), Snackbar.LENGTH_LONG).show();
                            }
                        }
                        catch (JSONException e) {


                            // ga4
                            ((AppController) getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);
                            Tracker t1 = ((AppController) getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);
                            t1.send(new HitBuilders.EventBuilder()
                                    .setCategory("action sur le bouton")
                                    .setAction("Bouton envoyer inscription")
                                    .setLabel("Envoyer inscription erreur")
                                    .build());

                            Snackbar.make(findViewById(R.id.content), getString(R.string.msgErreur), Snackbar.LENGTH_LONG).show();

                            e.printStackTrace();
                        }



                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // ga4
                ((AppController) getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);
                Tracker t1 = ((AppController) getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);
                t1.send(new HitBuilders.EventBuilder()
                        .setCategory("action sur le bouton")
                        .setAction("Bouton envoyer inscription")
                        .setLabel("Envoyer inscription erreur")
                        .build());
                error.printStackTrace();
                Snackbar.make(findViewById(R.id.content), getString(R.string.msgErreur), Snackbar.LENGTH_LONG).show();

            }
        }) {

            // Volley calls this when it builds the POST body and sends these pairs as form fields.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("email",email);
                params.put("first_name",first_name);
                params.put("last_name",last_name);
                params.put("password",password);


                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(req, Const.tag_json_arry);
    }

    /**
     * Second step of sign-up. A true status stores the session and closes the screen. Any other
     * status, or a parse or network failure, only shows a Snackbar, and the screen stays open.
     */
    private void Connexion(final String email, final String password,final String prenom, final String nom) {
        String url = "https://www.resort-app.example/api_mobile/login";
        StringRequest req = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject jo = new JSONObject(response);

                            if(jo.getBoolean("status"))
                            {
                                // Expects results.jwt plus results.infoUser with first_name,
                                // last_name and email. A missing key throws before commit, so
                                // nothing is stored.
                                JSONObject results = jo.getJSONObject("results");

                                JSONObject infoUser = results.getJSONObject("infoUser");

                                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = settings.edit();
                                // This token is the value onResume checks to decide that the user
                                // is already logged in.
                                editor.putString(getString(R.string.authorization),results.getString("jwt"));

                                editor.putString(getString(R.string.first_name),infoUser.getString("first_name"));
                                editor.putString(getString(R.string.last_name),infoUser.getString("last_name"));
                                editor.putString(getString(R.string.email),infoUser.getString("email"));
                                // commit writes synchronously, so the values are saved before
                                // finish() and before any next screen reads them.
                                editor.commit();


                                finish();



                            }
                            else
                            {
                                Snackbar.make(findViewById(R.id.content), jo.getString("message"), Snackbar.LENGTH_LONG).show();
                            }
                        }
                        catch (JSONException e) {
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
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("email",email);
                params.put("password",password);


                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(req, Const.tag_json_arry);
    }

    @Override
    public void onClick(View view) {

        // A separate if rather than part of the else-if chain. This id matches none of the
        // branches below, so only the browser intent runs.
        if (view.getId() == R.id.txt_condition) {
            String urlCondition = "http://www.resort-group.example/pages/conditions-generales";
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlCondition)));

        }

        if(view.getId() == R.id.btn_retour)
        {
            // Back and cancel both just close the screen without saving anything.
            finish();
        }
        else if(view.getId() == R.id.fab)
        {
            ReservationDialog dialog=new ReservationDialog(InscriptionActivity.this);
            dialog.show();

        }

        else if(view.getId() == R.id.btn_condition)
        {
            // Flips the acceptance flag and keeps the icon in step: off to on, on to off.
            if( j_accepte==true) {
                j_accepte = false;

                ((ImageView) findViewById(R.id.ic_condition)).setImageResource(R.mipmap.ic_check_off);
            }
            else
            {
                j_accepte = true;
                ((ImageView) findViewById(R.id.ic_condition)).setImageResource(R.mipmap.ic_check_on);

            }
        }
        else if(view.getId() == R.id.btn_valider)
        {
            // Hides the keyboard first, so the Snackbar messages below are not covered by it.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

            // If the terms are not accepted, the tap does nothing and shows no message.
            if(j_accepte) {
                String val_edit_email = edit_email.getText().toString();

                String val_edit_nom = edit_nom.getText().toString();
                String val_edit_prenom = edit_prenom.getText().toString();
                String val_edit_psw = edit_psw.getText().toString();
                String val_edit_psw_confirm = edit_psw_confirm.getText().toString();

                // Each field only needs at least one character, so input made only of spaces
                // passes this check.
                if (val_edit_email.length() > 0 && val_edit_nom.length() > 0 && val_edit_prenom.length() > 0 && val_edit_psw.length() > 0 && val_edit_psw_confirm.length() > 0) {


                    if(Const.isValidEmail(val_edit_email))
                    {

                        // Exact, case-sensitive match: "Abc" and "abc" count as a mismatch.
                        if(val_edit_psw.equals(val_edit_psw_confirm))
                        {
                            // Argument order is email, password, first name, last name.
                            // edit_prenom supplies first_name and edit_nom supplies last_name.
                            inscription(val_edit_email,val_edit_psw,val_edit_prenom,val_edit_nom);

                        }
                        else
                        {
                            Snackbar.make(findViewById(R.id.content), getString(R.string.msgErreurConfirmation), Snackbar.LENGTH_LONG).show();

                        }
                    }
                    else
                    {
                        // The email error view stays visible until btn_reessayer hides it again.
                        findViewById(R.id.email_error).setVisibility(View.VISIBLE);
                    }

                } else {
                    Snackbar.make(findViewById(R.id.content), getString(R.string.msgErreurSaisirInscri), Snackbar.LENGTH_LONG).show();
                }

            }
        }
        else if(view.getId() == R.id.btn_Annuler)
        {
            finish();
        }
        else if(view.getId() == R.id.btn_reessayer)
        {
            // Hides the error view that an invalid email showed.
            findViewById(R.id.email_error).setVisibility(View.GONE);

        }
    }



    @Override
    public void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop, so analytics sees when this activity starts
        // and stops.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);


    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);


    }
}
