/*
 * Holds app-wide mutable values in a single instance created eagerly and reached through
 * getInstance; the private constructor stops any other copy being made. The fields are plain and
 * unsynchronised. Until a setter runs, the strings are null and the coordinates are 0.0.
 */
package com.welnerel.iwatch.library;

/**
 * Values shared across the app's screens and services: the GCM registration id, the chosen
 * location id and the last known position.
 */
public class GlobalVar {
	private static final GlobalVar instance = new GlobalVar();

	private String regId;
	private String locationID;
	private double lat;
	private double lng;

	private GlobalVar() {
	}

	public static GlobalVar getInstance() {
		return instance;
	}

	public String getRegId() {
		return regId;
	}

	public void setRegId(String regId) {
		this.regId = regId;
	}

	public String getLocationID() {
		return locationID;
	}

	public void setLocationID(String locationID) {
		this.locationID = locationID;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}
}
