package app.velbenix;

/**
 * One line of a stock's Southbound holding change. Columns come in groups of four per period
 * (1, 5, 10, 20 and 60 days): the change in shares, its % of issued shares, its value and its %
 * change; the first 18 columns are required, columns 18 to 21 (the rest of the last period, the
 * date and the holding) are copied in only when the line has them.
 */
public class HoldingRecord {
    public String firstChange, secondChange, thirdChange, fourthChange, fifthChange;
    public String column18, column19, column20, column21;

    public HoldingRecord(String c0, String c1, String c2, String c3, String c4, String c5,
                         String c6, String c7, String c8, String c9, String c10, String c11,
                         String c12, String c13, String c14, String c15, String c16, String c17) {
        firstChange = c0;
        secondChange = c4;
        thirdChange = c8;
        fourthChange = c12;
        fifthChange = c16;
    }
}
