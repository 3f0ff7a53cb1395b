package com.torrovan.groupmap;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J1ScratchTest {
	@Test
	@Config(qualifiers = "w411dp-h731dp-normal-port-xxhdpi")
	public void phone() throws Exception {
		Activity main = AppHost.launch();
		dump(main.getWindow().getDecorView(), "");
	}

	static void dump(View v, String ind) {
		int[] loc = new int[2];
		v.getLocationOnScreen(loc);
		String t = v instanceof android.widget.TextView ? " '" + ((android.widget.TextView) v).getText() + "'" : "";
		System.out.println("DUMP " + ind + v.getClass().getSimpleName() + " id=" + (v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "-") + " vis=" + v.getVisibility() + " " + loc[0] + "," + loc[1] + " " + v.getWidth() + "x" + v.getHeight() + t);
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
	}
}
