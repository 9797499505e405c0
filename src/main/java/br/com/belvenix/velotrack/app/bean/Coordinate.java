/*
 * Turns one JSON object from the tracking data into a serializable record of position, status and
 * vehicle details. All parsing happens in the constructor, which reads each key with org.json's
 * strict getters and replaces the text "null" in driver and alert. Any failure is rethrown. After
 * construction the object only holds values. The public fields and the getter and setter pairs are
 * two ways to reach the same values, and no setter checks its argument.
 */
package br.com.belvenix.velotrack.app.bean;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One tracking record built from a single JSON object. Every field is a wrapper type; the
 * constructor either fills them all or throws.
 */
public class Coordinate implements Serializable{

    /**
     * Each field is filled from the JSON key spelled exactly like it. Renaming a field without
     * changing its key string in the constructor breaks that link. Because the fields are public,
     * callers can also write them directly and skip the setters.
     */
    public String description;
    public String connected;
    /**
     * is_connected is read with getBoolean and connected is read as text. They come from two
     * separate keys, and nothing here keeps them in agreement.
     */
    public Boolean is_connected;
    /**
     * Filled by getInt, which truncates a fractional number: a speed of 45.9 is stored as 45. A
     * numeric string such as "45" is accepted as well.
     */
    public Integer speed;
    public Double latitude;
    public Double longitude;
    public Boolean valid;
    public String start_date;
    public String hour;
    public String driver;
    public String address;
    public String idtransaction;
    public String online;
    /**
     * getLong accepts numbers and numeric strings, so "1024" and 1024 both give 1024L. A
     * fractional value is truncated toward zero.
     */
    public Long iddevice;
    public String vehicle_code;
    public Long grouped;
    public String record_type;
    public Boolean has_battery;
    public Boolean has_analog_ports;
    public Boolean has_digital_ports;
    public Boolean has_tpms;
    public Boolean has_fuel;
    public Boolean has_temperature;
    public Boolean sat;
    public String point_interest;
    public String odometer;
    public String alert;
    public String mark_vehicle;
    public String color_vehicle;
    public String renavam;
    public String code;
    public String chassi;
    /**
     * Like speed, this is read with getInt, so a fractional course is cut to a whole number before
     * it is stored.
     */
    public Integer course;

