package com.ixvano.taxappslib;

import android.app.Activity;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as a device starts it, under Robolectric (its host here), with the calc-service
 * stand-in running, and prints each screen it reaches. Not one of the tests: run it with
 * mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void launch() throws Exception {
		// The service is started before the first screen, so any request the screens send while
		// starting finds it listening. Only its port is printed.
		System.out.println("calc service stand-in on port " + TestSupport.startCalcService().getAddress().getPort());

		SplashScreenActivity splash = TestSupport.start(SplashScreenActivity.class, null);
		print(splash);

		Activity disclaimer = TestSupport.startNext(splash);
		print(disclaimer);

		System.out.println("-- ticks the box and taps Accept");
		((CheckBox) disclaimer.findViewById(R.id.checkBox1)).setChecked(true);
		disclaimer.findViewById(R.id.acceptButton).performClick();

		// The cast holds only if Accept starts the tabs screen. A different next screen ends the
		// run with a ClassCastException.
		TabWidgetActivity tabs = (TabWidgetActivity) TestSupport.startNext(disclaimer);
		System.out.println("== " + tabs.getClass().getSimpleName());
		for (String tag : new String[] { "about tab", "tax tab", "calculators", "mileage", "contact" }) {
			// A tag the tab widget lacks gives null and is left out of the list.
			if (TestSupport.tabSpec(tabs, tag) != null) {
				System.out.println("   tab: " + TestSupport.tabSpec(tabs, tag).getIndicatorLabel());
			}
		}
		print(TestSupport.startTab(tabs, "about tab"));
	}

	private static void print(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName());
		for (String text : TestSupport.visibleTexts(activity)) {
			// Newlines become spaces so each text stays on one indented line.
			System.out.println("   " + text.replace('\n', ' '));
		}
	}
}
