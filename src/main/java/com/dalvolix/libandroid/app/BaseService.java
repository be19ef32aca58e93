package com.dalvolix.libandroid.app;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;

import com.dalvolix.device.ServiceManager;
import com.dalvolix.pairing.PairConnectionProvider;
import com.dalvolix.service.ServiceLocator;

import java.util.HashMap;
import java.util.Map;

/**
 * Hosts an engine: on create it fills a ServiceLocator (setup), creates the engine and configures
 * it. A bound client gets the engine's ServiceManager through the binder, or null when setup or
 * the engine failed.
 */
public abstract class BaseService extends Service {
	protected final String TAG = getClass().getSimpleName();
	private ServiceLocator locator;
	private Engine engine;
	private boolean started;
	private final Map<String, Bitmap> playlistIcons = new HashMap<String, Bitmap>();

	protected abstract String getHomePath();

	protected abstract Engine onCreateEngine();

	/**
	 * Registers the pairing service; false when the service cannot work.
	 */
	protected boolean setup(ServiceLocator locator) {
		locator.register(new PairConnectionProvider());
		return true;
	}

	protected void onConfigure() {
	}

	public final ServiceLocator getLocator() {
		return locator;
	}

	/**
	 * Whether the service keeps running after a start command until it is stopped.
	 */
	protected final void setStarted(boolean started) {
		this.started = started;
	}

	protected final void addPlaylistIcon(String name, Bitmap icon) {
		playlistIcons.put(name, icon);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		locator = new ServiceLocator();
		if (setup(locator))
			engine = onCreateEngine();
		if (engine != null)
			onConfigure();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return started ? START_STICKY : START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new LocalBinder();
	}

	@Override
	public void onDestroy() {
		if (engine != null)
			engine.release();
		super.onDestroy();
	}

	public class LocalBinder extends Binder {
		public ServiceManager getServiceManager() {
			return engine == null ? null : engine.getServiceManager();
		}
	}
}
