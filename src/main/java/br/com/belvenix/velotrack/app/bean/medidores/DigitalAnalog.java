package br.com.belvenix.velotrack.app.bean.medidores;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One digital or analog port reading: its description and its value as the server sends it.
 */
public class DigitalAnalog implements Serializable {
    private String description;
    private String value;

    public DigitalAnalog() {
    }

    /**
     * A missing key stops parsing there; the exception is only printed.
     */
    public DigitalAnalog(JSONObject d) {
        try {
            setDescription(d.getString("description"));
            setValue(d.getString("value"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
