/*
 * Holds one sensor reading: a total and a value as strings, a sensor id, and fuel and transaction
 * ids. The JSON constructor fills only total, value and sensor id; the other ids and originalValue
 * are left to setters.
 */
package br.com.belvenix.velotrack.app.bean.medidores;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Smc implements Serializable {
    private long idTransaction;
    private long sensorId;
    private long idFuel;
    private long idFuelValue;
    private String total;
    private String value;
    private String originalValue;

    public Smc() {
    }

    public Smc(JSONObject s) {
        try {
            // isNull is true for an absent key or a JSON null, so in either case total stays null
            // and parsing goes on to value and sensor id.
            if (!s.isNull("total")) {
                setTotal(s.getString("total"));
            }
            // If "value" or "sensor_id" is missing or of the wrong type, the catch stops parsing
            // at that point. Every field after the failure keeps its default (null or 0).
            setValue(s.getString("value"));
            setSensorId(s.getLong("sensor_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public long getIdTransaction() {
        return idTransaction;
    }

    public void setIdTransaction(long idTransaction) {
        this.idTransaction = idTransaction;
    }

    public long getSensorId() {
        return sensorId;
    }

    public void setSensorId(long sensorId) {
        this.sensorId = sensorId;
    }

    public long getIdFuel() {
        return idFuel;
    }

    public void setIdFuel(long idFuel) {
        this.idFuel = idFuel;
    }

    public long getIdFuelValue() {
        return idFuelValue;
    }

    public void setIdFuelValue(long idFuelValue) {
        this.idFuelValue = idFuelValue;
    }

    public String getOriginalValue() {
        return originalValue;
    }

    public void setOriginalValue(String originalValue) {
        this.originalValue = originalValue;
    }
}
