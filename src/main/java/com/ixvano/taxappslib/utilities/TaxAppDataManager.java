package com.ixvano.taxappslib.utilities;

import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;

import com.ixvano.taxappslib.xmlparser.XMLDictionary;
import com.ixvano.taxappslib.xmlparser.XMLObject;
import com.urbanairship.AirshipConfigOptions;

import httptools.HTTPRequest;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Provides a way for the application to get access to client data from the web
 *
 */
public enum TaxAppDataManager
{
	/**
	 * Single shared instance. initialise must run before any other method, because mXMLData is
	 * null until then.
	 */
	INSTANCE;

	private final static String TAG = TaxAppDataManager.class.getSimpleName();

	/**
	 * Receives the file key, without ".xml", each time a download replaces the in-memory copy.
	 * This happens before the file is written.
	 */
	private ReloadDataListener mDataListener;

	public void setDataListener(ReloadDataListener rdl)
	{
		mDataListener = rdl;
	}

	public interface TaxAppDataManagerSynchronisationListener
	{
		public void synchronisationFinished(boolean withUpdate);

		public void synchronisationFailed(String error);
	}

	public interface TaxAppDataManagerRegistrationListener
	{
		public void onRegistrationSuccessful(String response);

		public void onErrorReceived(String error);
	}

	private ContextWrapper m_ContextWrapperHandle;
	private HashMap<String, XMLDictionary> mXMLData;
	private boolean m_bIsSynchronizing;

	private NotificationManager m_NotificationManager;

	/**
	 * When true, every key with a stored date is downloaded again regardless of the dates.
	 */
	private boolean FORCE_UPDATE = false;

	/**
	 * Loads an XML file, preferring a cached copy in the files directory and
	 * falling back to the one bundled in the assets
	 *
	 * @param file the name of the file to load
	 * @param bIgnoreCached when true the cached copy is ignored
	 */
	private void loadXML(String file, boolean bIgnoreCached)
	{
		Log.i(TAG, "Loading " + file);

		File settings = new File(m_ContextWrapperHandle.getFilesDir().getPath() + "/" + file);

		boolean bLoadedFromCache = false;

		// Passing bIgnoreCached as true forces the bundled asset even when a downloaded copy
		// exists.
		if (settings.exists() && bIgnoreCached == false)
		{

			try
			{
				mXMLData.put(file, new XMLDictionary(new FileInputStream(settings)));

				bLoadedFromCache = true;
				Log.i(TAG, file + " loading a cached version");
			}
			catch (FileNotFoundException e)
			{
			}
		}

		// If the asset cannot be opened either, the file gets no map entry. Getters that call
		// mXMLData.get(file) on it will then throw NullPointerException.
		if (!bLoadedFromCache)
		{

			try
			{
				InputStream inStream;
				inStream = m_ContextWrapperHandle.getAssets().open(file);
				mXMLData.put(file, new XMLDictionary(inStream));

				Log.i(TAG, file + " not cached, using bundled resource");

			}
			catch (IOException e)
			{
				Log.i(TAG, file + " failed to load with the following error - " + e);
			}

		}

	}

	private void loadXMLs(String[] files)
	{
		for (String file : files)
		{
			loadXML(file, false);
		}
	}

	private void loadXMLs(ArrayList<String> list)
	{
		for (String file : list)
		{
			loadXML(file, false);
		}
	}

	/**
	 * initialise the manager with the application context
	 *
	 * @param context the context to initialise with
	 */
	public void initialise(ContextWrapper context)
	{
		m_ContextWrapperHandle = context;
		m_bIsSynchronizing = false;
		mXMLData = new HashMap<String, XMLDictionary>();
		// context.xml and settings.xml must be in this first batch. The getAbout* calls and
		// isFullVersion below read them to decide which optional files to load.
		String[] defaultXmls = new String[] { "context.xml", "settings.xml",
		        "IconLookup.xml", "Disclaimer.xml", "Contact.xml",
		        "TaxRates.xml", "TaxRates_Local.xml", "TaxDates_Local.xml",
		        "TaxDates.xml", "DefaultRates.xml" };
		loadXMLs(defaultXmls);

		// Each optional content file is loaded only when context.xml names the matching About
		// item. A file skipped here has no map entry, and its content getter will throw.
		String aboutUs = getAboutAboutUs();
		String services = getAboutServices();
		String news = getAboutNews();
		String testimonials = getAboutTestimonials();
		String tips = getAboutTips();
		String disclaimer = getAboutDisclaimer();
		ArrayList<String> xmls = new ArrayList<String>();

		if (aboutUs != null)
		{
			xmls.add("AboutUs.xml");
		}

		if (services != null)
		{
			xmls.add("Services.xml");
		}

		if (news != null)
		{
			xmls.add("News.xml");
		}

		if (testimonials != null)
		{
			xmls.add("Testimonials.xml");
		}

		if (tips != null)
		{
			xmls.add("TaxTips.xml");
		}

		if (disclaimer != null)
		{
			xmls.add("disclaimer_local.xml");
		}

		// urbanairship.xml is loaded only for the full version. All Urban Airship getters
		// dereference its entry, so they require the full version.
		if (isFullVersion())
		{
			xmls.add("urbanairship.xml");
		}

		loadXMLs(xmls);

	}

