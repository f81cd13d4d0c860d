package app.marketdata;

/**
 * An HK security of the 108 list 8: its kind and, for a warrant or CBBC, its underlying code.
 * Kinds: CALL and PUT warrants, BEAR and BULL CBBCs, INLINE warrants; any other number is a stock.
 */
public class StockData {
    public static final int CALL = 3, PUT = 4, BEAR = 5, BULL = 6, INLINE = 7;

    private final String code;
    private final int type;
    private final String underlying;

    public StockData(String code, int type, String underlying) {
        this.code = code;
        this.type = type;
        this.underlying = underlying;
    }

    public String getCode() {
        return code;
    }

    public int getType() {
        return type;
    }

    public String getUnderlying() {
        return underlying;
    }

    /** 1 for a warrant (call, put or inline), 2 for a CBBC, 0 for a stock. */
    public int getTypeCode() {
        switch (type) {
            case CALL:
            case PUT:
            case INLINE:
                return 1;
            case BEAR:
            case BULL:
                return 2;
            default:
                return 0;
        }
    }
}
