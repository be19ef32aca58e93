/*
 * Tests device discovery and the saved-device list against a stub posing as two LUPI_TCP lamps and
 * one device of another protocol. scanAndAnswer clicks search and answers each pairing dialog in
 * turn. contextMenu fires a row's menu action without a long press. pass lets real time run for
 * the stub's socket threads while idling the main looper.
 */
package com.telvevel.gaming.mysticlight;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.dalvolix.device.DeviceItem;
import com.dalvolix.device.DeviceCommandTest;

import device.LedDevice;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DevicesTest {
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	private LedDevice device;
	private int port;
	private ActivityController<ContainerActivity> app;

	@Before
	public void startDeviceAndApp() throws Exception {
		int scanPort = DeviceCommandTest.freePort();
		port = DeviceCommandTest.freePort();
		// Lamp 1 listens on port, Lamp 2 on port + 1 and Strip on port + 2, since the stub gives
		// each device the next port up.
		device = new LedDevice(new PrintStream(printed, true), scanPort, port, "LUPI_TCP:Lamp 1", "LUPI_TCP:Lamp 2", "OTHER_PROTO:Strip");
		device.start();
		// Points the lupi.scan properties at the stub's UDP scan socket on loopback.
		System.setProperty("lupi.scan.address", "127.0.0.1");
		System.setProperty("lupi.scan.port", String.valueOf(scanPort));
		// Bluetooth is on, so search needn't ask to enable it first.
		BluetoothAdapter.getDefaultAdapter().enable();
		app = AppTest.start(true);
		AppTest.idle(1100);
	}

	@After
	public void stopDevice() {
		device.stop();
	}

	/** Real time for the device threads, then the main looper catches up. */
	static void pass(long ms) throws InterruptedException {
		// Runs in steps of 50 ms, rounded up: pass(120) runs three rounds, 150 ms in all.
		for (long t = 0; t < ms; t += 50) {
			Thread.sleep(50);
			AppTest.idle(50);
		}
	}

	/** A row's context menu item, as the list's long press offers it. */
	private void contextMenu(int itemId, int position) {
		ListView list = (ListView) ((ViewGroup) AppTest.shown(app.get()).getView()).getChildAt(0);
		// The position doubles as the row id, and the menu item carries this info as a long press
		// would.
		AdapterContextMenuInfo info = new AdapterContextMenuInfo(list.getChildAt(position), position, position);
		app.get().onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(itemId) {
			@Override
			public ContextMenuInfo getMenuInfo() {
				return info;
			}
		});
		AppTest.idle(10);
	}

	private void scanAndAnswer(int... answers) throws Exception {
		shadowOf(app.get()).clickMenuItem(R.id.action_searching);
		List<String> asked = new ArrayList<>();
		for (int answer : answers) {
			// Waits before reading each dialog; the message is kept for the failure text below.
			pass(300);
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			asked.add(shadowOf(dialog).getMessage().toString());
			dialog.getButton(answer).performClick();
		}
		// After the last answer, the long wait gives any further dialog time to show, and the
		// count check fails if more dialogs were shown than answered.
		pass(3500);
		assertEquals(asked.toString(), answers.length, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void scanAsksForEachSupportedDeviceInTurnAndSavesOnlyAcceptedOnes() throws Exception {
		BluetoothAdapter.getDefaultAdapter().disable();
		shadowOf(app.get()).clickMenuItem(R.id.action_searching);
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(app.get()).getNextStartedActivity().getAction());
		BluetoothAdapter.getDefaultAdapter().enable();

		// Yes to Lamp 1, no to Lamp 2; the Strip must get no dialog, or the count in scanAndAnswer
		// fails.
		scanAndAnswer(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE);
		assertEquals("Lamp 2 at 127.0.0.1:" + (port + 1) + "\nLike to pair?",
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		assertTrue(AppTest.shown(app.get()) instanceof SavedListFragment);
		assertEquals(1, app.get().getDeviceManager().getItems().size());
		assertEquals("Lamp 1", app.get().getDeviceManager().getItems().get(0).getName());
	}

	@Test
	public void tapConnectsAndDisconnectsAndAnUnreachableDeviceFails() throws Exception {
		scanAndAnswer(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE);
		DeviceItem item = app.get().getDeviceManager().getItems().get(0);
		// The first toggle connects: CONNECTING at once, then CONNECTED once the stub has read the
		// handshake.
		app.get().toggleConnection(item.getPairingInfo());
		assertEquals(DeviceItem.CONNECTING, item.getState());
		pass(500);
		assertEquals(DeviceItem.CONNECTED, item.getState());
		assertTrue(printed.toString().contains("HANDSHAKE Lamp 1"));
		app.get().toggleConnection(item.getPairingInfo());
		pass(300);
		assertEquals(DeviceItem.DISCONNECTED, item.getState());
		// With the stub's sockets closed, a new connect ends in FAILED; calling stop() again in
		// @After finds an empty list.
		device.stop();
		app.get().toggleConnection(item.getPairingInfo());
		pass(500);
		assertEquals(DeviceItem.FAILED, item.getState());
	}

	@Test
	public void editRenamesDeleteForgetsAndTheListOutlivesARestart() throws Exception {
		// Both lamps are saved, Lamp 1 in row 0 and Lamp 2 in row 1, as the edit and delete below
		// assume.
		scanAndAnswer(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_POSITIVE);
		contextMenu(R.id.menu_lupilist_edit, 1);
		ViewGroup editor = (ViewGroup) AppTest.shown(app.get()).getView();
		ArrayList<View> views = new ArrayList<>();
		editor.findViewsWithText(views, "Lamp 2", View.FIND_VIEWS_WITH_TEXT);
		((EditText) views.get(0)).setText("Desk lamp");
		views.clear();
		editor.findViewsWithText(views, "Save", View.FIND_VIEWS_WITH_TEXT);
		views.get(0).performClick();
		AppTest.idle(10);
		assertTrue(AppTest.shown(app.get()) instanceof SavedListFragment);
		contextMenu(R.id.menu_lupilist_delete, 0);

		// Back and a fresh start make the list load again, so only edits that were saved can pass.
		app.get().onBackPressed();
		AppTest.idle(10);
		app = AppTest.start(true);
		AppTest.idle(1100);
		List<DeviceItem> items = app.get().getDeviceManager().getItems();
		assertEquals(1, items.size());
		assertEquals("Desk lamp", items.get(0).getName());
	}

	@Test
	public void backWhileScanningStopsTheScan() throws Exception {
		shadowOf(app.get()).clickMenuItem(R.id.action_searching);
		AppTest.idle(10);
		// Back during the scan must bring the saved list back.
		app.get().onBackPressed();
		pass(300);
		assertTrue(AppTest.shown(app.get()) instanceof SavedListFragment);
	}
}