	/**
	 * Sends a request to the web service to get the latest updates to the client data
	 *
	 * @param listener             object to receive synchronisation success notification
	 * @param isConnectedToNetwork is device connected to network
	 */
	public void synchronize(final TaxAppDataManagerSynchronisationListener listener, final boolean isConnectedToNetwork)
	{

		// The else branch also runs when there is no network, and reports the same in-progress
		// message.
		if (!m_bIsSynchronizing && isConnectedToNetwork)
		{
			// The flag is set before the asynchronous request, and every completion path clears
			// it. A second call meanwhile is rejected.
			m_bIsSynchronizing = true;

			TaxAppsRequests.getUpdateDates(getClientID(), new HTTPRequest.HTTPRequestListener()
			{
				@SuppressWarnings("deprecation")
				@Override
				public void onRequestSucceeded(String html)
				{
					XMLDictionary dates;

					dates = new XMLDictionary(new ByteArrayInputStream(html.getBytes()));

					// The update-dates response must contain an UpdateDates element whose children
					// map a file key, without ".xml", to a timestamp string.
					XMLObject updateDates = (XMLObject) dates.getObjectAtPath("UpdateDates");
					final HashMap<String, String> synchronizingData = new HashMap<String, String>();

					for (Map.Entry<String, Object> kvp : updateDates.m_Objects.entrySet())
					{
						String key = kvp.getKey();

						if (isFullVersion())
						{
							final String serverStringDate = (String) kvp.getValue();
							// Last-synced dates live in the "userPreferences" file under
							// "DateForFile_" + key.
							final String localStringDate = m_ContextWrapperHandle.getSharedPreferences("userPreferences", Context.MODE_PRIVATE).getString("DateForFile_" + key, null);

							// With no stored date (first sync, or a key never saved), the file is
							// always fetched.
							if (localStringDate != null)
							{
								final Date localDate = dateFromStringDate(localStringDate);
								final Date serverDate = dateFromStringDate(serverStringDate);

								// Both dates must parse in the yyyy-MM-dd'T'HH:mm:ss form, because
								// dateFromStringDate returns null otherwise. after() is strict, so
								// an equal date is skipped, and FORCE_UPDATE refetches regardless.
								if (FORCE_UPDATE || serverDate.after(localDate))
								{

									// if server date is after our local date then we can update
									Log.i(TAG, "Updating " + key + " file is out of date");
									synchronizingData.put(key, serverStringDate);
								}
								else
								{
									// skip
									Log.i(TAG, "Skipping " + key + " file is up to date");
								}

							}
							else
							{
								Log.i(TAG, "Updating " + key + " file is out of date");
								synchronizingData.put(key, serverStringDate);
							}
						}
						else
						{
							// The lite version never fetches Services, News or Testimonials, even
							// when the server lists newer dates for them.
							if (key.contentEquals("Services") || key.contentEquals("News") || key.contentEquals("Testimonials"))
							{
								// Services News and Testimonials are only relavent to the pro version of the apps
								Log.v(TAG, "Ignoring " + key + ". Lite version");
								continue;
							}
							else
							{
								final String serverStringDate = (String) kvp.getValue();
								final String localStringDate = m_ContextWrapperHandle.getSharedPreferences("userPreferences", Context.MODE_PRIVATE).getString("DateForFile_" + key, null);

								if (localStringDate != null)
								{
									final Date localDate = dateFromStringDate(localStringDate);
									final Date serverDate = dateFromStringDate(serverStringDate);

									if (FORCE_UPDATE || serverDate.after(localDate))
									{

										// if server date is after our local date then we can update
										Log.i(TAG, "Updating " + key + " file is out of date");
										synchronizingData.put(key, serverStringDate);
									}
									else
									{
										// skip
										Log.i(TAG, "Skipping " + key + " file is up to date");
									}

								}
								else
								{
									Log.i(TAG, "Updating " + key + " file is out of date");
									synchronizingData.put(key, serverStringDate);
								}
							}
						}
					}

					// keysToRemove holds keys with no request. failedKeys holds keys whose
					// download, parse, write or commit failed.
					ArrayList<String> keysToRemove = new ArrayList<String>();
					final ArrayList<String> failedKeys = new ArrayList<String>();

					// synchronize data
					Iterator<String> it = synchronizingData.keySet().iterator();
					while (it.hasNext())
					{
						final String key = it.next();

						HTTPRequest.HTTPRequestListener requestListener = new HTTPRequest.HTTPRequestListener()
						{
							@Override
							public void onRequestSucceeded(String html)
							{
								try
								{
									if (key.contentEquals("DefaultRates"))
									{
										// the DefaultRates response has its < and > escaped as html entities, so unescape them before parsing
										html = html.replaceAll("&lt;", "<").replaceAll("&gt;", ">");
									}

									XMLDictionary dictionary = new XMLDictionary(new ByteArrayInputStream(html.getBytes()));
									String xmlFilename = key + ".xml";
									// The in-memory copy is replaced before the file is written.
									// If the write or the preference commit then fails, the new
									// data is still used for this session, but no date is stored,
									// so the key is fetched again on the next sync.
									mXMLData.put(xmlFilename, dictionary);

									if (mDataListener != null)
									{
										mDataListener.onVariableChanged(key);
									}
									// HTML has been retrieved lets write it to file
									Log.i(TAG, "path " + m_ContextWrapperHandle.getFilesDir().getPath());
									Log.i(TAG, "package " + m_ContextWrapperHandle.getPackageName());
									// The file is named key + ".xml" in the files directory, the
									// same place loadXML checks first. The download therefore
									// replaces the bundled asset on the next initialise, for
									// example "TaxRates" becomes TaxRates.xml.
									FileWriter writer = new FileWriter(m_ContextWrapperHandle.getFilesDir().getPath() + "/" + xmlFilename);
									try
									{
										writer.write(html);
									}
									finally
									{
										writer.close();
									}

									SharedPreferences settings = m_ContextWrapperHandle.getSharedPreferences("userPreferences", Context.MODE_PRIVATE);
									SharedPreferences.Editor editor = settings.edit();
									// The server date is recorded only after the file is written.
									// A failed commit is thrown as an IOException so that the key
									// lands in failedKeys.
									editor.putString("DateForFile_" + key, synchronizingData.get(key));
									Log.i(TAG, "Updated " + xmlFilename);
									if (!editor.commit())
									{
										throw new IOException("Failed to commit changes to preferences");
									}
								}
								catch (Exception e)
								{
									Log.e("DATA_MANAGER", "Error: " + e.getMessage());
									failedKeys.add(key);
								}

								// Each download callback removes its own key, and whichever
								// callback empties the map reports the outcome.
								// synchronisationFinished(true) is sent only when no key failed.
								// Any failure, including one from a failed request, leads to
								// synchronisationFailed listing the failed keys.
								synchronizingData.remove(key);

								if (synchronizingData.size() == 0)
								{
									Log.i(TAG, "Synchronisation Complete");
									m_bIsSynchronizing = false;
									if (listener != null && failedKeys.isEmpty())
										listener.synchronisationFinished(true);
									else if (listener != null)
										listener.synchronisationFailed("Failed updating " + failedKeys);
								}
							}

							@Override
							public void onRequestFailed()
							{
								failedKeys.add(key);
								synchronizingData.remove(key);

								if (synchronizingData.size() == 0)
								{
									m_bIsSynchronizing = false;
									if (listener != null)
										listener.synchronisationFailed("Failed updating " + failedKeys);
								}
							}
						};

						// Each known key maps to one request. A key not matched here has no
						// request and is collected in keysToRemove, so it does not hold the sync
						// open.
						if (key.contentEquals("AboutUs"))
						{
							TaxAppsRequests.getAboutUs(getClientID(), requestListener);
							continue;
						}
						if (key.contentEquals("Services"))
						{
							TaxAppsRequests.getServices(getClientID(), requestListener);
							continue;
						}
						if (key.contentEquals("News"))
						{
							TaxAppsRequests.getNews(getClientID(), requestListener);
							continue;
						}
						if (key.contentEquals("TaxTips"))
						{
							TaxAppsRequests.getTaxTips(getClientID(), requestListener);
							continue;
						}
						if (key.contentEquals("Testimonials"))
						{
							TaxAppsRequests.getTestimonials(getClientID(), requestListener);
							continue;
						}
						if (key.contentEquals("Contact"))
						{
							TaxAppsRequests.getContact(getClientID(), requestListener);
							continue;
						}
						if (key.contentEquals("Disclaimer"))
						{
							TaxAppsRequests.getDisclaimer(getClientID(), requestListener);
							continue;
						}
						if (key.contentEquals("Services"))
						{
							TaxAppsRequests.getServices(getClientID(), requestListener);
							continue;
						}
						if (key.contentEquals("TaxRates"))
						{
							TaxAppsRequests.getTaxRates(getClientID(), requestListener);
							continue;
						}
						if (key.contentEquals("TaxDates"))
						{
							TaxAppsRequests.getTaxDates(getClientID(), requestListener);
							continue;
						}
						if (key.contentEquals("DefaultRates"))
						{
							TaxAppsRequests.getDefaultRates(getClientID(), requestListener);
							continue;
						}

						keysToRemove.add(key);

					}

					// failed to synchronize can't complete synchronisation process
					// eg no request to obtain value

					it = keysToRemove.iterator();
					while (it.hasNext())
					{
						String key = it.next();
						Log.i(TAG, "Failed updating " + key + " no web request exists");
						synchronizingData.remove(key);
					}

					// The map is empty here only when nothing was out of date or no key had a
					// request. That is reported as finished without an update. Otherwise the
					// download callbacks report the outcome.
					if (synchronizingData.size() == 0)
					{
						Log.i(TAG, "Synchronising Complete");
						m_bIsSynchronizing = false;
						if (listener != null)
							listener.synchronisationFinished(false);
					}

				}

				@Override
				public void onRequestFailed()
				{
					m_bIsSynchronizing = false;
					if (listener != null)
						listener.synchronisationFailed("Failed getting the update dates");
				}
			});

		}
		else
		{
			if (listener != null)
				listener.synchronisationFailed("Syncrhonisation allready in progress");
		}

	}

