/*
 * Handles alarm broadcasts in one of two ways, chosen by the intent extras. With an "enquete"
 * extra, it posts a notification that opens EnquetActivity. Otherwise, it plays a bundled sound
 * and starts MonProgrammeActivity in a new task. InfromationDialog.planifierAlarm schedules
 * broadcasts carrying that extra. Any exception on either path is caught and shown as a short
 * toast.
 */
package com.lordeza.infochannel.object;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.lordeza.infochannel.R;
import com.lordeza.infochannel.magiclife.EnquetActivity;
import com.lordeza.infochannel.magiclife.MonProgrammeActivity;

public class AlarmReceiver extends BroadcastReceiver {
	MediaPlayer mMediaPlayer = null; 
	@Override
	public void onReceive(final Context context, final Intent intent) {
		try {
			Bundle b = intent.getExtras();
			// Notify
			if (b != null && b.containsKey("enquete")) {
				Intent notificationIntent = new Intent(context, EnquetActivity.class);
				int icon = R.drawable.ic_logo;
				long when = java.lang.System.currentTimeMillis();
				// A fixed id means a later survey notification replaces one still showing instead
				// of adding a second.
				final int NOT_ID = 33;
				String ns = Context.NOTIFICATION_SERVICE;
				NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
				// Uses the current time as the request code so each PendingIntent is distinct and
				// an earlier one is not reused. The cast keeps only the low 32 bits of the
				// milliseconds.
				int requestID = (int) System.currentTimeMillis();
				PendingIntent contentIntent = PendingIntent.getActivity(context, requestID , notificationIntent, 0);
				Notification notification = new Notification();
				NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
				// Default sound and vibration, given together: each setDefaults replaces the last.
				notification = builder.setContentIntent(contentIntent)
				 .setSmallIcon(icon)
				 .setTicker("Magic Life")
				 .setWhen(when)
				 .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
				 .setAutoCancel(true)
				 .setContentTitle("Magic Life")
				 .setContentText("Merci de remplir l'enquête de satisfaction")
				 .build();
				mNotificationManager.notify(NOT_ID, notification);						        
			}
			else
			{ 
				// create() may return null, which falls into the catch.
				mMediaPlayer = MediaPlayer.create(context, R.raw.sound1);
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				// the player is released once the sound has played
				mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
				mMediaPlayer.start();
				
				Intent i = new Intent(context, MonProgrammeActivity.class);
				// Needed because the receiver's context is not an Activity; starting an activity
				// from such a context requires this flag.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i); 
			}												
		 } catch (Exception e) {
			 Toast.makeText(context, "Erreur.", Toast.LENGTH_SHORT).show();
			 e.printStackTrace();
		}
 
	}
}
