/*
 * Dialog button handler that closes the welcome activity by finishing it; which button was pressed
 * is ignored.
 */
package com.telvevel.gaming.mysticlight;

import android.content.DialogInterface;

class ExitClickListener implements DialogInterface.OnClickListener {
    final WelcomeActivity activity;

    ExitClickListener(WelcomeActivity welcomeActivity) {
        this.activity = welcomeActivity;
    }

    public void onClick(DialogInterface dialog, int which) {
        this.activity.finish();
    }
}
