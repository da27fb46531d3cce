// Stand-in for ActionSheet (not served by any registry): only the members this app calls.
package com.baoyz.actionsheet;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;

import androidx.fragment.app.FragmentManager;

/** A list of buttons plus a cancel button, shown as a dialog at the bottom of the screen. */
public class ActionSheet {

    public interface ActionSheetListener {
        void onDismiss(ActionSheet actionSheet, boolean isCancel);

        void onOtherButtonClick(ActionSheet actionSheet, int index);
    }

    private ActionSheet() {
    }

    /** The fragment manager is accepted for the callers' sake; the sheet is a plain dialog. */
    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private String cancelTitle;
        private String[] otherTitles = new String[0];
        private boolean cancelableOnTouchOutside;
        private ActionSheetListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setCancelButtonTitle(String title) {
            cancelTitle = title;
            return this;
        }

        public Builder setOtherButtonTitles(String... titles) {
            otherTitles = titles == null ? new String[0] : titles.clone();
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            cancelableOnTouchOutside = cancelable;
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Shows the sheet. A tapped button is reported with onOtherButtonClick, then onDismiss
         * with isCancel false; cancel, back or a touch outside give onDismiss with isCancel true.
         */
        public ActionSheet show() {
            final ActionSheet sheet = new ActionSheet();
            final boolean[] picked = {false};
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setItems(otherTitles, (dialog, which) -> {
                        picked[0] = true;
                        if (listener != null) {
                            listener.onOtherButtonClick(sheet, which);
                        }
                    });
            if (cancelTitle != null) {
                builder.setNegativeButton(cancelTitle, (dialog, which) -> dialog.cancel());
            }
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(cancelableOnTouchOutside);
            dialog.setOnDismissListener(d -> {
                if (listener != null) {
                    listener.onDismiss(sheet, !picked[0]);
                }
            });
            if (dialog.getWindow() != null) {
                dialog.getWindow().setGravity(Gravity.BOTTOM);
            }
            dialog.show();
            return sheet;
        }
    }
}
