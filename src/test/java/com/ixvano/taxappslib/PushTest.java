/*
 * Robolectric tests of push registration for the full and lite versions, run after the test
 * application's own onCreate has already happened. The first test reads the Airship config and the
 * push manager, then takes the registration service the start queued and runs it through
 * runRegistration. It checks the result in default preferences and in the "GCM" log through
 * logged, then shows that a token refresh queues registration again. The other tests check that a
 * config with no sender makes registration fail, and that a lite-version start queues no service
 * and leaves the shared airship instance as it was.
 */
package com.ixvano.taxappslib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.ixvano.taxappslib.utilities.TaxAppDataManager;
import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.UAirship;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends TestSupport {

	/**
	 * The lite test casts this to TaxAppsApplication, so the runner must create the application as
	 * that class.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void fullVersionTakesOffAndRegistersForPush() throws Exception {
		// TaxAppsApplication.onCreate has run as the device runs it
		AirshipConfigOptions options = UAirship.shared().getAirshipConfigOptions();
		// These values must match the urbanairship config the application loaded at start; only
		// the first allowed transport is checked.
		assertEquals("123456789012", options.gcmSender);
		assertEquals("exampleDevelopmentAppKey", options.developmentAppKey);
		assertEquals("exampleProductionSecret", options.productionAppSecret);
		assertFalse(options.inProduction);
		assertEquals("GCM", options.allowedTransports[0]);
		assertTrue(UAirship.shared().getPushManager().isPushEnabled());
		assertEquals(R.drawable.icon, UAirship.shared().getPushManager().getNotificationFactory().getSmallIconId());
		// assertSame demands the very same NotificationManager object the system service hands
		// out, not just an equal one.
		assertSame(TaxAppDataManager.INSTANCE.getNotificationManager(), app.getSystemService(Application.NOTIFICATION_SERVICE));

		// getNextStartedService removes the oldest recorded service intent, so this consumes the
		// registration queued by onCreate and leaves only later starts for the check after the
		// refresh.
		Intent registration = shadowOf(app).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), registration.getComponent().getClassName());
		runRegistration(registration);
		// The default of false makes the test fail if the flag was never written.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(GCMIntentService.SENT_TOKEN_TO_SERVER, false));
		assertTrue(logged("Device registered for push notifications"));

		// a token refresh registers again
		Intent refresh = new Intent("com.google.android.gms.iid.InstanceID").setPackage(app.getPackageName());
		// Resolving the instance ID action against the package proves the manifest routes token
		// refreshes to this listener service.
		assertEquals(GCMInstanceIDListenerService.class.getName(), app.getPackageManager().resolveService(refresh, 0).serviceInfo.name);
		// startCommand(0, 1) delivers the refresh intent with no flags and start id 1.
		Robolectric.buildService(GCMInstanceIDListenerService.class, refresh).create().startCommand(0, 1);
		assertEquals(GCMIntentService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void withoutASenderIdTheRegistrationFails() throws Exception {
		// The config has no gcmSender element, so registration has no sender to register with.
		TestSupport.useDataFile("urbanairship.xml", "<urbanairship><transport>GCM</transport><inProduction>false</inProduction></urbanairship>");

		runRegistration(new Intent(app, GCMIntentService.class));
		// The default here is true, so the assertion passes only if a false value was actually
		// stored, not merely if the key is absent.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(GCMIntentService.SENT_TOKEN_TO_SERVER, true));
		assertTrue(logged("Device failed to register for push notifications"));
	}

	@Test
	public void liteVersionStartsWithoutPush() throws Exception {
		// Swaps the settings text so fullVersion reads false before the application is started
		// again.
		TestSupport.useSettings("<fullVersion>true</fullVersion>", "<fullVersion>false</fullVersion>");
		// Clears the services queued by the earlier full-version start, so the null on the later
		// check reflects only this second onCreate.
		shadowOf(app).clearStartedServices();
		// Kept to show that the lite start does not take off a new airship.
		UAirship fullVersionAirship = UAirship.shared();

		((TaxAppsApplication) app).onCreate();
		assertFalse(TaxAppDataManager.INSTANCE.isFullVersion());
		assertNull(shadowOf(app).getNextStartedService());
		assertSame(fullVersionAirship, UAirship.shared());
	}

	private void runRegistration(Intent intent) {
		// onHandleIntent is called directly on the test thread after create(), so registration
		// finishes before the next line instead of running on the intent service's worker thread.
		Robolectric.buildIntentService(GCMIntentService.class, intent).create().get().onHandleIntent(intent);
		// Runs any tasks the registration posted to the main looper before the assertions read
		// preferences and the log.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private boolean logged(String message) {
		// Only entries under the "GCM" tag count, and the message must match exactly.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GCM")) {
			if (item.msg.equals(message)) {
				return true;
			}
		}
		return false;
	}
}
