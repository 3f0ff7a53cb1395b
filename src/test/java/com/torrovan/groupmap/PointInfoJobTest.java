package com.torrovan.groupmap;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.torrovan.groupmap.share.Shared;
import com.torrovan.groupmap.sipa.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-normal-port-xxhdpi")
public class PointInfoJobTest {

	@Before
	public void reset() {
		Shared.poiPoints = null;
	}

	@Test
	public void explore() throws Exception {
		PointInfoActivity info = openPoint("Acme Soft");
		System.out.println("TEXTS " + AppHost.texts(info.getWindow().getDecorView()));
	}

	/** The user taps "search this area" on the main screen, opens the list and taps the POI's row. */
	static PointInfoActivity openPoint(String name) throws Exception {
		final Activity main = AppHost.launch();
		main.findViewById(R.id.search_this_area).performClick();
		AppHost.runUntil(() -> Shared.poiPoints != null && !Shared.poiPoints.isEmpty(), 20000);
		AppHost.run(500);
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("list");
		AppHost.run(500);
		ListView list = (ListView) main.findViewById(android.R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			System.out.println("ROW " + AppHost.texts(row));
			if (AppHost.texts(row).contains(name)) {
				row.performClick();
				break;
			}
		}
		Activity info = AppHost.follow(main);
		assertTrue(String.valueOf(info), info instanceof PointInfoActivity);
		AppHost.run(2000);
		return (PointInfoActivity) info;
	}
}
