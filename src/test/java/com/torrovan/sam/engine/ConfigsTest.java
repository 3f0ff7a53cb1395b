package com.torrovan.sam.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** The map is configured only from a parsed configuration reply; a failed request must say so. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConfigsTest {
	private StubServer server;

	@After
	public void tearDown() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		if (server != null) {
			server.stop();
		}
	}

	private static void proxy(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	@Test
	public void parsesTheConfigurationReply() throws Exception {
		server = StubServer.start(0);
		proxy(server.getPort());

		Configs configs = Configs.getInstance();
		assertTrue(configs.requestConfig(RuntimeEnvironment.getApplication(), "device-1"));

		assertEquals(Arrays.asList("Torrovan", "Google"), configs.getMapNameList());
		assertEquals(0, configs.getDefaultMaps());
		assertEquals("Street", configs.getDefaultMapsType());
		assertEquals(13.76498, configs.getDefaultLattitude(), 1e-9);
		assertEquals(20, configs.getMaxZoom());
		assertEquals(Arrays.asList(new Locale("en"), new Locale("th")), configs.getMapLanguagesLocale());
		LayerModel street = configs.getFixLayersHash().get("Torrovan").get("Street").get("TH").get(0);
		assertEquals("http://proxy.maps-service.example/tiles/street-th/{0}/{1}/{2}", street.URL);
		assertEquals(2, configs.getFixLayersHash().get("Google").get("Satellite").get("EN").size());
		assertEquals("WMS", configs.getCustomLayers().get("Districts").get(0).requestType);
		assertEquals(Arrays.asList(0, 1), configs.getLayerExpresswayEN().mapAssociation);
		assertEquals(17, configs.getLayerFloor().minZoom);
		assertTrue(configs.getDataAPIHash().get("Floor Plan Name").isEnable);
		assertTrue(configs.isUIEnable() && configs.isFloorplan());
		assertNotNull(configs.getIconMap().get("Google"));
	}

	@Test
	public void failedRequestReturnsFalse() throws Exception {
		int closedPort;
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		proxy(closedPort);

		assertFalse(Configs.getInstance().requestConfig(RuntimeEnvironment.getApplication(), "device-1"));
	}
}
