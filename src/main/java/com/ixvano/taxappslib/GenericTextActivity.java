/*
 * Shows one page of HTML in a WebView, picked by the "title" intent extra. Fixed pages (About Us,
 * Testimonials or Sectors, Disclaimer) take their HTML from TaxAppDataManager. Services, News and
 * Tips items take it from the "text" extra and their heading from "newsTitle". Each branch also
 * sets the colour key for the top bar and the tab index the back button returns to. On each resume
 * the manager is reinitialised if its null check is true, and then synchronised with the current
 * connectivity.
 */
package com.ixvano.taxappslib;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvano.taxappslib.utilities.TaxAppDataManager;
import com.ixvano.taxappslib.widgets.CustomButton;

import java.util.regex.Pattern;

public class GenericTextActivity extends Activity
{
	private String m_TitleString;	
	private String m_NewsServicesTitleString;
	private String m_ContentText;	
	private String m_PageName;

	private LinearLayout m_TopBar;
	private TextView m_Title;
	private ImageView m_Logo;
	private WebView m_ContentView;
	private CustomButton m_BackButton;

	private int m_PrimaryColour;
	private int m_DarkenedColour;
	
	private int mActiveTab = 0;

    @Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.generictextlayout);
		
		m_TopBar = (LinearLayout)findViewById(R.id.frameLayout1);
		m_Title = (TextView)findViewById(R.id.title);
		m_Logo = (ImageView)findViewById(R.id.logo);
		m_ContentView = (WebView)findViewById(R.id.content);
		m_BackButton = (CustomButton)findViewById(R.id.backButton);
		
		m_TitleString = getIntent().getStringExtra("title");
		m_NewsServicesTitleString = getIntent().getStringExtra("newsTitle");
		
		m_Logo.setImageDrawable(TaxAppDataManager.INSTANCE.getLogo());
		
		// This XML declaration is prepended to every page. UTF-8 is given both in the MIME type
		// and as the encoding argument.
		String header = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>";
				
		// The "title" extra must be present, because every branch calls contentEquals on it.
		if (m_TitleString.contentEquals("About Us"))
		{			
			m_ContentView.loadDataWithBaseURL(null, header + TaxAppDataManager.INSTANCE.getAboutUsContent(), "text/html; charset=UTF-8", "UTF-8", null);
			m_Title.setText(m_TitleString);
			m_PageName = "AboutUsView_color";
			mActiveTab = 0;
		}
		else if (m_TitleString.contentEquals("Testimonials") || m_TitleString.contentEquals("Sectors"))
		{
			m_ContentView.loadDataWithBaseURL(null, header + TaxAppDataManager.INSTANCE.getTestimonialsContent(), "text/html; charset=UTF-8", "UTF-8", null);
			m_Title.setText(m_TitleString);
			m_PageName = "TestimonialsView_color";
			mActiveTab = 0;
		}
		else if (m_TitleString.contentEquals("Disclaimer & About App"))
		{
			String disclaimerString = TaxAppDataManager.INSTANCE.getAboutAndDisclaimerContent();
			// Pattern.quote makes both patterns literal, so every "]]>" is deleted and a
			// stylesheet link is inserted after each "<head>".
			disclaimerString = disclaimerString.replaceAll(Pattern.quote("]]>"), "");
			disclaimerString = disclaimerString.replaceAll(Pattern.quote("<head>"), "<head><link href=\"style.css\" rel=\"stylesheet\" type=\"text/css\" />"); 
			m_ContentView.loadDataWithBaseURL("file:///android_asset/", header + disclaimerString, "text/html; charset=UTF-8", "UTF-8", null);					
			m_Title.setText(m_TitleString);
			// setTextSize takes the value in scaled pixels.
			m_Title.setTextSize(Integer.valueOf(TaxAppDataManager.INSTANCE.getDisclaimerFontSize()).intValue());
			m_PageName = "DisclaimerView_color";
			mActiveTab = 0;
		}
		else if (m_TitleString.contentEquals("Services"))
		{
			// The "text" extra must be present, since replaceAll is called on it. Every newline
			// and tab is removed, so "<p>\n\tHi</p>" becomes "<p>Hi</p>".
			m_ContentText = getIntent().getStringExtra("text");
			m_ContentText = m_ContentText.replaceAll("\n", "");
			m_ContentText = m_ContentText.replaceAll("\t", "");
			
			m_ContentView.loadDataWithBaseURL(null, header + m_ContentText, "text/html; charset=UTF-8", "UTF-8", null);						
			// These item pages show the "newsTitle" extra as heading, not the section title.
			m_Title.setText(m_NewsServicesTitleString);
			m_PageName = "ServicesView_color";
			mActiveTab = 0;
		}
		else if (m_TitleString.contentEquals("News & Events"))
		{
			m_ContentText = getIntent().getStringExtra("text");
			m_ContentText = m_ContentText.replaceAll("\n", "");
			m_ContentText = m_ContentText.replaceAll("\t", "");
			
			m_ContentView.loadDataWithBaseURL(null, header + m_ContentText, "text/html; charset=UTF-8", "UTF-8", null);			
			m_Title.setText(m_NewsServicesTitleString);
			m_PageName = "NewsView_color";
			mActiveTab = 0;
		}
		else if (m_TitleString.contentEquals("Tips"))
		{
			m_ContentText = getIntent().getStringExtra("text");
			m_ContentText = m_ContentText.replaceAll("\n", "");
			m_ContentText = m_ContentText.replaceAll("\t", "");
			
			m_ContentView.loadDataWithBaseURL(null, header + m_ContentText, "text/html; charset=UTF-8", "UTF-8", null);
			m_Title.setText(m_NewsServicesTitleString);
			m_PageName = "TipsView_color";
			// Tips returns to tab 1, every other page to tab 0.
			mActiveTab = 1;
		}
		
		// m_PageName is still null here if no branch matched the title.
		m_PrimaryColour = TaxAppDataManager.INSTANCE.getColourForPage(m_PageName);
		m_DarkenedColour = TaxAppDataManager.INSTANCE.getDarkenedColourForPage(m_PageName);
		
    	m_TopBar.setBackgroundDrawable(TaxAppDataManager.INSTANCE.applyLayoutEffects(0, null, m_PrimaryColour, m_DarkenedColour, 0, 0));
		m_BackButton.setBackgroundDrawable(null);
		m_BackButton.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v)
			{
                final Intent i = new Intent(v.getContext(), TabWidgetActivity.class);
                // With CLEAR_TOP, an existing TabWidgetActivity in the task comes forward and the
                // activities above it are finished.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("activeTab", mActiveTab);
				startActivity(i);
			}
		});		
	}
    
	@Override
    public void onResume()
	{
    	super.onResume();
    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	
    	// When this is true, the manager is initialised again from the application context before
    	// synchronising.
    	boolean isNull = TaxAppDataManager.INSTANCE.runNullCheck();
    	if (isNull)
    	{
    		TaxAppDataManager.INSTANCE.initialise((ContextWrapper)getApplicationContext());
    	}
    	
    	TaxAppDataManager.INSTANCE.synchronize(null, isConnectedToNetwork());
    }
    
    /**
     * Returns true only when an active network exists and is connected. getActiveNetworkInfo
     * returns null when there is none.
     */
    private boolean isConnectedToNetwork()
    {
    	ConnectivityManager m_ConnectionManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo m_ActiveNetwork = m_ConnectionManager.getActiveNetworkInfo();
    	
    	if (m_ActiveNetwork != null && m_ActiveNetwork.isConnected()) return true;
    	return false;
    }
}
