package com.ixvano.taxappslib.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvano.taxappslib.R;
import com.ixvano.taxappslib.xmlparser.XMLObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * Handles the filling in of the ListView with respective information on each Contact Also handles all associated click
 * event listeners
 */
public class ContactListViewAdapter extends BaseAdapter {
    private final String TAG = ContactListViewAdapter.class.getSimpleName();
    private LayoutInflater mInflater; // Used to specifiy layout file to be used for items in the list
    private ArrayList<XMLObject> m_ContactObjects; // List with all of the content for the selected list
    private int mPrimaryColour;
    private Context mContext;

    private OnContactClickListener mListener;

    // Interface used to define any onClick events that need to be handled by the activity that Implements
    // this
    public interface OnContactClickListener {
	void onTelephoneClick(String telephone);

	void onFacebookClick(String facebook);

	void onUrlClick(String url);
    }

    /**
     * context must be an Activity, because getView casts it to read the window width.
     */
    public ContactListViewAdapter(LayoutInflater inflater, ArrayList<XMLObject> tableContent, OnContactClickListener listener, int primaryColour, Context context) {
	mInflater = inflater;
	m_ContactObjects = tableContent;
	mListener = listener;
	mContext = context;
	mPrimaryColour = primaryColour;
    }

    @Override
    public int getCount() {
	return m_ContactObjects.size();
    }

    @Override
    public Object getItem(int position) {
	return m_ContactObjects.get(position);
    }

    @Override
    public long getItemId(int position) {
	// The position serves as the ID, so IDs are not stable once the list content changes.
	return position;
    }

