package com.ixvano.taxappslib.utilities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date picker shown as a fragment; reports the chosen date as "dd MMM yyyy" to its listener
 *
 */
public class CustomDatePickerDialog extends DialogFragment implements DatePickerDialog.OnDateSetListener {

	public interface OnDateSelectedListener {
		public void onDateSelected(String date);

		public void onDialogDismissed();
	}

	private OnDateSelectedListener mListener;
	/**
	 * Must not be null, because onCreateDialog passes it to Calendar.setTime.
	 */
	private Date mDate;

	// Used by the framework to restore the picker, e.g. after a rotation
	public CustomDatePickerDialog() {
	}

	public CustomDatePickerDialog(OnDateSelectedListener listener, Date date) {
		mListener = listener;
		mDate = date;
		// Kept in the arguments, which the framework restores with the picker
		Bundle arguments = new Bundle();
		arguments.putSerializable("date", date);
		setArguments(arguments);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		if (mListener == null) {
			// Restored by the framework: the activity showing the picker listens to it
			mListener = (OnDateSelectedListener) getActivity();
			mDate = (Date) getArguments().getSerializable("date");
		}
		Calendar c = Calendar.getInstance();
		c.setTime(mDate);
		// Calendar months start at 0, as DatePickerDialog expects, so no conversion is needed.
		return new DatePickerDialog(getActivity(), this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		// The picker's month is also 0-based. The time of day stays at the current time, and the
		// format drops it.
		c.set(year, month, day);
		// The month abbreviation follows the device locale.
		mListener.onDateSelected(new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(c.getTime()));
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// Only a cancel reports a dismissal. Choosing a date calls onDateSelected alone.
		mListener.onDialogDismissed();
	}
}
