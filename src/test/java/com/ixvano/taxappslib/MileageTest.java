/*
 * Exercises the mileage logger under Robolectric. It starts a tracked journey from Log Mileage,
 * feeds simulated GPS fixes and checks Current Journey, the notification and the journey saved
 * with its route. It also covers journeys saved by hand, the reports list with its CSV email, and
 * How To Use. A class-wide Geocoder shadow turns each point into an address line of its latitude
 * and longitude, so the addresses asserted are those numbers; two tests swap in other geocoders.
 * ActiveJourney.INSTANCE is app-wide state shared by the screens and is reset after every test.
 */
package com.ixvano.taxappslib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.ixvano.taxappslib.location.BackgroundLocationService;
import com.ixvano.taxappslib.sqlite.Journey;
import com.ixvano.taxappslib.sqlite.JourneyDataSource;
import com.ixvano.taxappslib.sqlite.LatLong;
import com.ixvano.taxappslib.sqlite.LatLongDataSource;
import com.ixvano.taxappslib.utilities.JourneysListViewAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

/**
 * The mileage logger: tracking a journey by location, logging one by hand, the reports and How To Use
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MileageTest.ShadowAddressGeocoder.class)
public class MileageTest extends TestSupport {

	/**
	 * Geocoder that finds an address for every point: its latitude and longitude
	 */
	@Implements(Geocoder.class)
	public static class ShadowAddressGeocoder {
		/**
		 * Ignores maxResults and always returns one address; Java prints 51.50 as 51.5, giving
		 * texts such as "51.5,-0.12".
		 */
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address address = new Address(Locale.UK);
			address.setAddressLine(0, latitude + "," + longitude);
			return Collections.singletonList(address);
		}
	}

	/**
	 * The application context, used for data sources, system services and shared preferences.
	 */
	private final Context mContext = RuntimeEnvironment.getApplication();

	@After
	public void clearActiveJourney() {
		// The active journey is app-wide and would outlive the test
		ActiveJourney.INSTANCE.setActive(false);
		// Every field the tests can set is reset, including the API client and the GPS-miles
		// listener.
		ActiveJourney.INSTANCE.setLatLongs(new ArrayList<LatLng>());
		ActiveJourney.INSTANCE.setGoogleApiClient(null);
		ActiveJourney.INSTANCE.setOnGPSMilesUpdatedListsner(null);
	}

	@Test
	public void mapShowsTheRouteAgainAfterARotation() {
		// Two points are set before the map starts; after recreate, the new activity must draw
		// them again as its first polyline.
		ActiveJourney.INSTANCE.setLatLongs(new ArrayList<LatLng>(Arrays.asList(new LatLng(51.50, -0.12), new LatLng(51.51, -0.12))));
		ActivityController<MapActivity> controller = Robolectric.buildActivity(MapActivity.class).setup();
		controller.recreate();
		MapView map = (MapView) controller.get().findViewById(R.id.mapView);
		assertEquals(2, map.getMap().getPolylines().get(0).getPoints().size());
	}

	@Test
	public void datePickerShownDuringARotationStillSetsTheDate() {
		ActivityController<LogMileageActivity> controller = Robolectric.buildActivity(LogMileageActivity.class).setup();
		// idle lets the click's dialog show before the activity is recreated, so the picker is the
		// latest dialog once the rotation has happened.
		controller.get().findViewById(R.id.datePicker).performClick();
		idle();
		controller.recreate();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_YEAR, -1);
		// Picking yesterday must reach the recreated activity's date field, in the format date(1)
		// gives.
		picker.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(date(1), text(controller.get(), R.id.datePicker));
	}

	/**
	 * Geocoder that finds an address for every point, and notes the thread that looked it up
	 */
	@Implements(Geocoder.class)
	public static class ShadowThreadGeocoder extends ShadowAddressGeocoder {
		/**
		 * volatile, so the write made on the lookup thread is seen by the test thread.
		 */
		static volatile Thread lookedUpOn;

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			// Records the calling thread, then returns the same address as the parent shadow.
			lookedUpOn = Thread.currentThread();
			return super.getFromLocation(latitude, longitude, maxResults);
		}
	}

	@Test
	@Config(shadows = ShadowThreadGeocoder.class)
	public void trackingLooksUpTheAddressAwayFromTheMainThread() {
		NotificationManager notifications = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		// The first fix marks ActiveJourney active; the connected callback does nothing.
		new BackgroundLocationService(mContext, notifications, new BackgroundLocationService.OnLocationConnectedListener() {
			@Override
			public void OnLocationConnected() {
			}

			@Override
			public void OnFirstUpdate(Location location) {
				ActiveJourney.INSTANCE.setActive(true);
			}
		}).onStart();
		// Runs what onStart posted before any fix is fed.
		idle();
		feed(51.50, 0);
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		// The notification title is the looked-up address, and the lookup ran on a thread other
		// than the main looper's.
		assertEquals("51.5,-0.12", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertNotSame(Looper.getMainLooper().getThread(), ShadowThreadGeocoder.lookedUpOn);
	}

	@Test
	public void reportRowReusedForACheckedOutJourneyOpensNothing() {
		saveJourney("Site visit", date(1));
		JourneyDataSource source = new JourneyDataSource(mContext);
		source.open();
		// Checks out the second journey directly through the data source, so the list holds one
		// open and one checked-out journey.
		source.checkOut(String.valueOf(saveJourney("Client visit", date(2))));
		source.close();
		List<Journey> open = journeys();
		// Sorts by hasCheckedOut ascending: the open journey lands at 0 and the checked-out one at
		// 1.
		Collections.sort(open, (a, b) -> a.getHasCheckedOut() - b.getHasCheckedOut());

		JourneyReportsActivity reports = Robolectric.buildActivity(JourneyReportsActivity.class).setup().get();
		JourneysListViewAdapter adapter = new JourneysListViewAdapter(reports.getLayoutInflater(), reports);
		adapter.setJourneys(open);
		// Builds row 0, then passes it as convertView for row 1, so the checked-out journey is
		// shown in a recycled row first set up for an open one.
		View row = adapter.getView(1, adapter.getView(0, null, null), null);
		// Neither tapping the row nor View on map may start an activity for the checked-out
		// journey.
		row.performClick();
		row.findViewById(R.id.viewOnMapTextView).performClick();
		assertNull(shadowOf(reports).getNextStartedActivity());
	}

	@Test
	public void trackedJourneyFollowsTheLocationsAndIsSavedWithItsRoute() {
		// Save with From and To empty starts tracking
		LogMileageActivity log = Robolectric.buildActivity(LogMileageActivity.class).setup().get();
		type(log, R.id.reasonForJourneyEditText, "Client visit");
		// With no From and To, Save shows the Acquiring Location dialog while it waits for the
		// first fix.
		log.findViewById(R.id.saveButton).performClick();
		assertEquals("Acquiring Location", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
		idle();
		feed(51.50, 0);
		// The first fix makes the journey active, shows the toast and closes Log Mileage.
		assertTrue(ActiveJourney.INSTANCE.isActive());
		assertEquals("Tracking Journey", ShadowToast.getTextOfLatestToast());
		assertTrue(log.isFinishing());

		// Current Journey follows the locations, as does the notification
		ActivityController<CurrentJourneyActivity> controller = Robolectric.buildActivity(CurrentJourneyActivity.class).setup();
		CurrentJourneyActivity current = controller.get();
		feed(51.51, 3);
		// From 51.50 to 51.51, 0.01 degree of latitude is about 1.11 km, about 0.69 miles.
		assertEquals("0.69", text(current, R.id.totalMilesByGPSTextView));
		// To shows the address of the latest fix, as the geocoder shadow spells it.
		assertEquals("51.51,-0.12", text(current, R.id.journeyToTextView));
		NotificationManager notifications = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("GPS miles: 0.69", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// View on map shows the route so far
		current.findViewById(R.id.viewOnMapTextView).performClick();
		// routeOf starts the map from the intent and lists its polyline's latitudes.
		assertEquals("[51.5, 51.51]", routeOf(shadowOf(current).getNextStartedActivity()));
		// Back from the map it still shows the one card (after the no-journey text)
		controller.pause().resume();
		assertEquals(2, ((ViewGroup) current.findViewById(R.id.background)).getChildCount());

		// End saves it with its points and clears it; no more points are taken
		current.findViewById(R.id.finish_button).performClick();
		// Confirms End in the alert; the idle after it lets the save finish.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Journey journey = journeys().get(0);
		// Reason, From and To come from the first and latest fixes, with the GPS miles counted
		// between them.
		assertEquals("Client visit 51.5,-0.12 51.51,-0.12 0.69", journey.getReason() + " " + journey.getJourneyFrom()
				+ " " + journey.getJourneyTo() + " " + journey.getTotalMilesByGPS());
		assertEquals(2, latLongs(journey.getID()).size());
		assertFalse(ActiveJourney.INSTANCE.isActive());
		// After End there is no notification and the active_journey preferences are empty, and a
		// later fix leaves the two points alone, so tracking has stopped.
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
		assertTrue(mContext.getSharedPreferences("active_journey", Context.MODE_PRIVATE).getAll().isEmpty());
		feed(51.52, 6);
		assertEquals(2, ActiveJourney.INSTANCE.getLatLongs().size());
	}

	@Test
	public void journeyTypedByHandIsSavedWithItsMilesWorkedOut() {
		LogMileageActivity log = Robolectric.buildActivity(LogMileageActivity.class).setup().get();

		// Each string is start, finish, private and business miles: 150 - 100 = 50 miles, 10
		// private, 40 business; 80 private is cut to 50, leaving 0 business; a finish of 150 below
		// a start of 200 becomes 200, giving 0 miles.
		assertEquals("100 150 10 40", saveByHand(log, "100", "150", "10"));
		// Private miles can't be more than the distance
		assertEquals("100 150 50 0", saveByHand(log, "100", "150", "80"));
		// A finish reading below the start one is set to the start
		assertEquals("200 200 0 0", saveByHand(log, "200", "150", ""));
		// An empty reading counts as 0
		assertEquals("100 100 0 0", saveByHand(log, "100", "", ""));
		// An empty start is stored as empty but counted as 0: 150 miles, 10 private, 140 business.
		assertEquals(" 150 10 140", saveByHand(log, "", "150", "10"));

		// From and To were typed, so no Acquiring Location dialog ever showed.
		assertNull(ShadowDialog.getLatestDialog());
		// The form is cleared after each save.
		assertEquals("", text(log, R.id.journeyFromEditText));
	}

	@Test
	public void logMileageRefusesAFutureDate() {
		LogMileageActivity log = Robolectric.buildActivity(LogMileageActivity.class).setup().get();
		log.findViewById(R.id.datePicker).performClick();
		// date(-1) is tomorrow; onDateSelected is called directly, as the picker would call it.
		log.onDateSelected(date(-1));
		assertEquals(date(0), text(log, R.id.datePicker));
		assertEquals("The journey cannot be in the future", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void reportsListTheJourneysBetweenTheDates() {
		saveJourney("Today", date(0));
		saveJourney("Three days ago", date(3));
		saveJourney("Ten days ago", date(10));
		JourneyReportsActivity reports = Robolectric.buildActivity(JourneyReportsActivity.class).setup().get();
		// The default dates take in today and three days ago, but not ten days ago.
		assertEquals(2, reportCount(reports));

		// A to-date after today is set back to today
		reports.findViewById(R.id.dateToTextView).performClick();
		reports.onDateSelected(date(-2));
		assertEquals(date(0), text(reports, R.id.dateToTextView));

		// A from-date after the to-date is set to it
		reports.findViewById(R.id.dateFromTextView).performClick();
		reports.onDateSelected(date(-2));
		assertEquals(date(0), text(reports, R.id.dateFromTextView));
		// From and to both today leaves only the Today journey.
		assertEquals(1, reportCount(reports));

		reports.findViewById(R.id.dateFromTextView).performClick();
		reports.onDateSelected(date(10));
		// A from-date ten days back takes in all three.
		assertEquals(3, reportCount(reports));

		// Newest first by date, not by the text
		saveJourney("Site visit", "03 Dec 2024");
		// These two fixed dates compare the other way as plain text, since the later one's day
		// digits are lower.
		saveJourney("Site visit", "28 Nov 2024");
		reports.findViewById(R.id.dateFromTextView).performClick();
		reports.onDateSelected("28 Nov 2024");
		ListView list = (ListView) reports.findViewById(R.id.journeysListView);
		// From the earlier fixed date five journeys show, and the older of the two must be last,
		// at index 4.
		assertEquals("28 Nov 2024", ((Journey) list.getAdapter().getItem(4)).getDate());
	}

	@Test
	public void reportOpensItsJourneyAndShowsItsRoute() {
		long id = saveJourney("Site visit", date(1));
		// Two points for the journey; routeOf prints 53.80 as 53.8.
		savePoint(id, "53.80", "-1.55");
		savePoint(id, "53.96", "-1.08");
		JourneyReportsActivity reports = Robolectric.buildActivity(JourneyReportsActivity.class).setup().get();
		ListView list = (ListView) reports.findViewById(R.id.journeysListView);
		View item = list.getAdapter().getView(0, null, list);

		// Tapping the row starts Log Mileage, which is built from that intent and shows the
		// journey's reason, From and To.
		item.performClick();
		LogMileageActivity log = Robolectric.buildActivity(LogMileageActivity.class,
				shadowOf(reports).getNextStartedActivity()).setup().get();
		assertEquals("Site visit Leeds York", text(log, R.id.reasonForJourneyEditText) + " "
				+ text(log, R.id.journeyFromEditText) + " " + text(log, R.id.journeyToEditText));

		item.findViewById(R.id.viewOnMapTextView).performClick();
		assertEquals("[53.8, 53.96]", routeOf(shadowOf(reports).getNextStartedActivity()));
	}

	@Test
	public void emailSendsTheJourneysAsCsv() throws Exception {
		JourneyReportsActivity reports = Robolectric.buildActivity(JourneyReportsActivity.class).setup().get();
		// With no journeys, Email only shows a toast and sends nothing.
		reports.findViewById(R.id.emailButton).performClick();
		assertEquals("No Reports found", ShadowToast.getTextOfLatestToast());

		saveJourney("Site visit", date(1));
		reports.findViewById(R.id.emailButton).performClick();
		Intent send = shadowOf(reports).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The CSV is read from the stream URI's path; get(1) skips the first line and reads the
		// journey's row.
		File csv = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals("Ann,AB12 CDE,Site visit,Leeds,York," + date(1) + ",100,150,10,40,0.0,18.0",
				Files.readAllLines(csv.toPath()).get(1));
	}

	@Test
	public void howToUseShowsItsFourTexts() {
		HowToUseActivity howTo = Robolectric.buildActivity(HowToUseActivity.class).setup().get();
		int[] views = { R.id.loggingAJourneyTextView, R.id.completingAJourneyTextView,
				R.id.reportingTextView, R.id.exportingTextView };
		int[] texts = { R.string.logging_a_journey_text, R.string.completing_a_journey_text,
				R.string.reporting_text, R.string.exporting_text };
		// Each view must show its string resource.
		for (int i = 0; i < views.length; i++) {
			assertEquals(howTo.getString(texts[i]), text(howTo, views[i]));
		}
		// What Current Journey does: the card can't be tapped
		assertEquals("Open Current Journey to follow the active journey: its GPS miles and its To address update as you"
				+ " travel. Tap View on map to see the route so far, or End to save the journey with its route.",
				text(howTo, R.id.completingAJourneyTextView));
	}

	/**
	 * Feeds the GPS a location at the given latitude, the given seconds into the journey
	 */
	private void feed(double latitude, int seconds) {
		// Longitude is fixed; the time in ms and the elapsed realtime in ns both come from
		// seconds, so fixes fed at 0, 3 and 6 are 3 s apart on either clock.
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(-0.12);
		location.setTime(seconds * 1000L);
		location.setElapsedRealtimeNanos(seconds * 1000000000L);
		shadowOf((LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		idle();
		// Its address is looked up in the background: let the lookups end, then show what they found
		CompletableFuture.runAsync(() -> { }, AsyncTask.SERIAL_EXECUTOR).join();
		// SERIAL_EXECUTOR runs its tasks one at a time in order, so the empty task joined above
		// ends only after the lookups queued before it; this idle then delivers what they posted.
		idle();
	}

	/**
	 * Types a journey with its meter readings and private miles, saves it and returns its
	 * start, finish, private and business miles as saved
	 */
	private String saveByHand(LogMileageActivity log, String start, String finish, String personal) {
		// Reason, From and To are the same each time; only the readings vary.
		type(log, R.id.reasonForJourneyEditText, "Site visit");
		type(log, R.id.journeyFromEditText, "Leeds");
		type(log, R.id.journeyToEditText, "York");
		type(log, R.id.odoMeterStartEditText, start);
		type(log, R.id.odoMeterFinishEditText, finish);
		type(log, R.id.totalPersonalMilesEditText, personal);
		log.findViewById(R.id.saveButton).performClick();
		// Takes the first journey getAllJourneys returns as the one just saved.
		Journey journey = journeys().get(0);
		return journey.getOdoMeterStart() + " " + journey.getOdoMeterFinish() + " "
				+ journey.getTotalPersonalMiles() + " " + journey.getTotalBusinessMiles();
	}

	/**
	 * Starts the map and returns the latitudes of the route drawn on it
	 */
	private String routeOf(Intent intent) {
		MapActivity map = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
		List<Double> latitudes = new ArrayList<Double>();
		// Only the first polyline is read.
		for (LatLng point : ((MapView) map.findViewById(R.id.mapView)).getMap().getPolylines().get(0).getPoints()) {
			latitudes.add(point.latitude);
		}
		return latitudes.toString();
	}

	private long saveJourney(String reason, String date) {
		// Each data helper opens its source, does one operation and closes it, so none of them
		// leaves a database open.
		JourneyDataSource journeys = new JourneyDataSource(mContext);
		journeys.open();
		// Stores readings of 100 and 150, 10 private and 40 business miles, and the name and
		// postcode values the CSV tests expect; the error callback fails the test.
		Journey journey = journeys.createJourney(date, reason, "Leeds", "York", "100", "150", "10", "40",
				"0.00", "Ann", "AB12 CDE", 0, new JourneyDataSource.OnJourneyCreatedListener() {
					@Override
					public void OnJourneyCreated(long journeyID) {
					}

					@Override
					public void OnErrorReceived(String message) {
						fail(message);
					}
				});
		journeys.close();
		// Returns the new journey's id for points and checkouts.
		return journey.getID();
	}

	private void savePoint(long journeyID, String latitude, String longitude) {
		LatLongDataSource points = new LatLongDataSource(mContext);
		points.open();
		points.createLatLong(String.valueOf(journeyID), latitude, longitude,
				new LatLongDataSource.OnLatLongCreatedListener() {
					@Override
					public void OnLatLongCreated(LatLong latLong) {
					}

					@Override
					public void OnErrorReceived(String errorMessage) {
						fail(errorMessage);
					}
				});
		points.close();
	}

	private List<Journey> journeys() {
		JourneyDataSource journeys = new JourneyDataSource(mContext);
		journeys.open();
		List<Journey> all = journeys.getAllJourneys();
		journeys.close();
		return all;
	}

	private List<LatLong> latLongs(long journeyID) {
		LatLongDataSource points = new LatLongDataSource(mContext);
		points.open();
		// The journey id is passed as a string.
		List<LatLong> journeyPoints = points.getLatLongsForJourneyID(String.valueOf(journeyID));
		points.close();
		return journeyPoints;
	}

	private static int reportCount(JourneyReportsActivity reports) {
		// Counts the rows the list's adapter holds.
		return ((ListView) reports.findViewById(R.id.journeysListView)).getAdapter().getCount();
	}

	private static String date(int daysAgo) {
		Calendar c = Calendar.getInstance();
		// A negative daysAgo gives a future day; the format is the one the date fields show.
		c.add(Calendar.DAY_OF_YEAR, -daysAgo);
		return new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(c.getTime());
	}

	private static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void idle() {
		// Runs the main looper's queued tasks, including those posted by clicks and lookups.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	@Config(shadows = ShadowNoAddressGeocoder.class)
	public void trackingStartsWhenTheStartAddressCantBeFound() {
		// The geocoder finds no address, then fails
		for (double latitude : new double[] { 0, 51.50 }) {
			// Latitude 0 gets the empty result and 51.50 gets the IOException.
			LogMileageActivity log = Robolectric.buildActivity(LogMileageActivity.class).setup().get();
			type(log, R.id.reasonForJourneyEditText, "Client visit");
			log.findViewById(R.id.saveButton).performClick();
			idle();
			feed(latitude, 0);
			// Either way Log Mileage closes, the Acquiring Location dialog is dismissed and From
			// stays empty.
			assertTrue(log.isFinishing());
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			assertEquals("", ActiveJourney.INSTANCE.getJourneyFrom());
		}
	}

	@Test
	public void reportsLeaveNoDatabaseOpen() {
		saveJourney("Site visit", date(1));
		JourneyReportsActivity reports = Robolectric.buildActivity(JourneyReportsActivity.class).setup().get();
		// A new date and the email each read the journeys
		reports.findViewById(R.id.dateFromTextView).performClick();
		// Both the date change and the email read the journeys, and each read must close its
		// database.
		reports.onDateSelected(date(3));
		reports.findViewById(R.id.emailButton).performClick();
		assertEquals(0, unclosedDatabases());
	}

	@Test
	public void csvQuotesTheFieldsHoldingCommasOrQuotes() throws Exception {
		saveJourney("Visit \"A\", then B", date(1));
		JourneyReportsActivity reports = Robolectric.buildActivity(JourneyReportsActivity.class).setup().get();
		reports.findViewById(R.id.emailButton).performClick();
		File csv = new File(((Uri) shadowOf(reports).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		// The reason field is wrapped in quotes with its inner quotes doubled, while the other
		// fields stay bare.
		assertEquals("Ann,AB12 CDE,\"Visit \"\"A\"\", then B\",Leeds,York," + date(1) + ",100,150,10,40,0.0,18.0",
				Files.readAllLines(csv.toPath()).get(1));
	}

	/**
	 * Geocoder that finds no address at latitude 0 and elsewhere fails, as with no network
	 */
	@Implements(Geocoder.class)
	public static class ShadowNoAddressGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
			// The exact compare matches the latitude fed as 0.
			if (latitude == 0) {
				return Collections.emptyList();
			}
			throw new IOException("No network");
		}
	}

	/**
	 * The databases opened in this test and not closed, whether collected or not
	 */
	private static long unclosedDatabases() {
		// CloseGuard records each resource opened and not closed; only those whose recorded stack
		// mentions SQLiteDatabase are counted.
		return ShadowCloseGuard.getErrors().stream()
				.filter(opened -> Arrays.toString(opened.getStackTrace()).contains("SQLiteDatabase")).count();
	}
}
