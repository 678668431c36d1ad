/*
 * Tests for TaxAppDataManager's data sync, theme colours and the XMLDictionary parser. Before each
 * test a local CalcService serves a temporary folder over HTTP, with a TLS listener beside it. The
 * JVM proxy properties are pointed at both, so sync requests reach that folder, and after each
 * test the properties are restored. Files are placed with serve, whose last-modified time is the
 * date the service reports. The shared listener records each finished flag and fails the test on
 * any failure report, so the tests wait on that list and then check the files cached in the app's
 * files dir and the DateForFile_ entries in userPreferences.
 */
package com.ixvano.taxappslib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.ixvano.calcservice.CalcService;
import com.ixvano.taxappslib.utilities.TaxAppDataManager;
import com.ixvano.taxappslib.xmlparser.XMLDictionary;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 2: the data sync against the calc service, serving a folder of this test's own data files */
@RunWith(RobolectricTestRunner.class)
public class SyncTest extends TestSupport {

	/**
	 * A fresh folder is made for each test and deleted afterwards; it is the root the local
	 * service serves.
	 */
	@Rule
	public TemporaryFolder serverFolder = new TemporaryFolder();

	private HttpServer server;
	private ServerSocket tls;
	/**
	 * The proxy settings found before the test, kept so the After method can put them back.
	 */
	private String proxyHost, proxyPort, tlsProxyHost, tlsProxyPort;
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Collects each synchronisationFinished flag in order; a value of "[true]" proves exactly one
	 * call, reporting true.
	 */
	private final List<Boolean> finished = new ArrayList<Boolean>();

	/**
	 * Any synchronisationFailed call throws, so an unexpected failure ends the test wherever the
	 * listener is invoked.
	 */
	private final TaxAppDataManager.TaxAppDataManagerSynchronisationListener listener = new TaxAppDataManager.TaxAppDataManagerSynchronisationListener() {
		public void synchronisationFinished(boolean b) {
			finished.add(b);
		}

		public void synchronisationFailed(String error) {
			throw new AssertionError(error);
		}
	};

	@Before
	public void serveTheFolder() throws Exception {
		startCalcService();
		// Port 0 lets the system pick a free port, which is read back from the server's address.
		server = CalcService.start(0, serverFolder.getRoot());
		tls = CalcService.startTls(0, server.getAddress().getPort());
		// Saved before overriding, since these are JVM-wide settings that later tests would
		// otherwise inherit.
		proxyHost = System.getProperty("http.proxyHost");
		proxyPort = System.getProperty("http.proxyPort");
		tlsProxyHost = System.getProperty("https.proxyHost");
		tlsProxyPort = System.getProperty("https.proxyPort");
		// These standard java.net proxy properties route HTTP and HTTPS connections that honour
		// them to the local listeners, whatever host the app asks for.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(tls.getLocalPort()));
	}

	@After
	public void restoreTheProxy() throws IOException {
		// stop(0) closes the server at once without waiting for exchanges still in progress.
		server.stop(0);
		tls.close();
		restore("http.proxyHost", proxyHost);
		restore("http.proxyPort", proxyPort);
		restore("https.proxyHost", tlsProxyHost);
		restore("https.proxyPort", tlsProxyPort);
	}

	private static void restore(String property, String value) {
		// System.setProperty rejects a null value, so a property that was unset before the test is
		// cleared instead.
		if (value == null) {
			System.clearProperty(property);
		}
		else {
			System.setProperty(property, value);
		}
	}

	@Test
	public void syncStoresANewerFileWithItsDateAndSkipsOneThatIsNotNewer() throws Exception {
		// AboutUs on the server is dated 2030-01-02T03:04:05, later than the stored
		// 2030-01-01T00:00:00, so it is downloaded and its date stored. Contact's dates are equal,
		// so it is skipped and leaves no cached file.
		serve("AboutUs.xml", "<string>Updated about us</string>", "2030-01-02T03:04:05");
		serve("Contact.xml", "<string>Updated contacts</string>", "2030-01-01T00:00:00");
		preferences().edit()
				.putString("DateForFile_AboutUs", "2030-01-01T00:00:00") // older than the server's
				.putString("DateForFile_Contact", "2030-01-01T00:00:00") // the same as the server's
				.commit();

		TaxAppDataManager.INSTANCE.synchronize(listener, true);
		// The sync reports back asynchronously, so the test waits until the listener has been
		// called.
		TestSupport.waitFor(() -> !finished.isEmpty());

		assertEquals("[true]", finished.toString());
		assertEquals("<string>Updated about us</string>", cached("AboutUs.xml"));
		assertEquals("2030-01-02T03:04:05", preferences().getString("DateForFile_AboutUs", null));
		assertFalse(new File(app.getFilesDir(), "Contact.xml").exists());
		assertEquals("2030-01-01T00:00:00", preferences().getString("DateForFile_Contact", null));

		// Initialising again makes the manager read the cached AboutUs.xml, whose string text is
		// then returned without its tags.
		TaxAppDataManager.INSTANCE.initialise(app);
		assertEquals("Updated about us", TaxAppDataManager.INSTANCE.getAboutUsContent());
	}

