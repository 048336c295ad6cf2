/*
 * Lets a user ask for a password reset by entering an email address. onCreate wires the buttons
 * and the drawer and sends one analytics screen view. onResume closes the screen when an
 * authorization value is stored, and rebuilds the Menu otherwise. The send button checks the
 * address locally first; only a valid one goes to forgotPassword. The server's reply then shows
 * the success view, the email_error view or a snackbar, and each outcome also sends an analytics
 * event.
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
import com.lordeza.object.ReservationDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PswOublieActivity extends Activity implements View.OnClickListener{

    /**
     * Null until the first onResume, which replaces it on every resume; the null check there
     * guards the first pass.
     */
    Menu menu;

    EditText edit_email;

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;

    /**
     * Starting menu at null means the first onResume creates a Menu without calling
     * remove_header_footer on an earlier one.
     */
    public PswOublieActivity(){
        //Initialisation
        menu=null;
    }

    /**
     * Override the activity's onCreate() method
     * called the method when activity is first created
     * @param savedInstanceState*/
    @Override
    protected void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_psw_oublie);
        // Obtain the shared Tracker instance.
        AppController application = (AppController) getApplication();
        // Sent from onCreate, so the screen view counts once per creation, not on every return to
        // the screen.
        Tracker mTracker = application.getTracker(AppController.TrackerName.APP_TRACKER);
        mTracker.setScreenName("Mot de passe oublié");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        ((TextView)findViewById(R.id.txt_header)).setText(getString(R.string.psw_oublie));

        findViewById(R.id.btn_retour).setOnClickListener(this);
        findViewById(R.id.fab).setOnClickListener(this);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // The launcher icon is the drawer icon, and app_name serves as both the open and the close
        // description.
        drawerToggle = new ActionBarDrawerToggle(
                this,
                drawerLayout,
                R.mipmap.ic_launcher,  /* nav drawer icon to replace 'Up' caret */
                R.string.app_name,  /* "open drawer" description */
                R.string.app_name  /* "close drawer" description */) ;
        drawerLayout.setDrawerListener(drawerToggle);

        // Read only when btn_envoyer is clicked; nothing validates it while the user types.
        edit_email = (EditText)findViewById(R.id.edit_email);

        findViewById(R.id.btn_envoyer).setOnClickListener(this);
        findViewById(R.id.btn_Annuler).setOnClickListener(this);
        findViewById(R.id.btn_reessayer).setOnClickListener(this);
        
    }

    /**
     * Override the activity's onResume() method
     * called the method when activity is on top of activity stack*/
    @Override
    protected void onResume(){

        super.onResume();
        
        // A non-empty authorization string stops this screen. finish() does not end onResume, so
        // the Menu below is still rebuilt.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String authorization = settings.getString(getString(R.string.authorization),"");
        if(authorization.length()>0){
            finish();
        }
        if(menu!=null){
            menu.remove_header_footer();
        }
        // The new Menu receives lay_menu, the content view, the drawer, the application context
        // and this activity; the previous one was released just above.
        menu=new Menu(findViewById(R.id.lay_menu), findViewById(R.id.content), drawerLayout, getApplicationContext(), this);
    }


    /**
     * Posts the email as a form field. A true "status" shows the success view. A false "status"
     * shows the same email_error view used for a malformed address. A network failure or an
     * unreadable reply shows a snackbar.
     */
    private void forgotPassword(final String email){

        String url = "https://www.hotel-portal.example/api_mobile/forgotPassword";

        // Volley sends getParams as a form body for POST requests and delivers both listeners on
        // the main thread, so they can touch views directly.
        StringRequest req = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String res) {
                        try {
                            // A reply with no "status" key, or one that is not a boolean, also
                            // throws JSONException and lands in the catch below.
                            JSONObject response = new JSONObject(res);
                            if(response.getBoolean("status")){
                                ((AppController)getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);
                                // Obtain the shared Tracker instance.
                                AppController application = (AppController) getApplication();
                                Tracker mTracker = application.getTracker(AppController.TrackerName.APP_TRACKER);
                                // Build and send an Event.
                                mTracker.send(new HitBuilders.EventBuilder().setCategory("action sur le bouton").setAction("Bouton envoyer mot de passe oublié").setLabel("Envoyer mot de passe oublié succès").build());
                                // Only the success view is changed here; the form stays as it was
                                // behind it.
                                findViewById(R.id.success).setVisibility(View.VISIBLE);
                            }else{
                                ((AppController)getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);
                                // Obtain the shared Tracker instance.
                                AppController application = (AppController) getApplication();
                                Tracker mTracker = application.getTracker(AppController.TrackerName.APP_TRACKER);
                                // Build and send an Event.
                                mTracker.send(new HitBuilders.EventBuilder().setCategory("action sur le bouton").setAction("Bouton envoyer mot de passe oublié").setLabel("Envoyer mot de passe oublié erreur").build());
                                // The server's refusal reuses the same view as a malformed
                                // address, so btn_reessayer hides both cases the same way.
                                findViewById(R.id.email_error).setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            ((AppController)getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);
                            // Obtain the shared Tracker instance.
                            AppController application = (AppController) getApplication();
                            Tracker mTracker = application.getTracker(AppController.TrackerName.APP_TRACKER);
                            // Build and send an Event.
                            mTracker.send(new HitBuilders.EventBuilder().setCategory("action sur le bouton").setAction("Bouton envoyer mot de passe oublié").setLabel("Envoyer mot de passe oublié erreur").build());
                            // A reply that can't be read shows the same message as a network failure.
                            Snackbar.make(findViewById(R.id.content), getString(R.string.msgErreur), Snackbar.LENGTH_LONG).show();
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ((AppController)getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);
                // Obtain the shared Tracker instance.
                AppController application = (AppController) getApplication();
                Tracker mTracker = application.getTracker(AppController.TrackerName.APP_TRACKER);
                // Build and send an Event.
                mTracker.send(new HitBuilders.EventBuilder().setCategory("action sur le bouton").setAction("Bouton envoyer mot de passe oublié").setLabel("Envoyer mot de passe oublié erreur").build());
                error.printStackTrace();
                // Network failures log the stack trace and then show the generic msgErreur text on
                // the content view.
                Snackbar.make(findViewById(R.id.content), getString(R.string.msgErreur), Snackbar.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Only the "email" field is sent. onClick has already checked that it is non-empty
                // and passes Const.isValidEmail.
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", email);
                return params;
            }
        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(req, Const.tag_json_arry);
    }



    @Override
    public void onClick(View view) {

        // Separate ifs compare the clicked id; each view has one id, so at most one branch runs
        // per click.
        int id = view.getId();

        if(id==R.id.btn_retour){
            finish();
        }

        if(id==R.id.fab){
        	
        	ReservationDialog dialog = new ReservationDialog(this);
            dialog.show();
        	
        }

        if(id==R.id.btn_envoyer){
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard closes before validation, so it closes whether the request is sent,
            // refused locally or the field is empty.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

            String mail= edit_email.getText().toString();

            // An empty field shows msgErreurSaisirEmail and sends nothing. Text that fails
            // isValidEmail (for example "abc") shows email_error, and only a valid address reaches
            // forgotPassword.
            if(mail.length()>0){
                if(Const.isValidEmail(mail)){
                    forgotPassword(mail);
                }else{
                    findViewById(R.id.email_error).setVisibility(View.VISIBLE);
                }
            }else{
                Snackbar.make(findViewById(R.id.content), getString(R.string.msgErreurSaisirEmail), Snackbar.LENGTH_LONG).show();
            }
        }

        if(id==R.id.btn_Annuler){
            finish();
        }

        if(id==R.id.btn_reessayer){
            // Only the error view is hidden; the typed address stays in edit_email so it can be
            // corrected and sent again.
            findViewById(R.id.email_error).setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // reportActivityStart here and reportActivityStop in onStop bracket the period the screen
        // is visible, for analytics.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
