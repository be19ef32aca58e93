package com.dalvolix.device;

import com.dalvolix.bridge.Bridge;
import com.dalvolix.core.Session;

/**
 * What an engine hands to the screens once its service is bound.
 */
public interface ServiceManager {
	Bridge getBridge();

	Session getSession();
}
