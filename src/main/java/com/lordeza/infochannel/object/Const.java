/*
 * Holds the server addresses, message text and request tag shared across the app, plus an email
 * check.
 */
package com.lordeza.infochannel.object;

import android.util.Patterns;

public class Const {
	public static String URL_SERVEUR = "";
	/**
	 * Copied from URL_SERVEUR once, when the class loads; later assignments to URL_SERVEUR do not
	 * reach it.
	 */
	public static String URL_WEB = URL_SERVEUR;
	public static final String URL_MOBILE = "";
	public static final String URL_IMAGE = "";
	public static final String msg_erreur = "Merci de vous connecter au Wifi de l’hôtel";
	public static String regId = "";
	public static final String tag_json_arry = "jarray_req";
	
	public static final boolean isValidEmail(String target) {
	    return Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}

}
