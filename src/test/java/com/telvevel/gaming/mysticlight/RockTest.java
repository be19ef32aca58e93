/*
 * Tests the MP3 player screen against the connected stub lamp. A song is picked by feeding
 * onActivityResult a file or content Uri, decoded behind a progress dialog into dataFile and
 * formatFile, then played while the stub records each command. Results are checked through the
 * dialogs, the file lengths, the tv_state text and commands().
 */
package com.telvevel.gaming.mysticlight;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Rock: pick an MP3, decode it, play it with beat frames to a connected device. */
@RunWith(RobolectricTestRunner.class)
public class RockTest extends ConnectedDeviceTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private PlayerFragment player;
	/**
	 * Sample count expected from beats.mp3: dataFile should hold 2 bytes per sample (446976) and
	 * formatFile 4 (893952).
	 */
	private final long samples = 223488;

	@Before
	public void openTheDjBox() {
		AppLauncher.paceAudio();
		activity.findViewById(R.id.rocknroll).performClick();
		AppTest.idle(10);
		player = (PlayerFragment) AppTest.shown(activity);
	}

	private void pick(String path) {
		// Skips the picker and delivers the result directly, with the same request code the
		// content Uri test uses.
		player.onActivityResult(3000, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(path).getAbsoluteFile())));
	}

	private String state() {
		return ((TextView) activity.findViewById(R.id.tv_state)).getText().toString();
	}

	private void playUntilStopped() throws InterruptedException {
		// Gives up after 200 rounds of 50 ms, about 10 s, so a stuck player fails on the
		// assertions rather than hanging.
		for (int i = 0; i < 200 && !state().equals("Stopped"); i++)
			DevicesTest.pass(50);
	}

	@Test
	public void aPickedMp3IsDecodedWithTheDialogClimbingToHundredThenClosing() throws Exception {
		pick("src/test/resources/beats.mp3");
		assertTrue(player.progressDialog.isShowing());
		DevicesTest.pass(3000);
		assertFalse(player.progressDialog.isShowing());
		assertEquals(100, player.progressDialog.getProgress());
		assertEquals(samples * 2, player.dataFile.length());
		assertEquals(samples * 4, player.formatFile.length());
	}

	@Test
	public void cancellingAsksAndOkStopsTheDecode() throws Exception {
		File song = folder.newFile("song.mp3");
		byte[] beats = Files.readAllBytes(new File("src/test/resources/beats.mp3").toPath());
		// Forty copies of the song make the decode long enough to cancel midway.
		for (int i = 0; i < 40; i++)
			Files.write(song.toPath(), beats, StandardOpenOption.APPEND);
		pick(song.getPath());
		// Cancelling the progress dialog asks for confirmation, and OK must then end the decode.
		player.progressDialog.cancel();
		AppTest.idle(0);
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.dialog_message_stop_loading), shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		DevicesTest.pass(3000);
		assertFalse(player.progressDialog.isShowing());
		// Shorter than a full decode of all 40 copies, which would be 17879040 bytes.
		assertTrue(player.dataFile.length() < 40 * samples * 2);
	}

	/** A content provider that knows one song, as the media store does. */
	public static class Songs extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Puts the path in whatever single column is asked for; MatrixCursor rejects the row
			// if the projection has a different column count.
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { new File("src/test/resources/beats.mp3").getAbsolutePath() });
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return "audio/mpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void theFolderOpensTheAudioPickerAndAPickedContentUriIsDecoded() throws Exception {
		activity.findViewById(R.id.btn_music_folder).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent picker = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT + " audio/*", picker.getAction() + " " + picker.getType());
		Robolectric.buildContentProvider(Songs.class).create("songs");
		player.onActivityResult(3000, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://songs/1")));
		assertTrue(player.progressDialog.isShowing());
		DevicesTest.pass(3000);
		assertEquals(samples * 2, player.dataFile.length());
	}

	@Test
	public void aFileThatIsNotAnMp3ShowsTheWarning() {
		pick("README.md");
		AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
		// ProgressDialog is itself an AlertDialog, so this check rules out the decode dialog still
		// being the latest.
		assertFalse(warning instanceof ProgressDialog);
		assertEquals(activity.getString(R.string.dialog_message_media_error), shadowOf(warning).getMessage().toString());
	}

	@Test
	public void playSendsAFrameOnEachBeatThenTheIdleCommand() throws Exception {
		pick("src/test/resources/beats.mp3");
		DevicesTest.pass(3000);
		activity.findViewById(R.id.btn_playing).performClick();
		assertEquals("Playing", state());
		playUntilStopped();
		List<String> sent = commands();
		// Nine commands, ending with the idle command after the frames.
		assertEquals(8 + 1, sent.size());
		// The stub prints LineColorTable bytes on a separate TABLE line, which commands() does not
		// match, so they are looked for in the raw output.
		assertTrue(printed.toString().contains("line=0x3f bytes=00 00 00 00 f9 f9"));
		assertEquals("f8 00 00 3f 00 00 00 00", sent.get(sent.size() - 1));
	}

	@Test
	public void aSecondTapStopsEarlyAndTheFolderWaitsWhilePlaying() throws Exception {
		pick("src/test/resources/beats.mp3");
		DevicesTest.pass(3000);
		activity.findViewById(R.id.btn_playing).performClick();
		DevicesTest.pass(1200);
		activity.findViewById(R.id.btn_music_folder).performClick();
		// While playing, the folder button starts no picker.
		assertNull(shadowOf(activity).getNextStartedActivity());
		activity.findViewById(R.id.btn_playing).performClick();
		AppTest.idle(10);
		assertEquals("Stopping", state());
		playUntilStopped();
		List<String> sent = commands();
		// Stopping early leaves fewer than the full nine commands, but the last is still the idle
		// command.
		assertTrue(sent.toString(), sent.size() < 8 + 1);
		assertEquals("f8 00 00 3f 00 00 00 00", sent.get(sent.size() - 1));
	}
}
