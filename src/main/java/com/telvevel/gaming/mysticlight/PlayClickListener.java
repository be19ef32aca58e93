/*
 * Toggles playback from the play button. The atomic getAndSet lets only one click start a playback
 * thread. A click while playing instead starts a poll that keeps stopping the player until the
 * flag clears.
 */
package com.telvevel.gaming.mysticlight;

import android.view.View;

class PlayClickListener implements View.OnClickListener {
    final PlayerFragment owner;

    PlayClickListener(PlayerFragment fragment) {
        this.owner = fragment;
    }

    public void onClick(View view) {
        if (!this.owner.playing.getAndSet(true)) {
            this.owner.stateText.setText("Playing");
            this.owner.playButton.setImageResource(R.drawable.stop);
            (new Thread(new PlaybackTask(this))).start();
        } else {
            this.owner.handler.post(new StopPollRunnable(this));
        }
    }
}
