/*
 * UI-thread half of the progress throttle. It shows position as a percentage of total on the
 * dialog, so 3,000 of 12,000 gives 25, then clears the shared pending flag so the decoder may post
 * the next update.
 */
package com.telvevel.gaming.mysticlight;

import java.util.concurrent.atomic.AtomicBoolean;

class ProgressUpdateRunnable implements Runnable {
    final ConversionProgressListener owner;
    private final AtomicBoolean pending;
    private final long position;
    private final long total;

    ProgressUpdateRunnable(ConversionProgressListener listener, long currentval, long maxval, AtomicBoolean value) {
        this.owner = listener;
        this.position = currentval;
        this.total = maxval;
        this.pending = value;
    }

    public void run() {
        if (this.owner.owner.progressDialog != null) {
            int value = (int)((float)this.position / this.total * 100.0F);
            this.owner.owner.progressDialog.setProgress(value);
        }

        this.pending.set(false);
    }
}
