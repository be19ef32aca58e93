/*
 * Round-trips a pairing through PairContentStore on disk. It creates the pairing, names it, then
 * reads it back through a second store on the same directory to show the state persists, checks
 * the name is not stored as plain text, and deletes it.
 */
package com.dalvolix.pairing;

import static org.junit.Assert.*;

import com.dalvolix.lan.DesStreamCipher;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PairContentStoreTest {
	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	@Test
	public void pairingsAreKeptOnDiskWithTheirNamesEnciphered() throws Exception {
		String info = "LUPI_TCP@127:0:0:1:47801";
		PairContentStore store = new PairContentStore(home.getRoot() + "/installed", new DesStreamCipher(new byte[8]));
		assertFalse(store.exists(info));
		// open returns null for a pairing that was never created.
		assertNull(store.open(info));
		assertTrue(store.create(info));
		assertTrue(store.exists(info));
		assertEquals(Collections.singletonList(info), store.list("*"));
		assertTrue(store.open(info).setName("Desk"));

		// A fresh store on the same directory sees only what the first one wrote to disk.
		PairContentStore again = new PairContentStore(home.getRoot() + "/installed", new DesStreamCipher(new byte[8]));
		assertEquals("Desk", again.open(info).getName());
		// Each pairing gets a directory named from its info, with the address in dotted form and a
		// dot before the port, holding a name record.
		File record = new File(home.getRoot(), "installed/LUPI_TCP@127.0.0.1.47801/name");
		// ISO-8859-1 maps every byte to one character, so any plain "Desk" in the record would
		// show up.
		assertFalse(new String(Files.readAllBytes(record.toPath()), "ISO-8859-1").contains("Desk"));

		again.delete(info);
		assertFalse(again.exists(info));
		assertTrue(again.list("*").isEmpty());
	}
}
