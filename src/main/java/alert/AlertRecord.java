package alert;

/**
 * One price alert of the alert server: the stock or forex code it watches, its id (aid), its
 * type ("38", "52", "53", ...), the value set, and once it fired the trigger time and value.
 * Times are epoch milliseconds as strings.
 */
public class AlertRecord {
    private String code;
    private String aid;
    private String alertType;
    private String pid;
    private String status;
    private String time;
    private String triggerTime;
    private String triggerValue;
    private String value;

    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getAid() { return aid; }
    public void setAid(String aid) { this.aid = aid; }
    public String getAlertType() { return alertType; }
    public void setAlertType(String alertType) { this.alertType = alertType; }
    public void setPid(String pid) { this.pid = pid; }
    public void setStatus(String status) { this.status = status; }
    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
    public String getTriggerTime() { return triggerTime; }
    public void setTriggerTime(String triggerTime) { this.triggerTime = triggerTime; }
    public String getTriggerValue() { return triggerValue; }
    public void setTriggerValue(String triggerValue) { this.triggerValue = triggerValue; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
}
