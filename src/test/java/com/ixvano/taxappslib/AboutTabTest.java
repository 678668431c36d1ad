/*
 * Robolectric tests of the About tab. Each test starts the tab screen through TestSupport,
 * switches to the about tab, and checks the buttons, the pages they open and the HTML those pages
 * load. Some tests first replace a data file or the settings to check link placement, characters
 * that a data: URL would mangle, and the lite build showing the About Us text directly. The
 * private helpers at the end open a page by its button text, build a list's first row, and read a
 * page's title and web view.
 */
package com.ixvano.taxappslib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvano.taxappslib.utilities.TaxAppDataManager;
import com.ixvano.taxappslib.xmlparser.XMLObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 4: the About tab, full and lite */
@RunWith(RobolectricTestRunner.class)
public class AboutTabTest extends TestSupport {

	/**
	 * Runs before each test.
	 */
	@Before
	public void pointAtCalcService() throws Exception {
		TestSupport.startCalcService();
	}

	@Test
	public void theButtonsFollowTheAboutItemsWithTheLinkAtItsPositionAndTheLinkOpensItsTarget() throws Exception {
		Activity about = aboutTab();
		assertTrue(about instanceof AboutTabActivity);
		// Checks the visible texts in exact order, so both the labels and where the website link
		// sits among them are tested.
		assertEquals(Arrays.asList("About Us", "Our Services", "Our Website", "News & Events", "Testimonials", "Disclaimer & About App"),
				TestSupport.visibleTexts(about));

		TestSupport.viewWithText(about, "Our Website").performClick();
		// The click must start a VIEW intent whose data is the link's target.
		Intent link = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://www.example.com/", link.getDataString());
	}

	@Test
	public void testListPlacesEachLinkAtItsPositionOrAtTheEnd() throws Exception {
		// There are five fixed items and three links with positions 1, 99 and 3. Counting from 1,
		// First goes first and Third goes third, and 99 is past the eight entries, so Last goes at
		// the end.
		TestSupport.useDataFile("context.xml", "<context><about><aboutus>About Us</aboutus><services>Our Services</services>"
				+ "<news>News &amp; Events</news><testimonials>Testimonials</testimonials><disclaimer>Disclaimer</disclaimer>"
				+ "<link1><position>1</position><title>First</title><target>http://first.example/</target></link1>"
				+ "<link2><position>99</position><title>Last</title><target>http://last.example/</target></link2>"
				+ "<link3><position>3</position><title>Third</title><target>http://third.example/</target></link3>"
				+ "</about></context>");

		List<String> labels = new ArrayList<String>();
		for (Object item : TaxAppDataManager.INSTANCE.getAboutItems()) {
			// Links come back as XMLObject and are read through getLinkTitle, while fixed items
			// are plain strings.
			labels.add(item instanceof XMLObject ? TaxAppDataManager.INSTANCE.getLinkTitle((XMLObject) item) : (String) item);
		}
		assertEquals(Arrays.asList("First", "About Us", "Third", "Our Services", "News & Events", "Testimonials", "Disclaimer", "Last"), labels);
	}

	@Test
	public void aboutUsTestimonialsAndTheDisclaimerOpenTheirText() throws Exception {
		Activity about = aboutTab();

		Activity aboutUs = open(about, "About Us");
		assertEquals("About Us", titleOf(aboutUs));
		// The text pages load their HTML with a base URL, so the test reads the last such load and
		// looks for a phrase in it.
		assertTrue(shadowOf(content(aboutUs)).getLastLoadDataWithBaseURL().data.contains("a firm of chartered accountants"));

		Activity testimonials = open(about, "Testimonials");
		assertEquals("Testimonials", titleOf(testimonials));
		assertTrue(shadowOf(content(testimonials)).getLastLoadDataWithBaseURL().data.contains("Clear advice and always on time."));

		Activity disclaimer = open(about, "Disclaimer & About App");
		assertEquals("Disclaimer & About App", titleOf(disclaimer));
		String shown = shadowOf(content(disclaimer)).getLastLoadDataWithBaseURL().data;
		assertTrue(shown.contains("general guidance only and is not advice"));
		// The disclaimer page must also carry the stylesheet link.
		assertTrue(shown.contains("<link href=\"style.css\""));
	}

