/*
 * Tests the Tax tab's three pages: Tax Rates, Key Dates and Tax Tips. Before each test the tab's
 * activity is started under TabWidgetActivity with requests going to the local calc service. Each
 * test taps a button by its text, starts the launched activity, and reads what that activity
 * loaded into its web view through Robolectric's shadow. Two tests swap in their own data files to
 * cover a sync that replaces the tips and fetched files that have no years.
 */
package com.ixvano.taxappslib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 5: the Tax tab's rates, key dates and tips */
@RunWith(RobolectricTestRunner.class)
public class TaxTabTest extends TestSupport {

	/**
	 * Set again before each test by openTheTaxTab.
	 */
	private Activity taxTab;

	@Before
	public void openTheTaxTab() throws Exception {
		TestSupport.startCalcService();
		taxTab = TestSupport.startTab(TestSupport.start(TabWidgetActivity.class, null), "tax tab");
	}

	@Test
	public void taxRatesShowBothYearsAndTheTogglesSwitchThem() throws Exception {
		TestSupport.viewWithText(taxTab, "Tax Rates").performClick();
		Activity rates = TestSupport.startNext(taxTab);
		assertTrue(rates instanceof ContentActivity);
		assertEquals("Tax Rates", ((TextView) rates.findViewById(R.id.headingTitle)).getText().toString());

		View yearOne = TestSupport.viewWithText(rates, "2025/26");
		View yearTwo = TestSupport.viewWithText(rates, "2024/25");
		assertTrue(shownData(rates).contains("Income tax 2025/26"));
		yearTwo.performClick();
		assertTrue(shownData(rates).contains("Income tax 2024/25"));
		yearOne.performClick();
		assertTrue(shownData(rates).contains("Income tax 2025/26"));
	}

	@Test
	public void keyDatesShowBothYearsAndTheTogglesSwitchThem() throws Exception {
		TestSupport.viewWithText(taxTab, "Key Dates").performClick();
		Activity dates = TestSupport.startNext(taxTab);
		assertTrue(dates instanceof KeyDatesActivity);

		View yearOne = TestSupport.viewWithText(dates, "2025/26");
		View yearTwo = TestSupport.viewWithText(dates, "2024/25");
		// the second year shows first
		assertTrue(shownData(dates).contains("Key dates 2024/25"));
		yearOne.performClick();
		assertTrue(shownData(dates).contains("Key dates 2025/26"));
		yearTwo.performClick();
		assertTrue(shownData(dates).contains("Key dates 2024/25"));
	}

	@Test
	public void aTipOpensItsText() throws Exception {
		TestSupport.viewWithText(taxTab, "Tax Tips").performClick();
		Activity tips = TestSupport.startNext(taxTab);
		assertTrue(tips instanceof GenericTableActivity);
		assertEquals("Tips", ((TextView) tips.findViewById(R.id.title)).getText().toString());

		ListView list = (ListView) tips.findViewById(R.id.listView1);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Use your ISA allowance", ((TextView) row.findViewById(R.id.titleTextView)).getText().toString());
		// A tapped row opens a GenericTextActivity titled with the tip's heading.
		row.performClick();

		Activity tip = TestSupport.startNext(tips);
		assertTrue(tip instanceof GenericTextActivity);
		assertEquals("Use your ISA allowance", ((TextView) tip.findViewById(R.id.title)).getText().toString());
		WebView content = (WebView) tip.findViewById(R.id.content);
		// The tip's HTML is loaded with loadDataWithBaseURL, so the shadow's last load holds its
		// text.
		assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("save up to £20,000 a year tax free"));
	}

	@Test
	public void tipsTheSyncBringsReplaceTheTipsShown() throws Exception {
		// the sync the tab started has ended; the next one fetches the tips again
		finishRequests();
		// Drops the stored TaxTips date from the userPreferences preferences.
		RuntimeEnvironment.getApplication().getSharedPreferences("userPreferences", 0).edit().remove("DateForFile_TaxTips").commit();
		// A cached TaxTips file in diffgram form holding one tip, which the data manager reads in
		// place of the bundled file.
		TestSupport.useDataFile("TaxTips.xml", "<DataSet><diffgr:diffgram xmlns:diffgr=\"urn:schemas-microsoft-com:xml-diffgram-v1\"><NewDataSet>"
				+ "<Table><TaxTipHead>An old tip</TaxTipHead><TaxTipText>Old</TaxTipText></Table></NewDataSet></diffgr:diffgram></DataSet>");

		// the list opens on the one old tip, and its resume syncs the two tips the service has
		ListView list = (ListView) TestSupport.start(GenericTableActivity.class, new Intent().putExtra("title", "Tips")).findViewById(R.id.listView1);
		// waitFor gives up after ten seconds without failing, so the count is asserted again
		// below.
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void withNoYearsInTheFetchedFilesTheBundledRatesAndDatesAreShown() throws Exception {
		// the service answered with no years, and there is no network to fetch them again
		shadowOf((ConnectivityManager) taxTab.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		TestSupport.useDataFile("TaxRates.xml", "<data></data>");
		TestSupport.useDataFile("TaxDates.xml", "<data></data>");

		TestSupport.viewWithText(taxTab, "Tax Rates").performClick();
		// Reads the year labels and both years' HTML from the intent's extras instead of starting
		// the page.
		Intent rates = shadowOf(taxTab).getNextStartedActivity();
		assertEquals("2024/25", rates.getStringExtra("yearOne"));
		assertEquals("2023/24", rates.getStringExtra("yearTwo"));
		assertTrue(rates.getStringExtra("htmlYearOne").contains("Income tax 2024/25 (bundled)"));
		assertTrue(rates.getStringExtra("htmlYearTwo").contains("Income tax 2023/24 (bundled)"));

		TestSupport.viewWithText(taxTab, "Key Dates").performClick();
		Activity dates = TestSupport.startNext(taxTab);
		TestSupport.viewWithText(dates, "2024/25").performClick();
		assertTrue(shownData(dates).contains("Key dates 2024/25 (bundled)"));
		TestSupport.viewWithText(dates, "2023/24").performClick();
		assertTrue(shownData(dates).contains("Key dates 2023/24 (bundled)"));
	}

	/**
	 * The HTML last loaded into webView1, the view both the rates and the dates pages show.
	 */
	private static String shownData(Activity activity) {
		return shadowOf((WebView) activity.findViewById(R.id.webView1)).getLastLoadDataWithBaseURL().data;
	}
}
