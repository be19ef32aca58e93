package com.telvevel.gaming.mysticlight;

import com.dalvolix.bridge.Bridge;

class PatternSendRunnable implements Runnable {

	final PatternItemClickListener parent;
	private final int index;

	PatternSendRunnable(final PatternItemClickListener parent, final int index) {
		this.parent = parent;
		this.index = index;
	}

	@Override
	public void run() {
		// The host is cleared when the view is destroyed, which may happen before this runs.
		final Bridge host = parent.fragment.host;
		if (host != null)
			host.execute(new PatternCommandCallback(this, index));

	}

}
