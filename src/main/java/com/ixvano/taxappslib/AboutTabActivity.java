/*
 * Builds the About screen: a logo, a coloured top bar, then a vertical column of buttons made from
 * the entries returned by TaxAppDataManager.getAboutItems(). XMLObject entries become link buttons
 * that open their target through ACTION_VIEW. Other entries are matched by their text against the
 * configured section titles and handed to CreateLayoutForButton, which opens GenericTextActivity
 * or GenericTableActivity with a "title" extra. All buttons share one size, one background
 * drawable and a density-based padding, which onCreate computes before the loop that uses them.
 * onResume locks the screen to portrait and re-initialises the data manager when its null check
 * reports missing data.
 */
package com.ixvano.taxappslib;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixvano.taxappslib.utilities.TaxAppDataManager;
import com.ixvano.taxappslib.widgets.CustomButton;
import com.ixvano.taxappslib.xmlparser.XMLObject;

import java.util.ArrayList;

public class AboutTabActivity extends Activity {

	private ImageView m_Logo;
	private FrameLayout m_TopBar;
	private LinearLayout m_ScrollViewContainer;
	private int mPrimaryColour;
	private int mDarkenedColour;
	private int BORDER_COLOR = 0xFF4A4A4A;
	Display display;
	int width, height;
	private int buttonPadding = 0;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.abouttablayout);

		m_Logo = (ImageView) findViewById(R.id.logo);
		m_TopBar = (FrameLayout) findViewById(R.id.frameLayout1);
		m_ScrollViewContainer = (LinearLayout) findViewById(R.id.linearLayout1);

		mPrimaryColour = TaxAppDataManager.INSTANCE.getColourForPage("AboutMenu_color");
		mDarkenedColour = TaxAppDataManager.INSTANCE.getDarkenedColourForPage("AboutMenu_color");

			display = getWindowManager().getDefaultDisplay();
			width = display.getWidth();
			height = display.getHeight();
			m_Logo.setImageDrawable(TaxAppDataManager.INSTANCE.getLogo());

			m_TopBar.setBackgroundDrawable(TaxAppDataManager.INSTANCE.applyLayoutEffects(
					0, null, mPrimaryColour, mDarkenedColour, 0, 0));


		// Each button is 75% of the screen width and 8.75% of its height; on a 1080x1920 display
		// that is 810 x 168 pixels, truncated by the int casts.
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams((int)(width * .75), (int)(height*.0875));

		// Built once and set on every button that is not on client 1008, so all of them hold the
		// same GradientDrawable instance.
		GradientDrawable bgDrawable = TaxAppDataManager.INSTANCE
				.applyLayoutEffects(15,null,mPrimaryColour,mDarkenedColour,2, BORDER_COLOR);
		RelativeLayout.LayoutParams viewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		// Retrieve the conversion value from the pixel density
		DisplayMetrics metrics = this.getResources().getDisplayMetrics();
		// Padding is in raw pixels and grows with the density bucket, e.g. 8 px on xhigh and 16 px
		// on xxxhigh; any density not listed, such as an in-between value, falls to the default of
		// 4.
		switch(metrics.densityDpi) {
		case DisplayMetrics.DENSITY_MEDIUM:
			buttonPadding = 4;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			buttonPadding = 6;
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			buttonPadding = 8;
			break;
		case DisplayMetrics.DENSITY_XXHIGH: 
			buttonPadding = 12;
			break;
		case DisplayMetrics.DENSITY_XXXHIGH:
			buttonPadding = 16;
			break;
		case DisplayMetrics.DENSITY_LOW:
			buttonPadding = 3;
			break;
		default:
			buttonPadding = 4;
			break;
		}
		
		ArrayList<Object> mData = TaxAppDataManager.INSTANCE.getAboutItems();
			// Buttons are appended in list order, so the order of getAboutItems() is the on-screen
			// order.
			for (int a = 0; a < mData.size(); a++) {

				// XMLObject entries are external links: the title and target both come from the
				// data manager.
				if (mData.get(a) instanceof XMLObject) {
					final XMLObject object = (XMLObject) mData.get(a);
					final CustomButton btn = new CustomButton(this);
					btn.setPrimaryColour(mPrimaryColour);
					btn.setDarkenedColour(mDarkenedColour);
					btn.setText(TaxAppDataManager.INSTANCE.getLinkTitle(object));
					btn.setTextColor(Color.WHITE);
					btn.setLayoutParams(layoutParams);
					// For client id 1008 the button keeps its CustomButton colours, taken from the
					// disclaimer colours; every other client gets the shared bordered drawable,
					// which replaces the button background.
					if (TaxAppDataManager.INSTANCE.getClientID() == 1008)
					{
						btn.setPrimaryColour(TaxAppDataManager.INSTANCE.getDisclaimerButtonColour());
						btn.setDarkenedColour(TaxAppDataManager.INSTANCE.getDarkenedDisclaimerButtonColour());
					}
					else
					{
						btn.setBackgroundDrawable(bgDrawable);
					}

					// The wrapper fills the width and centres the fixed-width button, and its
					// padding spaces the rows apart.
					RelativeLayout baseButtonLayout = new RelativeLayout(this);
					baseButtonLayout.setGravity(Gravity.CENTER_HORIZONTAL);
					baseButtonLayout.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
					baseButtonLayout.setLayoutParams(viewLayoutParams);
					baseButtonLayout.addView(btn);
					m_ScrollViewContainer.addView(baseButtonLayout);

					btn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The target string is parsed as a URI, and the system picks an app
							// that can view it.
							Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(TaxAppDataManager.INSTANCE.getLinkTarget(object)));
							startActivity(i);
						}

					});
				}

                else {
                    // Any entry that is not an XMLObject is treated as a section title through
                    // toString().
                    String sectionTitle = mData.get(a).toString();
                    Log.i("TAG", sectionTitle);
                    // Each configured title is skipped when null, and the checks are separate ifs,
                    // so a title equal to two configured values produces two buttons, while a
                    // title matching none produces no button.
                    if(TaxAppDataManager.INSTANCE.getAboutAboutUs()!=null && sectionTitle.contentEquals(TaxAppDataManager.INSTANCE.getAboutAboutUs())){
                        CreateLayoutForButton(layoutParams,
                                viewLayoutParams,
                                bgDrawable,
                                TaxAppDataManager.INSTANCE.getAboutAboutUs(),
                                TaxAppDataManager.INSTANCE.getAboutButtonColour(),
                                TaxAppDataManager.INSTANCE.getDarkenedAboutButtonColour(),
                                GenericTextActivity.class,
                                this.getString(R.string.aboutUs));
                    }
                    if(TaxAppDataManager.INSTANCE.getAboutServices()!=null && sectionTitle.contentEquals(TaxAppDataManager.INSTANCE.getAboutServices())){
                        CreateLayoutForButton(layoutParams,
                                viewLayoutParams,
                                bgDrawable,
                                TaxAppDataManager.INSTANCE.getAboutServices(),
								TaxAppDataManager.INSTANCE.getServicesButtonColour(),
								TaxAppDataManager.INSTANCE.getDarkenedServicesButtonColour(),
                                GenericTableActivity.class,
                                this.getString(R.string.services));
                    }
                    if(TaxAppDataManager.INSTANCE.getAboutNews()!=null && sectionTitle.contentEquals(TaxAppDataManager.INSTANCE.getAboutNews())){
                        CreateLayoutForButton(layoutParams,
                                viewLayoutParams,
                                bgDrawable,
                                TaxAppDataManager.INSTANCE.getAboutNews(),
                                TaxAppDataManager.INSTANCE.getNewsButtonColour(),
                                TaxAppDataManager.INSTANCE.getDarkenedNewsButtonColour(),
                                GenericTableActivity.class,
                                this.getString(R.string.newsEvents));
                    }
                    // The label reads "sectors" for client 1008 and "testimonials" otherwise, but
                    // the title passed to the opened screen is always the testimonials string.
                    if(TaxAppDataManager.INSTANCE.getAboutTestimonials()!=null && sectionTitle.contentEquals(TaxAppDataManager.INSTANCE.getAboutTestimonials())){
                        String mTitle;
                        if(TaxAppDataManager.INSTANCE.getClientID()==1008)
                            mTitle = this.getString(R.string.sectors);
                        else
                            mTitle = this.getString(R.string.testimonials);
                        CreateLayoutForButton(layoutParams,
                                viewLayoutParams,
                                bgDrawable,
                                mTitle,
                                TaxAppDataManager.INSTANCE.getTestimonialsButtonColour(),
                                TaxAppDataManager.INSTANCE.getDarkenedTestimonialsButtonColour(),
                                GenericTextActivity.class,
                                this.getString(R.string.testimonials));
                    }
                    if(TaxAppDataManager.INSTANCE.getAboutDisclaimer()!=null && sectionTitle.contentEquals(TaxAppDataManager.INSTANCE.getAboutDisclaimer())){
                        CreateLayoutForButton(layoutParams,
                                viewLayoutParams,
                                bgDrawable,
                                TaxAppDataManager.INSTANCE.getAboutDisclaimer(),
                                TaxAppDataManager.INSTANCE.getDisclaimerButtonColour(),
                                TaxAppDataManager.INSTANCE.getDarkenedDisclaimerButtonColour(),
                                GenericTextActivity.class,
                                this.getString(R.string.disclaimerAbout));
                    }
                }
            }
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Set on every resume, not just at creation.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// When the singleton reports missing data, it is rebuilt from the application context.
		boolean isNull = TaxAppDataManager.INSTANCE.runNullCheck();

		if (isNull == true) {
			TaxAppDataManager.INSTANCE.initialise((ContextWrapper) this
					.getApplicationContext());
		}
	}

	/**
	 * Builds one navigation button, wraps it the same way as the link buttons and appends it to
	 * the column. It starts with the page colours. For client 1008 those are replaced by the
	 * section's own primaryColour and darkenedcolour; otherwise the shared bgDrawable is set as
	 * the background. A click opens intentTarget with the "title" extra set to intentTitle,
	 * through startActivityForResult with request code 0.
	 */
	private void CreateLayoutForButton(ViewGroup.LayoutParams layoutParams,
			RelativeLayout.LayoutParams viewLayoutParams,
			GradientDrawable bgDrawable, String mTitle,
			int primaryColour, int darkenedcolour,
			final Class<?> intentTarget, final String intentTitle) {

		final CustomButton btn = new CustomButton(AboutTabActivity.this);
		btn.setPrimaryColour(mPrimaryColour);
		btn.setDarkenedColour(mDarkenedColour);
		btn.setText(mTitle);
		btn.setTextColor(Color.WHITE);
		btn.setLayoutParams(layoutParams);			

		RelativeLayout baseButtonLayout = new RelativeLayout(this);
		baseButtonLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		baseButtonLayout.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
		baseButtonLayout.setLayoutParams(viewLayoutParams);	

		if (TaxAppDataManager.INSTANCE.getClientID() == 1008)
		{
			btn.setPrimaryColour(primaryColour);
			btn.setDarkenedColour(darkenedcolour);
		}
		else
		{
			btn.setBackgroundDrawable(bgDrawable);
		}

		baseButtonLayout.addView(btn);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(v.getContext(), intentTarget);
				i.putExtra("title", intentTitle);
				startActivityForResult(i, 0);
			}

		});

		// Added last, so the button is fully configured and wired before it joins the view tree.
		m_ScrollViewContainer.addView(baseButtonLayout);
	}
	/**
	 * Returns true only when there is an active network and it reports connected; a null
	 * active-network result gives false.
	 */
	private boolean isConnectedToNetwork() {
		ConnectivityManager netMan = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = netMan.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected()) {
			return true;
		}
		return false;
	}
}
