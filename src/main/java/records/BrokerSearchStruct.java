/*
 * Mutable holder for one broker search result: a code, engName, scName and tcName names, a region,
 * and an array of broker strings. code can be set but has no getter, and it appears only in
 * toString, which prints the array's contents through Arrays.toString.
 */
package records;

import java.util.Arrays;

public class BrokerSearchStruct {
    private String code;
    private String engName;
    private String scName;
    private String tcName;
    private String region;
    /**
     * The array is stored and returned by reference, so edits made through either side show
     * through.
     */
    private String[] brokers;

    public String[] getBrokers() { return brokers; }
    public String getEngName() { return engName; }
    public String getRegion() { return region; }
    public String getScName() { return scName; }
    public String getTcName() { return tcName; }

    public void setBrokers(String[] brokers) { this.brokers = brokers; }
    public void setCode(String code) { this.code = code; }
    public void setEngName(String engName) { this.engName = engName; }
    public void setRegion(String region) { this.region = region; }
    public void setScName(String scName) { this.scName = scName; }
    public void setTcName(String tcName) { this.tcName = tcName; }

    public String toString() {
        return "BrokerSrchStruct [code=" + code + ", engName=" + engName + ", scName=" + scName + ", tcName=" + tcName + ", region=" + region + ", brokers=" + Arrays.toString(brokers) + "]";
    }
}
