/*
 * The keys under which ServiceLocator keeps services; each Service reports one of them from
 * getServiceType.
 */
package com.dalvolix.service;

public enum ServiceType {
	PAIRCONTENT_SERVICE, PAIRCONNECTION_SERVICE
}
