/*
 * Pattern button handler: sends RUNPATTERN, opening the pattern screen from list, lighting or
 * rock.
 */
package com.telvevel.gaming.mysticlight;

import android.view.View;

class PatternClickListener implements
		View.OnClickListener {

	final MysticLightActivity activity;

	PatternClickListener(MysticLightActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.dispatchEvent(UiEvent.RUNPATTERN);
	}
}
