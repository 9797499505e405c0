/*
 * Serializable alert read from a JSON object, carrying the vehicle it concerns, read state and any
 * active deactivation. The JSON constructor requires every key it reads and throws JSONException
 * to its caller when one is missing. Read and muted states are derived from whether a text field
 * is empty. getAddress turns the literal text "null" into an empty string for display.
 */
package br.com.belvenix.velotrack.app.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Alerta implements Serializable {
	private long id;
	private String alert;
	private String date;
	private String type;
	private String priority;
	private String readDate;
	private String vehicleCode;
	private String vehiclePlate;
	private String vehicleDescription;
	private String vehicleDriver;
	private String address;
	private long iddevice;
	private long idalerttype;
	/**
	 * The deactivation fields, the motive id included, are kept as text exactly as the JSON gives
	 * them.
	 */
	private String deactivationEndDate;
	private String deactivationIdAlertMotive;
	private String deactivationAlertMotive;
	private String deactivationDescription;
	
	public Alerta() {}
	
	/**
	 * All reads use getLong or getString, so a single missing key aborts construction with
	 * JSONException. A JSON null read through getString comes back as the text "null", not as a
	 * Java null.
	 */
	public Alerta(JSONObject o) throws JSONException {
		// The JSON key "idalert" feeds the id field and "alert_date" the date field.
		setId(o.getLong("idalert"));
		setIddevice(o.getLong("iddevice"));
		setIdalerttype(o.getLong("idalerttype"));
		setAlert(o.getString("alert"));
		setDate(o.getString("alert_date"));
		setType(o.getString("alert_type"));
		setPriority(o.getString("priority"));
		setReadDate(o.getString("read_date"));
		setVehicleCode(o.getString("vehicle_code"));
		setVehiclePlate(o.getString("vehicle_plate"));
		setVehicleDescription(o.getString("vehicle_description"));
		setVehicleDriver(o.getString("vehicle_driver"));
		setAddress(o.getString("address"));
		setDeactivationAlertMotive(o.getString("deactivation_alertmotive"));
		setDeactivationDescription(o.getString("deactivation_description"));
		setDeactivationEndDate(o.getString("deactivation_end_date"));
		setDeactivationIdAlertMotive(o.getString("deactivation_idalertmotive"));
	}
	
	public boolean isReaded() {
		// Read whenever readDate is anything other than the empty string.
		return !getReadDate().equals("");
	}
	
	public boolean isMuted() {
		// Muted whenever a deactivation motive is present, meaning its text is not empty.
		return !getDeactivationAlertMotive().equals("");
	}
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getAlert() {
		return alert;
	}
	public void setAlert(String alert) {
		this.alert = alert;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getPriority() {
		return priority;
	}
	public void setPriority(String priority) {
		this.priority = priority;
	}
	public String getReadDate() {
		return readDate;
	}
	public void setReadDate(String readDate) {
		this.readDate = readDate;
	}
	public String getVehicleCode() {
		return vehicleCode;
	}
	public void setVehicleCode(String vehicleCode) {
		this.vehicleCode = vehicleCode;
	}
	public String getVehiclePlate() {
		return vehiclePlate;
	}
	public void setVehiclePlate(String vehiclePlate) {
		this.vehiclePlate = vehiclePlate;
	}
	public String getVehicleDescription() {
		return vehicleDescription;
	}
	public void setVehicleDescription(String vehicleDescription) {
		this.vehicleDescription = vehicleDescription;
	}
	public String getVehicleDriver() {
		return vehicleDriver;
	}
	public void setVehicleDriver(String vehicleDriver) {
		this.vehicleDriver = vehicleDriver;
	}

	public String getAddress() {
		// An address that arrived as JSON null, and so as the text "null", is shown as an empty
		// string.
		return address.equals("null") ? "" : address;
	}

	public void setAddress(String address) {
		this.address = address;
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

	public String getDeactivationEndDate() {
		return deactivationEndDate;
	}

	public void setDeactivationEndDate(String deactivationEndDate) {
		this.deactivationEndDate = deactivationEndDate;
	}

	public String getDeactivationIdAlertMotive() {
		return deactivationIdAlertMotive;
	}

	public void setDeactivationIdAlertMotive(String deactivationIdAlertMotive) {
		this.deactivationIdAlertMotive = deactivationIdAlertMotive;
	}

	public String getDeactivationAlertMotive() {
		return deactivationAlertMotive;
	}

	public void setDeactivationAlertMotive(String deactivationAlertMotive) {
		this.deactivationAlertMotive = deactivationAlertMotive;
	}

	public String getDeactivationDescription() {
		return deactivationDescription;
	}

	public void setDeactivationDescription(String deactivationDescription) {
		this.deactivationDescription = deactivationDescription;
	}
	
}
