/*
 * Shows a dialog that cannot be cancelled, collecting an email address, an arrival date and a
 * departure date. It checks them, saves them to default shared preferences and schedules an alarm.
 * Each date field opens a DatePickerDialog that starts from that field's own Calendar, and the
 * chosen date is written into the field as yyyy-MM-dd. On submit, the checks run in order and stop
 * at the first failure, each with its own toast. planifierAlarm then sets an AlarmManager
 * broadcast to AlarmReceiver with the "enquete" extra, which makes the receiver post the survey
 * notification.
 */
package com.lordeza.infochannel.object;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import com.lordeza.infochannel.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class InfromationDialog extends Dialog {

	public Activity activity;
	public Dialog d;
	EditText edit_email;
	EditText edit_arrive;
	EditText edit_depart;
	/**
	 * Holds the picked arrival date. Each picker opens on its own calendar's current value, which
	 * is today or the last date picked.
	 */
	Calendar calendar_arrivee;
	Calendar calendar_depart;
	String str_arrivee = "";
	String str_depart = "";
	/**
	 * The same request code on every call lets planifierAlarm find and cancel the previous alarm
	 * before setting a new one.
	 */
	public static final int ALARM_ID = 166332299;

	public InfromationDialog(Activity a) {
		super(a);
		this.activity = a;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.alert_information_info_channel);
		// Back presses and outside touches do not close the dialog. It only goes away through
		// dismiss after a valid submit.
		setCancelable(false);
		calendar_arrivee = Calendar.getInstance();
		calendar_depart = Calendar.getInstance();
		edit_email = (EditText) findViewById(R.id.edit_email);
		edit_arrive = (EditText) findViewById(R.id.edit_arrive);
		edit_depart = (EditText) findViewById(R.id.edit_depart);
		
		edit_arrive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e("edit_arrive","click");
				DatePickerDialog.OnDateSetListener pDateSetListener = new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						calendar_arrivee.set(Calendar.YEAR, year);
						calendar_arrivee.set(Calendar.MONTH, monthOfYear);
						calendar_arrivee.set(Calendar.DAY_OF_MONTH,
								dayOfMonth);
						getDateFromDatePicker_arrivee(edit_arrive);
					}
				};
				DatePickerDialog dialog = new DatePickerDialog(
						InfromationDialog.this.activity, pDateSetListener,
						calendar_arrivee.get(Calendar.YEAR),
						calendar_arrivee.get(Calendar.MONTH),
						calendar_arrivee.get(Calendar.DAY_OF_MONTH));
				dialog.show();
			}
		});

		edit_depart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e("edit_depart","click");
				DatePickerDialog.OnDateSetListener pDateSetListener2 = new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						calendar_depart.set(Calendar.YEAR, year);
						calendar_depart.set(Calendar.MONTH, monthOfYear);
						calendar_depart.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						getDateFromDatePicker_depart(edit_depart);
					}
				};
				DatePickerDialog dialog2 = new DatePickerDialog(
						InfromationDialog.this.activity, pDateSetListener2,
						calendar_depart.get(Calendar.YEAR),
						calendar_depart.get(Calendar.MONTH),
						calendar_depart.get(Calendar.DAY_OF_MONTH));
				dialog2.show();
			}

		});

		findViewById(R.id.envoyer_enquete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String email = edit_email.getText().toString();
				String arrive = edit_arrive.getText().toString();
				String depart = edit_depart.getText().toString();
				
				if (email.length() == 0
						|| !Const.isValidEmail(email)) 
				{
					Toast.makeText(InfromationDialog.this.activity, "Merci de saisir une adresse email valide", Toast.LENGTH_LONG).show();
				} 
				else if (arrive.length() == 0) {
					Toast.makeText(InfromationDialog.this.activity,"Merci de saisir votre date d'arrive",Toast.LENGTH_LONG).show();
				} 
				else if (depart.length() == 0) {
					Toast.makeText(InfromationDialog.this.activity, "Merci de saisir votre date de depart", Toast.LENGTH_LONG).show();
				} 
				else if (depart.compareTo(arrive)<=0) 
				{
					Toast.makeText(InfromationDialog.this.activity, "La date de départ doit être supérieure à la date d'arrivée", Toast.LENGTH_LONG).show();
				}
				else {
					SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
					
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("pref_email", email);
					editor.putString("pref_depart", depart);
					editor.putString("pref_arrive", arrive);
					editor.commit();
					
					// The alarm date is read back under the key named by R.string.pref_depart, not
					// the literal keys written just above.
					String date_depart = settings.getString(activity.getString(R.string.pref_depart), "");
					planifierAlarm(date_depart);
					InfromationDialog.this.dismiss();
				}
            }
		});
	}

	/**
	 * Calendar.add carries over into month and year: adding 1 day to the 31st of a 31-day month
	 * gives the 1st of the next month.
	 */
	public Date addDays(Date date, int days) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.DATE, days);

		return cal.getTime();
	}

	private void getDateFromDatePicker_arrivee(EditText edit) {
		String myFormat = "yyyy-MM-dd";
		SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
		str_arrivee = sdf.format(calendar_arrivee.getTime());
		edit.setText(str_arrivee);
		// If the departure calendar holds the same day as the new arrival, it moves one day later
		// so its picker opens there. The departure field's text is not changed.
		if (sdf.format(calendar_depart.getTime()).equals(str_arrivee)) 
		{
			Date jplus1 = calendar_arrivee.getTime();
			jplus1 = addDays(jplus1, 1);
			calendar_depart.setTime(jplus1);
		}
	}

	private void getDateFromDatePicker_depart(EditText edit) {
		String myFormat = "yyyy-MM-dd";
		SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
		str_depart = sdf.format(calendar_depart.getTime());
		edit.setText(str_depart);
	}
	
	private void planifierAlarm(String date)
	{
		AlarmManager am = (AlarmManager) this.activity.getSystemService(Activity.ALARM_SERVICE);
		Intent intent = new Intent(this.activity, AlarmReceiver.class);
		Bundle b = new Bundle();
		b.putString("enquete", "oui");
		intent.putExtras(b);
		// Extras are ignored when PendingIntents are matched, so this is the same PendingIntent as
		// on earlier calls, and cancel removes any alarm set by an earlier submit.
		PendingIntent pendingintent = PendingIntent.getBroadcast(this.activity, ALARM_ID, intent, 0);
		am.cancel(pendingintent);
		Calendar reveil =  Calendar.getInstance();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		try {
				Date date1 = dateFormat.parse(date);
				CharSequence day = DateFormat.format("dd", date1);
				CharSequence month = DateFormat.format("MM", date1);
				CharSequence year = DateFormat.format("yyyy", date1);
								
				Log.e("params alarm", "day="+date1);
				reveil.set(Calendar.YEAR, Integer.parseInt((String) year));
				// MM is 1-based while Calendar.MONTH is 0-based, so a parsed "03" becomes 2.
				reveil.set(Calendar.MONTH, Integer.parseInt((String) month)-1);
				reveil.set(Calendar.DAY_OF_MONTH, Integer.parseInt((String) day));
				// The alarm fires at 10:00 local time on that day.
				reveil.set(Calendar.HOUR_OF_DAY, 10);
				reveil.set(Calendar.MINUTE, 00);
				
			} catch (ParseException e) 
			{
				e.printStackTrace();
			}
			
			
		Calendar cal = Calendar.getInstance();
		reveil.set(Calendar.SECOND, 00);
		cal.set(Calendar.SECOND, 00);
		// cal's time plus diff equals reveil's time, so the alarm is set for reveil. AlarmManager
		// delivers a time that has already passed right away.
		long diff = reveil.getTimeInMillis() - cal.getTimeInMillis();
		Log.e("alarm", "ok diff="+diff+"  reveil:"+reveil.getTime());
		
		am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis() + diff, pendingintent);
	}

}
