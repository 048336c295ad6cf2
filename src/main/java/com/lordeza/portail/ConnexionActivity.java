/*
 * onResume first checks the stored token and closes at once if one exists; otherwise it rebuilds
 * the drawer menu. Validate reads and checks the two fields, and Connexion posts them as form
 * parameters. A successful answer is written to the default SharedPreferences, where the token's
 * presence is what later marks the user as signed in, and the screen then closes with RESULT_OK.
 * Server refusals, malformed answers and network errors are shown as a Snackbar and leave the
 * screen open.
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
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lordeza.infochannel.object.AppController;
import com.lordeza.object.Const;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Log-in screen (e-mail and password). Opened from the drawer, and by ReservationActivity for a
 * result: it answers RESULT_OK once signed in.
 */
public class ConnexionActivity extends Activity implements View.OnClickListener {

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * The two inputs read when Validate is pressed.
     */
    private EditText edit_email, edit_psw;
    Menu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connexion);

        Tracker t = ((AppController) getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);
        // Reported to Analytics under a fixed screen name.
        t.setScreenName("Connexion");
        t.send(new HitBuilders.ScreenViewBuilder().build());

        ((TextView) findViewById(R.id.txt_header)).setText(getString(R.string.connexion));
        findViewById(R.id.btn_retour).setOnClickListener(this);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.mipmap.ic_launcher, R.string.app_name, R.string.app_name);
        drawerLayout.setDrawerListener(drawerToggle);

        // Validate, Cancel, Retry and Forgot password all go to onClick, which tells them apart by
        // view id.
        findViewById(R.id.btn_valider).setOnClickListener(this);
        findViewById(R.id.btn_Annuler).setOnClickListener(this);
        findViewById(R.id.btn_reessayer).setOnClickListener(this);
        findViewById(R.id.btn_psw_oublie).setOnClickListener(this);

        edit_email = (EditText) findViewById(R.id.edit_email);
        edit_psw = (EditText) findViewById(R.id.edit_psw);
    }

    @Override
    protected void onResume() {
        super.onResume();

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The token is stored under a key taken from a string resource, and any non-empty value
        // counts as signed in.
        String authorization = settings.getString(getString(R.string.authorization), "");

        // Already signed in (here, or through the sign-up screen opened from the drawer): close,
        // telling a caller waiting for a result that the user is signed in.
        if (authorization.length() > 0) {
            setResult(RESULT_OK);
            finish();
            return;
        }

        // The previous Menu is asked to remove its header and footer before a new one is built, as
        // on each resume.
        if (menu != null)
            menu.remove_header_footer();

        menu = new Menu(findViewById(R.id.lay_menu), findViewById(R.id.content), drawerLayout, getApplicationContext(), ConnexionActivity.this);
    }

    /**
     * Logs in with email and password; on success stores the token and the profile names, then
     * closes with RESULT_OK.
     */
    private void Connexion(final String email, final String password) {
        // Sent as a POST whose form body comes from getParams below.
        String url = "https://www.resort-app.example/api_mobile/login";
        StringRequest req = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            // The body is parsed here, so a non-JSON answer lands in the catch
                            // below.
                            JSONObject jo = new JSONObject(response);

                            if (jo.getBoolean("status")) {
                                JSONObject results = jo.getJSONObject("results");

                                JSONObject infoUser = results.getJSONObject("infoUser");

                                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = settings.edit();
                                // The jwt goes under the same key onResume checks, so any later
                                // resume of this screen closes it at once.
                                editor.putString(getString(R.string.authorization), results.getString("jwt"));

                                // A missing profile field throws before commit, so none of these
                                // edits, token included, is saved.
                                editor.putString(getString(R.string.first_name), infoUser.getString("first_name"));
                                editor.putString(getString(R.string.last_name), infoUser.getString("last_name"));
                                editor.putString(getString(R.string.email), infoUser.getString("email"));
                                editor.putString(getString(R.string.tel), infoUser.getString("phone"));
                                editor.putString(getString(R.string.cin), infoUser.getString("cin"));
                                editor.putString(getString(R.string.adresse), infoUser.getString("address"));
                                // commit writes synchronously, so the token is stored before
                                // finish returns control to the caller.
                                editor.commit();

                                setResult(RESULT_OK);
                                finish();
                            } else {
                                // With status false, the server's message is shown and the user
                                // can try again.
                                Snackbar.make(findViewById(R.id.content), jo.getString("message"), Snackbar.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            Snackbar.make(findViewById(R.id.content), getString(R.string.msgErreur), Snackbar.LENGTH_LONG).show();

                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // A network or HTTP error keeps the screen open with the generic error message.
                error.printStackTrace();
                Snackbar.make(findViewById(R.id.content), getString(R.string.msgErreur), Snackbar.LENGTH_LONG).show();

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // The form keys email and password carry the values exactly as typed; neither is
                // trimmed.
                Map<String, String> params = new HashMap<String, String>();

                params.put("email", email);
                params.put("password", password);

                return params;
            }
        };

        // Queued through the shared application queue under the common JSON tag.
        AppController.getInstance().addToRequestQueue(req, Const.tag_json_arry);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.btn_retour || id == R.id.btn_Annuler) {
            // No result is set here, so a caller waiting for one receives RESULT_CANCELED.
            finish();
        } else if (id == R.id.btn_psw_oublie) {
            // Forgot password opens its own screen and leaves this one open underneath.
            startActivity(new Intent(ConnexionActivity.this, PswOublieActivity.class));
        } else if (id == R.id.btn_reessayer) {
            // Retry only hides the invalid e-mail panel that Validate showed.
            findViewById(R.id.email_error).setVisibility(View.GONE);
        } else if (id == R.id.btn_valider) {
            // The keyboard is hidden first, so the Snackbar or error panel is not covered.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

            String val_edit_email = edit_email.getText().toString();
            String val_edit_psw = edit_psw.getText().toString();

            // Both fields must be non-empty; then the e-mail format is checked, and a bad format
            // shows the error panel instead of sending.
            if (val_edit_email.length() > 0 && val_edit_psw.length() > 0) {
                if (Const.isValidEmail(val_edit_email)) {
                    Connexion(val_edit_email, val_edit_psw);
                } else {
                    findViewById(R.id.email_error).setVisibility(View.VISIBLE);
                }
            } else {
                Snackbar.make(findViewById(R.id.content), getString(R.string.msgErreurSaisirInscri), Snackbar.LENGTH_LONG).show();
            }
        }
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
