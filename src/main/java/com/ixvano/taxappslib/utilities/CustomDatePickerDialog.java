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
	private Date mDate;

	public CustomDatePickerDialog(OnDateSelectedListener listener, Date date) {
		mListener = listener;
		mDate = date;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Calendar c = Calendar.getInstance();
		c.setTime(mDate);
		return new DatePickerDialog(getActivity(), this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		c.set(year, month, day);
		mListener.onDateSelected(new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(c.getTime()));
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		mListener.onDialogDismissed();
	}
}
