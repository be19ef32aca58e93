/*
 * Runs a fragment-based UI state machine for a Bluetooth device screen. Button clicks, back
 * presses and callbacks become events passed to handleEvent, which moves uiState and calls
 * showState to replace the fragment in the single container, passing the paired device's address
 * as an argument. uiState is saved in the instance bundle, so a recreated activity resumes from it
 * instead of raising the binding event again. Scan results pass a protocol check against a
 * string-array resource, then either open a pairing dialog or wait in a queue while one is
 * showing. shutdown is the shared exit path: it disconnects the service handle once and finishes
 * the activity.
 */
package com.telvevel.gaming.mysticlight;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.dalvolix.device.PairableDevice;
import com.dalvolix.device.ScanResult;
import com.dalvolix.device.Scanner;
import com.dalvolix.util.Logger;
import com.dalvolix.libandroid.app.DeviceAddressFormatter;
import com.dalvolix.libandroid.app.DeviceCallbacks;
import com.dalvolix.libandroid.app.ScanCallbacks;
import com.dalvolix.libandroid.app.ServiceCallbacks;
import com.dalvolix.libandroid.app.ServiceHandle;
import com.dalvolix.libandroid.app.fragment.BaseFragment;
import com.dalvolix.libandroid.app.fragment.DefaultWaitFragment;
import com.dalvolix.libandroid.app.fragment.ItemEditorFragment;
import com.dalvolix.libandroid.app.fragment.ScanFragment;

import java.util.LinkedList;
import java.util.Queue;

public class MainActivity extends Activity implements ScanCallbacks, DeviceCallbacks, ServiceCallbacks {
	
	/**
	 * Guard so disconnectService runs at most once. It is set only in shutdown and read by
	 * onStart.
	 */
	private boolean finishing;
	/**
	 * Final, so it is assigned in the instance initializer at the end of the class, which runs
	 * before any lifecycle method.
	 */
	private final ServiceHandle serviceHandle;
	private View.OnClickListener wirelessClickListener;
	private View.OnClickListener lightingClickListener;
	private View.OnClickListener patternClickListener;
	private View.OnClickListener rocknrollClickListener;
	private ImageButton wirelessButton;
	private ImageButton lightingButton;
	private ImageButton patternButton;
	private ImageButton rocknrollButton;
	
