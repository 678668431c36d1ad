package com.ixvano.taxappslib.utilities;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvano.taxappslib.GenericTextActivity;
import com.ixvano.taxappslib.R;
import com.ixvano.taxappslib.xmlparser.XMLObject;

import java.util.ArrayList;
import java.util.Date;

public class CustomListViewAdapter extends BaseAdapter {
    private LayoutInflater mInflater;				// Used to specifiy layout file to be used for items in the list 
    private ArrayList<?> m_TableContent;							// ArrayList with all of the content for the selected table
    /**
     * For "Tips" pages, m_ImageObject keeps the constructor's value for every row. Otherwise each
     * getView overwrites it with the current row's icon ID.
     */
    private String m_PageName, m_TitleString, m_ContentHeader, m_ContentText, m_ContentImage, m_NewsDateString, m_ImageObject; // List of each Object utilised by this class
    
    private OnListItemClickListener mListener; // Interface used to define any onClick events that need to be handled by the activity that Implements this
    
    public interface OnListItemClickListener {
	void onItemClick(Intent intent);
    }
    public CustomListViewAdapter(LayoutInflater inflater, ArrayList<?> tableContent, String titleString, String contentHeader, String contentImage, String contentText, String imageObject, String newsDateString, String pageName, OnListItemClickListener listener) {
	mInflater = inflater;
	m_TableContent = tableContent;
	m_TitleString = titleString;
	m_ContentHeader = contentHeader;
	m_ContentImage = contentImage;
	m_ContentText = contentText;
	m_ImageObject = imageObject;
	m_NewsDateString = newsDateString;
	m_PageName = pageName;
	mListener = listener;
    }
    /**
     * The list is only swapped; the caller must notify the adapter for the list view to refresh.
     */
    public void setTableContent(ArrayList<?> tableContent) {
	m_TableContent = tableContent;
    } 
    @Override
    public int getCount() {
    	return m_TableContent.size();
    }
    @Override
    public Object getItem(int position) {
    	return m_TableContent.get(position);
    }
    @Override
    public long getItemId(int position) {
    	return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	if(convertView == null) {
    	    convertView = mInflater.inflate(R.layout.tableitemlayout, null);
    	}
        LinearLayout background = (LinearLayout) convertView.findViewById(R.id.background); 
    	ImageView iconImageView = (ImageView) convertView.findViewById(R.id.iconImageView);
    	final TextView titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
    	TextView timeTextView = (TextView) convertView.findViewById(R.id.timeTextView);
    	// Hidden on every bind so a recycled row from a news item does not keep its date. It is
    	// shown again only for "News & Events".
    	timeTextView.setVisibility(TextView.GONE);
    	// Retrieve heading from list of parsed XML Objects of requested webpage
    	// Assign Object to holding space, removing tabs and newlines to format correctly
    	String headingObject = ((XMLObject)m_TableContent.get(position)).objectForKey(m_ContentHeader).toString();
    	headingObject = headingObject.replaceAll("\n", "");
    	headingObject = headingObject.replaceAll("\t", "");
    	// If the web page that the tableItem is from requires an icon, then retrieve the corresponding icon ID from the ListView item's corresponding XMLObject
    	if(!m_TitleString.contentEquals("Tips")){
    		m_ImageObject = ((XMLObject)m_TableContent.get(position)).objectForKey(m_ContentImage).toString();
    		m_ImageObject = m_ImageObject.replaceAll("\n", "");
    		m_ImageObject = m_ImageObject.replaceAll("\t", "");
    	}
    	// Retrieve text value from XMLObject list
    	final Object textObject = ((XMLObject)m_TableContent.get(position)).objectForKey(m_ContentText).toString();
    	// Assign heading object to the text box
    	titleTextView.setText(headingObject.replaceAll("\n", "").replaceAll("\t", ""));
	if(!m_TitleString.contentEquals("Tips")){
		// The icon value must be a decimal integer once stripped, for example "12\n" becomes 12.
		// Any other value throws NumberFormatException.
		int iconID = Integer.parseInt(m_ImageObject);
    	// Retrieve icon corresponding to icon ID
    	BitmapDrawable icon = TaxAppDataManager.INSTANCE.getIconForID(iconID);
    	// Assign icon to image view
    	iconImageView.setImageDrawable(icon);
	}
	if(m_TitleString.contentEquals("News & Events")){
	    Object newsDateObject = ((XMLObject)m_TableContent.get(position)).objectForKey(m_NewsDateString).toString();
	    newsDateObject = newsDateObject.toString().replaceAll("\n", "");
	    newsDateObject = newsDateObject.toString().replaceAll("\t", "");
	    Date date = TaxAppDataManager.INSTANCE.dateFromStringDate((String)newsDateObject);
	    timeTextView.setText(date.toString());
	    timeTextView.setVisibility(TextView.VISIBLE);
	}
	// Captured for each row, because the m_ImageObject field is overwritten by later binds before
	// any click happens.
	final String imageObject = m_ImageObject;
    	background.setOnClickListener(new OnClickListener() {
	    @Override
	    public void onClick(View v) {
		Intent i = new Intent(v.getContext(), GenericTextActivity.class);
		i.putExtra("title", m_TitleString);
		// The title is read from the TextView at click time, which holds the stripped heading.
		i.putExtra("newsTitle", titleTextView.getText().toString());
		i.putExtra("image", imageObject);
		i.putExtra("text", textObject.toString());
		mListener.onItemClick(i);
	    }
    	});
    	// Return the inflated layout
    	return convertView;
    }
}
