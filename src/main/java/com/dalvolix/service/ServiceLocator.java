package com.dalvolix.service;

import java.util.EnumMap;
import java.util.Map;

/**
 * The services of one engine, one per type; a later registration replaces an earlier one.
 */
public class ServiceLocator {
	private final Map<ServiceType, Service> services = new EnumMap<ServiceType, Service>(ServiceType.class);

	public synchronized void register(Service service) {
		services.put(service.getServiceType(), service);
	}

	/**
	 * Null when no service of that type is registered.
	 */
	public synchronized Service getService(ServiceType type) {
		return services.get(type);
	}
}
