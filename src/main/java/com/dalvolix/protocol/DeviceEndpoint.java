package com.dalvolix.protocol;

import com.dalvolix.device.transport.CommandChannel;
import com.dalvolix.device.transport.ResponseException;
import com.dalvolix.device.transport.ResponseFuture;
import com.dalvolix.device.transport.TransportException;
import com.dalvolix.protocol.link.EndpointRole;

public abstract class DeviceEndpoint extends CommandChannel {
	/**
	 * These values are passed to future.await. infiniteTimeout is used for range transfers and
	 * file fetches.
	 */
	int timeout = 5;
	int infiniteTimeout = -1;
	int intTimeout = 5;
	private DeviceApiProxy clientEndpoint;
	private DeviceApiServer serverEndpoint;

	/**
	 * Only the CLIENT role builds a proxy, so getApi is null for SERVER.
	 */
	protected DeviceEndpoint(EndpointRole role) {
		switch (role) {
		case CLIENT:
			clientEndpoint = new DeviceApiProxy(this);
			break;
		case SERVER:
			serverEndpoint = new DeviceApiServer(this);
			break;
		}
	}

	// waits for the command's result; returns defVal when the result is null
	protected Object invoke(ResponseFuture future, long wait, Object defVal) {
		try {
			if (future == null) throw new NotConnectedException();
			Object result = future.await(wait);
			return (result == null) ? defVal : result;
		} catch (DecodeException | NotConnectedException e) {
			throw e;
		} catch (TransportException e) {
			throw new NotConnectedException();
		} catch (ResponseException e) {
			throw new ResponseFailedException();
		} catch (Exception e) {
			throw new DecodeException(e.getMessage());
		}
	}
	
	@Override
	public final void shutdown() {
		super.shutdown();
		if (clientEndpoint != null)
			clientEndpoint.stop();
		if (serverEndpoint != null)
			serverEndpoint.stop();
	}

	public final StreamingDeviceApi getApi() {
		return clientEndpoint;
	}
}
