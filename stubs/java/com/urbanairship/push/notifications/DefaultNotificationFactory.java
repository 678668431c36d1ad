/*
 * Stand-in for Urban Airship's DefaultNotificationFactory (push service SDK, which can't be had here):
 * keeps the small icon the notifications are to use.
 */
package com.urbanairship.push.notifications;

import android.content.Context;

public class DefaultNotificationFactory {

	private final Context context;
	private int smallIconId;

	public DefaultNotificationFactory(Context context) {
		this.context = context;
	}

	public void setSmallIconId(int smallIconId) {
		this.smallIconId = smallIconId;
	}

	public int getSmallIconId() {
		return smallIconId;
	}
}
