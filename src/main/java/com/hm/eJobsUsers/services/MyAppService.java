/*
 * Initializes the default Firebase app, printing and swallowing any exception so startup carries
 * on.
 */
package com.hm.eJobsUsers.services;

import android.content.Context;

import com.google.firebase.FirebaseApp;

public class MyAppService {

    public static void initializeApp(Context context) {
        try {

            FirebaseApp.initializeApp(context);
        }

        catch (Exception e) {

            e.printStackTrace();
        }
    }
}
