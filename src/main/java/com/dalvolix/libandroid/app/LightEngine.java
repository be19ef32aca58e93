package com.dalvolix.libandroid.app;

import com.dalvolix.core.EngineException;
import com.dalvolix.device.DeviceItem;
import com.dalvolix.device.DeviceManager;
import com.dalvolix.device.ServiceManager;
import com.dalvolix.service.ServiceType;

/**
 * The light engine: its DeviceManager keeps the service's paired devices.
 */
public class LightEngine implements Engine {
	private final DeviceManager manager;

	/**
	 * Needs the service's pair-content and pairing services.
	 */
	public LightEngine(BaseService service) throws EngineException {
		if (service.getLocator().getService(ServiceType.PAIRCONTENT_SERVICE) == null
				|| service.getLocator().getService(ServiceType.PAIRCONNECTION_SERVICE) == null)
			throw new EngineException("no pairing services");
		manager = new DeviceManager(service.getLocator());
	}

	@Override
	public ServiceManager getServiceManager() {
		return manager;
	}

	/**
	 * Disconnects every device.
	 */
	@Override
	public void release() {
		manager.stopScan();
		for (DeviceItem item : manager.getItems())
			item.disconnect(true);
	}
}
