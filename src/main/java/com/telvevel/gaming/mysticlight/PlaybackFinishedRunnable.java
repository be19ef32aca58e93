/*
 * Posted to the UI thread after every playback attempt ends, whether it succeeded or not; it
 * restores the play icon, clears the playing flag and shows Stopped.
 */
package com.telvevel.gaming.mysticlight;

class PlaybackFinishedRunnable implements Runnable {
    final PlaybackTask task;

    PlaybackFinishedRunnable(PlaybackTask playbackTask) {
        this.task = playbackTask;
    }

    public void run() {
        this.task.clickListener.owner.playButton.setImageResource(R.drawable.play);
        this.task.clickListener.owner.playing.set(false);
        this.task.clickListener.owner.stateText.setText("Stopped");
    }
}
