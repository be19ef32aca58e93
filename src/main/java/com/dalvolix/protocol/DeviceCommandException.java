package com.dalvolix.protocol;

/**
 * A command that cannot be built from the given arguments.
 */
public class DeviceCommandException extends Exception {
}
