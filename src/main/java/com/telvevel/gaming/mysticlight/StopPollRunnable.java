/*
 * While the playing flag is set, shows Stopping and asks the player to stop, then reposts itself
 * 100 ms later. The loop ends once PlaybackFinishedRunnable clears the flag after playback
 * returns.
 */
package com.telvevel.gaming.mysticlight;

class StopPollRunnable implements Runnable {
    final PlayClickListener clickListener;

    StopPollRunnable(PlayClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void run() {
        if (this.clickListener.owner.playing.get()) {
            this.clickListener.owner.stateText.setText("Stopping");
            if (this.clickListener.owner.processor != null) {
                this.clickListener.owner.processor.stop();
            }

            this.clickListener.owner.handler.postDelayed(this, 100L);
        }

    }
}
