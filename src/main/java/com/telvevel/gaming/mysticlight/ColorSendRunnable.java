package com.telvevel.gaming.mysticlight;

import com.dalvolix.bridge.Bridge;

class ColorSendRunnable implements Runnable {

	final LightingFragment fragment;
	int color;

	ColorSendRunnable(final LightingFragment fragment, final int color) {
		this.fragment = fragment;
		this.color = color & 0xffffff;
	}

	@Override
	public void run() {
		// The host is cleared when the view is destroyed, which may happen before this runs.
		final Bridge host = fragment.host;
		if (host != null)
			host.execute(new ColorCommandCallback(this));

		// 每秒傳4次
		try {
			Thread.sleep(250);
		} catch (final Exception ex) {

		}

		// 檢查last color是否有用到
		if (!fragment.pendingColor.compareAndSet(this.color, -1)) {

			this.color = fragment.pendingColor.get();
			fragment.workHandler.post(this);
		}
	}

}