	public boolean isSyncronising()
	{
		return m_bIsSynchronizing;
	}

	public int getClientID()
	{
		// After newlines and tabs are removed, CID must be digits only. A space or an empty value
		// makes parseInt throw NumberFormatException.
		String CID_tmp = (String) mXMLData.get("settings.xml").getObjectAtPath("settings.CID");
		CID_tmp = CID_tmp.replaceAll("\n", "");
		CID_tmp = CID_tmp.replaceAll("\t", "");
		return Integer.parseInt(CID_tmp);
	}

	/**
	 * get the theme colour that is specified in the settings xml files
	 *
	 * @return the colour as an integer
	 */
	public int getThemeColour()
	{
		XMLObject primaryColor = (XMLObject) mXMLData.get("settings.xml").getObjectAtPath("settings.primary_color");
		return getColourForXmlObject(primaryColor);
	}

	/**
	 * Get the darkened theme colour that is specified in the settings xml file
	 *
	 * @return the colour as an integer
	 */
	public int getDarkenedThemeColour()
	{
		float[] hsv = new float[3];

		int color = getThemeColour();
		Color.colorToHSV(color, hsv);
		// HSV value is scaled to 60%. For example, the about button colour (255, 166, 38) has
		// value 1.0, which becomes 0.6, giving about (153, 100, 23).
		hsv[2] *= 0.6f;
		color = Color.HSVToColor(hsv);

		return color;
	}

	/**
	 * get the about button colour
	 *
	 * @return the colour as an integer
	 */
	public int getAboutButtonColour()
	{
		return Color.argb(255, 255, 166, 38);
	}

	/**
	 * Get the darkened about button colour
	 *
	 * @return the colour as an integer
	 */
	public int getDarkenedAboutButtonColour()
	{
		float[] hsv = new float[3];

		int color = getAboutButtonColour();
		Color.colorToHSV(color, hsv);
		hsv[2] *= 0.6f;

		color = Color.HSVToColor(hsv);

		return color;
	}

	/**
	 * get the services button colour
	 *
	 * @return the colour as an integer
	 */
	public int getServicesButtonColour()
	{
		return Color.argb(255, 255, 92, 0);
	}

	/**
	 * Get the darkened services button colour
	 *
	 * @return the colour as an integer
	 */
	public int getDarkenedServicesButtonColour()
	{
		float[] hsv = new float[3];

		int color = getServicesButtonColour();
		Color.colorToHSV(color, hsv);
		hsv[2] *= 0.6f;

		color = Color.HSVToColor(hsv);

		return color;
	}

	/**
	 * get the news button colour
	 *
	 * @return the colour as an integer
	 */
	public int getNewsButtonColour()
	{
		return Color.argb(255, 94, 255, 224);
	}

	/**
	 * Get the darkened news button colour
	 *
	 * @return the colour as an integer
	 */
	public int getDarkenedNewsButtonColour()
	{
		float[] hsv = new float[3];

		int color = getNewsButtonColour();
		Color.colorToHSV(color, hsv);
		hsv[2] *= 0.6f;

		color = Color.HSVToColor(hsv);

		return color;
	}

	/**
	 * get the testimonials button colour
	 *
	 * @return the colour as an integer
	 */
	public int getTestimonialsButtonColour()
	{
		return Color.argb(255, 0, 67, 250);
	}

	/**
	 * Get the darkened testimonials button colour
	 *
	 * @return the colour as an integer
	 */
	public int getDarkenedTestimonialsButtonColour()
	{
		float[] hsv = new float[3];

		int color = getTestimonialsButtonColour();
		Color.colorToHSV(color, hsv);
		hsv[2] *= 0.6f;

		color = Color.HSVToColor(hsv);

		return color;
	}

