/*
 * Serializable record of an alert deactivation: which alert motive, user, device and alert type it
 * covers, with a description and start and end dates. getJson builds the request body from five of
 * these fields; id and start_date are left out of it.
 */
package br.com.belvenix.velotrack.app.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class AlertDeactivation implements Serializable {
	private long id;
	private long idalertmotive;
	private long iduser;
	private long iddevice;
	private long idalerttype;
	private String description;
	private String start_date;
	private String end_date;
	
	public AlertDeactivation() {
	}

	/**
	 * Any exception thrown while filling the object is swallowed, so the caller gets whatever keys
	 * were put before it. With org.json, putting a null description or end date removes that key,
	 * so those keys are simply missing when the values are null.
	 */
	public JSONObject getJson() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("idalertmotive", getIdalertmotive());
			obj.put("iduser", getIduser());
			obj.put("iddevice", getIddevice());
			obj.put("idalerttype", getIdalerttype());
			obj.put("description", getDescription());
			obj.put("end_date", getEnd_date());
		} catch (Exception e) {
		}
		return obj;
	}

	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public long getIdalertmotive() {
		return idalertmotive;
	}
	public void setIdalertmotive(long idalertmotive) {
		this.idalertmotive = idalertmotive;
	}
	public long getIduser() {
		return iduser;
	}
	public void setIduser(long iduser) {
		this.iduser = iduser;
	}
	public long getIddevice() {
		return iddevice;
	}
	public void setIddevice(long iddevice) {
		this.iddevice = iddevice;
	}
	public long getIdalerttype() {
		return idalerttype;
	}
	public void setIdalerttype(long idalerttype) {
		this.idalerttype = idalerttype;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getStart_date() {
		return start_date;
	}
	public void setStart_date(String start_date) {
		this.start_date = start_date;
	}
	public String getEnd_date() {
		return end_date;
	}
	public void setEnd_date(String end_date) {
		this.end_date = end_date;
	}
	
}
