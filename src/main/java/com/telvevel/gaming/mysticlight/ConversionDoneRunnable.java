/*
 * Posted to the fragment's handler when decoding ends, whether or not it succeeded. On the UI
 * thread it fills and dismisses the progress dialog and closes any open stop-loading prompt.
 */
package com.telvevel.gaming.mysticlight;

class ConversionDoneRunnable implements Runnable {
    final ConversionProgressListener owner;

    ConversionDoneRunnable(ConversionProgressListener listener) {
        this.owner = listener;
    }

    public void run() {
        if (this.owner.owner.progressDialog != null) {
            this.owner.owner.progressDialog.setProgress(100);
            this.owner.owner.progressDialog.dismiss();
        }

        if (this.owner.owner.alertDialog != null) {
            this.owner.owner.alertDialog.dismiss();
            this.owner.owner.alertDialog = null;
        }

    }
}
