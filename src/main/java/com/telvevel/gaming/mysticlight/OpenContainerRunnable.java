/*
 * WelcomeActivity posts this with a one-second delay to leave the splash; it opens the container
 * unless the activity is already finishing.
 */
package com.telvevel.gaming.mysticlight;

class OpenContainerRunnable implements Runnable {
    final WelcomeActivity activity;

    OpenContainerRunnable(WelcomeActivity welcomeActivity) {
        this.activity = welcomeActivity;
    }

    public void run() {
        if (!this.activity.isFinishing()) {
            this.activity.openContainer();
        }

    }
}
