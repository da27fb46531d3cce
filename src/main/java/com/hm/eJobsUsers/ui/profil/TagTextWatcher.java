/*
 * Turns typed text into a tag as soon as a comma appears in the field. The commas are removed, any
 * equal tag is dropped from the entry's lowercased title, and the new tag is appended. The web
 * view is then redrawn and the field is cleared.
 */
package com.hm.eJobsUsers.ui.profil;

import android.text.Editable;
import android.text.TextWatcher;
import android.webkit.WebView;
import android.widget.EditText;

class TagTextWatcher implements TextWatcher {
    final ProfilContainerFragment fragment;
    final EditText editText;
    final cvInfo infoToSave;
    final WebView webView;

    TagTextWatcher(ProfilContainerFragment fragment, EditText editText, cvInfo infoToSave, WebView webView) {
        this.fragment = fragment;
        this.editText = editText;
        this.infoToSave = infoToSave;
        this.webView = webView;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The comma is stripped from the committed text before it is stored as a tag.
        if(editText.getText().toString().contains(",")){
            String newTag = editText.getText().toString().replace(",", "");

            infoToSave.title = DeleteTagWebViewClient.removeTag(infoToSave.title, newTag);

            if (newTag.length()==0) {
                // nothing to commit
            } else if (infoToSave.title.length()==0) {
                infoToSave.title +=newTag;
            }else{
                infoToSave.title +=","+newTag;
            }

            fragment.refreshHtml(webView,infoToSave.title);
            // Clearing the field calls onTextChanged again, but the new empty text has no comma,
            // so the watcher does nothing more.
            editText.setText("");
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
