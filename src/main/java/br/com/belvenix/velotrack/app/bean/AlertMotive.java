package br.com.belvenix.velotrack.app.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Motivo para silenciar um alerta, como o servidor o envia.
 */
public class AlertMotive implements Serializable {
	private long id;
	private String description;

	public AlertMotive(JSONObject o) throws JSONException {
		setId(o.getLong("idalertmotive"));
		setDescription(o.getString("description"));
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
