package com.torrovan.groupmap;

import java.net.ProxySelector;

import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * The host's part of a device: a device's platform Apache HTTP client routes requests by the system proxy
 * setting; the httpclient jar from Maven plans direct routes that ignore it. This plans routes through the
 * JVM's ProxySelector as the device's client does, so a DefaultHttpClient reaches the proxy that the JVM
 * proxy setting names. Registered in com/torrovan/groupmap/robolectric.properties.
 */
@Implements(AbstractHttpClient.class)
public class ShadowAbstractHttpClient {
	/**
	 * The client being shadowed, whose scheme registry the planner needs.
	 */
	@RealObject
	private AbstractHttpClient client;

	@Implementation
	protected HttpRoutePlanner createHttpRoutePlanner() {
		// The default ProxySelector reads the JVM proxy properties each time it chooses, so a
		// changed http.proxyPort takes effect without rebuilding the client.
		return new ProxySelectorRoutePlanner(client.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault());
	}
}
