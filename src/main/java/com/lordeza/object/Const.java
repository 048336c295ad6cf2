/*
 * Holds app-wide values shared across classes: server URL parts, the Volley request tag, a
 * registration id, a city list and an email check.
 */
package com.lordeza.object;

import android.util.Patterns;

import java.util.ArrayList;

public class Const {

    public static final String URL_WEB = "http://www.resort.example/";

    public static final String URL_MOBILE_SERVICE = "api_mobile/";


    public static final String tag_json_arry = "jarray_req";
    /**
     * Starts empty; JeSuisALhotelDialog adds it to its intent only when non-empty.
     */
    public static String regId = "";
    public static ArrayList<String> citys;

    public final static boolean isValidEmail(String target) {
        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }
}
