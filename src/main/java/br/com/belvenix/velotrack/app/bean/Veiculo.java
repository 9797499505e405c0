/*
 * Keeps the latest known state of one vehicle and merges JSON updates into it. update reads each
 * top-level key only when it is present, so a partial message leaves earlier values untouched. It
 * then turns the smpt, smc, digital, analog, battery and temperature arrays into lists of reading
 * objects. getLocation and getColor build display text and a map color from the stored fields, so
 * they depend on update, or the setters, having filled connected, offlineHours, address,
 * interestPoint and fence first.
 */
package br.com.belvenix.velotrack.app.bean;

import android.graphics.Color;

import br.com.belvenix.velotrack.app.bean.medidores.Battery;
import br.com.belvenix.velotrack.app.bean.medidores.DigitalAnalog;
import br.com.belvenix.velotrack.app.bean.medidores.Smc;
import br.com.belvenix.velotrack.app.bean.medidores.Smpt;
import br.com.belvenix.velotrack.app.bean.medidores.Temperature;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Veiculo implements Serializable {
    /**
     * The lists start empty. The setters store the list they are given rather than a copy, so
     * later updates add to whatever list the caller passed in.
     */
    private List<Smpt> smpt = new ArrayList<>();
    private List<Smc> smc = new ArrayList<>();
    private List<DigitalAnalog> digital = new ArrayList<>();
    private List<DigitalAnalog> analog = new ArrayList<>();
    private List<Battery> battery= new ArrayList<>();
    private List<Temperature> temperature = new ArrayList<>();
    private String description;
    private String connected;
    /**
     * Boxed, so it stays null until an update carries offline_hours. getColor compares it with 24.
     */
    private Long offlineHours;
    /**
     * Kept as the text from the JSON rather than as a number.
     */
    private String speed;
    private double latitude;
    private double longitude;
    private String commandDate;
    private String startDate;
    private String hour;
    private String driver;
    private String address;
    /**
     * Starts at 0 and keeps its previous value when an update has no idtransaction or a JSON null
     * there.
     */
    private int idTransaction;
    private String online;
    private Long idDevice;
    private String vehicleCode;
    private String recordType;
    private boolean hasBattery;
    private boolean hasAnalogPorts;
    private boolean hasDigitalPorts;
    private boolean hasTpms;
    private boolean hasFuel;
    private boolean hasTemperature;
    private String odometer;
    /**
     * These public flags turn true once the matching array has appeared in any update and are
     * never reset, except hasSmc, which reflects only the latest update. They are separate from
     * hasBattery and the other values copied from the has_* keys.
     */
    public boolean hasSmpt;
    public boolean hasSmc;
    public boolean hasDigital;
    public boolean hasAnalog;
    public boolean hasBatteryInfo;
    public boolean hasTemperatureInfo;
    /**
     * Both stay null until an update carries interest_point or fence. getLocation calls equals on
     * them.
     */
    public String interestPoint;
    public String fence;
    public boolean interestPointFromUser;
    public boolean fenceFromUser;

    public Veiculo(){

    }

    public Veiculo(JSONObject jsonObject){
        // Goes through update, so missing keys and JSON errors follow the same rules as later
        // merges. A JSON error leaves a partly filled object instead of failing construction.
        update(jsonObject);
    }

    /**
     * Merges one JSON message into this object. The fields filled by the same key in each call are
     * overwritten, and the arrays are merged as described below.
     */
    public void update(JSONObject jsonObject) {

        try {
            // The text "null" is turned into an empty string. Other string keys here, such as
            // driver and address, are stored as read.
            if(jsonObject.has("odometer"))
                this.setOdometer(jsonObject.getString("odometer").equals("null") ? "" : jsonObject.getString("odometer"));

            if(jsonObject.has("description"))
                this.setDescription(jsonObject.getString("description"));

            if(jsonObject.has("connected"))
                this.setConnected(jsonObject.getString("connected"));

            if(jsonObject.has("speed"))
                this.setSpeed(jsonObject.getString("speed"));

            // Read as text and then parsed, so both -23.5 and "-23.5" work. A non-numeric string
            // throws NumberFormatException, which the JSONException catch below does not handle,
            // so it leaves update.
            if(jsonObject.has("latitude"))
                this.setLatitude(Double.parseDouble(jsonObject.getString("latitude")));

            if(jsonObject.has("longitude"))
                this.setLongitude(Double.parseDouble(jsonObject.getString("longitude")));

            // The isNull check skips a JSON null, which getInt would reject, and keeps the earlier
            // id. The other keys have no such check.
            if(jsonObject.has("idtransaction") && !jsonObject.isNull("idtransaction"))
                this.setIdTransaction(jsonObject.getInt("idtransaction"));

            if(jsonObject.has("iddevice"))
                this.setIdDevice(jsonObject.getLong("iddevice"));

            if(jsonObject.has("vehicle_code"))
                this.setVehicleCode(jsonObject.getString("vehicle_code"));

            if(jsonObject.has("command_date"))
                this.setCommandDate(jsonObject.getString("command_date"));

            if(jsonObject.has("driver"))
                this.setDriver(jsonObject.getString("driver"));

            if(jsonObject.has("record_type"))
                this.setRecordType(jsonObject.getString("record_type"));

            if(jsonObject.has("start_date"))
                this.setStartDate(jsonObject.getString("start_date"));

            if(jsonObject.has("address"))
                this.setAddress(jsonObject.getString("address"));

            if(jsonObject.has("hour"))
                this.setHour(jsonObject.getString("hour"));

            if(jsonObject.has("online"))
                this.setOnline(jsonObject.getString("online"));

            if(jsonObject.has("has_battery"))
                this.setHasBattery(jsonObject.getBoolean("has_battery"));

            if(jsonObject.has("has_analog_ports"))
                this.setHasAnalogPorts(jsonObject.getBoolean("has_analog_ports"));

            if(jsonObject.has("has_digital_ports"))
                this.setHasDigitalPorts(jsonObject.getBoolean("has_digital_ports"));

            if(jsonObject.has("has_tpms"))
                this.setHasTpms(jsonObject.getBoolean("has_tpms"));

            // has_temperature is not among the keys read, so hasTemperature changes only through
            // setHasTemperature.
            if(jsonObject.has("has_fuel"))
                this.setHasFuel(jsonObject.getBoolean("has_fuel"));

            // getLong truncates a fractional value: 23.9 is stored as 23, which is below the
            // 24-hour threshold in getColor.
            if(jsonObject.has("offline_hours"))
                this.setOfflineHours(jsonObject.getLong("offline_hours"));

            if(jsonObject.has("fence_from_user"))
                this.setFenceFromUser(jsonObject.getBoolean("fence_from_user"));

            // The two from_user flags are stored only. getLocation does not look at them when it
            // picks fence or interest point.
            if(jsonObject.has("interestpoint_from_user"))
                this.setInterestPointFromUser(jsonObject.getBoolean("interestpoint_from_user"));

            if(jsonObject.has("fence"))
                this.setFence(jsonObject.getString("fence"));

            if(jsonObject.has("interest_point"))
                this.setInterestPoint(jsonObject.getString("interest_point"));

            // Entries are appended to the existing list, so repeated updates carrying "smpt"
            // accumulate entries from earlier calls. The same holds for every array below but
            // smc. hasSmpt is only ever set to true.
            if(jsonObject.has("smpt")){
                this.hasSmpt = true;
                JSONArray json = jsonObject.getJSONArray("smpt");
                for(int i = 0 ; i < json.length() ; i++){
                    Smpt smpt = new Smpt(json.getJSONObject(i));
                    this.smpt.add(smpt);
                }
            }

            if(jsonObject.has("smc")){
                this.hasSmc = true;
                // SMC is asked for again after any update without it (see below), so each reply
                // replaces the readings of the one before.
                this.smc.clear();
                JSONArray json = jsonObject.getJSONArray("smc");
                for(int i = 0 ; i < json.length() ; i++){
                    Smc smc = new Smc(json.getJSONObject(i));
                    this.smc.add(smc);
                }
            }
            else{
                // Only the flag is reset here. Readings from the last update that carried smc stay
                // in the list, so hasSmc tells whether they belong to the latest message.
                this.hasSmc = false;
            }

            // Example: two updates that each carry three digital entries leave six entries in the
            // list.
            if(jsonObject.has("digital")){
                this.hasDigital = true;
                JSONArray json = jsonObject.getJSONArray("digital");
                for(int i = 0 ; i < json.length() ; i++){
                    DigitalAnalog digital = new DigitalAnalog(json.getJSONObject(i));
                    this.digital.add(digital);
                }
            }

            if(jsonObject.has("analog")){
                this.hasAnalog = true;
                JSONArray json = jsonObject.getJSONArray("analog");
                for(int i = 0 ; i < json.length() ; i++){
                    DigitalAnalog analog = new DigitalAnalog(json.getJSONObject(i));
                    this.analog.add(analog);
                }
            }

            if(jsonObject.has("battery")){
                this.hasBatteryInfo = true;
                JSONArray json = jsonObject.getJSONArray("battery");
                for(int i = 0 ; i < json.length() ; i++){
                    Battery battery = new Battery(json.getJSONObject(i));
                    this.battery.add(battery);
                }
            }

            if(jsonObject.has("temperature")){
                this.hasTemperatureInfo = true;
                JSONArray json = jsonObject.getJSONArray("temperature");
                for(int i = 0 ; i < json.length() ; i++){
                    Temperature temperature = new Temperature(json.getJSONObject(i));
                    this.temperature.add(temperature);
                }
            }

        } catch (JSONException e) {
            // Only JSONException is caught. Keys handled before the failing one keep their new
            // values and the rest are skipped, so the object can mix new and old data.
            e.printStackTrace();
        }
    }

    /**
     * Picks the interest point, then the fence, then the address. Example: address "Main St",
     * interestPoint "" and fence "Depot" give "Depot". With address "null" and both others empty,
     * the result is "". All three fields must be non-null, because each is compared with equals.
     */
    public String getLocation(){
        String addr =  this.getAddress();
        addr = (addr.equals("null")) ? "" : addr;

        if(!this.getInterestPoint().equals("")){
            addr = this.getInterestPoint();
        }
        else if(!this.getFence().equals("")){
            addr = this.getFence();
        }

        return addr;
    }

    public int getColor(){
        // Starts with the first color, switches to the second only when connected is exactly
        // "false", and the offline check below overrides both. Example: "false" with 5 hours gives
        // the second color, while "FALSE" is not matched and keeps the first.
        int color = Color.parseColor("#2E7D32");
        if(this.getConnected().equals("false")){
            color = Color.parseColor("#D32F2F");
        }

        // SE O VEÍCULO ESTIVER SEM COMUNICAR HÁ 24 HORAS OU MAIS, COLOCAREMOS ELE PRETO NO MAPA
        if(this.getOfflineHours() >= 24){
            color = Color.BLACK;
        }


        return color;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns the same String as getConnected, not a boolean.
     */
    public String isConnected() {
        return connected;
    }

    public void setConnected(String connected) {
        this.connected = connected;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getCommandDate() {
        return commandDate;
    }

    public void setCommandDate(String commandDate) {
        this.commandDate = commandDate;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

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

    public int getIdTransaction() {
        return idTransaction;
    }

    public void setIdTransaction(int idTransaction) {
        this.idTransaction = idTransaction;
    }

    public String getOnline() {
        return online;
    }

    public void setOnline(String online) {
        this.online = online;
    }

    public Long getIdDevice() {
        return idDevice;
    }

    public void setIdDevice(Long idDevice) {
        this.idDevice = idDevice;
    }

    public String getVehicleCode() {
        return vehicleCode;
    }

    public void setVehicleCode(String vehicleCode) {
        this.vehicleCode = vehicleCode;
    }

    public String getHour() {
        return hour;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public String getRecordType() {
        return recordType;
    }

    public void setRecordType(String recordType) {
        this.recordType = recordType;
    }

    public boolean isHasBattery() {
        return hasBattery;
    }

    public void setHasBattery(boolean hasBattery) {
        this.hasBattery = hasBattery;
    }

    public boolean isHasAnalogPorts() {
        return hasAnalogPorts;
    }

    public void setHasAnalogPorts(boolean hasAnalogPorts) {
        this.hasAnalogPorts = hasAnalogPorts;
    }

    public boolean isHasDigitalPorts() {
        return hasDigitalPorts;
    }

    public void setHasDigitalPorts(boolean hasDigitalPorts) {
        this.hasDigitalPorts = hasDigitalPorts;
    }

    public boolean isHasTpms() {
        return hasTpms;
    }

    public void setHasTpms(boolean hasTpms) {
        this.hasTpms = hasTpms;
    }

    public boolean isHasFuel() {
        return hasFuel;
    }

    public void setHasFuel(boolean hasFuel) {
        this.hasFuel = hasFuel;
    }

    public boolean isHasTemperature() {
        return hasTemperature;
    }

    public void setHasTemperature(boolean hasTemperature) {
        this.hasTemperature = hasTemperature;
    }

    public String getConnected() {
        return connected;
    }

    /**
     * Returns the list this object holds, not a copy. Later updates keep appending to it, so a
     * caller's reference sees new entries.
     */
    public List<Smpt> getSmpt() {
        return smpt;
    }

    public void setSmpt(List<Smpt> smpt) {
        this.smpt = smpt;
    }

    /**
     * The list a caller holds is cleared and refilled by the next update that carries smc, so its
     * contents can change under that caller.
     */
    public List<Smc> getSmc() {
        return smc;
    }

    public void setSmc(List<Smc> smc) {
        this.smc = smc;
    }

    public List<DigitalAnalog> getDigital() {
        return digital;
    }

    public void setDigital(List<DigitalAnalog> digital) {
        this.digital = digital;
    }

    public List<DigitalAnalog> getAnalog() {
        return analog;
    }

    public void setAnalog(List<DigitalAnalog> analog) {
        this.analog = analog;
    }

    public List<Battery> getBattery() {
        return battery;
    }

    public void setBattery(List<Battery> battery) {
        this.battery = battery;
    }

    public List<Temperature> getTemperature() {
        return temperature;
    }

    public void setTemperature(List<Temperature> temperature) {
        this.temperature = temperature;
    }

    public String getOdometer() {
        return odometer;
    }

    public void setOdometer(String odometer) {
        this.odometer = odometer;
    }

    public String getInterestPoint() {
        return interestPoint;
    }

    public void setInterestPoint(String interestPoint) {
        this.interestPoint = interestPoint;
    }

    public String getFence() {
        return fence;
    }

    public void setFence(String fence) {
        this.fence = fence;
    }

    /**
     * Set only from interestpoint_from_user. It is false until then.
     */
    public boolean isInterestPointFromUser() {
        return interestPointFromUser;
    }

    public void setInterestPointFromUser(boolean interestPointFromUser) {
        this.interestPointFromUser = interestPointFromUser;
    }

    public boolean isFenceFromUser() {
        return fenceFromUser;
    }

    public void setFenceFromUser(boolean fenceFromUser) {
        this.fenceFromUser = fenceFromUser;
    }

    /**
     * Null until offline_hours is read or setOfflineHours is called.
     */
    public Long getOfflineHours() {
        return offlineHours;
    }

    public void setOfflineHours(Long offlineHours) {
        this.offlineHours = offlineHours;
    }
}
