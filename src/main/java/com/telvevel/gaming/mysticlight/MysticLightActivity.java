/*
 * Runs the device-manager screen as a state machine. Button clicks, the back key, fragment
 * callbacks and service and scan callbacks all become UiEvents passed to dispatchEvent.
 * dispatchEvent picks the next UiState from the current one and calls transitionTo, which swaps
 * the matching fragment into the single container and shows or hides the four navigation buttons.
 * The service is bound in onCreate; ServiceCallback then stores the DeviceManager in device and
 * later posts BOUND, which moves from the wait screen to the saved list. Found devices with a
 * supported protocol get pair dialogs shown one at a time through dialogShowing and pendingPairs,
 * and uiState and pairInfo survive recreation through the saved-state bundle.
 */
package com.telvevel.gaming.mysticlight;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.dalvolix.device.DeviceInfo;
import com.dalvolix.device.DeviceItem;
import com.dalvolix.device.DeviceManager;
import com.dalvolix.device.PairRequest;
import com.dalvolix.device.ServiceManager;
import com.dalvolix.libandroid.manager.AddressUtils;
import com.dalvolix.libandroid.manager.DeviceListListener;
import com.dalvolix.libandroid.manager.ItemEditorListener;
import com.dalvolix.libandroid.manager.ServiceConnector;
import com.dalvolix.libandroid.manager.ServiceManagerProvider;
import com.dalvolix.libandroid.manager.fragment.DefaultWaitFragment;
import com.dalvolix.libandroid.manager.fragment.ItemEditorFragment;
import com.dalvolix.libandroid.manager.fragment.ManagerFragment;
import com.dalvolix.libandroid.manager.fragment.ScanFragment;
import com.dalvolix.util.Log;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Main activity of the device manager
 * 
 */
