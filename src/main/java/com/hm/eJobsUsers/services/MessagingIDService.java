/*
 * Keeps the app's push-messaging token in step with the rest of the app. When the instance-ID
 * service reports a refreshed token, onTokenRefresh stores it in GlobalSingleton, has
 * GlobalSingleton send it, and passes it to AppsFlyer for uninstall tracking. getMsgToken fetches
 * the current token on demand and stores and sends it the same way. It skips all of this when no
 * Firebase app exists or no token is available yet.
 */
package com.hm.eJobsUsers.services;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.hm.eJobsUsers.data.GlobalSingleton;
import com.hm.eJobsUsers.data.ObjectListener;

public class MessagingIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIIDService";

    @Override
    public void onTokenRefresh() {

    	String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        sendRegistrationToServer(refreshedToken);

        AppsFlyerLib.getInstance().updateServerUninstallToken(getApplicationContext(), refreshedToken);
    }

    private void sendRegistrationToServer(String token) {

        // Stored before sendGCMToken is called, since that call receives no token argument of its
        // own.
        GlobalSingleton.getInstance().setGCMToken(token);
        GlobalSingleton.getInstance().sendGCMToken();
    }

    public static void getMsgToken(final Context context, final ObjectListener objectListener){
	    // Without a Firebase app (no project settings) the served package throws instead of
	    // giving no instance.
	    FirebaseInstanceId firebaseInstanceId = FirebaseApp.getApps(context).isEmpty() ? null : FirebaseInstanceId.getInstance();
	    if (firebaseInstanceId != null) {
		    String msgToken = firebaseInstanceId.getToken();
		    // A null or empty token means none has been issued yet, so nothing is stored or sent
		    // and the listener is not called.
		    if ((msgToken != null) && (msgToken.length()>0)) {
			    GlobalSingleton.getInstance().setGCMToken(msgToken);
			    GlobalSingleton.getInstance().sendGCMToken();
			    if (objectListener != null) {
			    	objectListener.sendObject(msgToken);
			    }
		    }
	    }
    }
}
