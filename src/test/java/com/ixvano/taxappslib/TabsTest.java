/*
 * Tests for the tab screen, the Contact tab's entries and the back buttons of the pages the tabs
 * open, run under Robolectric. Each test first points the app's HTTP and HTTPS proxy settings at
 * the local calc service. It then starts TabWidgetActivity, or a tab's content activity under it,
 * and checks the intents that clicks start. Data files written with useDataFile take the place of
 * the bundled ones. The inherited finishRequests runs after each test so that no request carries
 * over into the next test.
 */
package com.ixvano.taxappslib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvano.taxappslib.utilities.ContactListViewAdapter;
import com.ixvano.taxappslib.utilities.TaxAppDataManager;
import com.ixvano.taxappslib.xmlparser.XMLObject;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Jobs 3 and 22: the tabs, the Contact tab, and the back buttons of the pages the tabs open */
@RunWith(RobolectricTestRunner.class)
public class TabsTest extends TestSupport {

	/**
	 * Runs before every test, because the map test moves http.proxyPort to its own server and the
	 * proxy must point back at the calc service.
	 */
	@Before
	public void pointAtCalcService() throws Exception {
		TestSupport.startCalcService();
	}

	@Test
	public void theTabsTakeTheirTitlesFromContextAndTheContactTabOnlyWhenItIsNamed() throws Exception {
		// The tab bar in this context names four tabs and has no contact element, so the contact
		// tab is expected to be left out.
		TestSupport.useDataFile("context.xml", "<context><tabbar><about>Who We Are</about><tax>Tax Help</tax><calculators>Sums</calculators>"
				+ "<mileage>Miles</mileage></tabbar><about><aboutus>About Us</aboutus></about></context>");

		TabWidgetActivity tabs = TestSupport.start(TabWidgetActivity.class, null);
		assertEquals("Who We Are", TestSupport.tabSpec(tabs, "about tab").getIndicatorLabel());
		assertEquals("Tax Help", TestSupport.tabSpec(tabs, "tax tab").getIndicatorLabel());
		assertEquals("Sums", TestSupport.tabSpec(tabs, "calculators").getIndicatorLabel());
		assertEquals("Miles", TestSupport.tabSpec(tabs, "mileage").getIndicatorLabel());
		// tabSpec gives null when the tab host has no spec with that tag.
		assertNull(TestSupport.tabSpec(tabs, "contact"));
		assertEquals("about tab", tabs.getTabHost().getCurrentTabTag());
	}

