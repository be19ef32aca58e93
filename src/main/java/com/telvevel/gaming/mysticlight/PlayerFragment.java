/*
 * Screen for loading and playing a track that drives the lights. Picking an mp3 starts a decode on
 * a ConvertThread. The decode writes the audio to the format file and, through
 * ConversionProgressListener, a sample stream to the data file, while a progress dialog tracks it.
 * The play button then runs PlaybackTask on its own thread, which reads the data file back with
 * readSamples and plays the format file with the WavPlayer. The package-private fields are the
 * state the helper listeners and runnables share, and the handler is their way back to the UI
 * thread.
 */
package com.telvevel.gaming.mysticlight;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dalvolix.core.Session;
import com.dalvolix.libandroid.app.MediaPicker;
import com.dalvolix.libandroid.app.fragment.BaseFragment;
import com.dalvolix.libandroid.audio.AudioDecoder;
import com.dalvolix.util.IoUtils;
import com.telvevel.gaming.mysticlight.audio.WavPlayer;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class PlayerFragment extends BaseFragment {
    /**
     * Bound to the looper of the thread that builds the fragment; worker threads post every view
     * update through it.
     */
    Handler handler = new Handler();
    /**
     * Set by the stop-loading confirmation and polled by each decoder progress callback; cleared
     * at the start of each conversion.
     */
    AtomicBoolean cancelRequested = new AtomicBoolean();
    ProgressDialog progressDialog;
    AlertDialog alertDialog;
    TextView stateText;
    ImageButton playButton;
    WavPlayer processor;
    /**
     * Decoder output that the WavPlayer plays; PlaybackTask checks that it exists before playing.
     */
    File formatFile;
    /**
     * 16-bit samples written during decoding and read back whole by readSamples for spectrum
     * analysis.
     */
    File dataFile;
    /**
     * True from the play click until PlaybackFinishedRunnable clears it; it blocks the folder
     * button and makes the next play click a stop.
     */
    AtomicBoolean playing = new AtomicBoolean();
    Session session;
    private View.OnClickListener playClickListener;
    private View.OnClickListener folderClickListener;
    private ImageButton folderButton;

    public void onDetach() {
        super.onDetach();
    }

    /**
     * Dismisses both dialogs and stops the player. The dialog fields are set to null, and the
     * posted progress and completion runnables check for that before using them.
     */
    public void onDestroyView() {
        this.cancelRequested.set(false);
        if (this.alertDialog != null) {
            this.alertDialog.dismiss();
            this.alertDialog = null;
        }

        if (this.progressDialog != null) {
            this.progressDialog.setProgress(100);
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }

        if (this.processor != null) {
            this.processor.stop();
            this.processor = null;
        }

        this.session = null;
        super.onDestroyView();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_djbox, container, false);
        this.playButton = (ImageButton) rootView.findViewById(R.id.btn_playing);
        this.stateText = (TextView) rootView.findViewById(R.id.tv_state);
        this.folderButton = (ImageButton) rootView.findViewById(R.id.btn_music_folder);
        // Creates the music folder under the home directory that LupiRockService computes.
        File musicDir = new File(LupiRockService.getHomeDirectory(this.getActivity().getApplicationContext()) + "/music");
        IoUtils.mkdirs(musicDir);
        this.formatFile = new File(this.getActivity().getFilesDir(), "default.fmt");
        // Both working files live in app-private storage; each conversion's onStart recreates the
        // data file.
        this.dataFile = new File(this.getActivity().getFilesDir(), "fe.dat");
        this.progressDialog = new ProgressDialog(this.getActivity());
        // Cancelable so that back triggers LoadCancelListener; outside touches are excluded below
        // so only a deliberate cancel asks to stop.
        this.progressDialog.setCancelable(true);
        this.progressDialog.setMessage(this.getText(R.string.dialog_message_loading));
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        this.progressDialog.setProgress(0);
        this.progressDialog.setMax(100);
        this.progressDialog.setCanceledOnTouchOutside(false);
        this.progressDialog.setOnCancelListener(new LoadCancelListener(this));
        this.stateText.setText("");
        this.processor = new WavPlayer();
        this.playClickListener = new PlayClickListener(this);
        this.folderClickListener = new FolderClickListener(this);
        this.session = this.getSession();
        // Without a session neither button gets a listener, so the screen does nothing.
        if (this.session != null) {
            this.playButton.setOnClickListener(this.playClickListener);
        }

        if (this.session != null) {
            this.folderButton.setOnClickListener(this.folderClickListener);
        }

        return rootView;
    }

    /**
     * The request code is not checked, so any OK result is treated as a picked file.
     */
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result is ignored without a warning.
        if (resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            if (uri != null) {
                String fpath = MediaPicker.getPath(this.getActivity(), uri);
                // Only .mp3 and .mpeg3 paths, compared case-insensitively, start a conversion;
                // other paths and a null uri fall through to the warning.
                if (fpath.toLowerCase(Locale.getDefault()).endsWith(".mp3") || fpath.toLowerCase(Locale.getDefault()).endsWith(".mpeg3")) {
                    this.startConversion(fpath);
                    return;
                }
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
            builder.setMessage(R.string.dialog_message_media_error).setTitle(R.string.lla_dialog_title_warning);
            builder.setPositiveButton(android.R.string.ok, null);
            AlertDialog dialog = builder.create();
            dialog.show();
        }

    }

    /**
     * Clears cancellation and shows the dialog at 0 before starting the thread, so a cancel left
     * over from an earlier load cannot stop this one.
     */
    void startConversion(String path) {
        this.cancelRequested.set(false);
        this.progressDialog.setMax(100);
        this.progressDialog.show();
        this.progressDialog.setProgress(0);
        // A fresh pending flag per conversion, shared only by this listener and the progress
        // runnables it posts.
        AtomicBoolean progressUpdatePending = new AtomicBoolean();
        // 44100 Hz is the rate that PlaybackTask later assumes for analysis and playback.
        AudioDecoder converter = new AudioDecoder(44100, 2, 2, new ConversionProgressListener(this, progressUpdatePending));
        new ConvertThread(this, converter, path).start();
    }

    protected void openFilePicker() {
        this.startActivityForResult(Intent.createChooser(MediaPicker.createPickerIntent(), this.getText(R.string.lla_mc_select_music)), 3000);
    }

    /**
     * Reads the whole data file into memory as big-endian shorts, one per two bytes, so a 10-byte
     * file gives five samples and an odd trailing byte is dropped. Any failure, including a
     * missing file, returns null, which PlaybackTask treats as nothing to play.
     */
    protected short[] readSamples() {
        DataInputStream inp = null;

        try {
            inp = new DataInputStream(new BufferedInputStream(new FileInputStream(this.dataFile)));
            short[] s = new short[(int)(this.dataFile.length() / 2L)];

            for (int i = 0; i < s.length; ++i) {
                s[i] = inp.readShort();
            }

            return s;
        } catch (Exception ex) {
            return null;
        } finally {
            IoUtils.closeQuietly(inp);
        }
    }
}
