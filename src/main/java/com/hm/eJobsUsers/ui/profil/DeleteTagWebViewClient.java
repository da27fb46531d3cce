package com.hm.eJobsUsers.ui.profil;

import android.net.Uri;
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
                String toDelete = Uri.decode(arrayToDelete[1].replace("/", ""));
                // Remove only the entries that match the tag as a whole, so
                // removal leaves no stray separator. This also lowercases the whole
                // title.
                infoToSave.title = removeTag(infoToSave.title, toDelete);

                fragment.refreshHtml(webView,infoToSave.title);
            }

            return true;
        }

        return false;
    }

    /**
     * The title without the entries equal to tag and without empty entries, lowercased; the
     * tag editors use it too.
     */
    static String removeTag(String title, String tag) {
        String target = tag.toLowerCase().trim();
        StringBuilder sb = new StringBuilder();
        for (String part : title.toLowerCase().split(",")) {
            if (part.trim().isEmpty() || part.trim().equals(target)) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(part);
        }
        return sb.toString();
    }
}
