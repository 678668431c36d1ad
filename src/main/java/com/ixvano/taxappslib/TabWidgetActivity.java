/*
 * Builds the app's main tab host, one intent-backed tab per section, with titles supplied by the
 * data manager. The first tab is AboutTabActivity in the full version, or otherwise
 * GenericTextActivity with the title "About Us". Tax, calculators and mileage tabs follow, and a
 * contact tab is added only when a contact title exists. The "activeTab" extra picks the tab that
 * opens, and it defaults to the first.
 */
package com.ixvano.taxappslib;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;

import com.ixvano.taxappslib.utilities.TaxAppDataManager;

public class TabWidgetActivity extends TabActivity 
{
	private int mActiveTab = 0;
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
		// requestWindowFeature must run before any content is set, so it comes first.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen); 

		setContentView(R.layout.tablayout);

	    Resources res = getResources();
	    TabHost tabHost = getTabHost();
		TabHost.TabSpec spec;
		Intent intent;
		
		if(TaxAppDataManager.INSTANCE.isFullVersion())
		{
			intent = new Intent().setClass(this, AboutTabActivity.class);
		}
		else
		{
			intent = new Intent().setClass(this, GenericTextActivity.class);
			intent.putExtra("title", "About Us");
		}
		
		spec = tabHost.newTabSpec("about tab").setIndicator(TaxAppDataManager.INSTANCE.getAboutTabBarTitle(),
			res.getDrawable(R.drawable.tab_about)).setContent(intent);
	    
		tabHost.addTab(spec);
		
		intent = new Intent().setClass(this, TaxTabActivity.class);
		// The tax tab uses the euro icon when isIrish reports true.
		spec = tabHost.newTabSpec("tax tab").setIndicator(
				TaxAppDataManager.INSTANCE.getTaxTabBarTitle(), 
				TaxAppDataManager.INSTANCE.isIrish() ? res.getDrawable(R.drawable.tab_tax_euro) : res.getDrawable(R.drawable.tab_tax)).setContent(intent);
		tabHost.addTab(spec);
		
		intent = new Intent().setClass(this, CalculatorsActivity.class);
		spec = tabHost.newTabSpec("calculators").setIndicator(
				TaxAppDataManager.INSTANCE.getCalculatorTabBarTitle(), 
				res.getDrawable(R.drawable.tab_calculator)).setContent(intent);
		tabHost.addTab(spec);
		
		intent = new Intent().setClass(this, MileageLoggerActivity.class);
		spec = tabHost.newTabSpec("mileage").setIndicator(
				TaxAppDataManager.INSTANCE.getMileageTabBarTitle(),
				res.getDrawable(R.drawable.tab_mileage)).setContent(intent);
		tabHost.addTab(spec);
		
		// The order of addTab calls fixes the indices: about 0, tax 1, calculators 2, mileage 3,
		// and contact 4 when it is present. Callers that pass activeTab depend on these indices;
		// the self-employed calculator's back button, for example, passes 2.
		if(TaxAppDataManager.INSTANCE.getContactTabBarTitle() != null) {
			intent = new Intent().setClass(this, ContactActivity.class);
			spec = tabHost.newTabSpec("contact").setIndicator(
					TaxAppDataManager.INSTANCE.getContactTabBarTitle(), 
					res.getDrawable(R.drawable.tab_contact)).setContent(intent);
			tabHost.addTab(spec);
		}
		
		// Get the activeTab intent. This will determine what tab is displayed.
    	mActiveTab = getIntent().getIntExtra("activeTab", 0);
    	
    	// set the tab
    	tabHost.setCurrentTab(mActiveTab);
	}	
}
