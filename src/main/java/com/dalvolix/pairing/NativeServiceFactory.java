package com.dalvolix.pairing;

import com.dalvolix.cloud.SocketLink;
import com.dalvolix.cloud.client.CloudContentProvider;
import com.dalvolix.content.PairContentManager;
import com.dalvolix.service.ContentProvider;
import com.dalvolix.service.ServiceFactory;
import com.dalvolix.service.ServiceKind;
import com.dalvolix.service.ServiceType;
import com.dalvolix.station.client.StationContentProvider;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class NativeServiceFactory implements ServiceFactory {

	@Override
	public ServiceType getServiceType() {
		return ServiceType.NATIVE_SERVICE;
	}

	@Override
	public void release() {
		
	}

	/**
	 * LOCAL ignores args. STATION and CLOUD need args[0] as a String host and args[1] as an
	 * Integer port. Anything else gives null.
	 */
	@Override
	public ContentProvider createService(ServiceKind kind, Object...args) {
		switch (kind) {
		case LOCAL:
			return new PairContentManager();
		case STATION:
			// If the StationContentProvider constructor throws, STATION continues to the direct
			// connection below.
			if (args.length >= 2 && args[0] instanceof String && args[1] instanceof Integer) {
				try {
					return new StationContentProvider((String) args[0], (Integer) args[1]);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case CLOUD:
			break;
		default:
			return null;
		}
		// STATION falls back to this direct socket connection as well
		if (args.length >= 2 && args[0] instanceof String && args[1] instanceof Integer) {
			try {
				Socket socket = new Socket();
				// 10 s connect timeout. Any failure is printed and gives null.
				socket.connect(new InetSocketAddress((String) args[0], ((Integer) args[1]).intValue()), 10000);
				SocketLink link = new SocketLink(socket);
				return new CloudContentProvider(link);
			} catch (UnknownHostException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

}
