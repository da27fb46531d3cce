/*
 * Wraps Google Play services features behind static helpers: app indexing of the main page,
 * referral details taken from an android-app URI, a Play services availability check, and an
 * in-app update check. State is held in two static fields. initApiClient must run before
 * connectClient or disconnectClient, and initAppUri before either referral getter, or those calls
 * throw NullPointerException. checkVersionCode works asynchronously and reports back only by
 * calling showUpdate or hideUpdate on the given activity.
 */
package com.hm.eJobsUsers.services;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.appindexing.AndroidAppUri;
import com.hm.eJobsUsers.MainActivity;

public class MyAppIndexingService {

    /**
     * Shared by connectClient and disconnectClient, so both act on the client built by the latest
     * initApiClient.
     */
    private static GoogleApiClient client;
	private static AndroidAppUri appUri;

    public static void initApiClient(Context context) {

        client = new GoogleApiClient.Builder(context).addApi(AppIndex.API).build();
    }

    public static void connectClient() {

        // Connects, then starts the view action. disconnectClient builds an identical action so
        // end() matches this start().
        client.connect();

        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "Main Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.hm.eJobsUsers/http/host/path")
        );
        AppIndex.AppIndexApi.start(client, viewAction);
    }

    public static void disconnectClient() {

        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "Main Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.hm.eJobsUsers/http/host/path")
        );
        // The action is ended before the client disconnects, so end() still has a client to go
        // through.
        AppIndex.AppIndexApi.end(client, viewAction);
        client.disconnect();
    }

	public static void initAppUri(Uri hostUri){

		appUri = AndroidAppUri.newAndroidAppUri(hostUri);
	}

	public static String getReferralPackage(){

		// Package name of the app that opened this one, read from the URI passed to initAppUri.
		String referralPackage = appUri.getPackageName();
		return referralPackage;
	}

	public static String getReferralHost(){

		// Host part of the deep link inside that android-app URI.
		String referralHost = appUri.getDeepLinkUri().getHost();
		return referralHost;
	}

	public static boolean checkPlayServices(Context context){
		GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
		int result = googleAPI.isGooglePlayServicesAvailable(context);
		// Returns false for any result other than SUCCESS. The log line appears only when the user
		// cannot resolve the problem.
		if (result != ConnectionResult.SUCCESS) {
			if(!googleAPI.isUserResolvableError(result)) {
				Log.i("c", "This device is not supported.");
			}
			return false;
		}
		return true;
	}

	public static void checkVersionCode(final MainActivity mainActivity){

		AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(mainActivity);

		Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

		// Shows or hides the update prompt depending on whether an immediate update is available.
		appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
			if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
					&& appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
				Log.e("horia", "needs update");
				mainActivity.showUpdate();
			}
			else {
				Log.e("horia", "update");
				mainActivity.hideUpdate();
			}
		});

		// A failed check is only logged, so the update prompt is left as it was.
		appUpdateInfoTask.addOnFailureListener(fail -> {
			Log.e("horia", fail.toString());
		});

	}
}
