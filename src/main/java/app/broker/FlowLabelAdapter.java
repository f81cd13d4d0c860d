/*
 * Supplies String labels for a FlowLayout through getCount, getItem and createView, which builds a
 * new FlowLayoutLabelView for each label. notifyDataChanged forwards to the observer set by
 * setListener.
 */
package app.broker;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrotia.library.components.FlowLayout;
import com.talrotia.library.components.FlowLayoutLabelView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class FlowLabelAdapter {

    /**
     * Set by the layout that is given this adapter; notifyDataChanged does nothing until then.
     */
    private FlowLayout.AdapterObserver listener;
    public List labelList;
    public List sourceList;
    private final Context context;
    private final HashSet uniqueItems = new HashSet();

    /**
     * labelList is a separate copy of items, so later changes to sourceList do not reach it. Each
     * element must be a String, or the cast throws ClassCastException. The notifyDataChanged call
     * here has no effect because no listener is set yet.
     */
    public FlowLabelAdapter(Context context, List items) {
        this.sourceList = items;
        this.context = context;
        this.labelList = new ArrayList();
        Iterator it = items.iterator();
        while (it.hasNext()) {
            String item = (String) it.next();
            labelList.add(item);
        }
        notifyDataChanged();
    }

    public int getCount() {
        return labelList == null ? 0 : labelList.size();
    }

    public String getItem(int position) {
        return (String) labelList.get(position);
    }

    public View createView(ViewGroup parent, int position, String item) {
        TextView newView = new FlowLayoutLabelView(context);
        newView.setText(item);
        return newView;
    }

    public void setListener(FlowLayout.AdapterObserver listener) {
        this.listener = listener;
    }

    public void notifyDataChanged() {
        if (listener != null) {
            listener.onDataSetInvalidated();
        }
    }

}
