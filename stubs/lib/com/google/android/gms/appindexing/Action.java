// Stand-in for Play services App Indexing (not served by any registry): only the members this app calls.
package com.google.android.gms.appindexing;

import android.net.Uri;

/** A user action on a page of the app (type, title, web URL and app URI), as given to AppIndex. */
public final class Action {

    public static final String TYPE_VIEW = "http://schema.org/ViewAction";

    final String type;
    final String title;
    final Uri webUrl;
    final Uri appUri;

    private Action(String type, String title, Uri webUrl, Uri appUri) {
        this.type = type;
        this.title = title;
        this.webUrl = webUrl;
        this.appUri = appUri;
    }

    public static Action newAction(String type, String title, Uri webUrl, Uri appUri) {
        if (type == null || title == null || appUri == null) {
            throw new IllegalArgumentException("type, title and appUri are required");
        }
        return new Action(type, title, webUrl, appUri);
    }

    @Override
    public String toString() {
        return type + " \"" + title + "\" " + appUri + (webUrl != null ? " (" + webUrl + ")" : "");
    }
}
