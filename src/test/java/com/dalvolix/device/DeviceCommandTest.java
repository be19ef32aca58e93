/*
 * Exercises the streaming device API over real loopback TCP. One test uses a LedDevice to
 * round-trip each API call and a UDP scan. The others use peer, a scripted fake device that
 * records every frame it receives as hex and answers from a fixed reply list. connect wraps a
 * PairConnectionProvider connection in a SessionLink, and every test goes through it, so they all
 * depend on the pairing-info format and handshake shown here.
 */
package com.dalvolix.device;

import static org.junit.Assert.*;

import com.dalvolix.lan.UdpDeviceScanner;
import com.dalvolix.pairing.PairConnectionProvider;
import com.dalvolix.protocol.NotConnectedException;
import com.dalvolix.protocol.ResponseFailedException;
import com.dalvolix.protocol.StreamingDeviceApi;

import device.LedDevice;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class DeviceCommandTest {
	/**
	 * Binds port 0 so the OS picks an unused port, then closes the socket and hands the number
	 * back for the caller to bind.
	 */
	public static int freePort() throws IOException {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	static StreamingDeviceApi connect(int port) throws IOException {
		// The pairing info writes the loopback address with colons in place of dots and puts the
		// port last. The timeout is 0. malformedPairingInfoThrows shows that leaving out the port
		// is rejected.
		return new SessionLink(new PairConnectionProvider().connect("LUPI_TCP@127:0:0:1:" + port, 0)).getApi();
	}

	/** A device on 127.0.0.1 that takes the handshake, then answers frame n with replies[n] (null: closes). */
	static int peer(List<String> frames, byte[]... replies) throws IOException {
		// Backlog 1 on the loopback address only; each peer serves a single client.
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		Thread t = new Thread(() -> {
			try (Socket s = server.accept()) {
				DataInputStream in = new DataInputStream(s.getInputStream());
				// Handshake: it takes exactly 257 bytes from the client and answers with 256 zero
				// bytes before any frame is read.
				in.readFully(new byte[257]);
				s.getOutputStream().write(new byte[256]);
				for (byte[] reply : replies) {
					// Frame header is three bytes: the opcode, then the payload length as a
					// big-endian 16-bit value. For example, header 60 00 02 is followed by two
					// payload bytes.
					byte[] frame = new byte[3];
					in.readFully(frame);
					byte[] payload = new byte[((frame[1] & 255) << 8) | (frame[2] & 255)];
					in.readFully(payload);
					// Renders the frame as the opcode and then each payload byte in two-digit hex,
					// separated by spaces, for example "41 05".
					StringBuilder text = new StringBuilder(String.format("%02x", frame[0]));
					for (byte b : payload)
						text.append(String.format(" %02x", b));
					frames.add(text.toString());
					// A null reply ends the thread before answering; try-with-resources closes the
					// socket and finally closes the server, so the client sees the connection
					// drop.
					if (reply == null)
						return;
					s.getOutputStream().write(reply);
				}
				// After the last reply the socket stays open but silent for 8 s, so a client
				// waiting for more gets no data rather than a closed stream.
				Thread.sleep(8000);
			} catch (Exception e) {
			} finally {
				try {
					server.close();
				} catch (IOException e) {
				}
			}
		});
		// Daemon, so a peer still sleeping cannot keep the JVM alive after the tests end.
		t.setDaemon(true);
		t.start();
		return server.getLocalPort();
	}

	@Test
	public void apiCallsReachTheDeviceAndReturnItsReplies() throws Exception {
		int scanPort = freePort(), port = freePort();
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// The device prints its log to printed, which the later assertions search. It answers
		// scans on scanPort and commands on port.
		LedDevice device = new LedDevice(new PrintStream(printed, true), scanPort, port, "LUPI_TCP:Lamp 1");
		device.start();
		try {
			StreamingDeviceApi api = connect(port);
			assertTrue(api.sendByte((byte) 5));
			// The device replies with the XOR of the two bytes: 0x5a ^ 0x0f = 0x55.
			assertEquals(0x5a ^ 0x0f, api.sendPair((byte) 0x5a, (byte) 0x0f));
			// The name is padded with NUL bytes to 10 bytes.
			assertArrayEquals("Lamp 1\0\0\0\0".getBytes("UTF-8"), api.readBytes());
			assertEquals(4, api.readCount());
			ByteArrayOutputStream area = new ByteArrayOutputStream();
			assertTrue(api.transferRange(254, 4, area));
			// Bytes from offset 254 wrap modulo 256: 254, 255, 256 → 0, 257 → 1.
			assertArrayEquals(new byte[] { (byte) 0xfe, (byte) 0xff, 0, 1 }, area.toByteArray());
			File file = api.fetchFile(7);
			assertEquals(16, file.length());
			// Byte i of the fetched file is the argument plus i, so the last of its 16 bytes is 7
			// + 15 = 22.
			assertEquals(7 + 15, Files.readAllBytes(file.toPath())[15]);
			assertTrue(api.isReady());
			String log = printed.toString("UTF-8");
			assertTrue(log, log.contains("HANDSHAKE Lamp 1 LUPI_TCP@127:0:0:1:" + port));
			// (?s) lets .* span lines. The log must hold two op=0x13 lines, the first ending in 0a
			// and a later one ending in 04.
			assertTrue(log, log.matches("(?s).*op=0x13 .*0a\n.*op=0x13 .*04\n.*"));

			// Points the scanner at loopback and at the device's scan port instead of its
			// defaults.
			System.setProperty("lupi.scan.address", "127.0.0.1");
			System.setProperty("lupi.scan.port", String.valueOf(scanPort));
			List<String> found = new ArrayList<>();
			UdpDeviceScanner scanner = new UdpDeviceScanner() {
				@Override
				protected void onDeviceFound(String protocol, String name, String mac, String host, int p) {
					found.add(protocol + "@" + host + ":" + p + " " + name);
				}
			};
			// run executes on this thread, and found is checked right after it returns.
			scanner.setTimeout(500);
			scanner.run();
			// The scanner reports the host with dots, unlike the pairing-info form used by
			// connect.
			assertEquals("[LUPI_TCP@127.0.0.1:" + port + " Lamp 1]", found.toString());
		} finally {
			device.stop();
		}
	}

	@Test(expected = IOException.class)
	public void malformedPairingInfoThrows() throws Exception {
		new PairConnectionProvider().connect("LUPI_TCP@127:0:0:1", 0);
	}

	@Test
	public void framesCarryOpcodeLengthAndPayloadAndReturnCodesDecide() throws Exception {
		List<String> frames = new ArrayList<>();
		// Return code 1 makes sendByte false. Return code 0 lets sendPair return the byte that
		// follows it, 0xe3.
		StreamingDeviceApi api = connect(peer(frames, new byte[] { 1 }, new byte[] { 0, (byte) 0xe3 }));
		assertFalse(api.sendByte((byte) 5));
		assertEquals(0xe3, api.sendPair((byte) 1, (byte) 2));
		// sendPair(1, 2) puts its payload on the wire as 02 01, the reverse of the argument order.
		assertEquals("[41 05, 60 02 01]", frames.toString());
	}

	@Test
	public void badCommandIsCleanedAndRetriedOnceThenFails() throws Exception {
		List<String> frames = new ArrayList<>();
		// Opcode 0x27 with an empty payload. Return code 0xfd, even with stray bytes after it,
		// makes the client resend the same frame once, and 0xfe on the retry counts as ready.
		assertTrue(connect(peer(frames, new byte[] { (byte) 0xfd, 9, 9 }, new byte[] { (byte) 0xfe })).isReady());
		assertEquals("[27, 27]", frames.toString());
		try {
			// 0xfd on the retry as well gives up with ResponseFailedException instead of a third
			// attempt. frames is reused here and not checked again.
			connect(peer(frames, new byte[] { (byte) 0xfd }, new byte[] { (byte) 0xfd })).isReady();
			fail();
		} catch (ResponseFailedException expected) {
		}
	}

	@Test
	public void peerThatClosesOrStaysSilentEndsInItsException() throws Exception {
		// This peer closes after reading the first frame.
		StreamingDeviceApi closing = connect(peer(new ArrayList<>(), (byte[]) null));
		try {
			closing.sendByte((byte) 1);
			fail();
		} catch (NotConnectedException expected) {
		}
		// A second call on the same API fails the same way, so the closed state sticks.
		try {
			closing.sendByte((byte) 1);
			fail();
		} catch (NotConnectedException expected) {
		}
		try {
			// An empty reply leaves the socket open and silent, so the failure comes from the
			// client giving up on the reply rather than from the connection closing.
			connect(peer(new ArrayList<>(), new byte[0])).sendByte((byte) 1);
			fail();
		} catch (ResponseFailedException expected) {
		}
	}
}
