/*
 * Runs when the loading progress dialog is cancelled. It asks for confirmation: OK raises the
 * cancel flag that the decoder polls, and Cancel shows the progress dialog again. The prompt is
 * stored on the fragment so completion or view teardown can dismiss it.
 */
package com.telvevel.gaming.mysticlight;

import android.app.AlertDialog;
import android.content.DialogInterface;

class LoadCancelListener implements DialogInterface.OnCancelListener {
    final PlayerFragment owner;

    LoadCancelListener(PlayerFragment fragment) {
        this.owner = fragment;
    }

    public void onCancel(DialogInterface dialog) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.owner.getActivity());
        builder.setMessage(R.string.dialog_message_stop_loading).setTitle(R.string.lla_dialog_title_alert);
        builder.setPositiveButton(android.R.string.ok, new StopConfirmListener(this));
        builder.setNegativeButton(android.R.string.cancel, new StopCancelListener(this));
        this.owner.alertDialog = builder.create();
        this.owner.alertDialog.show();
    }
}