	/**
	 * get the disclaimer button colour
	 *
	 * @return the colour as an integer
	 */
	public int getDisclaimerButtonColour()
	{
		return Color.argb(255, 115, 0, 195);
	}

	/**
	 * Get the darkened disclaimer button colour
	 *
	 * @return the colour as an integer
	 */
	public int getDarkenedDisclaimerButtonColour()
	{
		float[] hsv = new float[3];

		int color = getDisclaimerButtonColour();
		Color.colorToHSV(color, hsv);
		hsv[2] *= 0.6f;

		color = Color.HSVToColor(hsv);

		return color;
	}

	/**
	 * get the title of the application that is specified in the settings xml files
	 *
	 * @return the title as a string
	 */
	public String getApplicationTitle()
	{
		String title = (String) mXMLData.get("settings.xml").getObjectAtPath("settings.title");

		title = title.replaceAll("\n", "");
		title = title.replaceAll("\t", "");
		// All spaces are stripped, not just the ends, so "My Tax App" becomes "MyTaxApp".
		title = title.replaceAll(" ", "");

		return title;
	}

	public String getPackage()
	{
		return m_ContextWrapperHandle.getPackageName();
	}

	/**
	 * get the bitmap drawable of logo image that is specified in the settings xml files
	 *
	 * @return the logo as a BitmapDrawable, or null if it could not be loaded
	 */
	public BitmapDrawable getLogo()
	{

		InputStream inStream = null;
		BitmapDrawable bitmap = null;

		String logoImageName = (String) mXMLData.get("settings.xml").getObjectAtPath("settings.logo");

		// Only when no logo is named is logo.png tried. A named logo that fails to open gives null
		// without trying the default.
		if (logoImageName != null)
		{
			logoImageName = logoImageName.replaceAll("\n", "");
			logoImageName = logoImageName.replaceAll("\t", "");
			logoImageName = logoImageName.replaceAll(" ", "");

			try
			{
				inStream = m_ContextWrapperHandle.getAssets().open(logoImageName);
				bitmap = new BitmapDrawable(inStream);
				inStream.close();
			}
			catch (IOException e)
			{
				// logo image not found, return null
			}

		}
		else
		{
			// use default logo if no logo specified
			try
			{
				inStream = m_ContextWrapperHandle.getAssets().open("logo.png");
				bitmap = new BitmapDrawable(inStream);
				inStream.close();
			}
			catch (IOException e)
			{
				// no default logo... don't do anything
			}
		}

		return bitmap;

	}

	/**
	 * get the Urban Airship data from the client.
	 *
	 * @return the AirshipConfigOptions instance containing all the data
	 */
	public AirshipConfigOptions getUrbanAirshipData()
	{

		String transport = getTransport();

		AirshipConfigOptions options;

		// Requires urbanairship.xml in the map, so this works only for the full version. The
		// transport, inProduction and the five other getters each read it again.
		options = new AirshipConfigOptions.Builder()
		        .applyDefaultProperties(m_ContextWrapperHandle)
		        .setGcmSender(getGCMSenderId())
		        .setInProduction(isInProduction())
		        .setDevelopmentAppKey(getDevelopmentAppKey())
		        .setDevelopmentAppSecret(getDevelopmentAppSecret())
		        .setProductionAppKey(getProductionAppKey())
		        .setProductionAppSecret(getProductionAppSecret())
		        .setAllowedTransports(new String[] { transport }).build();

		Log.i(TAG, "In production - " + isInProduction());
		Log.i(TAG, "DevAppKey - " + getDevelopmentAppKey());
		Log.i(TAG, "GCM sencderID - " + getGCMSenderId());
		Log.i(TAG, "ProductionAppKey - " + getProductionAppKey());
		Log.i(TAG, "Transport - " + getTransport());
		return options;

	}

	/**
	 * get the transport layer that is specified in the urbanairship xml file.
	 *
	 * @return the transport layer as a string
	 */
	private String getTransport()
	{
		String transport = (String) mXMLData.get("urbanairship.xml").getObjectAtPath("urbanairship.transport");

		transport = transport.replaceAll("\n", "");
		transport = transport.replaceAll("\t", "");
		transport = transport.replaceAll(" ", "");

		return transport;
	}

	/**
	 * get the InProduction data that is specified in the urbanairship xml file.
	 *
	 * @return either true or false as true for InProduction true and false for developer state
	 */
	private boolean isInProduction()
	{
		String isInProduction = (String) mXMLData.get("urbanairship.xml").getObjectAtPath("urbanairship.inProduction");

		isInProduction = isInProduction.replaceAll("\n", "");
		isInProduction = isInProduction.replaceAll("\t", "");
		isInProduction = isInProduction.replaceAll(" ", "");

		// Only the exact lowercase "true" counts here, unlike isFullVersion, which lowercases
		// first.
		return isInProduction.contentEquals("true") ? true : false;
	}

	/**
	 * get the GCM Sender ID to register the device with for push notifications in the urbanairship xml file.
	 *
	 * @return the GCM Sender ID as a string
	 */
	public String getGCMSenderId()
	{
		String gcmSenderId = (String) mXMLData.get("urbanairship.xml").getObjectAtPath("urbanairship.gcmSenderId");

		if (gcmSenderId != null)
		{
			gcmSenderId = gcmSenderId.replaceAll("\n", "");
			gcmSenderId = gcmSenderId.replaceAll("\t", "");
			gcmSenderId = gcmSenderId.replaceAll(" ", "");
		}

		return gcmSenderId;
	}

	/**
	 * get the Production App Secret that is specified in the urbanairship xml file.
	 *
	 * @return the Production App Secret as a string
	 */
	private String getProductionAppSecret()
	{
		String prodAppSecret = (String) mXMLData.get("urbanairship.xml").getObjectAtPath("urbanairship.productionSecret");

		if (prodAppSecret != null)
		{
			prodAppSecret = prodAppSecret.replaceAll("\n", "");
			prodAppSecret = prodAppSecret.replaceAll("\t", "");
			prodAppSecret = prodAppSecret.replaceAll(" ", "");
		}

		return prodAppSecret;

	}

