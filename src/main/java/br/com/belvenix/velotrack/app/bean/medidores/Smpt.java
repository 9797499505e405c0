/*
 * Holds one tpms entry: its sequence and name, pressure and temperature as strings, and active,
 * batery and leak flags. It also carries transaction ids, a flag, a sensor id and original
 * pressure and temperature values, which are reached only through setters. The JSON constructor
 * fills the seven fields it reads, and callers set everything else.
 */
package br.com.belvenix.velotrack.app.bean.medidores;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Smpt implements Serializable {
    private long idTpms;
    private long idTransaction;
    private long idTransactionFirst;
    private boolean active;
    private int tpmsSequence;
    private boolean batery;
    private boolean leak;
    /**
     * Measurements stay as strings exactly as received; this class converts none of them to
     * numbers.
     */
    private String temperature;
    private String originalTemperature;
    private String pressure;
    private String originalPressure;
    private String tpmsName;
    private String sensorId;
    private String flag;

    public Smpt() {
    }

    /**
     * Reads keys in a fixed order. The first missing or mistyped key throws a JSONException, which
     * is printed and swallowed, so every later field keeps its default (0, null or false). For
     * example, a missing "pressure" leaves sequence and name set, but pressure, temperature and
     * all three booleans unset.
     */
    public Smpt(JSONObject p) {
        try {
            setTpmsSequence(p.getInt("tpms_sequence"));
            setTpmsName(p.getString("tpms_name"));
            setPressure(p.getString("pressure"));
            setTemperature(p.getString("temperature"));
            // getBoolean accepts true or false, or the strings "true" and "false" in any case. Any
            // other value throws and ends parsing here, before batery and leak.
            setActive(p.getBoolean("active"));
            setBatery(p.getBoolean("batery"));
            setLeak(p.getBoolean("leak"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public long getIdTpms() {
        return idTpms;
    }

    public void setIdTpms(long idTpms) {
        this.idTpms = idTpms;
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

    public String getPressure() {
        return pressure;
    }

    public void setPressure(String pressure) {
        this.pressure = pressure;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getOriginalPressure() {
        return originalPressure;
    }

    public void setOriginalPressure(String originalPressure) {
        this.originalPressure = originalPressure;
    }

    public long getIdTransactionFirst() {
        return idTransactionFirst;
    }

    public void setIdTransactionFirst(long idTransactionFirst) {
        this.idTransactionFirst = idTransactionFirst;
    }

    public String getOriginalTemperature() {
        return originalTemperature;
    }

    public void setOriginalTemperature(String originalTemperature) {
        this.originalTemperature = originalTemperature;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public int getTpmsSequence() {
        return tpmsSequence;
    }

    public void setTpmsSequence(int tpmsSequence) {
        this.tpmsSequence = tpmsSequence;
    }

    public String getTpmsName() {
        return tpmsName;
    }

    public void setTpmsName(String tpmsName) {
        this.tpmsName = tpmsName;
    }

    public boolean isBatery() {
        return batery;
    }

    public void setBatery(boolean batery) {
        this.batery = batery;
    }

    public boolean isLeak() {
        return leak;
    }

    public void setLeak(boolean leak) {
        this.leak = leak;
    }

    public String getSensorId() {
        return sensorId;
    }

    public void setSensorId(String sensorId) {
        this.sensorId = sensorId;
    }
}
