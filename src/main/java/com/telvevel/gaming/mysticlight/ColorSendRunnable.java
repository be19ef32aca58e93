package com.telvevel.gaming.mysticlight;

class ColorSendRunnable implements Runnable {

	final LightingFragment fragment;
	int color;

	ColorSendRunnable(final LightingFragment fragment, final int color) {
		this.fragment = fragment;
		this.color = color & 0xffffff;
	}

	@Override
	public void run() {
		fragment.host.execute(new ColorCommandCallback(this));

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