    /**
     * The strict getters throw when a key is missing or has the wrong type. The first failure ends
     * parsing: a debug log line records it and the exception reaches the caller, so no partial
     * object is ever handed on.
     */
    public Coordinate(JSONObject coordinate) throws JSONException {
        try{
            this.description = coordinate.getString("description");
            this.connected = coordinate.getString("connected");
            // getBoolean accepts a JSON boolean or the strings "true" and "false" in any letter
            // case. Anything else, such as 1 or "yes", throws, and the same holds for every
            // Boolean key read below.
            this.is_connected = coordinate.getBoolean("is_connected");
            this.speed = coordinate.getInt("speed");
            // Numeric strings are accepted as well. A missing or non-numeric latitude throws.
            this.latitude = coordinate.getDouble("latitude");
            this.longitude = coordinate.getDouble("longitude");
            this.valid = coordinate.getBoolean("valid");
            this.start_date = coordinate.getString("start_date");
            this.hour = coordinate.getString("hour");
            // The key is read twice. A value whose text is "null" is stored as an empty string,
            // and a JSON null also reads as that text through getString. Any other text, an empty
            // one included, is kept unchanged.
            this.driver = coordinate.getString("driver").equals("null") ? "" : coordinate.getString("driver");
            this.address = coordinate.getString("address");
            this.idtransaction = coordinate.getString("idtransaction");
            this.online = coordinate.getString("online");
            this.iddevice = coordinate.getLong("iddevice");
            this.vehicle_code = coordinate.getString("vehicle_code");
            this.grouped = coordinate.getLong("grouped");
            this.record_type = coordinate.getString("record_type");
            this.has_battery = coordinate.getBoolean("has_battery");
            this.has_analog_ports = coordinate.getBoolean("has_analog_ports");
            this.has_digital_ports = coordinate.getBoolean("has_digital_ports");
            this.has_tpms = coordinate.getBoolean("has_tpms");
            this.has_fuel = coordinate.getBoolean("has_fuel");
            this.has_temperature = coordinate.getBoolean("has_temperature");
            this.sat = coordinate.getBoolean("sat");
            this.point_interest = coordinate.getString("point_interest");
            this.odometer = coordinate.getString("odometer");
            // Same treatment as driver. No other string field gets it, so address, odometer and
            // the rest can still hold the text "null".
            this.alert = coordinate.getString("alert").equals("null") ? "" : coordinate.getString("alert");
            this.mark_vehicle = coordinate.getString("mark_vehicle");
            this.color_vehicle = coordinate.getString("color_vehicle");
            this.renavam = coordinate.getString("renavam");
            this.code = coordinate.getString("code");
            this.chassi = coordinate.getString("chassi");
            // course is read last.
            this.course = coordinate.getInt("course");
        }
        catch (Exception e){
            // The log line is written before the rethrow, so each failed parse leaves exactly one
            // debug entry whatever key caused it.
            Log.d("Coordinate", "falha ao ler o json de entrada");
            // Rethrowing the caught variable keeps the exception's original type. Because the try
            // block can only throw JSONException or unchecked exceptions, the constructor can
            // still declare just JSONException.
            throw e;
        }
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getConnected() {
        return connected;
    }

    public void setConnected(String connected) {
        this.connected = connected;
    }

    public Boolean getIs_connected() {
        return is_connected;
    }

    public void setIs_connected(Boolean is_connected) {
        this.is_connected = is_connected;
    }

    public Integer getSpeed() {
        return speed;
    }

    public void setSpeed(Integer speed) {
        this.speed = speed;
    }

    /**
     * The constructor always stores a non-null value here. Only setLatitude(null) or a direct
     * field write can make unboxing to double fail.
     */
    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Boolean getValid() {
        return valid;
    }

    public void setValid(Boolean valid) {
        this.valid = valid;
    }

    public String getStart_date() {
        return start_date;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public String getHour() {
        return hour;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    /**
     * Right after construction this is never the text "null". setDriver stores its argument
     * unchanged, though, so a later call can put "null" or null back.
     */
    public String getDriver() {
        return driver;
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getIdtransaction() {
        return idtransaction;
    }

    public void setIdtransaction(String idtransaction) {
        this.idtransaction = idtransaction;
    }

    public String getOnline() {
        return online;
    }

    public void setOnline(String online) {
        this.online = online;
    }

    public Long getIddevice() {
        return iddevice;
    }

    public void setIddevice(Long iddevice) {
        this.iddevice = iddevice;
    }

    public String getVehicle_code() {
        return vehicle_code;
    }

    public void setVehicle_code(String vehicle_code) {
        this.vehicle_code = vehicle_code;
    }

    public Long getGrouped() {
        return grouped;
    }

    public void setGrouped(Long grouped) {
        this.grouped = grouped;
    }

    public String getRecord_type() {
        return record_type;
    }

    public void setRecord_type(String record_type) {
        this.record_type = record_type;
    }

    public Boolean getHas_battery() {
        return has_battery;
    }

    public void setHas_battery(Boolean has_battery) {
        this.has_battery = has_battery;
    }

    public Boolean getHas_analog_ports() {
        return has_analog_ports;
    }

    public void setHas_analog_ports(Boolean has_analog_ports) {
        this.has_analog_ports = has_analog_ports;
    }

    public Boolean getHas_digital_ports() {
        return has_digital_ports;
    }

    public void setHas_digital_ports(Boolean has_digital_ports) {
        this.has_digital_ports = has_digital_ports;
    }

    public Boolean getHas_tpms() {
        return has_tpms;
    }

    public void setHas_tpms(Boolean has_tpms) {
        this.has_tpms = has_tpms;
    }

    public Boolean getHas_fuel() {
        return has_fuel;
    }

    public void setHas_fuel(Boolean has_fuel) {
        this.has_fuel = has_fuel;
    }

    public Boolean getHas_temperature() {
        return has_temperature;
    }

    public void setHas_temperature(Boolean has_temperature) {
        this.has_temperature = has_temperature;
    }

    public Boolean getSat() {
        return sat;
    }

    public void setSat(Boolean sat) {
        this.sat = sat;
    }

    public String getPoint_interest() {
        return point_interest;
    }

    public void setPoint_interest(String point_interest) {
        this.point_interest = point_interest;
    }

    public String getOdometer() {
        return odometer;
    }

    public void setOdometer(String odometer) {
        this.odometer = odometer;
    }

    /**
     * Follows the same rule as getDriver: cleaned only by the constructor, never by setAlert.
     */
    public String getAlert() {
        return alert;
    }

    public void setAlert(String alert) {
        this.alert = alert;
    }

    public String getMark_vehicle() {
        return mark_vehicle;
    }

    public void setMark_vehicle(String mark_vehicle) {
        this.mark_vehicle = mark_vehicle;
    }

    public String getColor_vehicle() {
        return color_vehicle;
    }

    public void setColor_vehicle(String color_vehicle) {
        this.color_vehicle = color_vehicle;
    }

    public String getRenavam() {
        return renavam;
    }

    public void setRenavam(String renavam) {
        this.renavam = renavam;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getChassi() {
        return chassi;
    }

    public void setChassi(String chassi) {
        this.chassi = chassi;
    }

    public Integer getCourse() {
        return course;
    }

    /**
     * No range or null check: any Integer, including null or a value outside 0 to 359, is stored
     * as given.
     */
    public void setCourse(Integer course) {
        this.course = course;
    }
}
