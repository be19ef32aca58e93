/*
 * Streams colour-picker previews to the bridge from a background thread and merges fast changes
 * into fewer sends. pendingColor holds -1 when no send is running; otherwise it holds the latest
 * 24-bit colour waiting to go out. The first preview posts a ColorSendRunnable to workHandler, and
 * later previews only overwrite pendingColor. The runnable reposts itself until the colour it last
 * sent is still the pending one. onCreateView creates the worker thread and takes the bridge, and
 * onDestroyView clears the bridge.
 */
package com.telvevel.gaming.mysticlight;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvolix.bridge.Bridge;
import com.dalvolix.libandroid.ui.fragment.BridgeFragment;

import java.util.concurrent.atomic.AtomicInteger;

/*
 設定燈光

 */
public class LightingFragment extends BridgeFragment implements ColorChangeListener {

	Bridge host;
	private ColorPickerView colorPicker;
	private HandlerThread workThread;
	Handler workHandler;
	AtomicInteger pendingColor = new AtomicInteger(-1);

	@Override
	public void onColorPreview(final int argb) {
		if (host != null) {

			// 沒有傳送中的顏色時才啟動傳送, 否則只更新待傳顏色
			if (pendingColor.compareAndSet(-1, argb & 0xffffff)) {
				workHandler.post(new ColorSendRunnable(this, argb));
			}
			else {

				pendingColor.set(argb & 0xffffff);
			}

		}
	}

	@Override
	public void onColorSelected(final int selectedColor) {

	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {

		// Inflate the layout for this fragment

		final View rootView = inflater.inflate(R.layout.fragment_lighting,
				container, false);
		colorPicker = (ColorPickerView) rootView
				.findViewById(R.id.colorPickerView);
		// A view made again (without a detach) replaces the thread of the earlier view.
		if (workThread != null)
			workThread.quit();
		workThread = new HandlerThread("BridgeWorkThread",
				Process.THREAD_PRIORITY_BACKGROUND);

		workThread.start();
		workHandler = new Handler(workThread.getLooper());

		colorPicker.setOnColorChangedListener(this);
		host = getBridge();
		return rootView;
	}

	@Override
	public void onDestroyView() {

		host = null;

		colorPicker.setOnColorChangedListener(null);

		super.onDestroyView();
	}

	@Override
	public void onDetach() {

		workThread.quit();
		workThread.interrupt();

		super.onDetach();
	}

}