	/**
	 * get the Production App Key that is specified in the urbanairship xml file.
	 *
	 * @return the Production App Key as a string
	 */
	private String getProductionAppKey()
	{
		String prodAppKey = (String) mXMLData.get("urbanairship.xml").getObjectAtPath("urbanairship.productionKey");

		if (prodAppKey != null)
		{
			prodAppKey = prodAppKey.replaceAll("\n", "");
			prodAppKey = prodAppKey.replaceAll("\t", "");
			prodAppKey = prodAppKey.replaceAll(" ", "");
		}

		return prodAppKey;
	}

	/**
	 * get the Development App Secret that is specified in the urbanairship xml file.
	 *
	 * @return the Development App Secret as a string
	 */
	private String getDevelopmentAppSecret()
	{
		String devAppSecret = (String) mXMLData.get("urbanairship.xml").getObjectAtPath("urbanairship.devSecret");

		if (devAppSecret != null)
		{
			devAppSecret = devAppSecret.replaceAll("\n", "");
			devAppSecret = devAppSecret.replaceAll("\t", "");
			devAppSecret = devAppSecret.replaceAll(" ", "");
		}

		return devAppSecret;
	}

	/**
	 * get the Development App Key that is specified in the urbanairship xml file.
	 *
	 * @return the Development App Key as a string
	 */
	private String getDevelopmentAppKey()
	{
		String devAppKey = (String) mXMLData.get("urbanairship.xml").getObjectAtPath("urbanairship.devKey");

		if (devAppKey != null)
		{
			devAppKey = devAppKey.replaceAll("\n", "");
			devAppKey = devAppKey.replaceAll("\t", "");
			devAppKey = devAppKey.replaceAll(" ", "");
		}

		return devAppKey;
	}

	/**
	 * get the title for the About tab bar item that is specified in the context xml files
	 *
	 * @return the title as a string
	 */
	public String getAboutTabBarTitle()
	{
		String title = (String) mXMLData.get("context.xml").getObjectAtPath("context.tabbar.about");

		if (title != null)
		{
			// trim removes only leading and trailing spaces, so titles keep their inner spaces.
			title = title.replaceAll("\n", "").replaceAll("\t", "").trim();
		}

		return title;
	}

	/**
	 * get the title for the Tax tab bar item that is specified in the context xml files
	 *
	 * @return the title as a string
	 */
	public String getTaxTabBarTitle()
	{
		String title = (String) mXMLData.get("context.xml").getObjectAtPath("context.tabbar.tax");

		if (title != null)
		{
			title = title.replaceAll("\n", "").replaceAll("\t", "").trim();
		}

		return title;
	}

	/**
	 * get the title for the Calculators tab bar item that is specified in the context xml files
	 *
	 * @return the title as a string
	 */
	public String getCalculatorTabBarTitle()
	{
		String title = (String) mXMLData.get("context.xml").getObjectAtPath("context.tabbar.calculators");

		if (title != null)
		{
			title = title.replaceAll("\n", "").replaceAll("\t", "").trim();
		}

		return title;
	}

	/**
	 * get the title for the Contacts tab bar item that is specified in the context xml files
	 *
	 * @return the title as a string
	 */
	public String getContactTabBarTitle()
	{
		String title = (String) mXMLData.get("context.xml").getObjectAtPath("context.tabbar.contact");

		if (title != null)
		{
			title = title.replaceAll("\n", "").replaceAll("\t", "").trim();
		}

		return title;
	}

	/**
	 * get the title for the Mileage tab bar item that is specified in the context xml files
	 *
	 * @return the title as a string
	 */
	public String getMileageTabBarTitle()
	{
		String title = (String) mXMLData.get("context.xml").getObjectAtPath("context.tabbar.mileage");

		if (title != null)
		{
			title = title.replaceAll("\n", "").replaceAll("\t", "").trim();
		}

		return title;
	}

	/**
	 * get the title for the About Us item on About page that is specified in the context xml files
	 *
	 * @return the title as a string
	 */
	public String getAboutAboutUs()
	{
		String result = (String) mXMLData.get("context.xml").getObjectAtPath("context.about.aboutus");

		if (result != null)
		{
			result = result.replaceAll("\n", "").replaceAll("\t", "").trim();
		}
		else
		{
			result = null;
		}

		return result;
	}

	/**
	 * get the title for the Services item on About page that is specified in the context xml files
	 *
	 * @return the title as a string
	 */
	public String getAboutServices()
	{
		String result = (String) mXMLData.get("context.xml").getObjectAtPath("context.about.services");

		if (result != null)
		{
			result = result.replaceAll("\n", "").replaceAll("\t", "").trim();
		}
		else
		{
			result = null;
		}

		return result;
	}

	/**
	 * get the title for the News item on About page that is specified in the context xml files
	 *
	 * @return the title as a string
	 */
	public String getAboutNews()
	{
		String result = (String) mXMLData.get("context.xml").getObjectAtPath("context.about.news");

		if (result != null)
		{
			result = result.replaceAll("\n", "").replaceAll("\t", "").trim();
		}
		else
		{
			result = null;
		}

		return result;
	}

	/**
	 * get the title for the Testimonials item on About page that is specified in the context xml files
	 *
	 * @return the title as a string
	 */
	public String getAboutTestimonials()
	{
		String result = (String) mXMLData.get("context.xml").getObjectAtPath("context.about.testimonials");

		if (result != null)
		{
			result = result.replaceAll("\n", "").replaceAll("\t", "").trim();
		}
		else
		{
			result = null;
		}

		return result;
	}

	/**
	 * get the title for the Tips button on About page that is specified in the context xml files
	 *
	 * @return the title as a string
	 */
	public String getAboutTips()
	{
		String result = (String) mXMLData.get("context.xml").getObjectAtPath("context.about.tips");

		if (result != null)
		{
			result = result.replaceAll("\n", "").replaceAll("\t", "").trim();
		}
		else
		{
			result = null;
		}

		return result;
	}

	/**
	 * get the title for the Disclaimer button on About page that is specified in the context xml files
	 *
	 * @return the title as a string
	 */
	public String getAboutDisclaimer()
	{
		String result = (String) mXMLData.get("context.xml").getObjectAtPath("context.about.disclaimer");

		if (result != null)
		{
			result = result.replaceAll("\n", "").replaceAll("\t", "").trim();
		}
		else
		{
			result = null;
		}

		return result;
	}

