/*
 * Stand-in for Urban Airship's PushManager (push service SDK, which can't be had here):
 * keeps the push flag and notification factory; a channel id stands for the registration.
 */
package com.urbanairship.push;

import com.urbanairship.push.notifications.DefaultNotificationFactory;

import java.util.UUID;

public class PushManager {

	private boolean pushEnabled;
	private String channelId;
	private DefaultNotificationFactory notificationFactory;

	public void setPushEnabled(boolean enabled) {
		pushEnabled = enabled;
		if (enabled && channelId == null) {
			channelId = UUID.randomUUID().toString();
		}
	}

	public boolean isPushEnabled() {
		return pushEnabled;
	}

	public String getChannelId() {
		return channelId;
	}

	public boolean isOptIn() {
		return pushEnabled;
	}

	public boolean isPushAvailable() {
		return pushEnabled && channelId != null;
	}

	public void setNotificationFactory(DefaultNotificationFactory factory) {
		notificationFactory = factory;
	}

	public DefaultNotificationFactory getNotificationFactory() {
		return notificationFactory;
	}
}
