/*
 * Log listener installed by WelcomeActivity; its onLog ignores both arguments.
 */
package com.telvevel.gaming.mysticlight;

import com.dalvolix.util.LogListener;

class WelcomeCallback implements LogListener {
    final WelcomeActivity activity;

    WelcomeCallback(WelcomeActivity welcomeActivity) {
        this.activity = welcomeActivity;
    }

    public void onLog(String source, String message) {
    }
}
