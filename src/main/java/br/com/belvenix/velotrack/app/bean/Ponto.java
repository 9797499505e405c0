package br.com.belvenix.velotrack.app.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One vertex of a fence.
 */
public class Ponto implements Serializable {
	private double latitude;
	private double longitude;

	public Ponto() {
	}

	/**
	 * getDouble accepts a number or a numeric string; a missing key throws to Cerca.update.
	 */
	public Ponto(JSONObject p) throws JSONException {
		setLatitude(p.getDouble("latitude"));
		setLongitude(p.getDouble("longitude"));
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