public class MysticLightActivity extends Activity implements
		ServiceManagerProvider, DeviceListListener,
		ItemEditorListener {

	static String TAG = MysticLightActivity.class.getSimpleName();
	/**
	 * Gates the debug log calls and the ignored-event toasts in this package; they appear only
	 * when it is set.
	 */
	static boolean DEBUG = false;

	// Variables
	private UiState uiState = UiState.UI_NONE;
	/**
	 * Set by the first requestExit, after which any further requestExit finishes at once instead
	 * of posting another ExitRunnable.
	 */
	private boolean exitRequested;
	/**
	 * Set when back is pressed before the service is bound, so the later BOUND exits instead of
	 * opening the list.
	 */
	private boolean exitDelayed;
	/**
	 * Item chosen through editItem; every fragment receives it through transitionTo's arguments,
	 * and it is kept across recreation.
	 */
	private String pairInfo;

	/**
	 * Created while the activity is constructed, so its posts run on the main thread: exit, next
	 * pair dialog and the delayed BOUND.
	 */
	Handler handler = new Handler();
	/**
	 * Raw FIFO of PairRequest objects waiting while a pair dialog is open; the next-dialog
	 * runnables cast what they remove.
	 */
	Queue pendingPairs = new LinkedList();
	
	private ImageButton wirelessButton;
	private ImageButton lightingButton;
	private ImageButton patternButton;
	private ImageButton rockButton;

	private View.OnClickListener wirelessClickListener;
	private View.OnClickListener lightingClickListener;
	private View.OnClickListener patternClickListener;
	private View.OnClickListener rockClickListener;
	
	/**
	 * True from the first shown pair dialog until a button press finds pendingPairs empty; while
	 * it is true, new requests wait in the queue.
	 */
	boolean dialogShowing;
	/**
	 * Set by ServiceCallback when the service binds and cleared on unbind; it stays null before
	 * binding, which is why startScan checks it.
	 */
	DeviceManager device;

	private final ServiceConnector serviceConnection = new ServiceCallback(this, this);

	/**
	 * The buttons must already have been found, which onCreate does before it sends the first
	 * event.
	 */
	private void setButtonsVisibility(int visibility) {
		wirelessButton.setVisibility(visibility);
		rockButton.setVisibility(visibility);
		lightingButton.setVisibility(visibility);
		patternButton.setVisibility(visibility);
	}
	
	// UI state statemachine
	boolean dispatchEvent(UiEvent event) {
		// Returns true when the event was acted on: a fragment replace was committed, an exit was
		// requested or deferred, or, for back in scan or editor, the fragment's own onBackPressed
		// returned true. Any state and event pair not listed changes nothing and returns false.
		boolean bSuccess = false;

		// BOUND in a restored state (the activity was made anew) makes its screen again, now with
		// the service.
		if (event == UiEvent.BOUND && uiState != UiState.UI_NONE && uiState != UiState.UI_BIND)
			return transitionTo(uiState);

		switch (uiState) {
		// Before the service is bound, only binding, binding complete and back have any effect.
		case UI_NONE:
		case UI_BIND:
			switch (event) {
			case BINDING:
				uiState = UiState.UI_BIND;
				bSuccess = transitionTo(uiState);
				break;

			// Example: back on the wait screen sets exitDelayed, so when SetBoundRunnable later
			// sends BOUND the app exits rather than opening the list.
			case BOUND:
				if (exitDelayed) {
					requestExit();
					bSuccess = true;
				} else {
					uiState = UiState.UI_LIST;
					bSuccess = transitionTo(uiState);
				}
				break;

			case KEYBACK:
				if (DEBUG)
					Log.debug(TAG, "call exit delayed");

				exitDelayed = true;
				bSuccess = true;
				break;

			default:
				if (DEBUG)
					Toast.makeText(this, "[" + uiState + "] " + event
							+ " ignored", Toast.LENGTH_LONG).show();
				break;
			}
			break;

		// Back or TERMINATED on the list leaves the app; the other events open one of the five
		// screens reachable from here.
		case UI_LIST: // saved list
			switch (event) {
			case KEYBACK:
			case TERMINATED:
				if (DEBUG)
					Log.debug(TAG, "call exit");

				requestExit();
				bSuccess = true;
				break;

			// Reached through startScan, which starts the device scan only when this transition
			// succeeds.
			case SCANSTART: // start scan
				uiState = UiState.UI_SCAN;
				bSuccess = transitionTo(uiState);
				break;
			case EDITTING: // start item editor
				uiState = UiState.UI_ITEMEDITOR;
				bSuccess = transitionTo(uiState);
				break;

			case LIGHTING:
				uiState = UiState.UI_LIGHT;
				bSuccess = transitionTo(uiState);
				break;

			case RUNPATTERN:
				uiState = UiState.UI_PATTERN;
				bSuccess = transitionTo(uiState);
				break;

			case ROCKING:
				uiState = UiState.UI_ROCK;
				bSuccess = transitionTo(uiState);
				break;

			default:
				if (DEBUG)
					Toast.makeText(this, "[" + uiState + "] " + event
							+ " ignored", Toast.LENGTH_LONG).show();
				break;
			}
			break;

		case UI_SCAN: // scan
			switch (event) {
			// Back does not change the state here; the fragment handles it, and the state leaves
			// scan only on SCANSTOP.
			case KEYBACK:
				bSuccess = isFragmentActive(uiState);
				break;
			case SCANSTOP: // back from scan
				uiState = UiState.UI_LIST;
				bSuccess = transitionTo(uiState);
				break;

			default:
				if (DEBUG)
					Toast.makeText(this, "[" + uiState + "] " + event
							+ " ignored", Toast.LENGTH_LONG).show();
				break;
			}
			break;

		case UI_ITEMEDITOR: // item editor
			switch (event) {
			case KEYBACK:
				// Likewise the editor leaves only on EDITTED; back is handed to the fragment.
				bSuccess = isFragmentActive(uiState);
				break;

			case EDITTED: // back from item editor
				uiState = UiState.UI_LIST;
				bSuccess = transitionTo(uiState);
				break;

			default:
				if (DEBUG)
					Toast.makeText(this, "[" + uiState + "] " + event
							+ " ignored", Toast.LENGTH_LONG).show();
				break;
			}
			break;

		// The lighting, pattern and rock screens move freely between each other, and back or
		// LISTING returns to the list; the event for the current screen itself, such as LIGHTING
		// here, returns false and keeps the fragment.
		case UI_LIGHT: // lighting
			switch (event) {
			case KEYBACK:
			case LISTING:
				uiState = UiState.UI_LIST;
				bSuccess = transitionTo(uiState);
				break;

			case RUNPATTERN:
				uiState = UiState.UI_PATTERN;
				bSuccess = transitionTo(uiState);
				break;

			case ROCKING:
				uiState = UiState.UI_ROCK;
				bSuccess = transitionTo(uiState);
				break;

			default:
				if (DEBUG)
					Toast.makeText(this, "[" + uiState + "] " + event
							+ " ignored", Toast.LENGTH_LONG).show();
				break;
			}
			break;

		case UI_PATTERN: // pattern running
			switch (event) {
			case KEYBACK:
			case LISTING:
				uiState = UiState.UI_LIST;
				bSuccess = transitionTo(uiState);
				break;

			case LIGHTING:
				uiState = UiState.UI_LIGHT;
				bSuccess = transitionTo(uiState);
				break;

			case ROCKING:
				uiState = UiState.UI_ROCK;
				bSuccess = transitionTo(uiState);
				break;

			default:
				if (DEBUG)
					Toast.makeText(this, "[" + uiState + "] " + event
							+ " ignored", Toast.LENGTH_LONG).show();
				break;
			}
			break;

		case UI_ROCK: // rolling the rock
			switch (event) {
			case KEYBACK:
			case LISTING:
				uiState = UiState.UI_LIST;
				bSuccess = transitionTo(uiState);
				break;

			case LIGHTING:
				uiState = UiState.UI_LIGHT;
				bSuccess = transitionTo(uiState);
				break;

			case RUNPATTERN:
				uiState = UiState.UI_PATTERN;
				bSuccess = transitionTo(uiState);
				break;

			default:
				if (DEBUG)
					Toast.makeText(this, "[" + uiState + "] " + event
							+ " ignored", Toast.LENGTH_LONG).show();
				break;
			}
			break;

		// Apart from the BOUND replay at the top, every event in UI_EXIT lands here and returns
		// false.
		default:
			if (DEBUG)
				Toast.makeText(this, "wrong ui state changing",
						Toast.LENGTH_LONG).show();
			break;
		}

		return bSuccess;
	}
	
	/**
	 * The first call shows the UI_EXIT wait screen and posts ExitRunnable, so finish and unbind
	 * run after the current message; any later call finishes at once.
	 */
	final void requestExit() {
		if (!exitRequested) {
			exitRequested = true;
			uiState = UiState.UI_EXIT;
			transitionTo(uiState);

			// we end activity asynchronously
			handler.post(new ExitRunnable(this));
		} else {
			finish();
		}
	}

	final void unbindFromService() {
		serviceConnection.unbind();
	}

	/**
	 * The enum name is the fragment tag, which isFragmentActive uses to find the fragment for the
	 * current state.
	 */
	private String getFragmentTag(UiState id) {
		return id.toString();
	}

	/**
	 * Every state uses the same container, so each transition replaces whatever fragment was shown
	 * before.
	 */
	private int getContainerId(UiState id) {
		return R.id.container;
	}

	/**
	 * Every fragment gets the pair-info key, holding pairInfo or an empty value when no item was
	 * chosen.
	 */
	private boolean transitionTo(UiState id) {
		Bundle args = new Bundle();

		// put information to bundle and pass to the target fragment
		if (pairInfo != null)
			args.putString("LupiMgrFragmentBase_key_pairinfo", pairInfo);
		else
			args.putString("LupiMgrFragmentBase_key_pairinfo", "");

		return showFragment(id, args);
	}

	/**
	 * UI_NONE creates no fragment and returns false; every other state replaces the container. The
	 * buttons are visible only on the list, lighting, pattern and rock screens.
	 */
	protected boolean showFragment(UiState stateId, Bundle args) {
		boolean bSuccess = false;
		ManagerFragment fragment = null;

		switch (stateId) {
		case UI_EXIT:
			setButtonsVisibility(View.GONE);
			fragment = new DefaultWaitFragment();
			break;

		case UI_BIND:
			setButtonsVisibility(View.GONE);
			// Only the bind screen gets the wait text; the exit screen receives just the pair-info
			// argument.
			args.putString("DefaultWaitFragment_key_waitingtext",
					"Initializing...");
			fragment = new DefaultWaitFragment();
			break;

		case UI_LIST: // saved list
			setButtonsVisibility(View.VISIBLE);
			fragment = new SavedListFragment();
			break;

		case UI_SCAN: // scan
			setButtonsVisibility(View.GONE);
			fragment = new ScanFragment();
			break;

		case UI_ITEMEDITOR: // item editor
			setButtonsVisibility(View.GONE);
			fragment = new ItemEditorFragment();
			break;

		case UI_LIGHT: // lighting
			setButtonsVisibility(View.VISIBLE);
			fragment = new LightingFragment();
			break;

		case UI_PATTERN: // pattern running
			setButtonsVisibility(View.VISIBLE);
			fragment = new PatternFragment();
			break;

		case UI_ROCK: // rolling the rock
			setButtonsVisibility(View.VISIBLE);
			fragment = new PlayerFragment();
			break;
		
		default:
			break;
		}

		if (fragment != null) {
			fragment.setArguments(args);

			FragmentManager fm = getFragmentManager();
			// The commit is asynchronous, so the new fragment appears after the current message is
			// handled. After the state is saved (the activity stopped or destroyed) it is still
			// made, and it is dropped once the activity is destroyed.
			fm.beginTransaction()
					.replace(getContainerId(stateId),
							fragment,
							getFragmentTag(stateId)).commitAllowingStateLoss();
			// True means the replace was queued, not that the fragment is already on screen.
			bSuccess = true;
		}
		return bSuccess;
	}

	/**
	 * Returns the onBackPressed result of the fragment tagged for this state, or false when none
	 * is found or it is not a ManagerFragment.
	 */
	protected boolean isFragmentActive(UiState stateId) {
		Fragment fragment = getFragmentManager().findFragmentByTag(
				getFragmentTag(stateId));
		return fragment != null
				&& (fragment instanceof ManagerFragment) ? ((ManagerFragment) fragment)
				.onBackPressed() : false;
	}

	private boolean isServiceConnected() {
		return serviceConnection.isBound();
	}

	// Provider callbacks
	@Override
	public ServiceManager getServiceManager() {
		// Returns null until the service has bound and after it unbinds.
		return getDeviceManager();
	}

	// Callbacks from fragments

	@Override
	public final void onBackPressed() {
		if (DEBUG)
			Log.debug(TAG, "onBackPressed [" + this.uiState
					+ "] ");

		// The default Activity back handling is not called, so back never closes the activity
		// directly; leaving goes through requestExit.
		dispatchEvent(UiEvent.KEYBACK);
	}

	@Override
	public void onItemEdited(String name) {
		// an item has been edited
		dispatchEvent(UiEvent.EDITTED);
	}

	@Override
	public void editItem(String pairInfo) {
		// Stored before dispatching so that transitionTo passes it to the item editor.
		this.pairInfo = pairInfo;
		dispatchEvent(UiEvent.EDITTING);
	}

	@Override
	public boolean bindManagerService(ServiceConnection conn) {
		// BIND_AUTO_CREATE creates the service if it is not running; the result tells whether
		// binding was started.
		return MysticLightActivity.this.bindService(new Intent(
				MysticLightActivity.this, LupiRockService.class),
				conn, android.content.Context.BIND_AUTO_CREATE);
	}

	@Override
	public void unbindManagerService(ServiceConnection conn) {
		MysticLightActivity.this.unbindService(conn);
	}

	/**
	 * Compares the protocol with the trimmed entries of the protocol array resource; the protocol
	 * itself is not trimmed, and the match is case-sensitive. A null protocol, or any exception
	 * while reading the array, gives false. Example: an entry " X " matches "X" but not " X".
	 */
	protected final boolean isSupportedProtocol(String str) {
		try {
			String[] supported = MysticLightActivity.this
					.getResources().getStringArray(R.array.lupi_protocols);
			if (str == null || supported == null)
				return false;

			for (String t : supported) {
				if (t.trim().equals(str))
					return true;
			}
		} catch (Exception e) {
			if (DEBUG)
				Log.debug(TAG, e);
		}

		return false;
	}

	/**
	 * Unsupported protocols are rejected at once without a dialog; supported ones wait for the
	 * user's answer.
	 */
	protected void handleFoundDevice(PairRequest pair) {
		String address = pair.getDeviceInfo().getAddress();
		String protocol = pair.getDeviceInfo().getProtocol();
		if (DEBUG)
			Log.debug(TAG, "found " + address + ", " + protocol);

		if (isSupportedProtocol(protocol))
			enqueuePairDialog(pair);
		else
			pair.reject();
	}

	/**
	 * Example: three requests arriving together show the first dialog at once and queue the other
	 * two; each OK or Cancel then posts the next one.
	 */
	protected final void enqueuePairDialog(final PairRequest pair) {
		if (dialogShowing)
			pendingPairs.add(pair);
		else {
			dialogShowing = true;
			showPairDialog(pair);
		}
	}

	void showPairDialog(PairRequest pair) {
		DeviceInfo what = pair.getDeviceInfo();
		AlertDialog.Builder builder = new AlertDialog.Builder(
				MysticLightActivity.this);
		// Not cancelable, so the dialog closes only through OK or Cancel, whose listeners answer
		// the request and move the queue on.
		builder.setCancelable(false);
		builder.setMessage(what.getName() + " at " + AddressUtils.format(what.getAddress()) + "\n" + "Like to pair?")
				.setTitle(R.string.lla_dswp_dialog_title_found);
		builder.setPositiveButton(android.R.string.ok, new PairAcceptListener(this, pair));
		builder.setNegativeButton(android.R.string.cancel, new PairRejectListener(this, pair));

		// Create the AlertDialog
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	public final DeviceManager getDeviceManager() {
		return device;
	}

	@Override
	public void toggleConnection(String name) {
		// A name the manager does not know does nothing.
		DeviceItem item = device.getItem(name);
		
		if (item == null)
			return;

		// Disconnected and failed start a connect, connected a disconnect; connecting and
		// disconnecting change nothing.
		switch (item.getState()) {
		case DeviceItem.DISCONNECTED:
		case DeviceItem.FAILED:
			item.connect(false);
			break;

		case DeviceItem.CONNECTING:
			if (DEBUG)
				Toast.makeText(this,
						item.getName() + "going connecting!",
						Toast.LENGTH_LONG).show();
			break;

		case DeviceItem.CONNECTED:
			item.disconnect(false);
			break;

		case DeviceItem.DISCONNECTING:
			if (DEBUG)
				Toast.makeText(this,
						item.getName() + "going disconnecting!",
						Toast.LENGTH_LONG).show();
			break;

		default:
			break;
		}
	}

	@Override
	public final boolean startScan() {
		// Returns true only when Bluetooth is on or no adapter exists, the service is bound, and
		// the state machine accepted SCANSTART, which happens only on the list.
		boolean bSuccess = false;
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter != null) {
			// ask the user to turn bluetooth on before scanning
			if (!adapter.isEnabled()) {
				// The scan does not start now; the user has to ask for it again after enabling
				// Bluetooth.
				startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
				return bSuccess;
			}
		} else {
			// With no adapter, only this toast is shown and the scan attempt still goes on below.
			Toast.makeText(this,
					"Bluetooth is not supported on this hardware platform.",
					Toast.LENGTH_LONG).show();
		}

		// The state change comes first, so the device scan starts only when SCANSTART was
		// accepted.
		if (device != null && dispatchEvent(UiEvent.SCANSTART)) {
			device.startScan();
			bSuccess = true;
		}
		return bSuccess;
	}

	private void setClickListeners() {
		// The wireless button sends LISTING, returning to the saved list from the lighting,
		// pattern and rock screens.
		wirelessClickListener = new ListClickListener(this);
		lightingClickListener = new LightingClickListener(this);
		patternClickListener = new PatternClickListener(this);
		rockClickListener = new RockClickListener(this);

		wirelessButton.setOnClickListener(wirelessClickListener);
		lightingButton.setOnClickListener(lightingClickListener);
		patternButton.setOnClickListener(patternClickListener);
		rockButton.setOnClickListener(rockClickListener);
	}

	// Activity callbacks
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (DEBUG)
			Log.debug(TAG, "onCreate");

		setContentView(R.layout.activity_main);
		// Volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		wirelessButton = (ImageButton) findViewById(R.id.wireless);
		lightingButton = (ImageButton) findViewById(R.id.lighting);
		patternButton = (ImageButton) findViewById(R.id.pattern);
		rockButton = (ImageButton) findViewById(R.id.rocknroll);

		exitRequested = false;
		setClickListeners();
		
		// On recreation, fragments, uiState and pairInfo are restored and no binding event is sent;
		// BOUND then makes the restored screen again.
		if (savedInstanceState == null) // at the very beginning
		{
			this.uiState = UiState.UI_NONE;
			dispatchEvent(UiEvent.BINDING);
		} else {
			this.uiState = (UiState) savedInstanceState.getSerializable("uiState");
			this.pairInfo = savedInstanceState.getString("pairInfo");
		}

		// SetBoundRunnable later sends BOUND, which for a restored state makes the restored screen
		// again.
		if (!isServiceConnected()) serviceConnection.bind();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreate when the activity is recreated.
		outState.putSerializable("uiState", uiState);
		outState.putString("pairInfo", pairInfo);
	}

	@Override
	protected void onStart() {
		if (DEBUG)
			Log.debug(TAG, "onStart");

		super.onStart();

		// Returning to the foreground after an exit was requested finishes at once through
		// requestExit's second branch.
		if (exitRequested)
			requestExit();
	}

	@Override
	protected void onStop() {
		if (DEBUG)
			Log.debug(TAG, "onStop");

		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if (DEBUG)
			Log.debug(TAG, "onDestroy");

		// The exit path, including the unbind in ExitRunnable, also runs when the activity is
		// destroyed without a back press.
		requestExit();
		super.onDestroy();
	}

}
