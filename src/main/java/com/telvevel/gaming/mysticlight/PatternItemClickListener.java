/*
 * Turns a grid tap into a background send. It finds the tapped PatternInfo through the ItemID in
 * the adapter row, advances that pattern's colour cycle, and posts a PatternSendRunnable to the
 * fragment's worker thread.
 */
package com.telvevel.gaming.mysticlight;

import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

class PatternItemClickListener implements AdapterView.OnItemClickListener{
	final PatternFragment fragment;
	
	PatternItemClickListener(final PatternFragment fragment){
		this.fragment = fragment;
	}
	
	
	
	
	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position,
			final long id) {
		// host is null once the view is destroyed, so taps after that send nothing.
		if (fragment.host == null)
			return;

		final HashMap<String, Object> item = (HashMap<String, Object>) parent
				.getItemAtPosition(position);

		final int which_pattern = ((Integer) item.get("ItemID")).intValue();
		// The range check keeps a stale id from indexing outside patterns.
		if (which_pattern >= 0 && which_pattern < fragment.patterns.length) {

			final PatternInfo pattern = fragment.patterns[which_pattern];

			// color
			final int color = pattern.nextColor();

			fragment.workHandler.post(new PatternSendRunnable(this, color));
		}
	}
}
