/*
 * Robolectric tests of the start flow, from the splash screen through the disclaimer into the
 * tabbed main screen. On a first start the splash finishes and opens the disclaimer. Accepting
 * without ticking the checkbox shows a "Please Agree" dialog and opens nothing. Ticking it and
 * accepting opens the tab activity with its five labelled tabs, and a later start skips the
 * disclaimer. Declining finishes the disclaimer without starting another activity.
 */
package com.ixvano.taxappslib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends TestSupport {

	@Before
	public void pointAtCalcService() throws Exception {
		// Runs before each test so the activities have a calc service to talk to.
		TestSupport.startCalcService();
	}

	@Test
	public void firstStartShowsTheDisclaimerAndAcceptingItOpensTheTabs() throws Exception {
		SplashScreenActivity splash = TestSupport.start(SplashScreenActivity.class, null);
		// startNext yields the activity that the given one started, here the disclaimer that the
		// splash opens.
		Activity disclaimer = TestSupport.startNext(splash);
		assertTrue(disclaimer instanceof DisclaimerActivity);
		assertTrue(splash.isFinishing());

		disclaimer.findViewById(R.id.acceptButton).performClick();
		assertEquals("Please Agree", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// Null proves the unticked accept opened nothing and only raised the dialog.
		assertNull(shadowOf(disclaimer).getNextStartedActivity());

		((CheckBox) disclaimer.findViewById(R.id.checkBox1)).setChecked(true);
		disclaimer.findViewById(R.id.acceptButton).performClick();
		TabWidgetActivity tabs = (TabWidgetActivity) TestSupport.startNext(disclaimer);
		assertTrue(disclaimer.isFinishing());

		// Tabs are looked up by tag, so these checks hold the tag to the label shown.
		assertEquals("About", TestSupport.tabSpec(tabs, "about tab").getIndicatorLabel());
		assertEquals("Tax", TestSupport.tabSpec(tabs, "tax tab").getIndicatorLabel());
		assertEquals("Calculators", TestSupport.tabSpec(tabs, "calculators").getIndicatorLabel());
		assertEquals("Mileage", TestSupport.tabSpec(tabs, "mileage").getIndicatorLabel());
		assertEquals("Contact", TestSupport.tabSpec(tabs, "contact").getIndicatorLabel());

		// a second start skips the disclaimer
		Activity again = TestSupport.startNext(TestSupport.start(SplashScreenActivity.class, null));
		assertTrue(again.isFinishing());
		// The relaunched splash finishes, and the activity it started is the tab activity, not the
		// disclaimer.
		assertEquals(TabWidgetActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void decliningTheDisclaimerClosesIt() throws Exception {
		Activity disclaimer = TestSupport.startNext(TestSupport.start(SplashScreenActivity.class, null));
		disclaimer.findViewById(R.id.declineButton).performClick();
		// Declining finishes the disclaimer, and the null that follows shows nothing else was
		// opened.
		assertTrue(disclaimer.isFinishing());
		assertNull(shadowOf(disclaimer).getNextStartedActivity());
	}
}
