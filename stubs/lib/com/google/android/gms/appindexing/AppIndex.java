// Stand-in for Play services App Indexing (not served by any registry): only the members this app calls.
package com.google.android.gms.appindexing;

import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * App Indexing entry point. There is no indexing service behind this stand-in: API holds no Api
 * (null), and AppIndexApi only keeps and logs the actions currently in progress.
 */
public final class AppIndex {

    public static final Api<Api.ApiOptions.NoOptions> API = null;

    public static final AppIndexApi AppIndexApi = new AppIndexApi() {
        private final Set<String> started = new LinkedHashSet<>();

        @Override
        public synchronized void start(GoogleApiClient client, Action action) {
            started.add(action.toString());
            Log.d("AppIndex", "start " + action);
        }

        @Override
        public synchronized void end(GoogleApiClient client, Action action) {
            if (!started.remove(action.toString())) {
                Log.w("AppIndex", "end without start: " + action);
            }
            Log.d("AppIndex", "end " + action);
        }
    };

    public interface AppIndexApi {
        /**
         * This stub returns void, whereas the Play services method returns a
         * PendingResult<Status>.
         */
        void start(GoogleApiClient client, Action action);

        void end(GoogleApiClient client, Action action);
    }

    private AppIndex() {
    }
}
