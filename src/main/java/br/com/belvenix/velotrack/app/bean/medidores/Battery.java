/*
 * Holds one battery reading as a value string and a description, plus port and transaction ids. It
 * is filled either from a JSON object or through setters.
 */
package br.com.belvenix.velotrack.app.bean.medidores;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Battery implements Serializable {
    private long idPort;
    private long idTransaction;
    private String value;
    private String description;

    public Battery() {
    }

    /**
     * Reads "value" before "description". A missing "value" throws before either field is set,
     * leaving both null. The ids are never read from JSON and stay 0 until set.
     */
    public Battery(JSONObject b) {
        try {
            setValue(b.getString("value"));
            setDescription(b.getString("description"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public long getIdPort() {
        return idPort;
    }

    public void setIdPort(long idPort) {
        this.idPort = idPort;
    }

    public long getIdTransaction() {
        return idTransaction;
    }

    public void setIdTransaction(long idTransaction) {
        this.idTransaction = idTransaction;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
