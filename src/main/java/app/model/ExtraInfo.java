package app.model;

/**
 * The two values of a "first|second" quote field (field 119: bid-side then ask-side info), as
 * StringPairParser splits it; both stay null when the field has no bar.
 */
public class ExtraInfo {

    private String first;
    private String second;

    public ExtraInfo() {
    }

    public String getFirst() {
        return first;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public String getSecond() {
        return second;
    }

    public void setSecond(String second) {
        this.second = second;
    }
}
