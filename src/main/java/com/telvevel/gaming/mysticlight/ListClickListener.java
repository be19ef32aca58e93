/*
 * Wireless button handler: sends LISTING, which returns to the saved list from lighting, pattern
 * or rock.
 */
package com.telvevel.gaming.mysticlight;

import android.view.View;

class ListClickListener implements View.OnClickListener {

	final MysticLightActivity activity;
	
	ListClickListener(MysticLightActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		activity.dispatchEvent(UiEvent.LISTING);
	}
}
