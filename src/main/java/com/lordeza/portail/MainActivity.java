/*
 * Splash screen. It resets the shared city list and, when the launch intent carries a registration
 * id, sends it to the server. A background task then waits about three seconds before fetching the
 * search-form limits and city names. The limits are saved in default shared preferences and the
 * cities are appended to Const.citys. IndexActivity is opened next, whether that fetch succeeds or
 * fails, and this screen closes.
 */
package com.lordeza.portail;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.lordeza.infochannel.object.AppController;
import com.lordeza.object.Const;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

    Chargement chargement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Reset on each creation so cities from an earlier run are not repeated. "Toutes" is
        // always the first entry and server cities follow it.
        Const.citys=new ArrayList<>();
        Const.citys.add("Toutes");

        Bundle b = getIntent().getExtras();
        if(b != null) {


            if (b.containsKey("regId")) {
                String regId = b.getString("regId");

                // An empty id is skipped, so no registration request is sent.
                if (regId.length() > 0) {

                    // Kept in Const at once, but it reaches preferences only after the server
                    // confirms.
                    Const.regId = regId;

                    //send regID to serveur

                    sendRegId(regId);
                }
            }
        }

        chargement=new Chargement();
        chargement.execute();
    }

    /**
     * Posts the id as form fields. It is saved under the id_notif key only when the response
     * status is true. A false status, a body that cannot be parsed or a network error is logged
     * and otherwise ignored.
     */
    private void sendRegId(final String reg_id) {

        String url = "https://www.resort-app.example/api_mobile/registerMobile";
        StringRequest req = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("response",response);

                        try {
                            JSONObject jo = new JSONObject(response);

                            if(jo.getBoolean("status"))
                            {
                                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = settings.edit();
                                // The key string comes from the com.lordeza.infochannel R class,
                                // not this package's R.
                                editor.putString(getString(com.lordeza.infochannel.R.string.id_notif),reg_id);
                                editor.commit();
                            }
                        }
                        catch (JSONException e) {

                            e.printStackTrace();
                        }



                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                error.printStackTrace();
                Log.e("onError", "onError");

            }
        }) {

            @Override
            protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                params.put("mobile_id",reg_id);
                params.put("type","1");
                return params;
            }

            @Override
            public Map<String, String> getHeaders()
                    throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(req, Const.tag_json_arry);
    }

    /**
     * Loop of 100 steps with a 30 ms sleep each, about 3 seconds in total. Progress is published,
     * but onProgressUpdate does nothing with it. Only afterwards does the form-info request start.
     */
    public class Chargement extends AsyncTask<Void, Integer, Object> {

        int myProgress = 0;

        @Override
        protected Object doInBackground(Void... arg0) {
            while (myProgress < 100) {
                myProgress = myProgress + 1;
                publishProgress(myProgress);
                SystemClock.sleep(30);
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            myProgress = 0;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onPostExecute(Object param) {
            // The request starts only if the task finished without being cancelled.
            if (!isCancelled()) {

                infoFormSearch();

            }
        }
    }

    private void infoFormSearch() {

        String url = "https://www.resort-app.example/api_mobile/infoFormSearch";
        Log.e("url = ",url);
        // With a null body, Volley sends this JsonObjectRequest as a GET.
        JsonObjectRequest req = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>(){

                    @Override
                    public void onResponse(JSONObject response){
                        try{
                            Log.e("infoFormSearch","res="+response.toString());



                            // A false status stores nothing, and the screen still moves on below.
                            if(response.getBoolean("status"))
                            {
                                JSONObject results = response.getJSONObject("results");



                               // Stored as strings exactly as received; numeric JSON values come
                               // back as their text form.
                               String max_num_room = results.getString("max_num_room");
                               String max_num_adultes= results.getString("max_num_adultes");
                               String min_num_adultes= results.getString("min_num_adultes");
                               String max_num_children= results.getString("max_num_children");
                               String min_num_children= results.getString("min_num_children");
                               String max_age_children= results.getString("max_age_children");


                                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = settings.edit();

                                editor.putString(getString(R.string.max_num_room),max_num_room);
                                editor.putString(getString(R.string.max_num_adultes),max_num_adultes);
                                editor.putString(getString(R.string.min_num_adultes),min_num_adultes);
                                editor.putString(getString(R.string.max_num_children),max_num_children);
                                editor.putString(getString(R.string.min_num_children),min_num_children);
                                editor.putString(getString(R.string.max_age_children),max_age_children);

                                editor.commit();


                                JSONArray citys = results.getJSONArray("citys");

                                // Appended after "Toutes" in server order. A parse error partway
                                // through keeps the limits already committed and the cities added
                                // so far.
                                for(int i=0;i<citys.length();i++)
                                {
                                    Const.citys.add(citys.getString(i));
                                }

                            }
                        }catch (JSONException e)
                        {
                            e.printStackTrace();
                        }




                        // Runs after the try block, so navigation also happens after JSON errors.
                        Intent i = new Intent(getApplicationContext(), IndexActivity.class);
                        startActivity(i);
                        chargement.cancel(true);

                        finish();

                    }
                },
                new Response.ErrorListener(){

                    @Override
                    public void onErrorResponse(VolleyError error){
                        error.printStackTrace();


                        // A network failure still opens the main screen, with only "Toutes" in the
                        // city list.
                        Intent i = new Intent(getApplicationContext(), IndexActivity.class);
                        startActivity(i);
                        chargement.cancel(true);

                        finish();

                    }
                }

        );


        AppController.getInstance().addToRequestQueue(req, Const.tag_json_arry);

    }

    @Override
    public void onDestroy()
    {
        // Cancels the wait if the activity is destroyed early, so the request does not start
        // afterwards.
        chargement.cancel(true);
        super.onDestroy();
        finish();
    }
}