	/**
	 * reads the links for the About page that are specified in the context xml files
	 *
	 * @return an empty list, or null if there is no first link
	 */
	public ArrayList<XMLObject> getAboutLinks()
	{

		HashMap<Integer, XMLObject> unsortedLinks = new HashMap<Integer, XMLObject>();
		XMLObject links;
		XMLObject tmpXml;
		int position;

		links = (XMLObject) mXMLData.get("context.xml").getObjectAtPath("context.about");
		int count = links.count();

		ArrayList<XMLObject> xmlObjects = new ArrayList<XMLObject>();

		for (int i = 0; i < count; i++)
		{
			tmpXml = (XMLObject) links.getObjectAtPath("link" + (i + 1));
			if (tmpXml == null && i != 0)
			{
				// done
				break;
			}
			else
			{
				if (tmpXml == null && i == 0)
				{
					return null;
				}

				position = Integer.valueOf(tmpXml.getObjectAtPath("position").toString());
				unsortedLinks.put(position, tmpXml);

			}

		}

		return xmlObjects;
	}


	/**
	 * Returns a mixed list. About-item titles are Strings and links are XMLObjects, so callers
	 * must check the type of each element. The lite version gets only the About Us title before
	 * links are added. The Tips title is never added here.
	 */
	public ArrayList<Object> getAboutItems()
	{


		ArrayList<Object> aboutItems = new ArrayList<Object>();

		/*
                Add items only of they are non null to avoid overflow

                Insert Link into array in its required position. if link requires positioning after the last element then insert / append defaults to the end

        */

		if (getAboutAboutUs() != null)
		{
			aboutItems.add(getAboutAboutUs());
		}

		if (isFullVersion())
		{

			if (getAboutServices() != null)
			{
				aboutItems.add(getAboutServices());
			}

			if (getAboutNews() != null)
			{
				aboutItems.add(getAboutNews());
			}

			if (getAboutTestimonials() != null)
			{
				aboutItems.add(getAboutTestimonials());
			}

			if (getAboutDisclaimer() != null)
			{
				aboutItems.add(getAboutDisclaimer());
			}

		}


		XMLObject links = (XMLObject) mXMLData.get("context.xml").getObjectAtPath("context.about");
		int count = links.count();

		// The loop runs once per child of context.about, not once per link. Missing linkN numbers
		// are skipped rather than ending the loop.
		for (int i = 0; i < count; i++)
		{
			XMLObject tmpXml = (XMLObject) links.getObjectAtPath("link" + (i + 1));


			if (tmpXml != null)
			{

				// The position element must be an integer string. Otherwise Integer.valueOf throws
				// NumberFormatException, and a missing position throws NullPointerException.
				int insertIndex = Integer.valueOf(tmpXml.getObjectAtPath("position").toString());

				insertIndex--; // correct items so item in position 1 is item at index 0 of array

				// then ensure inserted element is between 0 and size

				// essentially if its greater than the array size it will insert at the end of the array
				// otherwise it will insert in the equivilent position given (once its been corrected for array indexing) - later elements are shifted along
				insertIndex = Math.max(0, Math.min(insertIndex, aboutItems.size()));
				aboutItems.add(insertIndex, tmpXml);

			}

		}


		return aboutItems;

	}


	/**
	 * get the Title for the given link that is specified in the context xml files
	 *
	 * @param link - the link to get the title for
	 * @return the title as a string
	 */
	public String getLinkTitle(XMLObject link)
	{
		String result;

		result = (String) link.getObjectAtPath("title");

		if (result != null)
		{
			result = result.replaceAll("\n", "").replaceAll("\t", "").trim();
		}
		else
		{
			result = null;
		}

		return result;
	}

	/**
	 * get the Href for the given link that is specified in the context xml files
	 *
	 * @param link - the link to get the href for
	 * @return the href as a string
	 */
	public String getLinkTarget(XMLObject link)
	{
		String result;

		result = (String) link.getObjectAtPath("target");

		if (result != null)
		{
			result = result.replaceAll("\n", "").replaceAll("\t", "").trim();
		}
		else
		{
			result = null;
		}

		return result;
	}

	/**
	 * get the name for the disclaimer typeface that is specified in the context xml files
	 *
	 * @return the typeface name as a string
	 */
	public String getDisclaimerTypeFace()
	{
		String disclaimerTypeFace = (String) mXMLData.get("context.xml").getObjectAtPath("context.fonts.disclaimerFont");

		disclaimerTypeFace = disclaimerTypeFace.replaceAll("\n", "");
		disclaimerTypeFace = disclaimerTypeFace.replaceAll("\t", "");
		disclaimerTypeFace = disclaimerTypeFace.trim();

		return disclaimerTypeFace;
	}

	/**
	 * get the the disclaimer font size to use as specified in the context xml files
	 *
	 * @return the font size as a string
	 */
	public String getDisclaimerFontSize()
	{
		String size = (String) mXMLData.get("context.xml").getObjectAtPath("context.fonts.disclaimerSize");

		size = size.replaceAll("\n", "");
		size = size.replaceAll("\t", "");
		size = size.trim();

		return size;
	}

	public String getAboutAndDisclaimerContent()
	{
		String content = (String) mXMLData.get("Disclaimer.xml").getObjectAtPath("string");
		return content;
	}

	public String getAboutUsContent()
	{
		String content = (String) mXMLData.get("AboutUs.xml").getObjectAtPath("string");
		return content;
	}

	public String getTestimonialsContent()
	{
		String content = (String) mXMLData.get("Testimonials.xml").getObjectAtPath("string");
		return content;
	}

	public String getLocalDisclaimerContent()
	{
		String content = (String) mXMLData.get("disclaimer_local.xml").getObjectAtPath("disclaimer");
		return content;
	}

	public XMLDictionary getContactsContent()
	{
		// If the cached Contact.xml has no "string" element, it is reloaded from the bundled
		// asset, ignoring the cache.
		if (xmlCheck("Contact.xml", "string") == false)
		{
			loadXML("Contact.xml", true);
		}

		Object contactContents = mXMLData.get("Contact.xml").getObjectAtPath("string");

		// The "string" element holds a whole XML document as text, so it is parsed a second time.
		XMLDictionary dict = new XMLDictionary(new ByteArrayInputStream(contactContents.toString().getBytes()));
		return dict;
	}

