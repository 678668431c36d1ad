/*
 * Button that rebuilds its background and text colour on every drawable state change instead of
 * using a selector. When pressed or focused it gets a black gradient from
 * TaxAppDataManager.applyLayoutEffects and dark grey text; otherwise it gets a gradient from the
 * primary and darkened colours and white text. The colour setters take effect on the next state
 * change.
 */
package com.ixvano.taxappslib.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.ixvano.taxappslib.utilities.TaxAppDataManager;

/**
 * Customized Button with pressed effects <br/>
 *
 */
public class CustomButton extends Button {

	/**
	 * -1 marks the primary colour as unset, and then only the text colour changes. Opaque white is
	 * also -1, so Color.WHITE counts as unset.
	 */
	private int PRIMARY_COLOUR = -1;
	private int DARKENED_COLOUR;
	private int BORDER_COLOR = 0xFF4A4A4A;
	private String mID;
	
	public CustomButton(Context context) {
		super(context);
	}

	public CustomButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	
	public void setPrimaryColour (int primaryColour) {
		PRIMARY_COLOUR = primaryColour;
	}
	
	public void setDarkenedColour (int darkenedColour) {
		DARKENED_COLOUR = darkenedColour;
	}
	
	public void setButtonID (String id) {
		mID = id;
	}
	
	public String getButtonID () {
		return mID;
	}

	@Override
	protected void drawableStateChanged() {
		if (isPressed() || isFocused()) {
			/*
			 * istead of selector.xml, we used programmatically created backgrounds:
			 */
			if (PRIMARY_COLOUR != -1) {
				GradientDrawable pressedDrawable = 
						TaxAppDataManager.INSTANCE.applyLayoutEffects(
							15, null, Color.BLACK, Color.BLACK, 1,  BORDER_COLOR);
				setBackgroundDrawable(pressedDrawable);
				
			}
			setTextColor(Color.DKGRAY);

		} 
		else {
			if (PRIMARY_COLOUR != -1) {
				GradientDrawable unpressedDrawable = 
						TaxAppDataManager.INSTANCE.applyLayoutEffects(
							15, null, PRIMARY_COLOUR, DARKENED_COLOUR, 1,  
							BORDER_COLOR);
				setBackgroundDrawable(unpressedDrawable);
			}
			setTextColor(Color.WHITE);
			
		}
		// Called after the new background is set so that the current state is passed on to it.
		super.drawableStateChanged();

	}
}
