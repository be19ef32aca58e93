/*
 * Confirms stopping a load by raising the cancel flag; the decoder's next progress callback sees
 * it and returns false.
 */
package com.telvevel.gaming.mysticlight;

import android.content.DialogInterface;

class StopConfirmListener implements DialogInterface.OnClickListener {
    final LoadCancelListener owner;

    StopConfirmListener(LoadCancelListener listener) {
        this.owner = listener;
    }

    public void onClick(DialogInterface dialog, int which) {
        this.owner.owner.cancelRequested.set(true);
    }
}
