/*
 * Stand-in for Google Play services' InstanceID (which can't be had here):
 * hands out a token for a sender id, made from this app's instance id.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {

	private static InstanceID instance;

	private final String id = UUID.randomUUID().toString();

	public static synchronized InstanceID getInstance(Context context) {
		if (instance == null) {
			instance = new InstanceID();
		}
		return instance;
	}

	public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
		if (authorizedEntity == null || authorizedEntity.isEmpty()) {
			throw new IOException("MISSING_SENDER");
		}
		return authorizedEntity + ":" + scope + ":" + id;
	}
}
