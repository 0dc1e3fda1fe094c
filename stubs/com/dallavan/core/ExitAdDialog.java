// Stand-in for the maker's exit dialog (com.dallavan.core): asks whether to exit, without an ad.
package com.dallavan.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class ExitAdDialog {
    public interface OnDismiss {
        void onDismiss();
    }

    private final Activity activity;
    private final OnDismiss onDismiss;

    private ExitAdDialog(Builder builder) {
        activity = builder.activity;
        onDismiss = builder.onDismiss;
    }

    /** Asks whether to exit; confirming hands over to OnDismiss. */
    public void show() {
        new AlertDialog.Builder(activity)
                .setMessage("Do you want to exit?")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (onDismiss != null) onDismiss.onDismiss();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public static class Builder {
        private final Activity activity;
        private OnDismiss onDismiss;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setAdId(String adId) {
            return this;
        }

        public Builder setLoadAd(boolean loadAd) {
            return this;
        }

        public Builder onDismiss(OnDismiss onDismiss) {
            this.onDismiss = onDismiss;
            return this;
        }

        public ExitAdDialog build() {
            return new ExitAdDialog(this);
        }
    }
}
