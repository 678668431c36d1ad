/*
 * Stand-in for Urban Airship's AirshipConfigOptions (push service SDK, which can't be had here):
 * keeps the values its Builder is given.
 */
package com.urbanairship;

import android.content.Context;

/**
 * Holds the push sender id, the production flag, the app keys and secrets for development and
 * production, and the allowed transports. build() copies them field by field from the Builder, and
 * any value never set stays null or false.
 */
public class AirshipConfigOptions {

	public final String gcmSender;
	public final boolean inProduction;
	public final String developmentAppKey;
	public final String developmentAppSecret;
	public final String productionAppKey;
	public final String productionAppSecret;
	public final String[] allowedTransports;

	private AirshipConfigOptions(Builder builder) {
		gcmSender = builder.gcmSender;
		inProduction = builder.inProduction;
		developmentAppKey = builder.developmentAppKey;
		developmentAppSecret = builder.developmentAppSecret;
		productionAppKey = builder.productionAppKey;
		productionAppSecret = builder.productionAppSecret;
		allowedTransports = builder.allowedTransports;
	}

	public static class Builder {
		private String gcmSender;
		private boolean inProduction;
		private String developmentAppKey;
		private String developmentAppSecret;
		private String productionAppKey;
		private String productionAppSecret;
		private String[] allowedTransports;

		/** The SDK reads airshipconfig.properties from the assets here; this app ships none and sets every value itself. */
		public Builder applyDefaultProperties(Context context) {
			return this;
		}

		public Builder setGcmSender(String gcmSender) {
			this.gcmSender = gcmSender;
			return this;
		}

		public Builder setInProduction(boolean inProduction) {
			this.inProduction = inProduction;
			return this;
		}

		public Builder setDevelopmentAppKey(String developmentAppKey) {
			this.developmentAppKey = developmentAppKey;
			return this;
		}

		public Builder setDevelopmentAppSecret(String developmentAppSecret) {
			this.developmentAppSecret = developmentAppSecret;
			return this;
		}

		public Builder setProductionAppKey(String productionAppKey) {
			this.productionAppKey = productionAppKey;
			return this;
		}

		public Builder setProductionAppSecret(String productionAppSecret) {
			this.productionAppSecret = productionAppSecret;
			return this;
		}

		public Builder setAllowedTransports(String[] allowedTransports) {
			this.allowedTransports = allowedTransports;
			return this;
		}

		public AirshipConfigOptions build() {
			return new AirshipConfigOptions(this);
		}
	}
}
