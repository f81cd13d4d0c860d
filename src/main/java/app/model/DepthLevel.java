/*
 * Holds one book level's bid and ask code arrays by reference, without copying; DepthBook clears a
 * side by setting it to null. The level number can be set but is not read back here.
 */
package app.model;

public class DepthLevel {
    private Integer level;
    private String[] bidCodes;
    private String[] askCodes;

    public DepthLevel() {
    }

    public String[] getAskCodes() {
        return this.askCodes;
    }

    public String[] getBidCodes() {
        return this.bidCodes;
    }

    public void setAskCodes(String[] askCodes) {
        this.askCodes = askCodes;
    }

    public void setBidCodes(String[] bidCodes) {
        this.bidCodes = bidCodes;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }
}
