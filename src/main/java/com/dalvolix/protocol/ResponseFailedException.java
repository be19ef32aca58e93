package com.dalvolix.protocol;

/**
 * The device gave no usable answer in time, or refused the command.
 */
public class ResponseFailedException extends RuntimeException {
}