	protected boolean xmlCheck(String filename, String key)
	{

		// The file must be in the map, or this throws NullPointerException before the key is
		// checked.
		if (mXMLData.get(filename).getObjectAtPath(key) == null)
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	public ArrayList<?> getTaxTipsContent()
	{
		// A single Table row is returned as an XMLObject and several rows as an ArrayList. It is
		// wrapped so callers always get a list, or null when the path is absent.
		Object obj = mXMLData.get("TaxTips.xml").getObjectAtPath("DataSet.diffgr:diffgram.NewDataSet.Table");

		if (obj instanceof ArrayList<?>)
		{
			return (ArrayList<?>) obj;
		}
		else
		{
			if (obj instanceof XMLObject)
			{
				ArrayList<XMLObject> array = new ArrayList<XMLObject>();
				array.add((XMLObject) obj);
				return array;
			}
			else
			{
				return null;
			}
		}
	}

	public ArrayList<?> getNewsContent()
	{
		Object obj = mXMLData.get("News.xml").getObjectAtPath("DataSet.diffgr:diffgram.NewDataSet.Table");

		if (obj instanceof ArrayList<?>)
		{
			return (ArrayList<?>) obj;
		}
		else
		{
			if (obj instanceof XMLObject)
			{
				ArrayList<XMLObject> array = new ArrayList<XMLObject>();
				array.add((XMLObject) obj);
				return array;
			}
			else
			{
				return null;
			}
		}

	}

	public ArrayList<?> getServicesContent()
	{
		Object obj = mXMLData.get("Services.xml").getObjectAtPath("DataSet.diffgr:diffgram.NewDataSet.Table");

		if (obj instanceof ArrayList<?>)
		{
			return (ArrayList<?>) obj;
		}
		else
		{
			if (obj instanceof XMLObject)
			{
				ArrayList<XMLObject> array = new ArrayList<XMLObject>();
				array.add((XMLObject) obj);
				return array;
			}
			else
			{
				return null;
			}
		}

	}

	public BitmapDrawable getIconForID(int iconID)
	{
		XMLDictionary icons = mXMLData.get("IconLookup.xml");
		InputStream inStream = null;
		BitmapDrawable bitmap = null;

		// Icons are looked up as Icon_<id>, and id 0 is the fallback image. The recursion stops at
		// 0, so a missing or unreadable Icon_0 gives null.
		String imageName = (String) icons.getObjectAtPath("Icons.Icon_" + iconID);

		if (imageName != null)
		{
			imageName = imageName.replaceAll("\n", "");
			imageName = imageName.replaceAll("\t", "");
			imageName = imageName.replaceAll(" ", "");
			try
			{
				inStream = m_ContextWrapperHandle.getAssets().open(imageName);
				bitmap = new BitmapDrawable(inStream);
				inStream.close();
			}
			catch (IOException ex)
			{
				// try using default
				if (iconID == 0)
				{
					// already tried default
					// return null
				}
				else
				{
					bitmap = getIconForID(0); // try default
				}
			}

		}
		else if (iconID != 0)
		{
			bitmap = getIconForID(0); // try default
		}

		return bitmap;

	}

	public XMLDictionary getTaxRatesContent()
	{
		XMLDictionary content = mXMLData.get("TaxRates.xml");
		return content;
	}

	public XMLDictionary getLocalTaxRatesContent()
	{
		XMLDictionary content = mXMLData.get("TaxRates_Local.xml");
		return content;
	}

	public String getDefaultRatesTaxCode()
	{
		// obtain the Tax Code that is usualy considered the standard value
		return (String) mXMLData.get("DefaultRates.xml").getObjectAtPath("string.defaults.taxcode");
	}

	public String getDefaultRatesVATRate()
	{
		// obtain the VAT Rate that is usualy considered the standard value
		return (String) mXMLData.get("DefaultRates.xml").getObjectAtPath("string.defaults.vatrate");
	}

	public XMLDictionary getKeyDatesContent()
	{
		XMLDictionary content = mXMLData.get("TaxDates.xml");
		return content;
	}

	public XMLDictionary getLocalKeyDatesContent()
	{
		XMLDictionary content = mXMLData.get("TaxDates_Local.xml");
		return content;
	}

	public Date dateFromStringDate(String stringDate)
	{
		// The pattern has no zone, so the string is read in the device's default time zone. A new
		// formatter is built per call, and a parse failure returns null.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		Date date = null;

		try
		{
			date = format.parse(stringDate);
		}
		catch (ParseException e)
		{
		}

		return date;
	}

	public void setNotificationManager(NotificationManager notificaionManager)
	{
		m_NotificationManager = notificaionManager;
	}

	public NotificationManager getNotificationManager()
	{
		return m_NotificationManager;
	}

	public boolean runNullCheck()
	{
		boolean isNull = false;
		Log.i(TAG, "Running null check");

		XMLDictionary settings = mXMLData.get("settings.xml");

		// Returns true when settings.xml did not load or names no logo.
		String logoImageName = settings == null ? null : (String) settings.getObjectAtPath("settings.logo");

		if (settings == null || logoImageName == null)
		{
			Log.e(TAG, "Settings = " + settings);
			Log.e(TAG, "logoImageName = " + logoImageName);
			isNull = true;
		}
		else
		{
			Log.i(TAG, "No null elements");
		}
		return isNull;
	}


	/** --------------------------------------------------------------------------------------
	 * Applies some simple effects to the background of a layout.
	 * it boils down to setting rounded corners, and a fill color and/or
	 * a stroke and colors
	 * ---------------------------------------------------------------------------------------
	 *
	 * @param nRadius - boder radius in pixels
	 * @param tRadii - you can use this versus a radius and specifying external corners. this is expected to be an array of 8 floats!
	 * @param colorFrom - color to start colour blend from
	 * @param colorTo - color to end colour blend from
	 * @param nStrokeSize - stroke width in pixels
	 * @param nStrokeColor -stroke color
	 *
	 * @return a GradientDrawable resource
	 *
	 */
	public GradientDrawable applyLayoutEffects(int  nRadius, float[] tRadii, int  colorFrom, int colorTo, int nStrokeSize, int nStrokeColor)
	{

		GradientDrawable myGrad = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {colorFrom, colorTo});

		/*
		 * either use a radius versus specifying corners or specify each corner
		 */
		if (nRadius != 0)
		{
			myGrad.setCornerRadius(nRadius);
		}
		else if (tRadii != null)
		{
			myGrad.setCornerRadii(tRadii);
		}

		// A stroke size of 0 means no border is drawn.
		if (nStrokeSize != 0)
		{
			myGrad.setStroke(nStrokeSize, nStrokeColor);
		}
		return myGrad;
	}

