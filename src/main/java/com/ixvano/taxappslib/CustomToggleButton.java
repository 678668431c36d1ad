/*
 * Toggle button that repaints its background and text colour from its state whenever the drawable
 * state changes: pressed or focused shows black, checked shows a gradient between the colours
 * given to setPrimaryColour and setDarkenedColour, and unchecked shows light grey to grey. Both
 * gradient fields hold 0 until their setters are called.
 */
package com.ixvano.taxappslib;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ToggleButton;

import com.ixvano.taxappslib.utilities.TaxAppDataManager;

public class CustomToggleButton extends ToggleButton {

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
	
	public void setPrimaryColour(int colour) {
		this.PRIMARY_COLOUR = colour;
	}
	
	public void setDarkenedColour(int colour) {
		this.DARKENED_COLOUR = colour;
	}
	
	@Override
	protected void drawableStateChanged() {
		
		// Pressed or focused takes precedence, so a checked button still turns black while held.
		if(isPressed() || isFocused()) {
			GradientDrawable pressedDrawable = TaxAppDataManager.INSTANCE.applyLayoutEffects(15, null, Color.BLACK, Color.BLACK, 1, BORDER_COLOR);
			setBackgroundDrawable(pressedDrawable);
			setTextColor(Color.DKGRAY);			
		}
		else {
			if(isChecked()) {
				GradientDrawable unpressedDrawable = TaxAppDataManager.INSTANCE.applyLayoutEffects(15, null, PRIMARY_COLOUR, DARKENED_COLOUR, 1, BORDER_COLOR);
				setBackgroundDrawable(unpressedDrawable);
				setTextColor(Color.WHITE);
			}
			else {	
				int buttonColour = Color.LTGRAY;
				int textColour = Color.GRAY;
				// The grey text colour also fills the slot that takes DARKENED_COLOUR in the
				// checked case, so the unchecked fill fades to the same grey as its text.
				GradientDrawable uncheckedDrawable = TaxAppDataManager.INSTANCE.applyLayoutEffects(15, null, buttonColour, textColour, 1, BORDER_COLOR);			
				setBackgroundDrawable(uncheckedDrawable);
				setTextColor(textColour);
			}
		}
		
    	super.drawableStateChanged();
	}
}
