package com.ixvano.taxappslib.utilities;

import com.ixvano.taxappslib.sqlite.Journey;

import java.util.Comparator;

public class DateListOrderer implements Comparator<Journey> {
    @Override
    public int compare(Journey o1, Journey o2) {
	return o2.getDate().compareTo(o1.getDate());
    }

}
