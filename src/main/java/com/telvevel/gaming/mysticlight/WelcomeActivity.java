package com.telvevel.gaming.mysticlight;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvolix.util.Log;

/**
 * Splash screen shown for one second before ContainerActivity.
 */
public class WelcomeActivity extends Activity {
    private final static String TAG = WelcomeActivity.class.getSimpleName();

    private ImageView logoView;
    private TextView statusView;
    private Handler handler = new Handler();

    private boolean shouldSkipSplash() {
    	return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!isTaskRoot()) {
            // Android launched another instance of the root activity into an existing task
            // so just quietly finish and go away, dropping the user back into the activity
            // at the top of the stack (ie. the last state of this task)
            Intent intent = getIntent();
            String action = intent.getAction();
            // Only launcher-style starts (MAIN action, launcher or no category) are dropped; other
            // intents still show the splash.
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) || intent.getCategories() == null) {
                if (action != null && action.equals(Intent.ACTION_MAIN)) {
                    finish();
                    return;
                }
            }
        }
		// The listener is installed, then logging is switched off.
		Log.setListener(new WelcomeCallback(this));
		Log.setEnabled(false);
        setContentView(R.layout.activity_welcome);
        this.logoView = (ImageView) findViewById(R.id.LogoView);
        this.logoView.setImageResource(R.drawable.logo);
        this.statusView = (TextView) findViewById(R.id.textView);
        this.statusView.setVisibility(View.GONE);
        // Show splash for 1 second
        handler.postDelayed(new OpenContainerRunnable(this), 1000);
    }

    /**
     * finish() keeps Back from returning to the splash.
     */
    final void openContainer() {
        startActivity(new Intent(this, ContainerActivity.class));
        finish();
    }
}
