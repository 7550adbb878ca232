/*
 * Turns a GCM data message into an alarm notification: the "message" extra is taken as a sensor
 * name, built into the text, and the notification opens MainActivity with MODE 3 when tapped. On
 * API 26 and above it first registers a high-importance channel and posts with id 52; below that
 * it posts with id 1 and the default sound. Since both ids are fixed, a new alarm replaces the
 * previous one instead of stacking. Afterwards it broadcasts CLOSEALARMPOPUP; empty extras or
 * other message types do nothing.
 */
package com.dorlelin.security.mobile;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver{

    /**
     * The channel id must stay stable; a new id creates a separate channel, leaving the old one
     * and its user settings in place.
     */
    String CHANNEL_ID = "Dorlelin";
    String CHANNEL_NAME = "Dorlelin Security";
    String TAG = "DorlelinServer";

	
	@Override
	public void onReceive(Context context, Intent intent) {

		final Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);

		String messageType = gcm.getMessageType(intent);

		// Only ordinary data messages with extras go on; send-error and deleted-message types fall
		// through silently.
		if (!extras.isEmpty()) {
		    if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
		    	String SensorName = extras.getString("message");
		    	// If the "message" extra is missing, SensorName is null and the text starts with
		    	// the literal word "null".
		    	String AlarmString = SensorName + " sensörü alarm veriyor";
		    	Log.d("Text Decryted : ", SensorName);
				Intent intentalarm = new Intent(context, MainActivity.class);
				intentalarm.putExtra("MODE",3);
				// The current time, truncated to int, serves as request code so each alarm gets
				// its own PendingIntent; with flags 0 a repeated code would reuse an existing
				// PendingIntent and its extras.
				PendingIntent pIntent = PendingIntent.getActivity(context,(int) System.currentTimeMillis(), intentalarm, 0);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					// Creating a channel whose id already exists does not change its importance,
					// lights or vibration, so these settings only apply the first time the channel
					// is made.
					NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
					notificationChannel.enableVibration(true);
					notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
					notificationChannel.enableLights(true);
					notificationChannel.setLightColor(0xff6600);
					notificationChannel.enableVibration(true);
					notificationChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
					notificationChannel.setBypassDnd(true);
					notificationChannel.canShowBadge();
					NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
					notificationManager.createNotificationChannel(notificationChannel);
					// A fixed id means each new alarm overwrites the one before it in the shade.
					int NOTIFICATION_ID = 52;
					Notification notification = new Notification.Builder(context, CHANNEL_ID)
							.setContentTitle("Alarm")
							.setContentText(AlarmString)
							.setSmallIcon(R.mipmap.launcher_new)
							.setContentIntent(pIntent)
							.setColor(0xff6600)
							.setColorized(true)
							.setLights(0xf6a500,100,100)
							.setAutoCancel(true)
							.build();
					NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					manager.notify(NOTIFICATION_ID, notification);
					Log.d(TAG, "getLight: " + notificationChannel.shouldShowLights());
				}
				else {
					// The older path also uses a fixed id, 1, and turns on the default vibration.
					int mNotificationId = 1;
					// The default notification sound; on API 26 and above the channel decides
					// sound instead.
					Uri AlarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
					NotificationManager SendAlarm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					Notification notificationalarm = new Notification.Builder(context)
							.setContentTitle("Alarm")
							.setContentText(AlarmString).setSmallIcon(R.mipmap.launcher_new)
							.setTicker("Yeni bildiriminiz var").setAutoCancel(true)
							.setLights(0xf6a500,100,100)
							.setContentIntent(pIntent).setDefaults(Notification.DEFAULT_VIBRATE)
							.setSound(AlarmSound).build();
					SendAlarm.notify(mNotificationId, notificationalarm);
				}
				// Sent in both API branches, after the notification is posted.
				Intent sendclose = new Intent(DorlelinSmartHomeCommunicationFrame.CLOSEALARMPOPUP);
				context.sendBroadcast(sendclose);
		    }
		}
	}
}
