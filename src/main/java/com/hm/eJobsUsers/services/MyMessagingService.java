/*
 * Receives push messages and the messaging token, and posts download notifications. For each
 * message with a notification part, onMessageReceived copies its title and body plus six short
 * data keys into an intent with action "com.hm.eJobsUsers". It sends that intent as a local
 * broadcast while MainActivity reports the app is not in the background. onNewToken stores and
 * sends a new token and passes it to AppsFlyer. sendDownloadNotification is a static helper that
 * posts a silent notification which opens MainActivity carrying the given file name.
 */
package com.hm.eJobsUsers.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.hm.eJobsUsers.BaseActivity;
import com.hm.eJobsUsers.MainActivity;
import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.data.GlobalSingleton;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Channel name and ID shared by both branches of sendDownloadNotification, so all their
     * notifications use one channel.
     */
    private final static String CHANNEL_NAME = "USER_CHANNEL";
    private final static String CHANNEL_ID = "USER_CHANNEL_01";

    /**
     * Set in onCreate, which runs before any message is delivered to this service.
     */
    LocalBroadcastManager mBroadcaster;

    @Override
    public void onCreate() {
        super.onCreate();

        mBroadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Empty-string defaults mean every extra below is present and non-null, even when its key
        // is missing from the data.
        String tValue = "";
        String lValue = "";
        String jValue = "";
        String uValue = "";
        String cValue = "";
        String sValue = "";

        Map<String, String> mapRemoteMessageBundle = remoteMessage.getData();

        // Wraps the data map so each key can be tested with has() and read as a string.
        JSONObject jsonObj = new JSONObject(mapRemoteMessageBundle);

        RemoteMessage.Notification remoteMessageNotification = remoteMessage.getNotification();
        // Messages without a notification part, that is data-only messages, are dropped entirely,
        // so their data keys never reach the app.
        if (remoteMessageNotification == null){

        	return;
        }

        String messageTitle = remoteMessageNotification.getTitle();
        String messageBody = remoteMessageNotification.getBody();

        // If reading one key throws, the keys after it keep their empty defaults, while those
        // already read are kept.
        try {

            if (jsonObj.has("t")){

	            Log.e("notificationsss", jsonObj.getString("t"));
	            tValue = jsonObj.getString("t");
            }

            if (jsonObj.has("u")){

                uValue = jsonObj.getString("u");
            }

            if (jsonObj.has("l")){

                lValue = jsonObj.getString("l");
            }

            if (jsonObj.has("s")){

	            sValue = jsonObj.getString("s");
            }
	        if (jsonObj.has("c")){

		        cValue = jsonObj.getString("c");
	        }
            if (jsonObj.has("j")){

                jValue = jsonObj.getString("j");
            }
        }
        catch (JSONException jsonException){

            jsonException.printStackTrace();
        }

	    Log.e("notificationsss", "t="+tValue+" title="+messageTitle+" message="+messageBody);
	    Intent localIntent = new Intent();
	    // Receivers registered with the local broadcast manager must filter on this action to get
	    // the message.
	    localIntent.setAction("com.hm.eJobsUsers");
	    localIntent.putExtra("message", messageBody);
	    localIntent.putExtra("title", messageTitle);
	    localIntent.putExtra("t", tValue);
	    localIntent.putExtra("l", lValue);
	    localIntent.putExtra("j", jValue);
	    localIntent.putExtra("u", uValue);
	    localIntent.putExtra("c", cValue);
	    localIntent.putExtra("s", sValue);
	    // In the foreground, the message reaches open screens through the local broadcast.
	    if (MainActivity.isAppInBackground() == false){

		    mBroadcaster.sendBroadcast(localIntent);
	    }
	    else{

		    localIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, localIntent,
				    PendingIntent.FLAG_ONE_SHOT);
	    }
    }

    /**
     * The served messaging package hands a new or refreshed token here (it no longer calls
     * MessagingIDService.onTokenRefresh); it is stored, sent and passed on as there.
     */
    @Override
    public void onNewToken(String token) {
        GlobalSingleton.getInstance().setGCMToken(token);
        GlobalSingleton.getInstance().sendGCMToken();
        AppsFlyerLib.getInstance().updateServerUninstallToken(getApplicationContext(), token);
    }

    private void sendNotification(String messageBody) {

        // CLEAR_TOP reuses an existing MainActivity and closes any screens above it.
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.logo_ejobs)
                .setContentTitle("FCM Message")
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

        // Fixed ID 0, so each new notification replaces the previous one from this method.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

	public static void sendDownloadNotification(BaseActivity context, String title, String message, String preference) {
		boolean isReferral = false;
		// Returns silently for a null or finishing activity. A null preference would throw at the
		// equalsIgnoreCase call below.
		if (context == null || context.isFinishing()) {
			return;
		}
		// Only "pdf", matched case-insensitively, takes the second branch. Any other value, such
		// as "docx", takes the first.
		if (!preference.equalsIgnoreCase("pdf"))
			isReferral = true;

		if (isReferral) {
			// Request code 1 and notification ID 1 keep this notification apart from the "pdf"
			// one, which uses 0, so both can be shown at once. The file name travels as the
			// download_file_name extra.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, new Intent(context, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("download_file_name", preference), PendingIntent.FLAG_ONE_SHOT);

			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
					.setSmallIcon(R.drawable.app_icon_big)
					.setContentTitle(title)
					.setContentText(message)
					.setAutoCancel(true)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
					.setContentIntent(pendingIntent);
			// From Android O the channel carries the settings. Creating it again with the same ID
			// does not replace the importance or sound already set on an existing channel.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);

				// Configure the notification channel.
				notificationChannel.setLightColor(Color.GRAY);
				notificationChannel.enableLights(true);
				// Sound and vibration are turned off on the channel, so these notifications arrive
				// silently.
				notificationChannel.setSound(null, null);
				notificationChannel.enableVibration(false);
				notificationBuilder.setChannelId(CHANNEL_ID);
				if (notificationManager != null)
					notificationManager.createNotificationChannel(notificationChannel);
			} else {
				// Before O there is no channel, so silence is set on the notification itself.
				notificationBuilder.setSound(null);
			}

			if (notificationManager != null)
				notificationManager.notify(1, notificationBuilder.build());
		} else {

			// Same build as the other branch, but with request code 0 and notification ID 0. A
			// later "pdf" notification therefore replaces the earlier one.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("download_file_name", preference), PendingIntent.FLAG_ONE_SHOT);

			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(R.drawable.app_icon_big)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setContentIntent(pendingIntent);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);

                // Configure the notification channel.
                notificationChannel.setLightColor(Color.GRAY);
                notificationChannel.enableLights(true);
                notificationChannel.setSound(null, null);
                notificationChannel.enableVibration(false);
                notificationBuilder.setChannelId(CHANNEL_ID);
                if (notificationManager != null)
                    notificationManager.createNotificationChannel(notificationChannel);
            } else {
                notificationBuilder.setSound(null);
            }


			if (notificationManager != null)
				notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
		}
	}

}
