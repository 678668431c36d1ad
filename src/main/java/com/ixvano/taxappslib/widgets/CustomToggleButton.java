/*
 * Toggle button that rebuilds its background and text colour from
 * TaxAppDataManager.applyLayoutEffects on each drawable state change. It has three looks: pressed
 * or focused is black with dark grey text, checked uses the primary and darkened colours with
 * white text, and unchecked runs light grey to grey with grey text.
 */
package com.ixvano.taxappslib.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ToggleButton;

import com.ixvano.taxappslib.utilities.TaxAppDataManager;

/**
 * Customized Button with pressed effects <br/>
 *
 */
public class CustomToggleButton extends ToggleButton {

	/**
	 * Both colours stay 0, which is fully transparent, until their setters are called. Unlike
	 * CustomButton, there is no check for an unset colour.
	 */
	private int PRIMARY_COLOUR;
	private int DARKENED_COLOUR;
	private int BORDER_COLOR = 0xFF4A4A4A;

	
	public CustomToggleButton(Context context) {
		super(context);
	}

	public CustomToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomToggleButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setPrimaryColour (int primaryColour) {
		PRIMARY_COLOUR = primaryColour;
	}
	
	public void setDarkenedColour (int darkenedColour) {
		DARKENED_COLOUR = darkenedColour;
	}

	@Override
	protected void drawableStateChanged() {
		if (isPressed() || isFocused()) {
			/*
			 * istead of selector.xml, we used programmatically created backgrounds:
			 */
			
			GradientDrawable pressedDrawable = 
					TaxAppDataManager.INSTANCE.applyLayoutEffects(
						15, null, Color.BLACK, Color.BLACK, 1,  BORDER_COLOR);
			setBackgroundDrawable(pressedDrawable);
			
		
			setTextColor(Color.DKGRAY);

		} 
		else {
			
			// CompoundButton.setChecked refreshes the drawable state, so toggling runs this method
			// again and swaps between the checked and unchecked looks.
			if(isChecked()) {
				GradientDrawable unpressedDrawable = 
						TaxAppDataManager.INSTANCE.applyLayoutEffects(
							15, null, PRIMARY_COLOUR, DARKENED_COLOUR, 1,  
							BORDER_COLOR);
				setBackgroundDrawable(unpressedDrawable);
				setTextColor(Color.WHITE);
			}
			
			else {

				GradientDrawable uncheckedDrawable = 
						TaxAppDataManager.INSTANCE.applyLayoutEffects(
								15, null, Color.LTGRAY, Color.GRAY, 1,  
								BORDER_COLOR);
					setBackgroundDrawable(uncheckedDrawable);
					setTextColor(Color.GRAY);
				
			}
		
			
		}
		
		super.drawableStateChanged();

	}
}
