package com.dalvolix.protocol.link;

/**
 * Side of a DeviceEndpoint: the client sends commands, the server answers them.
 */
public enum EndpointRole {
	CLIENT, SERVER
}
