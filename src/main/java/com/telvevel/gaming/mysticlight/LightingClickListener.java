/*
 * Lighting button handler: sends LIGHTING, which opens the lighting screen from list, pattern or
 * rock.
 */
package com.telvevel.gaming.mysticlight;

import android.view.View;

class LightingClickListener implements View.OnClickListener {

	final MysticLightActivity activity;

	LightingClickListener(MysticLightActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.dispatchEvent(UiEvent.LIGHTING);
	}
}
