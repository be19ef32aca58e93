/*
 * Opens the container screen through openContainer, skipped once WelcomeActivity is finishing.
 */
package com.telvevel.gaming.mysticlight;

class DelayedOpenRunnable implements Runnable {
    final WelcomeActivity activity;

    DelayedOpenRunnable(WelcomeActivity welcomeActivity) {
        this.activity = welcomeActivity;
    }

    public void run() {
        if (!this.activity.isFinishing()) {
            this.activity.openContainer();
        }

    }
}