	public boolean isFullVersion()
	{
		String isFullVersion;
		boolean bRet;

		isFullVersion = (String) mXMLData.get("settings.xml").getObjectAtPath("settings.fullVersion");

		try
		{
			isFullVersion = isFullVersion.replaceAll("\n", "");
			isFullVersion = isFullVersion.replaceAll("\t", "");
			isFullVersion = isFullVersion.replaceAll(" ", "");

			// Lowercased so "TRUE" or "True" also count. A missing element throws inside the try
			// and is treated as the lite version.
			isFullVersion = isFullVersion.toLowerCase(Locale.getDefault());

			bRet = isFullVersion.contentEquals("true") ? true : false;

		}
		catch (NullPointerException e)
		{

			Log.e("EXCEPTION CAUGHT", "Null pointer exception - String 'IsFullVersion' is null");
			bRet = false;

		}

		return bRet;

	}

	/**
	 * private method to convert an xml object into a colour
	 *
	 * @param xmlObject the xml object to convert into a colour
	 * @return the int equivalent of the RGB colour
	 */
	private int getColourForXmlObject(XMLObject xmlObject)
	{
		int color;

		try
		{
			String redValue = (String) xmlObject.objectForKey("r");
			String greenValue = (String) xmlObject.objectForKey("g");
			String blueValue = (String) xmlObject.objectForKey("b");

			color = Color.argb(255, Integer.parseInt(redValue), Integer.parseInt(greenValue), Integer.parseInt(blueValue));
		}
		catch (Exception e)
		{
			// Failed to load XML data: use the theme colour, or black when that is the colour that failed
			e.printStackTrace();
			// Fallback when a colour cannot be read: black if the failing object is the
			// primary_color entry itself, otherwise the theme colour. getThemeColour can only fall
			// back to black, so this stops after at most two levels. A missing page entry arrives
			// here as null, and if primary_color is missing too, both are null and black is
			// chosen.
			color = xmlObject == mXMLData.get("settings.xml").getObjectAtPath("settings.primary_color") ? Color.BLACK : getThemeColour();
		}

		return (color);
	}

	/**
	 * get the colour for the required page as set in the settings xml file
	 * <p/>
	 * pageName - name of the page to load the specified colour for
	 *
	 * @return the colour as int
	 */
	public int getColourForPage(String pageName)
	{
		XMLObject xmlObject = (XMLObject) mXMLData.get("settings.xml").getObjectAtPath("settings." + pageName);

		return getColourForXmlObject(xmlObject);
	}

	/**
	 * get the darkened colour for the required page as
	 * set in the settings xml file
	 * <p/>
	 * pageName - name of the page to load the specified colour for
	 *
	 * @return the colour as int
	 */
	public int getDarkenedColourForPage(String pageName)
	{

		int primaryColour;

		XMLObject xmlObject = (XMLObject) mXMLData.get("settings.xml").getObjectAtPath("settings." + pageName);

		primaryColour = getColourForXmlObject(xmlObject);

		float[] hsv = new float[3];
		int color = primaryColour;
		Color.colorToHSV(color, hsv);
		hsv[2] *= 0.6f;
		color = Color.HSVToColor(hsv);
		primaryColour = color;

		return primaryColour;
	}

	/**
	 * get the colour for the tips section
	 *
	 * @return colour for tips (defaults to app theme if not set)
	 */
	public int getTipsViewColour()
	{

		int tipsColour;

		// A missing TipsView_color entry falls back to the theme colour inside
		// getColourForXmlObject.
		XMLObject xmlObject = (XMLObject) mXMLData.get("settings.xml").getObjectAtPath("settings.TipsView_color");

		tipsColour = getColourForXmlObject(xmlObject);

		return tipsColour;
	}

	/**
	 * get the darkened colour for the Tips section
	 *
	 * @return the darkened tips colour
	 */
	public int getDarkenedTipsViewColour()
	{

		float[] hsv = new float[3];

		int color = getTipsViewColour();
		Color.colorToHSV(color, hsv);
		hsv[2] *= 0.6f;

		color = Color.HSVToColor(hsv);


		return color;
	}

	/**
	 * return the default country for this application build (used for override default calculators)
	 *
	 * @return name of default country
	 */
	public String getDefaultCountry()
	{

		String country = (String) mXMLData.get("settings.xml").getObjectAtPath("settings.defaultCountry");

		if (country != null)
		{
			country = country.replaceAll("\n", "");
			country = country.replaceAll("\t", "");
			country = country.replaceAll(" ", "");
		}

		return country;
	}

	/**
	 * method to return a list of the calculators to load for this build
	 *
	 * @return array of names for the calculators that should only be shown
	 */
	public List<String> getCalculatorNames()
	{
		List<String> items;
		String calculators;


		calculators = (String) mXMLData.get("settings.xml").getObjectAtPath("settings.calculators");
		// Splits on commas with any surrounding whitespace: "PAYE , VAT,Mileage" gives [PAYE, VAT,
		// Mileage]. The list from Arrays.asList cannot grow or shrink, and a missing element
		// throws NullPointerException.
		items = Arrays.asList(calculators.split("\\s*,\\s*"));

		return items;
	}


	/**
	 * IsIrish
	 * - returns if the default country is set to Irish
	 *
	 * @return true or false
	 */
	public boolean isIrish()
	{
		boolean bIsIrish = false;

		if (getDefaultCountry() == null)
		{
			// none specified so not irish
			bIsIrish = false;
		}
		else if (getDefaultCountry().toLowerCase(Locale.getDefault()).contentEquals("ireland") ||
			    getDefaultCountry().toLowerCase(Locale.getDefault()).contentEquals("irish")
			    )
		{
			bIsIrish = true;
		}

		return bIsIrish;
	}

	public boolean isScottish()
	{
		boolean bIsScottish = false;

		if (getDefaultCountry() == null)
		{
			// none specified so not scottish
			bIsScottish = false;
		}
		else if (getDefaultCountry().toLowerCase(Locale.getDefault()).contentEquals("scottish") ||
			    getDefaultCountry().toLowerCase(Locale.getDefault()).contentEquals("scotland")
			    )
		{
			bIsScottish = true;
		}

		return bIsScottish;
	}

}
