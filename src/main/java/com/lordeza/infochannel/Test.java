/*
 * Activity that shows the info-channel home layout without its back button. It attaches a drawer
 * toggle to the drawer layout and registers itself as the listener for the swipe-to-refresh
 * gesture and for taps on the language button.
 */
package com.lordeza.infochannel;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

public class Test extends Activity implements SwipeRefreshLayout.OnRefreshListener,View.OnClickListener {
	SharedPreferences settings;		
	private DrawerLayout drawerLayout;
	private ActionBarDrawerToggle drawerToggle;	
	private SwipeRefreshLayout swipeRefreshLayout;
	String code_langue="";
	String cacheTxt;	
	String cacheLangue;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_accueil_info_channel);
	// GONE takes the back button out of the layout so it uses no space, which INVISIBLE would not
	// do.
	findViewById(R.id.btn_retour).setVisibility(View.GONE);
	drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);		
	// The launcher icon is the toggle's image, and the same string resource is given as both the
	// open and the close description.
	drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.drawable.ic_launcher, R.string.hello_world,R.string.hello_world);		
 	// The toggle learns of drawer slides, opens and closes only through this listener
 	// registration.
 	drawerLayout.setDrawerListener(drawerToggle);  	
 	
 			swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);	
 			 // Pull-to-refresh gestures on this layout call this activity's onRefresh.
 			 swipeRefreshLayout.setOnRefreshListener(this);
 							
 			findViewById(R.id.btn_langue).setOnClickListener(this); 			
 

} 

public void onRefresh() {
	
}

@Override
public void onClick(View v) {
   }   
}
