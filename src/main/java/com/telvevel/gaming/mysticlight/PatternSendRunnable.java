package com.telvevel.gaming.mysticlight;

class PatternSendRunnable implements Runnable {

	final PatternItemClickListener parent;
	private final int index;

	PatternSendRunnable(final PatternItemClickListener parent, final int index) {
		this.parent = parent;
		this.index = index;
	}

	@Override
	public void run() {
		parent.fragment.host.execute(new PatternCommandCallback(this, index));

	}

}
