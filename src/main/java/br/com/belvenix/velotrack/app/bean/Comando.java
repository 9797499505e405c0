/*
 * Device command read from a JSON object, holding its label, icon, command text, optional
 * parameter, access level, ids and button state. The JSON constructor sets fields in a fixed order
 * and catches any exception, so a bad or missing key leaves that field and all those after it at
 * their defaults instead of failing the caller. Unlike the other beans it is not Serializable.
 */
package br.com.belvenix.velotrack.app.bean;

import org.json.JSONObject;

public class Comando {
	private String description;
    private String icon;
    private String commandText;
    private String parameter;
    private String accessLevel;
    private String message;
    private long idModelCommand;
    private long idDeviceModel;
    private String btnClass;
    private long idDevice;
    private boolean hasParameter;
    private String commandDate;
    /**
     * Filled from the JSON key "buttoncolor".
     */
    private String buttonCollor;
    private boolean blocked;
    private String textConfirm;
    private boolean loading;

    public Comando() {
        //default
    }

    /**
     * A missing "access_level", for example, still sets description, icon, command text and
     * parameter, but leaves accessLevel and every later field null, 0 or false; the exception is
     * only printed.
     */
    public Comando(JSONObject o) {
        try {
            setDescription(o.getString("description"));
            setIcon(o.getString("icon"));
            setCommandText(o.getString("command_text"));
            // A parameter that is JSON null or missing leaves the field null instead of reading it
            // as the text "null".
            if (!o.isNull("parameter")) {
                setParameter(o.getString("parameter"));
            }
            setAccessLevel(o.getString("access_level"));
            setMessage(o.getString("message"));
            setIdModelCommand(o.getLong("idmodelcommand"));
            setIdDeviceModel(o.getLong("iddevicemodel"));
            setBtnClass(o.getString("btnclass"));
            setIdDevice(o.getLong("iddevice"));
            // isNull is true both for a JSON null and for a missing key, so either case means the
            // command takes no parameter.
            if (o.isNull("has_parameter")) {
                setHasParameter(false);
            } else {
                setHasParameter(o.getBoolean("has_parameter"));
            }
            setCommandDate(o.getString("command_date"));
            setButtonCollor(o.getString("buttoncolor"));
            setBlocked(o.getBoolean("blocked"));
            setLoading(o.getBoolean("loading"));

            // optString returns an empty string for a missing key instead of throwing, so a
            // command without confirmation text still reaches the end of the constructor.
            setTextConfirm(o.optString("text_confirm"));
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getCommandText() {
        return commandText;
    }

    public void setCommandText(String commandText) {
        this.commandText = commandText;
    }

    public String getParameter() {
        return parameter;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }

    public String getAccessLevel() {
        return accessLevel;
    }

    public void setAccessLevel(String accessLevel) {
        this.accessLevel = accessLevel;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getIdModelCommand() {
        return idModelCommand;
    }

    public void setIdModelCommand(long idModelCommand) {
        this.idModelCommand = idModelCommand;
    }

    public long getIdDeviceModel() {
        return idDeviceModel;
    }

    public void setIdDeviceModel(long idDeviceModel) {
        this.idDeviceModel = idDeviceModel;
    }

    public String getBtnClass() {
        return btnClass;
    }

    public void setBtnClass(String btnClass) {
        this.btnClass = btnClass;
    }

	public long getIdDevice() {
		return idDevice;
	}

	public void setIdDevice(long idDevice) {
		this.idDevice = idDevice;
	}

	public boolean isHasParameter() {
		return hasParameter;
	}

	public void setHasParameter(boolean hasParameter) {
		this.hasParameter = hasParameter;
	}

	public String getCommandDate() {
		return commandDate;
	}

	public void setCommandDate(String commandDate) {
		this.commandDate = commandDate;
	}

	public String getButtonCollor() {
		return buttonCollor;
	}

	public void setButtonCollor(String buttonCollor) {
		this.buttonCollor = buttonCollor;
	}

	public boolean isBlocked() {
		return blocked;
	}

	public void setBlocked(boolean blocked) {
		this.blocked = blocked;
	}

	public boolean isLoading() {
		return loading;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	public String getTextConfirm() {
		return textConfirm;
	}

	public void setTextConfirm(String textConfirm) {
		this.textConfirm = textConfirm;
	}
}
