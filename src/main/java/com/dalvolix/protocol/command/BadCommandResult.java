package com.dalvolix.protocol.command;

/**
 * Result telling the channel that the device called the command bad.
 */
public class BadCommandResult {
}
