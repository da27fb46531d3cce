package com.hm.eJobsUsers.ui.profil;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Done on the keyboard commits the field's text as a tag, the same way a comma does in
 * TagTextWatcher.
 */
class TagEditorActionListener implements TextView.OnEditorActionListener {
    final ProfilContainerFragment fragment;
    final EditText editText;
    final cvInfo infoToSave;
    final WebView webView;

    TagEditorActionListener(ProfilContainerFragment fragment, EditText editText, cvInfo infoToSave, WebView webView) {
        this.fragment = fragment;
        this.editText = editText;
        this.infoToSave = infoToSave;
        this.webView = webView;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Mask off flag bits so only the action id is compared.
        switch (actionId & EditorInfo.IME_MASK_ACTION) {
            case EditorInfo.IME_ACTION_DONE: {
                String newTag = editText.getText().toString();
                // Title may be unset on a new entry; removeTag below needs a non-null
                // string.
                if(infoToSave.title == null) {
                    infoToSave.title = "";
                }
                // Example: title "java,sql", input "sql" → removing "sql" leaves "java", then
                // append gives "java,sql". An empty input is not appended.
                infoToSave.title = DeleteTagWebViewClient.removeTag(infoToSave.title, newTag);

                if (newTag.length()==0) {
                    // nothing to commit
                } else if (infoToSave.title.length()==0) {
                    infoToSave.title +=newTag;
                }else{
                    infoToSave.title +=","+newTag;
                }

                fragment.refreshHtml(webView,infoToSave.title);

                editText.setText("");
                return true;
            }
        }
        return false;
    }
}
