/*
 * Rock button handler: sends ROCKING, opening the player screen from list, lighting or pattern.
 */
package com.telvevel.gaming.mysticlight;

import android.view.View;

class RockClickListener implements View.OnClickListener {

	final MysticLightActivity activity;

	RockClickListener(MysticLightActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.dispatchEvent(UiEvent.ROCKING);
	}
}
