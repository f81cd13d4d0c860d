/*
 * Holds four Long totals (up, no, down, noTrv) as boxed values, so each is null until set and
 * callers must check before unboxing.
 */
package app.model;

public class CountTotals {

    private Long up;
    private Long no;
    private Long down;
    private Long noTrv;

    public Long getDown() {
        return down;
    }

    public Long getNo() {
        return no;
    }

    public Long getNoTrv() {
        return noTrv;
    }

    public Long getUp() {
        return up;
    }

    public void setDown(Long down) {
        this.down = down;
    }

    public void setNo(Long no) {
        this.no = no;
    }

    public void setNoTrv(Long noTrv) {
        this.noTrv = noTrv;
    }

    public void setUp(Long up) {
        this.up = up;
    }

    /**
     * A total that was never set prints as null, e.g. up=null;no=5;down=2noTrv=0.
     */
    @Override
    public String toString() {
        return "up=" + up + ";no=" + no + ";down=" + down + "noTrv=" + noTrv;
    }

}