	@Test
	public void servicesAndNewsRowsShowIconHeadingAndDateAndOpenTheirText() throws Exception {
		Activity about = aboutTab();

		Activity services = open(about, "Our Services");
		// Services opens the generic table, titled Services, although its button reads Our
		// Services.
		assertTrue(services instanceof GenericTableActivity);
		assertEquals("Services", titleOf(services));
		View service = firstRow(services);
		assertNotNull(((ImageView) service.findViewById(R.id.iconImageView)).getDrawable());
		assertEquals("Tax returns", ((TextView) service.findViewById(R.id.titleTextView)).getText().toString());
		service.performClick();
		Activity serviceText = TestSupport.startNext(services);
		assertTrue(serviceText instanceof GenericTextActivity);
		assertEquals("Tax returns", titleOf(serviceText));
		assertTrue(shadowOf(content(serviceText)).getLastLoadDataWithBaseURL().data.contains("We prepare and file personal and company tax returns."));

		Activity news = open(about, "News & Events");
		assertEquals("News & Events", titleOf(news));
		View item = firstRow(news);
		assertNotNull(((ImageView) item.findViewById(R.id.iconImageView)).getDrawable());
		assertEquals("Budget 2025 summary", ((TextView) item.findViewById(R.id.titleTextView)).getText().toString());
		TextView date = (TextView) item.findViewById(R.id.timeTextView);
		assertEquals(View.VISIBLE, date.getVisibility());
		// The expected date is built by the same dateFromStringDate and toString, so the test
		// holds whatever format they produce; it also checks that the date view is visible for
		// news rows.
		assertEquals(TaxAppDataManager.INSTANCE.dateFromStringDate("2025-11-26T09:00:00").toString(), date.getText().toString());
		item.performClick();
		Activity newsText = TestSupport.startNext(news);
		assertEquals("Budget 2025 summary", titleOf(newsText));
		assertTrue(shadowOf(content(newsText)).getLastLoadDataWithBaseURL().data.contains("The main points of the Autumn Budget."));
	}

	@Test
	public void aTappedRowOpensWithItsOwnPictureAfterOtherRowsAreShown() throws Exception {
		Activity services = open(aboutTab(), "Our Services");
		ListView list = (ListView) services.findViewById(R.id.listView1);
		// Row 0 is built, then row 1, before row 0 is clicked. The click must still carry row 0's
		// picture, "1", rather than that of the row built last.
		View first = list.getAdapter().getView(0, null, list);
		list.getAdapter().getView(1, null, list);
		first.performClick();
		assertEquals("1", shadowOf(services).getNextStartedActivity().getStringExtra("image"));
	}

	@Test
	public void aPageWithAColourAndAPercentSignIsShownWhole() throws Exception {
		TestSupport.useDataFile("AboutUs.xml", "<string><![CDATA[<p style=\"color:#336699\">100% effective</p>]]></string>");
		Activity aboutUs = TestSupport.start(GenericTextActivity.class, new Intent().putExtra("title", "About Us"));
		// not as a data: URL, which ends at the '#' and reads "%ef" as an escape
		assertTrue(shadowOf(content(aboutUs)).getLastLoadDataWithBaseURL().data.endsWith("<p style=\"color:#336699\">100% effective</p>"));
	}

	@Test
	public void theLiteVersionsAboutTabIsTheAboutUsText() throws Exception {
		// With the fullVersion setting given as false, the about tab is the About Us text page
		// itself instead of the button list.
		TestSupport.useSettings("<fullVersion>true</fullVersion>", "<fullVersion>false</fullVersion>");

		Activity about = aboutTab();
		assertTrue(about instanceof GenericTextActivity);
		assertEquals("About Us", titleOf(about));
		assertTrue(shadowOf(content(about)).getLastLoadDataWithBaseURL().data.contains("a firm of chartered accountants"));
	}

	private static Activity aboutTab() throws Exception {
		// Starts the tab screen with no intent and switches to the tab named about tab.
		return TestSupport.startTab(TestSupport.start(TabWidgetActivity.class, null), "about tab");
	}

	private static Activity open(Activity about, String button) throws Exception {
		TestSupport.viewWithText(about, button).performClick();
		// Clicks the button, then starts the activity the click asked for and returns it.
		return TestSupport.startNext(about);
	}

	private static View firstRow(Activity table) {
		ListView list = (ListView) table.findViewById(R.id.listView1);
		// Builds the first row from the adapter with no view to reuse, so the row is fresh.
		return list.getAdapter().getView(0, null, list);
	}

	private static String titleOf(Activity activity) {
		return ((TextView) activity.findViewById(R.id.title)).getText().toString();
	}

	private static WebView content(Activity activity) {
		// Page text is held in the WebView with id content.
		return (WebView) activity.findViewById(R.id.content);
	}
}
