/*
 * Holds PriceDetail objects by string code, plus one selected detail. mergeFrom folds another
 * snapshot in: it takes that snapshot's selected detail when present and copies its entries only
 * for the codes in sessionCodes. Entries the other snapshot lacks stay as they were.
 */
package app.model;

import java.util.HashMap;
import java.util.Map;

public class MarketSnapshot {
    private Map itemsByCode = new HashMap();
    private PriceDetail selected = null;
    /**
     * Only these five codes are merged by mergeFrom; items under any other code are not copied.
     */
    public static final String[] sessionCodes = new String[]{"G", "X", "L", "M", "S"};

    public MarketSnapshot() {
    }

    public void setSelected(PriceDetail selected) {
        this.selected = selected;
    }

    public void putItem(String code, PriceDetail detail) {
        this.itemsByCode.put(code, detail);
    }

    public PriceDetail getSelected() {
        return this.selected;
    }

    public Map getItemsByCode() {
        return this.itemsByCode;
    }

    /**
     * Details are shared by reference, not copied, so later edits to them show in both snapshots.
     * A null argument does nothing.
     */
    public void mergeFrom(MarketSnapshot other) {
        if(other != null) {
            if(this.itemsByCode == null) {
                this.itemsByCode = new HashMap();
            }

            Map otherItems = other.getItemsByCode();
            if(other.getSelected() != null) {
                this.selected = other.getSelected();
            }

            for(int i = 0; i < sessionCodes.length; ++i) {
                PriceDetail detail = (PriceDetail) otherItems.get(sessionCodes[i]);
                if(detail != null) {
                    this.itemsByCode.put(sessionCodes[i], detail);
                }
            }
        }

    }
}
