/*
 * Starts each test with the app connected to one stub lamp. The stub is started, the lamp's
 * pairing is written to the app's installed store, and the app starts and toggles that connection.
 * The stub is stopped after each test, and commands() reports what reached the lamp.
 */
package com.telvevel.gaming.mysticlight;

import com.dalvolix.device.DeviceCommandTest;
import com.dalvolix.pairing.PairContentStore;

import device.LedDevice;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/** The app with a saved device that is connected to the device's stand-in. */
public abstract class ConnectedDeviceTest {
	protected final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	protected LedDevice device;
	protected ContainerActivity activity;

	@Before
	public void connectASavedDevice() throws Exception {
		int port = DeviceCommandTest.freePort();
		device = new LedDevice(new PrintStream(printed, true), DeviceCommandTest.freePort(), port, "LUPI_TCP:Lamp 1");
		device.start();
		String home = LupiRockService.getHomeDirectory(RuntimeEnvironment.getApplication());
		// Must match the stub's pairing form (address dots written as colons) and the command port
		// the lamp was given above.
		new PairContentStore(home + "/installed", new ServiceHandle(null)).create("LUPI_TCP@127:0:0:1:" + port);
		activity = AppTest.start(true).get();
		AppTest.idle(1100);
		activity.toggleConnection("LUPI_TCP@127:0:0:1:" + port);
		DevicesTest.pass(500);
	}

	@After
	public void stopDevice() {
		device.stop();
	}

	protected List<String> commands() {
		List<String> sent = new ArrayList<>();
		// Each CMD line the stub prints gives opcode and payload hex; e.g. op=0x30 Clear len=0
		// bytes= gives "30" once trim drops the space an empty payload leaves.
		Matcher m = Pattern.compile("op=0x(\\w+) \\w+ len=\\d+ bytes=(.*)").matcher(printed.toString());
		while (m.find())
			sent.add((m.group(1) + " " + m.group(2)).trim());
		return sent;
	}
}