	/**
	 * Wires the four buttons, then either starts the state machine from scratch or adopts the
	 * saved state.
	 */
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		if (MainActivity.debug)
			Logger.log(MainActivity.TAG, "onCreate");
		setContentView(R.layout.activity_main);
		// Force volume controls to STREAM_MUSIC
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		wirelessButton = (ImageButton) findViewById(R.id.wireless);
		lightingButton = (ImageButton) findViewById(R.id.lighting);
		patternButton = (ImageButton) findViewById(R.id.pattern);
		rocknrollButton = (ImageButton) findViewById(R.id.rocknroll);
		// A new instance always starts as not finishing.
		this.finishing = false;
		// The wireless button does not raise an event itself. It goes through requestScan, which
		// first needs Bluetooth enabled and a scanner present.
		this.wirelessClickListener = new View.OnClickListener(){
			public void onClick(View v){
				if (MainActivity.debug)
					Toast.makeText(MainActivity.this.getApplicationContext(), "wireless", Toast.LENGTH_LONG).show();
				requestScan();
				return;
			}
		};
		// LIGHTING is acted on only in UI_LIST, UI_PATTERN and UI_ROCK. In any other state it is
		// ignored, for example while scanning or editing.
		this.lightingClickListener = new View.OnClickListener(){
			public void onClick(View v){
				if (MainActivity.debug)
					Toast.makeText(MainActivity.this.getApplicationContext(), "lighting", Toast.LENGTH_LONG).show();
				handleEvent(MachineEvent.LIGHTING);
				return;
			}
		};
		this.patternClickListener = new View.OnClickListener(){
			public void onClick(View v){
				if (MainActivity.debug)
					Toast.makeText(MainActivity.this.getApplicationContext(), "pattern", Toast.LENGTH_LONG).show();
				handleEvent(MachineEvent.RUNPATTERN);
				return;
			}
		};
		this.rocknrollClickListener = new View.OnClickListener(){
			public void onClick(View v){
				if (MainActivity.debug)
					Toast.makeText(MainActivity.this.getApplicationContext(), "rocknroll", Toast.LENGTH_LONG).show();
				handleEvent(MachineEvent.ROCKING);
				return;
			}
		};
		wirelessButton.setOnClickListener(this.wirelessClickListener);
		lightingButton.setOnClickListener(this.lightingClickListener);
		patternButton.setOnClickListener(this.patternClickListener);
		rocknrollButton.setOnClickListener(this.rocknrollClickListener);
		// The binding event is raised only on a fresh start. After recreation the state machine
		// goes on from the restored state.
		if (savedInstanceState == null) {
			// Fresh start: UI_NONE plus BINDING moves to UI_BIND, which hides the buttons and
			// shows the waiting fragment.
			this.uiState = UiState.UI_NONE;
			handleEvent(MachineEvent.BINDING);
		} else
			this.uiState = (UiState) savedInstanceState.getSerializable("uiState");
		isServiceBound();
	}
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the enum as a Serializable under the key that onCreate reads back.
		outState.putSerializable("uiState", this.uiState);
	}
	protected void onDestroy() {
		if (MainActivity.debug)
			Logger.log(MainActivity.TAG, "onDestroy");
		// Runs before super.onDestroy. Because of the finishing guard, the service is disconnected
		// only once even if shutdown already ran from a back press.
		shutdown();
		super.onDestroy();
	}
	
	protected void onStart(){
		if (MainActivity.debug)
			Logger.log(MainActivity.TAG, "onStart");
		super.onStart();
		// If shutdown was started earlier, a restart does not bring the screen back; it calls
		// finish again.
		if (this.finishing)
			shutdown();
	}
	
	protected void onStop(){
		if (MainActivity.debug)
			Logger.log(MainActivity.TAG, "onStop");
		super.onStop();
	}
	
    /**
     * showFragment calls this with VISIBLE for the list and the three panel states, and with GONE
     * for the binding, scan and editor states.
     */
    private void setButtonsVisibility(int visibility) {
    	wirelessButton.setVisibility(visibility);
        rocknrollButton.setVisibility(visibility);
        lightingButton.setVisibility(visibility);
        patternButton.setVisibility(visibility);
    }
    
	// Drives the UI state machine; returns false for ignored events
	private boolean handleEvent(MachineEvent event) {
        boolean okay = false;
        switch (this.uiState) {

            // UI_NONE and UI_BIND share one handler, so BOUND moves to UI_LIST from either state.
            case UI_NONE:
            case UI_BIND:
                switch (event) {
                    case BINDING:
                        this.uiState = UiState.UI_BIND;
                        okay = showState(this.uiState);
                        break;
                    case BOUND:
                        this.uiState = UiState.UI_LIST;
                        okay = showState(this.uiState);
                        break;
                    // Back while binding exits the activity.
                    case KEYBACK:
                        if (MainActivity.debug) Logger.log(TAG, "call exit");
                        shutdown();
                        okay = true;
                        break;
                    default:
                        if (MainActivity.debug) {
                            Toast.makeText(this, "["+this.uiState+"] "+event+" ignored", Toast.LENGTH_LONG).show();
                        }
                        break;
                }
                break;
                
            // From the list, back or TERMINATED ends the activity. The other accepted events each
            // open one screen.
            case UI_LIST:
            	switch (event) {
                    case KEYBACK:
                    case TERMINATED:
                        if (MainActivity.debug) Logger.log(TAG, "call exit");
                        shutdown();
                        okay = true;
                        break;
                    case SCANSTART:
                        this.uiState = UiState.UI_SCAN;
                        okay = showState(this.uiState);
                        break;
                    case EDITTING:
                        this.uiState = UiState.UI_ITEMEDITOR;
                        okay = showState(this.uiState);
                        break;
                    case LIGHTING:
                    	this.uiState = UiState.UI_LIGHT;
                    	okay = showState(this.uiState);
                    	break;
                    case RUNPATTERN:
                    	this.uiState = UiState.UI_PATTERN;
                    	okay = showState(this.uiState);
                    	break;
                    case ROCKING:
                    	this.uiState = UiState.UI_ROCK;
                    	okay = showState(this.uiState);
                    	break;
                    default:
                        if (MainActivity.debug) {
                            Toast.makeText(this, "["+this.uiState+"] "+event+" ignored", Toast.LENGTH_LONG).show();
                        }
                        break;
                }
            	break;
                
            case UI_SCAN:
            	switch (event) {
                    // Back is delegated to the scan fragment's handleBack and the state stays
                    // UI_SCAN. Only SCANSTOP returns to the list.
                    case KEYBACK:
                    	okay = isFragmentReady(uiState);
                        break;
                    case SCANSTOP:
                        this.uiState = UiState.UI_LIST;
                        okay = showState(this.uiState);
                        break;
                    default:
                        if (MainActivity.debug) {
                            Toast.makeText(this, "["+this.uiState+"] "+event+" ignored", Toast.LENGTH_LONG).show();
                        }
                        break;
                }
            	break;
                
            case UI_ITEMEDITOR:
            	switch (event) {
                    case KEYBACK:
                    	okay = isFragmentReady(uiState);
                        break;
                    // EDITTED is raised by onItemEdited.
                    case EDITTED:
                        this.uiState = UiState.UI_LIST;
                        okay = showState(this.uiState);
                        break;
                    default:
                        if (MainActivity.debug) {
                            Toast.makeText(this, "["+this.uiState+"] "+event+" ignored", Toast.LENGTH_LONG).show();
                        }
                        break;
                }
            	break;
            	
            	// The three panel states form a ring: back or LISTING returns to the list, and the
            	// other two panel events switch panels directly without passing through UI_LIST.
            	case UI_LIGHT:
            		switch (event) {
                        case KEYBACK:
                        case LISTING:
                        	this.uiState = UiState.UI_LIST;
                            okay = showState(this.uiState);
                            break;
                        case RUNPATTERN:
                        	this.uiState = UiState.UI_PATTERN;
                        	okay = showState(this.uiState);
                        	break;
                        case ROCKING:
                        	this.uiState = UiState.UI_ROCK;
                        	okay = showState(this.uiState);
                        	break;
                        default:
                            if (MainActivity.debug) {
                                Toast.makeText(this, "["+this.uiState+"] "+event+" ignored", Toast.LENGTH_LONG).show();
                            }
                            break;
                    }
                	break;

            	case UI_PATTERN:
            		switch (event) {
                        case KEYBACK:
                        case LISTING:
                        	this.uiState = UiState.UI_LIST;
                            okay = showState(this.uiState);
                            break;
                        case LIGHTING:
                        	this.uiState = UiState.UI_LIGHT;
                        	okay = showState(this.uiState);
                        	break;
                        case ROCKING:
                        	this.uiState = UiState.UI_ROCK;
                        	okay = showState(this.uiState);
                        	break;
                        default:
                            if (MainActivity.debug) {
                                Toast.makeText(this, "["+this.uiState+"] "+event+" ignored", Toast.LENGTH_LONG).show();
                            }
                            break;
                    }
                	break;

                case UI_ROCK:
                	switch (event) {
                    case KEYBACK:
                    case LISTING:
                    	this.uiState = UiState.UI_LIST;
                        okay = showState(this.uiState);
                        break;
                    case LIGHTING:
                    	this.uiState = UiState.UI_LIGHT;
                    	okay = showState(this.uiState);
                    	break;
                    case RUNPATTERN:
                    	this.uiState = UiState.UI_PATTERN;
                    	okay = showState(this.uiState);
                    	break;
                    default:
                        if (MainActivity.debug) {
                            Toast.makeText(this, "["+this.uiState+"] "+event+" ignored", Toast.LENGTH_LONG).show();
                        }
                        break;
                	}
                	break;            
            // Reached for any state value not listed above. Nothing changes and the result stays
            // false.
            default:
                if (MainActivity.debug) {
                    Toast.makeText(this, "wrong ui state changing", Toast.LENGTH_LONG).show();
                }
                break;
                
        }
        return okay;
    }
	
    /**
     * Each fragment receives the paired device's address under one key, or an empty string when
     * editDevice has not set a device yet.
     */
    private boolean showState(UiState state) {
        Bundle bundle = new Bundle();
        if (this.pairedDevice != null) {
            bundle.putString( "LupiMgrFragmentBase_key_pairinfo", this.pairedDevice.getAddress());
        } else {
            bundle.putString( "LupiMgrFragmentBase_key_pairinfo", "");
        }
        return showFragment(state, bundle);
    }
    
    /**
     * Builds the fragment for a state and replaces the container contents with it. UI_NONE, and
     * any state not listed, leaves fragment null, so there is no transaction and the result is
     * false.
     */
    protected boolean showFragment(UiState state, Bundle bundle) {
        BaseFragment fragment = null;
        boolean done = false;

        switch (state) {
            case UI_NONE:
                break;

            case UI_BIND:
            	setButtonsVisibility(View.GONE);
                bundle.putString( "DefaultWaitFragment_key_waitingtext", "Initializing...");
                fragment = new DefaultWaitFragment();
                break;

            case UI_LIST:
            	setButtonsVisibility(View.VISIBLE);
                fragment = new DeviceListFragment();
                break;

            case UI_SCAN:
            	setButtonsVisibility(View.GONE);
                fragment = new ScanFragment();
                break;

            case UI_ITEMEDITOR:
            	setButtonsVisibility(View.GONE);
                fragment = new ItemEditorFragment();
                break;
                
            case UI_LIGHT:
            	setButtonsVisibility(View.VISIBLE);
                fragment = new LightingFragment();
        		break;
                
            case UI_PATTERN:
            	setButtonsVisibility(View.VISIBLE);
                fragment = new PatternFragment();
        		break;
                
            case UI_ROCK:
            	setButtonsVisibility(View.VISIBLE);
                fragment = new RockFragment();
        		break;


            default:
                break;
        }

        if (fragment != null) {
            fragment.setArguments(bundle);
            // The tag is the state's name, which lets isFragmentReady find the fragment for the
            // current state later.
            getFragmentManager().beginTransaction().replace(containerId(state), fragment, fragmentTag(state)).commit();
            done = true;
        }
        return done;
    }
    
    /**
     * Looks up the fragment tagged with the state's name. It returns false when there is none, or
     * when the fragment is not a BaseFragment; otherwise it returns that fragment's handleBack
     * result.
     */
    protected boolean isFragmentReady(UiState state) {
        Fragment f = getFragmentManager().findFragmentByTag(fragmentTag(state));
        if (f != null && f instanceof BaseFragment) {
            return ((BaseFragment)f).handleBack();
        }
        return false;
    }
    
    private String fragmentTag(UiState state) {
        return state.toString();
    }

    /**
     * Every state shares R.id.container, so each replace removes the previous screen.
     */
    private int containerId(UiState state) {
        return R.id.container;
    }
    
	/**
	 * Overwritten in onCreate, either with UI_NONE on a fresh start or with the saved value.
	 */
	private UiState uiState = UiState.UI_NONE;
	
	static String TAG = MainActivity.class.getSimpleName();
	/**
	 * False gates off every debug toast and log call in this class.
	 */
	static boolean debug = false;

	Handler handler = new Handler();

	/**
	 * Can return null; requestScan checks for that before scanning.
	 */
	public final Scanner getScanner() {
		return this.scanner;
	}

	/**
	 * Acts on the device's numeric state code. Code 3 disconnects; codes 1 and 5 connect; codes 2
	 * and 4 only show a debug toast. Any other code, or a null device, does nothing.
	 */
	public void toggleConnection(PairableDevice device) {
        if (device != null)
        {
            switch (device.getState())
            {
            case 3:
                device.disconnect(false);
                break;
            case 1:
            case 5:
                device.connect(false);
                break;
            case 2:
                if (debug) Toast.makeText(this, device.getAddress() + "going connecting!", Toast.LENGTH_LONG).show(); 
            	break;
            case 4:
                if (debug) Toast.makeText(this, device.getAddress() + "going disconnecting!", Toast.LENGTH_LONG).show();
            	break;
            }
        }
		return;
	}
	
    /**
     * Only one pairing dialog is shown at a time. The first result sets pairingInProgress and
     * opens the dialog. Later results are added to pendingFoundQueue, a LinkedList used first-in
     * first-out.
     */
    protected final void enqueueFoundDevice(ScanResult scanResult) 
    {	
    	if (this.pairingInProgress) 
    	{
    		this.pendingFoundQueue.add(scanResult);
        }
    	else 
    	{
    		this.pairingInProgress=true;
    		showPairDialog(scanResult);
        }
    }
    
    /**
     * Not cancelable, so the dialog closes only through the OK or Cancel button. Each listener
     * receives this activity and the same scan result.
     */
    private void showPairDialog(ScanResult scanResult) 
    {
        final PairableDevice device = scanResult.getDevice();
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setCancelable(false);
        alertDialog.setMessage(device.getName()+" at "+DeviceAddressFormatter.format(device.getAddress())+"\nLike to pair?");
        alertDialog.setTitle(R.string.lla_dswp_dialog_title_found);
        alertDialog.setPositiveButton(android.R.string.ok, new PairConfirmListener(this, scanResult));
        alertDialog.setNegativeButton(android.R.string.cancel, new PairCancelListener(this, scanResult));
        alertDialog.create().show();
    }
	
	/**
	 * Compares each resource entry, trimmed, to the protocol with exact case-sensitive equals; the
	 * protocol itself is not trimmed. Example: the entry " X1 " matches "X1" but not " X1". A null
	 * protocol gives false, and so does any exception while reading the array.
	 */
	protected final boolean isProtocolSupported(String protocol) {
        boolean ret = false;
        try
        {
            String[] strings = getResources().getStringArray(R.array.lupi_protocols);
            if ((protocol != null) && (strings != null))
            {
                for (String supported : strings)
                {
                    if (supported.trim().equals(protocol))
                    {
                        ret = true;
                        break;
                    }
                }
            }
        }
        catch (Exception ex)
        {
          if (debug) Logger.log(TAG, ex);
        }

        return ret;
    }

    /**
     * Final, and it does not call super. Back acts only through the state machine, so an ignored
     * KEYBACK leaves the activity open.
     */
    public final void onBackPressed() {
        if (MainActivity.debug)  Logger.log(TAG, "onBackPressed ["+this.uiState+"] ");

        handleEvent(MachineEvent.KEYBACK);
        return;
    }
    
    /**
     * Unsupported results get ignore() and never reach the pairing dialog or the queue.
     */
    protected void handleFoundDevice(ScanResult scanResult) {
        String address = scanResult.getDevice().getAddress();
        String protocol = scanResult.getDevice().getProtocol();
        if (debug) Logger.log(TAG, "found " + address + ", " + protocol);

        if (isProtocolSupported(protocol)) {
            enqueueFoundDevice(scanResult);
        }
        else {
            scanResult.ignore();
        }
    }

    @Override
	public void onItemEdited(String value) {
		handleEvent(MachineEvent.EDITTED);
	}

	/**
	 * BIND_AUTO_CREATE makes the platform create the service if needed. The result is
	 * bindService's return value.
	 */
	public boolean bindToService(ServiceHandle handle) {
        boolean bind = bindService(new Intent(this, LupiRockService.class), handle, BIND_AUTO_CREATE);
		return bind;
	}
	
	/**
	 * Returns true without scanning when Bluetooth is off; it only launches the system enable
	 * request, so the user must tap again. The scan starts only after handleEvent accepted
	 * SCANSTART, so the scan fragment is shown first. A null scanner short-circuits before any
	 * state change, and the result is false if the scanner is null or the current state refuses
	 * SCANSTART.
	 */
	public final boolean requestScan(){
		boolean flag = true;
	    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	    if (!adapter.isEnabled())
	      startActivity(new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE"));
	    else if ((scanner == null) || (!(handleEvent(MachineEvent.SCANSTART)))) {
	      flag = false;
	    }
	    else{
	    scanner.startScan();
	    }
	    return flag;
	}
	
	/**
	 * The device is stored before the event, so showState puts its address into the editor
	 * fragment's arguments.
	 */
	public void editDevice(PairableDevice device){
		this.pairedDevice = device;
		handleEvent(MachineEvent.EDITTING);
		return;
	}
	
	public void unbindFromService(ServiceHandle handle){
		unbindService(handle);
		return;
	}
	
	boolean pairingInProgress; // set once a pairing dialog is shown; later results are queued
	/**
	 * Raw queue holding ScanResult objects that wait while a pairing dialog is open.
	 */
	Queue pendingFoundQueue = new LinkedList();
	private boolean isServiceBound() {
        return this.serviceHandle.isBound();
    }

	private void disconnectService() {
        this.serviceHandle.disconnect();
    }
	
	Scanner scanner;
    private PairableDevice pairedDevice;
	/**
	 * The first call disconnects the service; every call finishes the activity.
	 */
	private void shutdown() {
		if (!this.finishing){
			this.finishing=true;
		    disconnectService();
		}
		finish();
	}

	{
		// Runs before the constructor body, so the final serviceHandle is set before onCreate.
		// This activity is passed for both constructor parameters.
		this.serviceHandle = new MainServiceHandle(this, this);
	}
}
