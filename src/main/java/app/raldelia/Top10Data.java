/*
 * Mutable holder for one ranked row of text fields and double amounts, with a copy constructor and
 * a debug string. Nothing is validated, so any field may be null or zero.
 */
package app.raldelia;

public class Top10Data {

    private String date;
    private String code;
    private String name;
    private double buy;
    private double sale;
    private double turnover;
    private String direction;
    private String type;
    private double fundFlow;

    /**
     * Skipped by the copy constructor and by toString, so a copy starts at rank 0 until setRank is
     * called.
     */
    private int rank;

    /**
     * Copies every field except rank through the setters. A null source gives the same result as
     * the no-argument constructor: null strings and zero numbers. The strings are shared, which is
     * harmless because String is immutable.
     */
    public Top10Data(Top10Data source) {
        if (source != null) {
            setDate(source.getDate());
            setCode(source.getCode());
            setName(source.getName());
            setBuy(source.getBuy());
            setSale(source.getSale());
            setType(source.getType());
            setTurnover(source.getTurnover());
            setDirection(source.getDirection());
            setFundFlow(source.getFundFlow());
        }
    }

    public double getBuy() {
        return buy;
    }

    public String getCode() {
        return code;
    }

    public int getRank() {
        return rank;
    }

    public String getDate() {
        return date;
    }

    public String getDirection() {
        return direction;
    }

    public double getFundFlow() {
        return fundFlow;
    }

    public String getName() {
        return name;
    }

    public double getSale() {
        return sale;
    }

    public double getTurnover() {
        return turnover;
    }

    public String getType() {
        return type;
    }

    public void setBuy(double buy) {
        this.buy = buy;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public void setFundFlow(double fundFlow) {
        this.fundFlow = fundFlow;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSale(double sale) {
        this.sale = sale;
    }

    public void setTurnover(double turnover) {
        this.turnover = turnover;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Top10Data() {
        super();
    }

    @Override
    public String toString() {
        return "Top10Data{" +
                "date='" + date + '\'' +
                ", code='" + code + '\'' +
                ", name='" + name + '\'' +
                ", direction='" + direction + '\'' +
                ", type='" + type + '\'' +
                ", buy=" + buy +
                ", sale=" + sale +
                ", fundFlow=" + fundFlow +
                ", turnover=" + turnover +
                '}';
    }
}
