package com.dalvolix.protocol;

/**
 * The command could not reach the device: no connection, or it broke.
 */
public class NotConnectedException extends RuntimeException {
}
