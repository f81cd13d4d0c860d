package quote;

import com.talrotia.library.external.struct.DataStruct;

import java.util.List;

/** The quote rows of one reply or one pushed packet. */
public class QuoteBatch extends DataStruct {
    private final List<QuoteItem> items;

    public QuoteBatch(List<QuoteItem> items) {
        this.items = items;
    }

    public List<QuoteItem> getItems() {
        return items;
    }

    public int getCount() {
        return items.size();
    }

    public int getSize() {
        return items.size();
    }
}
