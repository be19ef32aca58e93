/*
 * Checks what the lighting and pattern screens send to the connected stub lamp, read back through
 * commands(). Lighting is driven by touch moves on the colour wheel and patterns by grid taps. The
 * last two tests block the worker or disconnect the lamp and expect nothing to be sent.
 */
package com.telvevel.gaming.mysticlight;

import static org.junit.Assert.*;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Lighting and patterns reach a saved, connected device. */
@RunWith(RobolectricTestRunner.class)
public class EffectsTest extends ConnectedDeviceTest {
	private void drag(float dx, float dy) {
		View wheel = activity.findViewById(R.id.colorPickerView);
		// Moves are aimed relative to the wheel centre; e.g. drag(100, 0) touches 100 px right of
		// it.
		float x = wheel.getWidth() / 2f + dx, y = wheel.getHeight() / 2f + dy;
		long now = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y, 0));
	}

	@Test
	public void theWheelSendsClearAndTheLatestColourAtMostFourTimesASecond() throws Exception {
		activity.findViewById(R.id.lighting).performClick();
		AppTest.idle(10);
		drag(100, 0);
		DevicesTest.pass(400);
		// One update is a Clear (30, with no payload) followed by a SevenByte frame.
		assertEquals("[30, f8 00 00 3e ff 00 00 0f]", commands().toString());
		long start = System.currentTimeMillis();
		// About a second of up-and-down moves every 50 ms, far more than four per second.
		while (System.currentTimeMillis() - start < 1000) {
			drag(0, -100);
			drag(0, 100);
			DevicesTest.pass(50);
		}
		drag(-100, 0);
		DevicesTest.pass(600);
		List<String> sent = commands();
		// Two commands per update, allowing 2 + 4 + 2 updates, so 16 commands at most.
		assertTrue(sent.toString(), sent.size() <= 2 * (2 + 4 + 2));
		assertEquals("f8 00 00 3e ff 0f 0f 00", sent.get(sent.size() - 1));
	}

	@Test
	public void aPatternSendsItsNextValueOnEachTap() throws Exception {
		activity.findViewById(R.id.pattern).performClick();
		AppTest.idle(10);
		GridView grid = activity.findViewById(R.id.gridView);
		// Cell 0 twice, then cell 1; the value counts 01, 02, 03 across taps, not per cell.
		for (int cell : new int[] { 0, 0, 1 }) {
			grid.performItemClick(grid.getChildAt(cell), cell, cell);
			DevicesTest.pass(200);
		}
		assertEquals("[30, 31 00 00 00 01 00, 30, 31 00 00 00 02 00, 30, 31 00 00 00 03 00]", commands().toString());
	}

	@Test
	public void aPatternTappedAsItsViewGoesSendsNothingAndKeepsItsThread() throws Exception {
		activity.findViewById(R.id.pattern).performClick();
		AppTest.idle(10);
		PatternFragment fragment = (PatternFragment) AppTest.shown(activity);
		CountDownLatch hold = new CountDownLatch(1);
		// Blocks the fragment's worker so any work the tap posts waits until after the detach.
		fragment.workHandler.post(() -> {
			try {
				hold.await();
			} catch (InterruptedException e) {
			}
		});
		GridView grid = activity.findViewById(R.id.gridView);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		activity.getFragmentManager().beginTransaction().detach(fragment).commitNow();
		hold.countDown();
		Thread worker = fragment.workHandler.getLooper().getThread();
		// The worker must outlive the detach: after waiting up to 500 ms it is still alive.
		worker.join(500);
		assertTrue(worker.isAlive());
		assertEquals("[]", commands().toString());
	}

	@Test
	public void withNoDeviceConnectedTheScreensSendNothing() throws Exception {
		// Disconnects the lamp that setup connected.
		activity.toggleConnection(activity.getDeviceManager().getItems().get(0).getPairingInfo());
		DevicesTest.pass(300);
		activity.findViewById(R.id.lighting).performClick();
		AppTest.idle(10);
		drag(100, 0);
		activity.findViewById(R.id.pattern).performClick();
		AppTest.idle(10);
		GridView grid = activity.findViewById(R.id.gridView);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		DevicesTest.pass(400);
		assertEquals("[]", commands().toString());
	}
}
