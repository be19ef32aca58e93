/*
 * A pair of byte streams: commands write requests to one and read replies from the other.
 */
package com.dalvolix.io;

import java.io.InputStream;
import java.io.OutputStream;

public interface Connection {
	InputStream getInputStream();

	OutputStream getOutputStream();
}
