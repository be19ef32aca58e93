package com.dalvolix.protocol.command.sender;

/**
 * Result telling the channel that the reply was cut short, so unread bytes must be dropped before
 * the next command.
 */
public class CleanerRequest {
}
