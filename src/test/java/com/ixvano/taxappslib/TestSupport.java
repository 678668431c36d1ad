package com.ixvano.taxappslib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixvano.calcservice.CalcService;
import com.ixvano.taxappslib.utilities.TaxAppDataManager;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.util.ReflectionHelpers;

/**
 * Does the host's part for the tests and the launcher: runs the calc-service stand-in,
 * points the app at it and starts activities the way the device and the tab host do.
 * The tests extend it, so that each one ends with nothing left running.
 */
public class TestSupport {

	/**
	 * Lets the requests the test started (a sync, an image) run to their end, with the answers they bring,
	 * so that none writes into the next test; drops the broadcast manager, which outlives the application
	 */
	@After
	public void finishRequests() throws InterruptedException {
		// A marker is queued behind the serial executor's tasks. When it runs, every background
		// task queued before it has ended. If the main looper is then idle, nothing is left.
		// Otherwise, running the looper may deliver results that queue more work, so the loop
		// repeats. The await has no timeout.
		while (true) {
			CountDownLatch queuedBefore = new CountDownLatch(1);
			AsyncTask.SERIAL_EXECUTOR.execute(queuedBefore::countDown);
			queuedBefore.await();
			if (shadowOf(Looper.getMainLooper()).isIdle()) {
				break;
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Clearing the static instance gives the next test a fresh manager, so receivers
		// registered in this test hear nothing from it.
		ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
	}

	private static HttpServer calcService;
	private static ServerSocket calcServiceTls;

	/**
	 * Starts the calc-service stand-in once and points the app's HTTP and HTTPS requests at it through the proxy
	 * settings; the device trusts the stand-in's certificate
	 */
	public static synchronized HttpServer startCalcService() throws IOException {
		// The servers start once per JVM. Later calls only rewrite the proxy properties.
		if (calcService == null) {
			// Port 0 takes a free port. The data comes from the app's bundled assets.
			calcService = CalcService.start(0, new File("src/main/assets"));
			calcServiceTls = CalcService.startTls(0, calcService.getAddress().getPort());
			try {
				TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				trust.init(CalcService.keyStore());
				SSLContext context = SSLContext.getInstance("TLS");
				context.init(null, trust.getTrustManagers(), null);
				// This default applies to every HttpsURLConnection opened later in the JVM.
				HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
			}
			catch (GeneralSecurityException e) {
				throw new IOException(e);
			}
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(calcService.getAddress().getPort()));
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(calcServiceTls.getLocalPort()));
		return calcService;
	}

	public static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
		// setup() takes the activity through create, start and resume and makes its window
		// visible, so its views can be found and clicked.
		return Robolectric.buildActivity(activityClass, intent).setup().get();
	}

	/** Starts the activity the given one has just started, with the intent it was given */
	@SuppressWarnings("unchecked")
	public static Activity startNext(Activity from) throws ClassNotFoundException {
		// getNextStartedActivity removes the intent it returns. A second call gives the next
		// intent or null.
		Intent intent = shadowOf(from).getNextStartedActivity();
		// The intent must name its component. An implicit intent fails here with
		// NullPointerException.
		return start((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
	}

	/** Starts the content activity of a tab with the tab activity as its parent, as the tab host does */
	@SuppressWarnings("unchecked")
	public static Activity startTab(TabWidgetActivity tabs, String tag) throws ClassNotFoundException {
		Intent intent = tabSpec(tabs, tag).getContentAsIntent();
		ActivityController<Activity> controller = Robolectric.buildActivity(
				(Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
		// The parent is set before setup so that getParent() already works in onCreate.
		shadowOf(controller.get()).setParent(tabs);
		return controller.setup().get();
	}

	public static ShadowTabHost.ShadowTabSpec tabSpec(TabWidgetActivity tabs, String tag) {
		TabHost.TabSpec spec = shadowOf(tabs.getTabHost()).getSpecByTag(tag);
		// This returns null for an unknown tag, and startTab then fails with NullPointerException.
		return spec == null ? null : shadowOf(spec);
	}

	/** Puts a data file where a synchronisation caches it, which the data manager prefers to the bundled one, and reloads the data */
	public static void useDataFile(String name, String xml) throws IOException {
		Application app = RuntimeEnvironment.getApplication();
		Files.write(new File(app.getFilesDir(), name).toPath(), xml.getBytes(StandardCharsets.UTF_8));
		TaxAppDataManager.INSTANCE.initialise(app);
	}

	/** Uses the bundled settings.xml with one part changed */
	public static void useSettings(String part, String changedPart) throws IOException {
		String settings = new String(Files.readAllBytes(Paths.get("src/main/assets/settings.xml")), StandardCharsets.UTF_8);
		// Every occurrence is replaced. If part is absent, the bundled settings are used
		// unchanged, with no error.
		useDataFile("settings.xml", settings.replace(part, changedPart));
	}

	/** The view showing the text, in an activity's window */
	public static View viewWithText(Activity activity, String text) {
		return viewWithText(activity.getWindow().getDecorView(), text);
	}

	/** The view showing the text, under the given view */
	public static View viewWithText(View root, String text) {
		View view = findText(root, text);
		if (view == null) {
			throw new AssertionError("No view shows \"" + text + "\"");
		}
		return view;
	}

	private static View findText(View view, String text) {
		// The match is exact after trimming. The first match in depth-first order wins, and hidden
		// views are included.
		if (view instanceof TextView && ((TextView) view).getText().toString().trim().equals(text)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Runs the main looper until the condition holds, as the app's background requests answer */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean() || System.currentTimeMillis() > end) {
				return;
			}
			// The pause lets the background threads answer before the looper runs again.
			Thread.sleep(20);
		}
	}

	/** The texts of the visible text views of an activity, in layout order */
	public static List<String> visibleTexts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collectTexts(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collectTexts(View view, List<String> texts) {
		// A view that is not visible hides its whole subtree, whether it is GONE or INVISIBLE.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are skipped, but a text of only spaces is added as an empty string.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString().trim());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
