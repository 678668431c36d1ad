/*
 * Orders Journeys newest first by parsing their "dd MMM yyyy" dates, and falls back to reversed
 * plain text comparison when either date cannot be parsed.
 */
package com.ixvano.taxappslib.utilities;

import com.ixvano.taxappslib.sqlite.Journey;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Locale;

public class DateListOrderer implements Comparator<Journey> {
    private final SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());

    @Override
    public int compare(Journey o1, Journey o2) {
	try {
	    // Comparing o2 against o1 makes later dates sort first.
	    return sdf.parse(o2.getDate()).compareTo(sdf.parse(o1.getDate()));
	} catch (ParseException e) {
	    return o2.getDate().compareTo(o1.getDate());
	}
    }

}
