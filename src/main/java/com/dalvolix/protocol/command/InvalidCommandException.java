/*
 * Subtype of DeviceCommandException that ReceiveDataCommand's constructors throw.
 */
package com.dalvolix.protocol.command;

import com.dalvolix.protocol.DeviceCommandException;

public class InvalidCommandException extends DeviceCommandException {
}
