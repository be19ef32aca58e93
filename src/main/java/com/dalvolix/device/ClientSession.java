/*
 * A device endpoint in the client role that keeps the SessionLink given at construction.
 */
package com.dalvolix.device;

import com.dalvolix.protocol.DeviceEndpoint;
import com.dalvolix.protocol.link.EndpointRole;

class ClientSession extends DeviceEndpoint {
	
	final SessionLink parent;
	
	ClientSession(SessionLink parent) {
		super(EndpointRole.CLIENT);
		
		this.parent = parent;
	}
}
