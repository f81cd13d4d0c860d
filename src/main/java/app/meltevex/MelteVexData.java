/*
 * Holds one market's popular-stock data: the ordered codes, a code-to-quote map, an extra codes
 * array and whether to show the info icon. MelteVexAdapter reads the items, item map and type.
 * MelteVexPage reads the type, the codes and the info flag to set its title and build its remark
 * text.
 */
package app.meltevex;

import com.talrotia.library.android.mq.global.search.meltevex.MelteVexType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MelteVexData {
    private List items =new ArrayList();
    private Map itemMap =new HashMap();
    private Map dataMap=new HashMap();
    private MelteVexType type;
    private String[] codes;
    private boolean showInfo =false;

    public MelteVexData(MelteVexType type) {
        this.type=type;
    }
    public List getItems(){
        return items;
    }
    public Map getItemMap(){
        return itemMap;
    }
    public MelteVexType getType(){
        return type;
    }

    public String[] getCodes() {
        return codes;
    }

    public boolean isShowInfo() {
        return showInfo;
    }

    /**
     * Replaces the list reference; the adapter copies its contents in setData, so later changes
     * here don't reach the adapter by themselves.
     */
    public void setItems(List items) {
        this.items = items;
    }

    public void setShowInfo(boolean showInfo) {
        this.showInfo = showInfo;
    }

    public void setCodes(String[] codes) {
        this.codes = codes;
    }

    @Override
    public String toString() {
        // Summary for logging: type, code count, map size and the map's hash code.
        return type+"  codeSize: "+items.size()+" mapSize: "+itemMap.size()+"  "+itemMap.hashCode();
    }
}
