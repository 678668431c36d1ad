package com.ixvano.taxappslib.location;

/**
 * Defines app-wide constants
 */
public final class Constants {

	// Milliseconds per second
	private static final int MILLISECONDS_PER_SECOND = 1000;
	// Update frequency in seconds
	private static final int UPDATE_INTERVAL_IN_SECONDS = 2;
	// Update frequency in milliseconds
	public static final long UPDATE_INTERVAL = MILLISECONDS_PER_SECOND
			* UPDATE_INTERVAL_IN_SECONDS;
	// The fastest update frequency, in seconds
	private static final int FASTEST_INTERVAL_IN_SECONDS = 30;
	// A fast frequency ceiling in milliseconds
	public static final long FASTEST_INTERVAL = MILLISECONDS_PER_SECOND
			* FASTEST_INTERVAL_IN_SECONDS;
	// Smallest displacement between location updates, in metres
	public static final int SMALLEST_DISPLACEMENT = 25;

	// Keep the class from being instantiated
	private Constants() {
		// Throwing, instead of leaving the body empty, stops even a reflective call from making an
		// instance. The class exists only for its static fields.
		throw new AssertionError();
	}

}