	@Test
	public void theLiteVersionSkipsServicesNewsAndTestimonials() throws Exception {
		TestSupport.useSettings("<fullVersion>true</fullVersion>", "<fullVersion>false</fullVersion>");
		// TaxTips is served as a control that the lite version still fetches.
		for (String key : new String[] { "Services", "News", "Testimonials", "TaxTips" }) {
			serve(key + ".xml", "<string>" + key + "</string>", "2030-01-01T00:00:00");
		}

		TaxAppDataManager.INSTANCE.synchronize(listener, true);
		TestSupport.waitFor(() -> !finished.isEmpty());

		assertEquals("<string>TaxTips</string>", cached("TaxTips.xml"));
		for (String key : new String[] { "Services", "News", "Testimonials" }) {
			assertFalse(key, new File(app.getFilesDir(), key + ".xml").exists());
			// The skipped files must leave no stored date either, so a later full-version sync
			// would still fetch them.
			assertNull(key, preferences().getString("DateForFile_" + key, null));
		}
		assertTrue(preferences().contains("DateForFile_TaxTips"));
	}

	@Test
	public void aSyncThatCannotReachTheServiceEndsAsFailed() throws Exception {
		// This listener records failures instead of throwing, so the expected failure can be
		// asserted.
		List<String> failed = new ArrayList<String>();
		TaxAppDataManager.TaxAppDataManagerSynchronisationListener failing = new TaxAppDataManager.TaxAppDataManagerSynchronisationListener() {
			public void synchronisationFinished(boolean b) {
				finished.add(b);
			}

			public void synchronisationFailed(String error) {
				failed.add(error);
			}
		};
		// With the TLS listener closed, the HTTPS proxy port refuses connections, so the first
		// request, for the update dates, fails.
		tls.close();
		TaxAppDataManager.INSTANCE.synchronize(failing, true);
		TestSupport.waitFor(() -> !failed.isEmpty());
		assertEquals("[Failed getting the update dates]", failed.toString());
		// The syncing flag must be cleared on failure, otherwise a later synchronize call could
		// find it still set.
		assertFalse(TaxAppDataManager.INSTANCE.isSyncronising());
	}

	@Test
	public void anIndentedColourReadsAndAThemeColourThatCannotBeReadFallsBackToBlack() throws Exception {
		// Inserts a newline and tabs inside primary_color, so this checks that the parser ignores
		// that whitespace.
		TestSupport.useSettings("<primary_color><r>0</r>", "<primary_color>\n\t\t<r>0</r>");
		assertEquals(Color.rgb(0, 94, 184), TaxAppDataManager.INSTANCE.getThemeColour());

		// A non-numeric red value makes the theme colour unreadable, and asking for a page colour
		// that is not defined then yields Color.BLACK.
		TestSupport.useSettings("<primary_color><r>0</r>", "<primary_color><r>none</r>");
		assertEquals(Color.BLACK, TaxAppDataManager.INSTANCE.getColourForPage("NoSuchPage_color"));
	}

	@Test
	public void theParserKeepsRepeatedTextElementsCountsItsObjectsAndResolvesWhatIsNotThereToNull() {
		XMLDictionary list = new XMLDictionary(new ByteArrayInputStream("<list><item>one</item><item>two</item></list>".getBytes()));
		// The two repeated item elements are gathered into one ArrayList at path "list.item".
		assertEquals(2, ((ArrayList<?>) list.getObjectAtPath("list.item")).size());
		// A numeric segment picks an entry, and the name after it reads that entry's text, so
		// "list.item.0.item" gives "one".
		assertEquals("one", list.getObjectAtPath("list.item.0.item"));
		assertEquals("two", list.getObjectAtPath("list.item.1.item"));
		// The document holds one top-level object, the list element.
		assertEquals(1, list.getXmlObjectCount());

		assertNull(list.getXMLDictionary().get(0).getObjectAtPath("missing.item"));
		// A path ending at an index with no element name after it resolves to null rather than to
		// the entry.
		assertNull(list.getXMLDictionary().get(0).getObjectAtPath("list.item.0"));
		// A file that does not exist gives a dictionary whose lookups resolve to null instead of
		// throwing.
		assertNull(new XMLDictionary(new File(app.getFilesDir(), "NoSuchFile.xml").getPath()).getObjectAtPath("string"));
	}

	/** Puts a data file in the served folder, last modified at the given time (the date the service gives for it) */
	private void serve(String name, String content, String date) throws Exception {
		// newFile fails if the name already exists, so each name can be served only once per test.
		File file = serverFolder.newFile(name);
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
		// The date is parsed in the JVM's default time zone into epoch milliseconds for the file's
		// modified time.
		file.setLastModified(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(date).getTime());
	}

	private SharedPreferences preferences() {
		// Mode 0 is MODE_PRIVATE; this named file holds the DateForFile_ entries the sync writes.
		return app.getSharedPreferences("userPreferences", 0);
	}

	private String cached(String name) throws Exception {
		// Reads the whole cached copy from the app's files dir as UTF-8 text.
		return new String(Files.readAllBytes(new File(app.getFilesDir(), name).toPath()), StandardCharsets.UTF_8);
	}
}
