package com.dalvolix.service;

/**
 * A service kept by the ServiceLocator under its type.
 */
public interface Service {
	ServiceType getServiceType();

	void release();
}