    @Override
    /**
     * Fill in the ListView and assign the different click event listeners
     * for all of the information within the supplied Contact XML object
     * 
     * @param position The current position in the list of the selected list item
     * @param convertView The view that is being utilised at the current position
     * @param parent The parent view group for the selected layout file
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
	// Load the view for the current position
	if (convertView == null) {
	    convertView = mInflater.inflate(R.layout.contactlistitem, null);
	}
	Log.i(TAG, "Loading View: " + position);
	// Get the corresponding contact object
	final XMLObject contact = m_ContactObjects.get(position);
	// Get instance of each element of the layout
	LinearLayout mBackground = (LinearLayout) convertView.findViewById(R.id.background);
	TextView mTitleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
	TextView mAddressTextView = (TextView) convertView.findViewById(R.id.addressTextView);
	LinearLayout mTelephoneLayout = (LinearLayout) convertView.findViewById(R.id.telephoneLayout);
	LinearLayout mOnlineLayout = (LinearLayout) convertView.findViewById(R.id.onlineLayout);
	final ImageView mMapsImageView = (ImageView) convertView.findViewById(R.id.mapImageView);
	// Rows are recycled, so the previous contact's telephone and online rows are removed first.
	// Without this they would pile up with each bind.
	mTelephoneLayout.removeAllViews();
	mOnlineLayout.removeAllViews();
	// Apply the respective View appearance values
	// Create rounded corner, stroke and colour gradient for the background drawable
	final int startColour = Color.WHITE;
	int endColour = Color.WHITE;
	int strokeVal = 2;
	int strokeColour = Color.BLACK;
	int roundedCornerSize = 15;
	GradientDrawable contactDrawable = TaxAppDataManager.INSTANCE.applyLayoutEffects(roundedCornerSize, null, startColour, endColour, strokeVal, strokeColour);
	// Apply drawable to background
	mBackground.setBackgroundDrawable(contactDrawable);

	// Assign appearance properties to the title TextView.
	// Also assign the String retrieved from the XMLObject
	String heading = (String) contact.getObjectAtPath("title");
	mTitleTextView.setText(heading);
	mTitleTextView.setTextColor(Color.BLACK);
	mTitleTextView.setTextSize(30.0f);
	// Assign appearance properties to the address TextView.
	// Also assign the String retrieved from the XMLObject
	String address = (String) contact.getObjectAtPath("address.address");
	mAddressTextView.setText(address);
	mAddressTextView.setTextSize(15.0f);
	mAddressTextView.setTextColor(Color.BLACK);
	// Define the Latitude and Longitude values to be used in loading the correct
	// google maps image and associative click url
	final String longitude = (String) contact.getObjectAtPath("location.longitude");
	final String latitude = (String) contact.getObjectAtPath("location.latitude");
	// Get the current width of the Activity's window
	Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay(); 
	// The same width is passed as both width and height, so the map is requested as a square as
	// wide as the window.
	int width = display.getWidth();
	// Start the AsyncTask to download the google maps image; the image view keeps the latest one,
	// so that an earlier download for a contact the recycled row no longer shows is not set on it
	mMapsImageView.setTag(new ImageDownloader(latitude, longitude, width, width, mMapsImageView));
	// Assign url click listener to the google maps image
	mMapsImageView.setOnClickListener(new OnClickListener() {
	    @Override
	    public void onClick(View v) {
		mListener.onUrlClick("http://maps.google.co.uk/maps?q=" + latitude + ",+" + longitude + "&hl=en&sll=" + latitude + "," + longitude + "&sspn=0.33928,0.891953&vpsrc=0&t=m&z=16");
	    }
	});
	// Get the Object to be used to individually fill in the telephone layout
	Object contactTelephoneObject = contact.getObjectAtPath("telephone");
	// A telephone entry may be a single object or a list of them, and both are handled.
	if(contactTelephoneObject instanceof ArrayList<?>)
	{
	    ArrayList<?> telephones = ((ArrayList<?>) contactTelephoneObject);
	    for(Object telephone:telephones)
		{
		// addTelephoneDetails returns the row for the caller to add, whereas addOnlineDetails adds
		// its own row.
		mTelephoneLayout.addView(addTelephoneDetails(mTelephoneLayout, telephone));
		}
	}
	else
	{
	    // Each contact must have a telephone entry: addTelephoneDetails casts and dereferences it
	    // with no null check, while a null online entry is skipped.
	    mTelephoneLayout.addView(addTelephoneDetails(mTelephoneLayout, contactTelephoneObject));
	}
	// Get the Object to be used to individually fill in the online layout
	Object contactOnlineObject = contact.getObjectAtPath("online");
	if(contactOnlineObject instanceof ArrayList<?>)
	{
	    ArrayList<?> onlines = ((ArrayList<?>) contactOnlineObject);
	    for(Object online:onlines)
		{
		addOnlineDetails(mOnlineLayout, online);
		}
	}
	else
	{
	    addOnlineDetails(mOnlineLayout, contactOnlineObject);
	}
	// Return the selected View
	return convertView;
    }
    private LinearLayout addTelephoneDetails(final LinearLayout telephoneLayout, Object telephone)
    {
    	// Create new LinearLayout instance and set its orientation to be 
		// horizontal
		final LinearLayout contentLayout = new LinearLayout(mContext);
		contentLayout.setOrientation(LinearLayout.HORIZONTAL);
		// Create corresponding TextView for heading and assign appearance 
		// settings to it
		TextView title = new TextView(mContext);
		title.setTextColor(mPrimaryColour);
		title.setText(((CharSequence)((XMLObject)telephone).getObjectAtPath("title")));
		title.setTextSize(15.0f);
		// Tidy up the formatting of the telephone String value. Get rid 
		// of excessive new lines and tabs etc
		String telephoneString = ((String)((XMLObject)telephone).getObjectAtPath("telephone")).replaceAll("\n", "");
		telephoneString = telephoneString.replaceAll("\t", "");
		// Assign a final version of the telephone value to be assigned and used in
		// the onClick listener for the content TextView
		final String telephoneStr = telephoneString;
		// Create corresponding TextView for content and assign appearance 
		// settings to it
		TextView content = new TextView(mContext);
		// The leading space separates the number from its title in the horizontal row. The click
		// handler receives the number without that space.
		content.setText(" "+telephoneStr);
		content.setTextSize(15.0f);
		content.setTextColor(Color.BLACK);
		// Assign a onClickListener to handle the onClick event of the content TextView
		content.setOnClickListener(new OnClickListener() {
		    @Override
		    public void onClick(View v) {
			mListener.onTelephoneClick(telephoneStr);
		    }
		});
		contentLayout.addView(title);
		contentLayout.addView(content);
		// Return the layout holding the title and content TextViews
		return contentLayout;
    }
    private void addOnlineDetails(final LinearLayout onlineLayout, Object online)
    {
    	// A missing online entry adds nothing to the layout.
    	if(online != null){
    		// Create new LinearLayout instance and set its orientation to be 
    		// horizontal
    		final LinearLayout contentLayout = new LinearLayout(mContext);
    		contentLayout.setOrientation(LinearLayout.HORIZONTAL);
    		// Create corresponding TextView for heading and assign appearance 
    		// settings to it
    		TextView title = new TextView(mContext);
    		title.setTextColor(mPrimaryColour);
    		String titleString = (String)((XMLObject)online).getObjectAtPath("title");
    		title.setText(titleString);
    		title.setTextSize(15.0f);
    		// Tidy up the formatting of the online content String value. Get rid 
    		// of excessive new lines and tabs etc
    		String onlineString = ((String)((XMLObject)online).getObjectAtPath("online")).replaceAll("\n", "");
    		onlineString = onlineString.replaceAll("\t", "");
    		// Create corresponding TextView for content and assign appearance 
    		// settings to it
    		TextView content = new TextView(mContext);
    		// The "\r\n" prefix starts the value on a new line in its TextView. The click handlers
    		// use onlineStr, which does not include the prefix.
    		content.setText("\r\n"+onlineString);
    		content.setTextSize(15.0f);
    		content.setTextColor(Color.BLACK);
    		// Assign a final version of the online content value to be assigned and 
    		// used in the onClick listeners for the content TextView
    		final String onlineStr = onlineString;
    		// If the title has the correct labels attached, load the correct
    		// onClickListener for that particular label
    		if(titleString.contains("eb") && !titleString.contains("acebook")){
    		    content.setOnClickListener(new OnClickListener() {
    			@Override
    			public void onClick(View v) {
    			    String webString = onlineStr.trim();
    			    // The web value is passed on only trimmed, with no scheme added.
    			    mListener.onUrlClick(webString);
    			}
    		    });
    		}else if (titleString.contains("mail")){
    		    content.setOnClickListener(new OnClickListener() {
    			@Override
    			public void onClick(View v) {
    			    // EXTRA_EMAIL takes an array of addresses, even for a single one.
    			    String[] email = { onlineStr };
    		                Intent emailIntent = new Intent(Intent.ACTION_SEND);
    		                emailIntent.setType("plain/text");
    		                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, email);
    		                v.getContext()
    		                		.startActivity(Intent.createChooser(emailIntent, "Complete action using..."));
    			}
    		    });
    		}else if (titleString.contains("witter")){
    		    content.setOnClickListener(new OnClickListener() {
    			@Override
    			public void onClick(View v) {
    			    // Removes every "@" and space, so "@ab c" becomes "abc" before it is appended
    			    // to the profile address.
    			    String twitterString = onlineStr.replaceAll("@", "").replaceAll(" ", "");
    			    mListener.onUrlClick("http://www.twitter.com/"+twitterString);
    			}
    		    });
    		}else if (titleString.contains("acebook")){
    		    content.setOnClickListener(new OnClickListener() {
    			@Override
    			public void onClick(View v) {
    			    String facebookString = onlineStr.trim();
    			    mListener.onFacebookClick(facebookString);
    			}
    		    });
    		}else if (titleString.contains("ink")){
    		    content.setOnClickListener(new OnClickListener() {
    			@Override
    			public void onClick(View v) {
    			    String linkedInString = onlineStr.trim();
    			    mListener.onUrlClick("http://"+linkedInString);
    			}
    		    });
    		}else {
    		    content.setOnClickListener(new OnClickListener() {
    			@Override
    			public void onClick(View v) {
    			    String otherString = onlineStr.trim();
    			    mListener.onUrlClick("http://"+otherString);
    			}
    		    });
    		}
    		contentLayout.addView(title);
    		contentLayout.addView(content);
    		// Add the title and content TextViews to the online LinearLayout
    		onlineLayout.addView(contentLayout);
    	}
    }
    private class ImageDownloader extends AsyncTask<Void, String, Drawable> {
	private String mLat;
	private String mLong;
	private int mWidth;
	private int mHeight;
	private ImageView mMapView;
	private ImageDownloader(String latitude, String longitude, int width, int height, ImageView mapView)
	{
	    mLat = latitude;
	    mLong = longitude;
	    mWidth = width;
	    mHeight = height;
	    mMapView = mapView;
	    // The download starts as soon as the object is constructed. An AsyncTask runs only once,
	    // so each bind creates a new instance.
	    execute();
	}
	@Override
	protected Drawable doInBackground(Void... params) {
	    // Runs off the UI thread. A malformed address or I/O failure is logged and yields null
	    // instead of an exception.
	    String mapURL = "http://maps.google.com/maps/api/staticmap?center="+mLat+","+mLong+"&zoom=15&size="+mWidth+"x"+mHeight+"&sensor=false";
	    Drawable mapDrawable = null;
		try {
		    InputStream mapStream = (InputStream) new URL(mapURL).getContent();
		    mapDrawable = Drawable.createFromStream(mapStream, "srcName");
		    mapStream.close();
		} catch (MalformedURLException e) {
		    e.printStackTrace();
		} catch (IOException e) {
		    e.printStackTrace();
		}
		return mapDrawable;
	}
	@Override
	protected void onPostExecute(Drawable result) {
	    super.onPostExecute(result);
	    // A null result from a failed download still replaces the background, clearing any earlier
	    // image on this view.
	    if (mMapView.getTag() == this) {
		mMapView.setBackgroundDrawable(result);
	    }
	}
	
    }
}
