/*
 * Handles declining the stop-loading prompt by showing the progress dialog again, but only while
 * both dialogs still exist, that is, before completion or view teardown has cleared them.
 */
package com.telvevel.gaming.mysticlight;

import android.content.DialogInterface;

class StopCancelListener implements DialogInterface.OnClickListener {
    final LoadCancelListener owner;

    StopCancelListener(LoadCancelListener listener) {
        this.owner = listener;
    }

    public void onClick(DialogInterface dialog, int which) {
        if (this.owner.owner.progressDialog != null && this.owner.owner.alertDialog != null) {
            this.owner.owner.progressDialog.show();
        }

    }
}
