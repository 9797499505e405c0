/*
 * Holds one temperature reading as a string, with its sequence number and a transaction id; it is
 * filled from JSON or through setters.
 */
package br.com.belvenix.velotrack.app.bean.medidores;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Temperature implements Serializable {
    private long idTransaction;
    private String temperature;
    private long temperatureSequence;

    public Temperature() {
    }

    /**
     * Reads "temperature" and then "temperature_sequence". A missing temperature also leaves the
     * sequence at 0, because the exception ends parsing. idTransaction is never read from JSON.
     */
    public Temperature(JSONObject s) {
        try {
            setTemperature(s.getString("temperature"));
            setTemperatureSequence(s.getLong("temperature_sequence"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public long getIdTransaction() {
        return idTransaction;
    }

    public void setIdTransaction(long idTransaction) {
        this.idTransaction = idTransaction;
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public long getTemperatureSequence() {
        return temperatureSequence;
    }

    public void setTemperatureSequence(long temperatureSequence) {
        this.temperatureSequence = temperatureSequence;
    }
}
