/*
 * Changes the signed-in user's password. The form takes the old password, a new one and a
 * confirmation. onClick checks that all three are filled and that the confirmation matches before
 * updatePassword posts the old and new values with the stored authorization header through the
 * Volley queue. A true "status" shows the server's "results" text and closes the screen; a false
 * status, bad JSON or a network error shows a Snackbar and keeps the form. As on the profile
 * screen, onResume closes the screen without a stored token and rebuilds the side menu.
 */
package com.lordeza.portail;

import android.app.Activity;
import android.content.Context;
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

public class ModifierPswActivity extends Activity implements View.OnClickListener {
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;

    /**
     * Read only in onClick; the confirmation field is compared locally and never sent.
     */
    EditText edit_ancien, edit_nouveau, edit_confirm;
    Menu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_modif_psw);
        Tracker t = ((AppController) getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);
        // Screen-view hit once per creation.
        t.setScreenName("Modifier mot de passe");
        t.send(new HitBuilders.ScreenViewBuilder().build());

        ((TextView) findViewById(R.id.txt_header)).setText(getString(R.string.modifier_psw));
        findViewById(R.id.btn_retour).setOnClickListener(this);
        findViewById(R.id.fab).setOnClickListener(this);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.mipmap.ic_launcher, R.string.app_name, R.string.app_name);
        drawerLayout.setDrawerListener(drawerToggle);


        findViewById(R.id.btn_modif).setOnClickListener(this);
        findViewById(R.id.btn_Annuler).setOnClickListener(this);

        // Bound here, before any click can reach onClick.
        edit_ancien = (EditText) findViewById(R.id.edit_ancien);
        edit_nouveau = (EditText) findViewById(R.id.edit_nouveau);
        edit_confirm = (EditText) findViewById(R.id.edit_confirm);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An empty stored token closes the screen on every resume.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String authorization = settings.getString(getString(R.string.authorization), "");
        if (authorization.length() == 0)
            finish();
        // Clears the previous Menu's header and footer before a new Menu is built over the same
        // views.
        if (menu != null) {
            menu.remove_header_footer();
        }
        menu = new Menu(findViewById(R.id.lay_menu), findViewById(R.id.content), drawerLayout, getApplicationContext(), this);
    }

    /**
     * Queues the request and returns at once; the result arrives in the listeners. Both strings
     * are final so the anonymous classes can capture them.
     */
    private void updatePassword(final String password, final String new_password) {
        String url = "https://www.portail.example/api_mobile/updatePassword";
        StringRequest req = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("Response", response);
                        try {
                            JSONObject jo = new JSONObject(response);
                            // A missing or non-boolean "status" throws and goes to the catch
                            // branch.
                            if (jo.getBoolean("status")) {
                                Tracker t = ((AppController) getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);

                                t = ((AppController) getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);
                                t.send(new HitBuilders.EventBuilder().setCategory("action sur le bouton").setAction("Bouton envoyer inscription").setLabel("Envoyer inscription succès").build());
                                // On success nothing is stored locally; the token in preferences
                                // is left as it is.
                                Toast.makeText(getApplicationContext(), jo.getString("results"), Toast.LENGTH_LONG).show();
                                finish();
                            } else {
                                Tracker t = ((AppController) getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);

                                t = ((AppController) getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);
                                t.send(new HitBuilders.EventBuilder().setCategory("action sur le bouton").setAction("Bouton envoyer inscription").setLabel("Envoyer inscription erreur").build());

                                // If "message" is absent, getString throws and the catch shows the
                                // generic error.
                                Snackbar.make(findViewById(R.id.content), jo.getString("message"), Snackbar.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            Tracker t = ((AppController) getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);

                            t = ((AppController) getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);
                            t.send(new HitBuilders.EventBuilder().setCategory("action sur le bouton").setAction("Bouton envoyer inscription").setLabel("Envoyer inscription erreur").build());

                            // The screen stays open, so the user can retry with the same input.
                            Snackbar.make(findViewById(R.id.content), getString(R.string.msgErreur), Snackbar.LENGTH_LONG).show();
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Transport failures and error HTTP statuses arrive here without any JSON parsing.
                Tracker t = ((AppController) getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);

                t = ((AppController) getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);
                t.send(new HitBuilders.EventBuilder().setCategory("action sur le bouton").setAction("Bouton envoyer inscription").setLabel("Envoyer inscription erreur").build());

                error.printStackTrace();
                Snackbar.make(findViewById(R.id.content), getString(R.string.msgErreur), Snackbar.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Only the old and new passwords are sent, under the field names "password" and
                // "new_password".
                Map<String, String> params = new HashMap<>();
                params.put("password", password);
                params.put("new_password", new_password);

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The token is looked up when Volley sends the request.
                HashMap<String, String> headers = new HashMap<>();
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                String authorization = settings.getString(getString(R.string.authorization), "");
                headers.put("authorization", authorization);

                return headers;
            }
        };

        // Uses the same shared queue and tag as the profile update.
        AppController.getInstance().addToRequestQueue(req, Const.tag_json_arry);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_retour) {
            finish();
        } else if (id == R.id.fab) {
            ReservationDialog dialog = new ReservationDialog(this);
            dialog.show();
        } else if (id == R.id.btn_modif) {


            // Hides the keyboard so the feedback Snackbar is visible.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            String ancien = edit_ancien.getText().toString();
            String nouveau = edit_nouveau.getText().toString();
            String confirm = edit_confirm.getText().toString();

            // Emptiness is checked first, so three empty fields show the input error, not the
            // mismatch error.
            if (ancien.length() > 0 && nouveau.length() > 0 && confirm.length() > 0) {
                // An exact, case-sensitive comparison with no trimming. Example: "abc " against
                // "abc" fails and shows the confirmation error.
                if (confirm.equals(nouveau)) {
                    updatePassword(ancien, nouveau);
                } else {
                    Snackbar.make(findViewById(R.id.content), getString(R.string.msgErreurConfirmation), Snackbar.LENGTH_LONG).show();

                }
            } else {
                Snackbar.make(findViewById(R.id.content), getString(R.string.msgErreurSaisirInscri), Snackbar.LENGTH_LONG).show();
            }
        } else if (id == R.id.btn_Annuler) {
            // Cancel closes the screen without sending anything.
            finish();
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
