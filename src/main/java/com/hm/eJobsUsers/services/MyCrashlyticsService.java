/*
 * Offers a crash-reporting setup hook whose method body is empty and does nothing.
 */
package com.hm.eJobsUsers.services;

import android.content.Context;

public class MyCrashlyticsService {

    public static void initCrashlytics(Context context) {
    }
}