	@Test
	public void eachContactEntryFiresItsIntent() throws Exception {
		// Uses the served Contact data, which is expected to hold exactly one entry.
		Activity contact = TestSupport.startTab(TestSupport.start(TabWidgetActivity.class, null), "contact");
		ListView list = (ListView) contact.findViewById(R.id.listView1);
		assertEquals(1, list.getAdapter().getCount());
		View entry = list.getAdapter().getView(0, null, list);
		assertEquals("Head Office", ((TextView) entry.findViewById(R.id.titleTextView)).getText().toString());
		assertEquals("1 High Street, Leeds LS1 1AA", ((TextView) entry.findViewById(R.id.addressTextView)).getText().toString());
		entry.findViewById(R.id.mapImageView).performClick();
		assertEquals("http://maps.google.co.uk/maps?q=53.7997,+-1.5492&hl=en&sll=53.7997,-1.5492&sspn=0.33928,0.891953&vpsrc=0&t=m&z=16",
				shadowOf(contact).getNextStartedActivity().getDataString());

		// click returns the intent the contact activity started for the tapped view.
		Intent dial = click(contact, entry, "0113 496 0000");
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0113 496 0000", dial.getDataString());

		assertEquals("http://www.example.com", browsed(contact, entry, "http://www.example.com"));
		assertEquals("http://www.twitter.com/exampleaccts", browsed(contact, entry, "@exampleaccts"));
		assertEquals("http://www.linkedin.com/company/example-accountants", browsed(contact, entry, "www.linkedin.com/company/example-accountants"));
		assertEquals("http://blog.example.com", browsed(contact, entry, "blog.example.com"));
		// the Facebook app isn't installed: the page opens in the browser
		assertEquals("https://www.facebook.com/exampleaccountants", browsed(contact, entry, "www.facebook.com/exampleaccountants"));

		// The email address opens a chooser that wraps an ACTION_SEND intent carrying the address
		// as its recipient.
		Intent chooser = click(contact, entry, "info@example.com");
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertArrayEquals(new String[] { "info@example.com" }, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aMapArrivingAfterItsRowWasReusedForAnotherContactIsNotShownThere() throws Exception {
		// The format fills in title, address and latitude; the longitude is fixed, so the two
		// contacts differ by latitude only.
		String contact = "<contact><title>%s</title><address><address>%s</address></address><location><latitude>%s</latitude><longitude>-1.5</longitude>"
				+ "</location><telephone><title>Tel:</title><telephone>0113 496 0000</telephone></telephone></contact>";
		// The contacts sit as CDATA inside a string element, in the same shape as the Contact
		// file.
		TestSupport.useDataFile("Contact.xml", "<string><![CDATA[<contacts>" + String.format(contact, "Leeds", "1 High Street", "53.8")
				+ String.format(contact, "York", "2 Low Street", "53.9") + "</contacts>]]></string>");
		// a map server that answers Leeds at once and York only when the test lets it
		byte[] leedsMap = Files.readAllBytes(Paths.get("src/main/assets/splash.png"));
		// yorkAsked is released when York's map request arrives, and yorkAnswers holds back York's
		// reply until the finally block.
		CountDownLatch yorkAsked = new CountDownLatch(1), yorkAnswers = new CountDownLatch(1);
		// Port 0 takes a free port.
		HttpServer maps = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		maps.createContext("/", exchange -> {
			// Requests are told apart by the first value of the query, which starts with the
			// contact's latitude.
			boolean leeds = exchange.getRequestURI().getQuery().startsWith("center=53.8,");
			if (!leeds) {
				yorkAsked.countDown();
				try {
					yorkAnswers.await();
				} catch (InterruptedException e) {
					throw new IOException(e);
				}
			}
			exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
			// Leeds gets the bytes of splash.png as its map. York gets a 404, and the length -1
			// means no body is sent.
			exchange.sendResponseHeaders(leeds ? 200 : 404, leeds ? leedsMap.length : -1);
			exchange.getResponseBody().write(leeds ? leedsMap : new byte[0]);
			exchange.close();
		});
		maps.start();
		System.setProperty("http.proxyPort", String.valueOf(maps.getAddress().getPort()));
		try {
			Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
			ContactListViewAdapter adapter = new ContactListViewAdapter(activity.getLayoutInflater(),
					(ArrayList<XMLObject>) TaxAppDataManager.INSTANCE.getContactsContent().getObjectAtPath("contacts.contact"), null, 0, activity);
			View row = adapter.getView(0, null, null);
			// Passing row back as the convert view for position 1 makes the adapter reuse it, so
			// the same view now shows York while Leeds's map is still being loaded.
			assertSame(row, adapter.getView(1, row, null));
			// Waits, up to ten seconds, until York's request has reached the server; Leeds's
			// answer has been sent by then.
			TestSupport.waitFor(() -> yorkAsked.getCount() == 0);
			// Delivers anything Leeds's load has posted to the main thread before the background
			// is checked.
			shadowOf(Looper.getMainLooper()).idle();
			// Leeds's map has come, but the row now shows York, whose map is still on its way
			assertNull(row.findViewById(R.id.mapImageView).getBackground());
		} finally {
			// York is released first so that its handler thread can end before finishRequests
			// waits for queued work. Then the server is stopped, and startCalcService restores the
			// proxy port for the tests that follow.
			yorkAnswers.countDown();
			finishRequests();
			maps.stop(0);
			TestSupport.startCalcService();
		}
	}

	@Test
	public void backButtonsReturnToTheTabOfTheirPage() throws Exception {
		TabWidgetActivity tabs = TestSupport.start(TabWidgetActivity.class, null);

		Activity taxTab = TestSupport.startTab(tabs, "tax tab");
		// back checks that the page returns to TabWidgetActivity with CLEAR_TOP set. The activeTab
		// extra is 1 for pages of the tax tab and 0 for pages of the about tab.
		Intent back = back(open(taxTab, "Tax Rates"));
		assertEquals(1, back.getIntExtra("activeTab", -1));
		assertEquals(1, back(open(taxTab, "Key Dates")).getIntExtra("activeTab", -1));
		Activity tips = open(taxTab, "Tax Tips");
		assertEquals(1, back(tips).getIntExtra("activeTab", -1));
		ListView list = (ListView) tips.findViewById(R.id.listView1);
		// Tapping the first tip starts its text page, which also has a back button.
		list.getAdapter().getView(0, null, list).performClick();
		assertEquals(1, back(TestSupport.startNext(tips)).getIntExtra("activeTab", -1));

		Activity aboutTab = TestSupport.startTab(tabs, "about tab");
		assertEquals(0, back(open(aboutTab, "About Us")).getIntExtra("activeTab", -1));
		assertEquals(0, back(open(aboutTab, "Our Services")).getIntExtra("activeTab", -1));

		// the tabs come back on the tab the extra names
		assertEquals("tax tab", TestSupport.start(TabWidgetActivity.class, back).getTabHost().getCurrentTabTag());
	}

	/**
	 * Taps the view showing the given text and starts whatever activity that tap launched.
	 */
	private static Activity open(Activity tab, String button) throws Exception {
		TestSupport.viewWithText(tab, button).performClick();
		return TestSupport.startNext(tab);
	}

	private static Intent back(Activity page) {
		page.findViewById(R.id.backButton).performClick();
		Intent intent = shadowOf(page).getNextStartedActivity();
		assertEquals(TabWidgetActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		return intent;
	}

	/**
	 * Entry clicks are started through the contact activity, so its shadow holds the intent.
	 */
	private static Intent click(Activity contact, View entry, String text) {
		TestSupport.viewWithText(entry, text).performClick();
		return shadowOf(contact).getNextStartedActivity();
	}

	private static String browsed(Activity contact, View entry, String text) {
		Intent intent = click(contact, entry, text);
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getDataString();
	}
}
