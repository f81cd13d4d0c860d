package quote;

import com.talrotia.library.external.struct.DataStruct;

import java.util.List;
import java.util.Vector;

/**
 * A pushed sort result: the codes in sorted order, for the sort request that asked for them
 * (its request id) and of its request type.
 */
public class SortResult extends DataStruct {
    private Vector items = new Vector();
    private int requestId;
    private int type;

    public void setItems(Vector items) {
        this.items = items;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getRequestId() {
        return requestId;
    }

    public List<String> getCodes() {
        return items;
    }

    public Vector getItems() {
        return items;
    }

    public int getCount() {
        return items.size();
    }
}
