/*
 * Mutable holder of twelve int counters: up, no and down, each with Prev and Next variants, plus
 * noTrv, upTrv and downTrv. Every field starts at 0 and changes only through its setter. Plain up
 * and down can be set but are read back only through toString.
 */
package app.model;

public class CountStats {

    private int up;
    /**
     * Counters come in three groups: plain, Prev and Next, each covering up, no and down. The Trv
     * group has only up, no and down counterparts.
     */
    private int no;
    private int down;
    private int noTrv;
    private int upPrev;
    private int noPrev;
    private int downPrev;
    private int upNext;
    private int noNext;
    private int downNext;
    private int upTrv;
    private int downTrv;

    public int getUpNext() {
        return this.upNext;
    }

    public int getNoNext() {
        return this.noNext;
    }

    public int getDownNext() {
        return this.downNext;
    }

    public int getDownTrv() {
        return this.downTrv;
    }

    public int getUpTrv() {
        return this.upTrv;
    }

    public int getNo() {
        return this.no;
    }

    public int getNoTrv() {
        return this.noTrv;
    }

    public int getDownPrev() {
        return this.downPrev;
    }

    public int getNoPrev() {
        return this.noPrev;
    }

    public int getUpPrev() {
        return this.upPrev;
    }

    public void setDown(int down) {
        this.down = down;
    }

    public void setUpNext(int upNext) {
        this.upNext = upNext;
    }

    public void setNoNext(int noNext) {
        this.noNext = noNext;
    }

    public void setDownNext(int downNext) {
        this.downNext = downNext;
    }

    public void setDownTrv(int downTrv) {
        this.downTrv = downTrv;
    }

    public void setUpTrv(int upTrv) {
        this.upTrv = upTrv;
    }

    public void setNo(int no) {
        this.no = no;
    }

    public void setNoTrv(int noTrv) {
        this.noTrv = noTrv;
    }

    public void setUp(int up) {
        this.up = up;
    }

    public void setDownPrev(int downPrev) {
        this.downPrev = downPrev;
    }

    public void setNoPrev(int noPrev) {
        this.noPrev = noPrev;
    }

    public void setUpPrev(int upPrev) {
        this.upPrev = upPrev;
    }

    /**
     * Reports only up, no, down and noTrv; the other eight counters do not appear. noTrv follows
     * down with no semicolon between them, e.g. up=1;no=2;down=3noTrv=4.
     */
    @Override
    public String toString() {
        return "up=" + this.up + ";no=" + this.no + ";down=" + this.down + "noTrv=" + this.noTrv;
    }
}
