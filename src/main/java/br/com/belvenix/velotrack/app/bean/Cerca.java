/*
 * Serializable geofence holding an id, a name, a coordinate pair and the list of Ponto points that
 * outline it. The JSON constructor and update copy only the keys that are present, building one
 * Ponto from each entry of the "points" array. Latitude and longitude are only ever set through
 * their setters, never from JSON.
 */
package br.com.belvenix.velotrack.app.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Cerca implements Serializable {
	private Long idfence;
	private String fence;
	private double latitude;
	private double longitude;
	/**
	 * Initialised here so update can append to it without a null check.
	 */
	private List<Ponto> points = new ArrayList<Ponto>();
	
	public Cerca() {
	}

	public Cerca(JSONObject v) {
		update(v);
	}
	
	/**
	 * Keys absent from the object leave their fields unchanged. Points are appended, so calling
	 * update twice with the same three-point array leaves six points. On a JSONException the stack
	 * trace is printed and every field set before the failure is kept.
	 */
	public void update(JSONObject v) {
		try {
			if (v.has("idfence")) {
				setIdfence(v.getLong("idfence"));
			}
			if (v.has("fence")) {
				setFence(v.getString("fence"));
			}
			if (v.has("points")) {
				JSONArray pointsArray = v.getJSONArray("points");
				for (int i = 0; i < pointsArray.length(); i++) {
					Ponto point = new Ponto(pointsArray.getJSONObject(i));
					points.add(point);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public Long getIdfence() {
		return idfence;
	}

	public void setIdfence(Long idfence) {
		this.idfence = idfence;
	}

	public String getFence() {
		return fence;
	}

	public void setFence(String fence) {
		this.fence = fence;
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

	public List<Ponto> getPoints() {
		return points;
	}

	public void setPoints(List<Ponto> points) {
		this.points = points;
	}
}
