/*
 * Holds a user record parsed from JSON and can turn its stored color text into a drawable. The
 * JSON constructor fills ten of the eleven fields with strict getters and passes the first
 * JSONException straight to the caller. It catches and logs nothing. sns is never read from JSON
 * and is set only through setSns. The no-argument constructor leaves both ids at -1 and every text
 * field null.
 */
package br.com.belvenix.velotrack.app.bean;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Usuario implements Serializable {
    /**
     * Both ids start at -1. Only an object built with the no-argument constructor keeps these
     * values, until setId or setCustomerId changes them.
     */
    private long id = -1;
    private long customerId = -1;
    private String descUid;
    private String descData;
    private String descUserAgent;
    private String descIp;
    private String descUidRetorno;
    private String type;
    private String color;
    private String logo;
    private String sns;

    public Usuario(){

    }

    /**
     * Key names differ from the field names, for example desc_useragent fills descUserAgent and
     * iduser fills id. Renaming a field here does not change which key is read.
     */
    public Usuario(JSONObject jsonObject) throws JSONException {
        this.descUid = jsonObject.getString("desc_uid");
        this.descData = jsonObject.getString("desc_data");
        this.descUserAgent = jsonObject.getString("desc_useragent");
        this.descIp = jsonObject.getString("desc_ip");
        this.descUidRetorno = jsonObject.getString("desc_uid_retorno");
        this.id = jsonObject.getLong("iduser");
        this.customerId = jsonObject.getLong("idcustomer");
        this.type = jsonObject.getString("type");
        this.color = jsonObject.getString("color");
        this.logo = jsonObject.getString("logo");
    }

    public String getDescUid() {
        return descUid;
    }

    public void setDescUid(String descUid) {
        this.descUid = descUid;
    }

    public String getDescData() {
        return descData;
    }

    public void setDescData(String descData) {
        this.descData = descData;
    }

    public String getDescUserAgent() {
        return descUserAgent;
    }

    public void setDescUserAgent(String descUserAgent) {
        this.descUserAgent = descUserAgent;
    }

    public String getDescIp() {
        return descIp;
    }

    public void setDescIp(String descIp) {
        this.descIp = descIp;
    }

    public String getDescUidRetorno() {
        return descUidRetorno;
    }

    public void setDescUidRetorno(String descUidRetorno) {
        this.descUidRetorno = descUidRetorno;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCustomerId() {
        return customerId;
    }

    public void setCustomerId(long customerId) {
        this.customerId = customerId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getColor() {
        return color;
    }

    /**
     * Falls back to opaque black, Color.BLACK, when color is null or not in a format
     * Color.parseColor accepts, such as "#RRGGBB", "#AARRGGBB" or a named color. For example,
     * "#1976D2" gives 0xFF1976D2.
     */
    public ColorDrawable getColorDrawable() {
        ColorDrawable drawable = new ColorDrawable(Color.BLACK);
        try {
            // A new drawable is built on every call and nothing is cached, so a change made
            // through setColor shows on the next call.
            drawable = new ColorDrawable(Color.parseColor(this.getColor()));
        }
        catch (Exception e){
            Log.e("Usuario", e.getMessage());
        }
        // Returns either the parsed color or the black one made before the try. Parsing needs
        // color to be set, which the no-argument constructor does not do.
        return drawable;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    /**
     * Stays null after either constructor until setSns is called.
     */
    public String getSns() {
        return sns;
    }

    public void setSns(String sns) {
        this.sns = sns;
    }
}
