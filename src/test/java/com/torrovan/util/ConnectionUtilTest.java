/*
 * Checks ConnectionUtil.getConnectionStatus against network states set through Robolectric's
 * ConnectivityManager shadow. A device with no mobile network, whose active network is connected
 * Wi-Fi, counts as connected. Wi-Fi that is still connecting, with no active network, does not.
 */
package com.torrovan.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ConnectionUtilTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

	/**
	 * The detailed state is always CONNECTED and availability always true here, so the two tests
	 * differ only in the coarse State and in what is set as the active network.
	 */
	private static NetworkInfo wifi(NetworkInfo.State state) {
		return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
				true, state);
	}

	@Test
	public void aWifiOnlyDeviceOnWifiIsConnected() {
		NetworkInfo wifi = wifi(NetworkInfo.State.CONNECTED);
		// A null TYPE_MOBILE entry models a Wi-Fi-only device, so a true result cannot come from a
		// mobile network.
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(manager).setActiveNetworkInfo(wifi);
		assertTrue(ConnectionUtil.getConnectionStatus(context));
	}

	@Test
	public void wifiStillConnectingWithNoActiveNetworkIsNotConnected() {
		shadowOf(manager).setActiveNetworkInfo(null);
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi(NetworkInfo.State.CONNECTING));
		assertFalse(ConnectionUtil.getConnectionStatus(context));
	}
}
