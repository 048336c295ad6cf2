/*
 * Shows a dialog that, as soon as it is created, tries a fixed list of server base URLs one at a
 * time by requesting "<base>/params" through Volley. The first URL that answers with JSON makes it
 * start MainActivity, passing that base address and, when set, the registration id, and then it
 * closes. Each failure moves on to the next URL, and running out of URLs closes the dialog. The
 * req field always holds the latest request so that dismissing the dialog can cancel it, and the
 * buttons either close the dialog or open MainActivity with no address.
 */
package com.lordeza.object;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lordeza.infochannel.magiclife.MainActivity;
import com.lordeza.infochannel.object.AppController;
import com.lordeza.portail.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class JeSuisALhotelDialog extends Dialog implements
        android.view.View.OnClickListener {

    public Activity activity;
    public Dialog d;
    /**
     * Reassigned on every probe, so only the most recent request can be cancelled.
     */
    JsonObjectRequest req;

    /**
     * List order sets probe order; onCreate fills it before the first probe.
     */
    ArrayList<String> listIps = new ArrayList<>();

    public JeSuisALhotelDialog(Activity a) {
        super(a);
        this.activity = a;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_a_lhotel);

        findViewById(R.id.btn_fermer).setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        findViewById(R.id.btn_annuler).setOnClickListener(this);

        listIps.add("http://hotel1.example/infochannel/api");
        listIps.add("http://hotel2.example/infochannel/api");
        listIps.add("http://hotel3.example/infochannel/api");
        listIps.add("http://hotel4.example/infochannel/api");
        listIps.add("http://hotel5.example/infochannel/api");
        listIps.add("http://hotel6.example/infochannel/api");
        listIps.add("http://hotel7.example/infochannel/api");
        listIps.add("http://hotel8.example/infochannel/api");
        listIps.add("http://hotel9.example/infochannel/api");
        listIps.add("http://hotel10.example/infochannel/api");

        // Starts the chain at the first URL; responses arrive asynchronously, so the dismiss
        // listener below is in place before any callback runs.
        rechercheAdresse(0);

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                cancelRequest();
            }
        });
    }

    // Probes each known server in turn; the first one that answers is opened.
    public void rechercheAdresse(final int index) {
        // The chain stops once index reaches the list size; with ten URLs, indices 0 to 9 are
        // probed and index 10 dismisses the dialog.
        if (index < listIps.size()) {
            String url = listIps.get(index) + "/params";
            Log.e("url", index + " url=" + url);
            req = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    Intent i = new Intent(activity, MainActivity.class);
                    Bundle b = new Bundle();
                    b.putString("adresse_ip", listIps.get(index)+"/");
                    if (Const.regId.length() > 0) {
                        b.putString("regId", Const.regId);
                    }
                    i.putExtras(b);
                    // The activity is started with the new-task flag; the dialog is dismissed
                    // right after.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(i);
                    dismiss();
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    // Each failure probes the next index, for example a third failure moves to
                    // index 3.
                    rechercheAdresse(index + 1);
                }
            });
            // Each probe waits 1000 ms, then retries once with the timeout grown by the default
            // backoff multiplier to 2000 ms, so an unreachable server costs about three seconds.
            req.setRetryPolicy(new DefaultRetryPolicy(1000,
                    1,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AppController.getInstance().addToRequestQueue(req, Const.tag_json_arry);
        } else dismiss();
    }

    /**
     * The catch also covers req being null or the cancel call throwing, so dismissing never fails
     * here.
     */
    private void cancelRequest() {
        try {
            req.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_fermer) {
            dismiss();
        } else if (id == R.id.btn_ok) {
            // Unlike a successful probe, this opens MainActivity with no address or registration
            // id extras.
            Intent i = new Intent(activity, MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(i);
            dismiss();
        } else if (id == R.id.btn_annuler) {
            dismiss();
        }
    }
}
