package com.hm.eJobsUsers.ui.profil;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class DeleteTagWebViewClient extends WebViewClient {
    final ProfilContainerFragment fragment;
    final cvInfo infoToSave;
    final WebView webView;

    DeleteTagWebViewClient(ProfilContainerFragment fragment, cvInfo infoToSave, WebView webView) {
        this.fragment = fragment;
        this.infoToSave = infoToSave;
        this.webView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("http://delete")) {
            // This is our "delete" button, that's why we remove the element
            String[] arrayToDelete = url.split("delete");
            if (arrayToDelete != null && arrayToDelete.length == 2) {
                String toDelete = arrayToDelete[1].replace("/", "").replace("%20", " ");
                cvInfo cv = infoToSave;
                // Try the tag with its trailing comma, then its leading comma, then alone, so
                // removal leaves no stray separator. All three steps also lowercase the whole
                // title.
                cv.title = cv.title.toLowerCase().replace(toDelete.toLowerCase() + ",", "");
                cv = infoToSave;
                cv.title = cv.title.toLowerCase().replace("," + toDelete.toLowerCase(), "");
                cv = infoToSave;
                cv.title = cv.title.toLowerCase().replace(toDelete.toLowerCase(), "");

                fragment.refreshHtml(webView,infoToSave.title);
            }

            return true;
        }

        return false;
    }
}
