package app.marketdata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talrotia.library.android.dynamic.bank.ForexCommodityBean;
import com.talrotia.library.external.utils.SettingHelper;

import app.market.StockDataFiller;
import app.model.StockInfo;
import app.quote.parse.Parser;
import app.symbol.IndexJsonStruct;
import quote.fields.LocalizedName;
import quote.fields.ProductNameInfo;
import quote.fields.QuoteSnapshot;

/**
 * The 108 reference data as the screens read it: the lists of ReferenceLists, and those that come
 * as the UI's own classes (index groups, forex and commodity lists, ETF asset classes, US
 * industries, hot sectors, participants), named in the language set.
 */
public class MarketDataCache extends ReferenceLists {
    public static final String marketLocal = "local", marketChina = "china", marketGlobal = "global", marketMsci = "msci";
    // 90_US: US industry code -> industry, with its names.
    public static Map<String, StockInfo> derivativeMap = new HashMap<>();
    private static final Map<String, String[]> usIndustryNames = industryNames.get(3);   // market 3 of getValueByType
    // 94 (ETF) and 95 (L&I products): the asset classes, each a list of filter entries.
    private static final ArrayList<ArrayList<QuoteSnapshot>> etfClasses = new ArrayList<>(), lipClasses = new ArrayList<>();
    public static Map assetMap = new HashMap();                      // etf_json: "hotEtf"/"hotLip" -> entries

    /** Registers the 108 handlers, these lists' with the others. */
    @Override
    public void init() {
        super.init();
        Map<String, Object> handlers = getHandlers();
        // 81: the hot sectors, records "TC name,SC name,EN name,code code ...".
        handlers.put("81", new Parser() {
            @Override
            public Object parse(String type, String code, Object payload) {
                List sectors = new ArrayList();
                for (String[] f : records(payload)) {
                    if (f.length < 4) continue;
                    sectors.add(new SectorItem(f[SettingHelper.globalLan], f[3].trim().split("\\s+")));
                }
                synchronized (depthList) {
                    depthList.clear();
                    depthList.addAll(sectors);
                }
                return depthList;
            }
        });
        // 90_US: the US industries, records "code,TC name,SC name,EN name".
        handlers.put("90_US", new IndustryHandler(derivativeList, usIndustryNames) {
            @Override
            public Object parse(String type, String code, Object payload) {
                Object list = super.parse(type, code, payload);
                Map<String, StockInfo> values = new HashMap<>();
                synchronized (usIndustryNames) {
                    for (Map.Entry<String, String[]> e : usIndustryNames.entrySet()) {
                        // named by its code: SyriMexHelper.getExchangeNames sends the names as the industry codes
                        values.put(e.getKey(), new StockInfo(e.getKey(), e.getKey(), e.getKey()));
                    }
                }
                replace(derivativeMap, values);
                return list;
            }
        });
        handlers.put("94", new AssetClassHandler(etfClasses));
        handlers.put("95", new AssetClassHandler(lipClasses));
        // etf_json: {"hotEtf": [entry], "hotLip": [entry]}, an entry {"nameTc", "nameSc", "nameEn",
        // "extra"} naming an asset class entry of 94 or 95.
        handlers.put("etf_json", new Parser() {
            @Override
            public Object parse(String type, String code, Object payload) {
                Map values = new HashMap();
                try {
                    JSONObject json = new JSONObject(payload.toString());
                    for (String key : new String[]{"hotEtf", "hotLip"}) {
                        List<QuoteSnapshot> entries = new ArrayList<>();
                        JSONArray list = json.optJSONArray(key);
                        for (int i = 0; list != null && i < list.length(); i++) {
                            JSONObject o = list.getJSONObject(i);
                            QuoteSnapshot entry = new QuoteSnapshot();
                            entry.setNameTc(o.optString("nameTc"));
                            entry.setNameSc(o.optString("nameSc"));
                            entry.setNameEn(o.optString("nameEn"));
                            entry.setExtra(o.optString("extra"));
                            entries.add(entry);
                        }
                        values.put(key, entries);
                    }
                } catch (JSONException e) {
                    throw new IllegalArgumentException(e);
                }
                replace(assetMap, values);
                return assetMap;
            }
        });
        // index_json2: {market: {"items": [node]}}, a node {"code", "names": {"shortTcName",
        // "shortScName", "shortEnName", "fullTcName", ...}, "level", "hasDetail", "children": [node]}.
        handlers.put("index_json2", new Parser() {
            @Override
            public Object parse(String type, String code, Object payload) {
                Map<String, IndexJsonStruct> values = new HashMap<>();
                try {
                    JSONObject json = new JSONObject(payload.toString());
                    for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                        String market = it.next();
                        IndexJsonStruct struct = new IndexJsonStruct();
                        Map<String, app.symbol.StockInfo> nodes = new LinkedHashMap<>();
                        struct.setItems(indexNodes(json.getJSONObject(market).optJSONArray("items"), nodes));
                        struct.setLocalMap(nodes);
                        values.put(market, struct);
                    }
                } catch (JSONException e) {
                    throw new IllegalArgumentException(e);
                }
                replace(commodityInfo, values);
                return commodityInfo;
            }
        });
        // forex_commodity_json: {"commodity": [bean], "hkd": [bean], "usd": [bean]}.
        handlers.put("forex_commodity_json", new Parser() {
            @Override
            public Object parse(String type, String code, Object payload) {
                Map<String, List<ForexCommodityBean>> values = new Gson().fromJson(payload.toString(),
                        new TypeToken<Map<String, List<ForexCommodityBean>>>() {
                        }.getType());
                replace(forexByType, values);
                return forexByType;
            }
        });
    }

    /** An industry named in the language set. */
    private static StockInfo industry(String code, String[] names) {
        return new StockInfo(code, names[SettingHelper.checkLan(SettingHelper.SC) ? 1 : 0], names[2]);
    }

    /** The index nodes of a JSON list, with their children; nodes takes every node by code. */
    private static List<app.symbol.StockInfo> indexNodes(JSONArray list, Map<String, app.symbol.StockInfo> nodes) throws JSONException {
        List<app.symbol.StockInfo> items = new ArrayList<>();
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            app.symbol.StockInfo node = new app.symbol.StockInfo();
            node.setCode(o.optString("code"));
            Map<String, String> names = new HashMap<>();
            JSONObject n = o.optJSONObject("names");
            for (Iterator<String> it = n == null ? null : n.keys(); it != null && it.hasNext(); ) {
                String key = it.next();
                names.put(key, n.getString(key));
            }
            node.setNames(names);
            node.setLevel(o.optInt("level"));
            node.setHasDetail(o.optInt("hasDetail"));
            node.setChildren(indexNodes(o.optJSONArray("children"), nodes));
            nodes.put(node.getCode(), node);
            items.add(node);
        }
        return items;
    }

    /** The index groups of a market (marketLocal, marketChina, marketGlobal, marketMsci), or null. */
    public static IndexJsonStruct getCommodityInfo(String market) {
        return (IndexJsonStruct) commodityInfo.get(market);
    }

    /** The indices of a market's groups (the nodes without children), in order. */
    public static List<app.symbol.StockInfo> getCodeItems(String market) {
        List<app.symbol.StockInfo> items = new ArrayList<>();
        Map nodes = getItemMap(market);
        if (nodes != null) {
            for (Object node : nodes.values()) {
                List children = ((app.symbol.StockInfo) node).getChildren();
                if (children == null || children.isEmpty()) items.add((app.symbol.StockInfo) node);
            }
        }
        return items;
    }

    /** Every index node of a market by code, or null before index_json2 loads. */
    public static Map getItemMap(String market) {
        IndexJsonStruct struct = getCommodityInfo(market);
        return struct == null ? null : struct.getLocalMap();
    }

    public static List<ForexCommodityBean> getCommodityList() {
        return (List<ForexCommodityBean>) forexByType.get("commodity");
    }

    public static List<ForexCommodityBean> getForexHkd() {
        return (List<ForexCommodityBean>) forexByType.get("hkd");
    }

    public static List<ForexCommodityBean> getForexUsd() {
        return (List<ForexCommodityBean>) forexByType.get("usd");
    }

    /** The futures products of future_json2 with their names, in board order. */
    public static List<ProductNameInfo> getFutureProducts() {
        List<ProductNameInfo> products = new ArrayList<>();
        synchronized (futuresMap) {
            for (Object o : futuresMap.values()) {
                JSONObject p = (JSONObject) o;
                products.add(new ProductNameInfo(p.optString("code"), p.optString("tcName"), p.optString("scName"),
                        p.optString("enName"), p.optString("isNeedChart")));
            }
        }
        return products;
    }

    /** The futures products that have a depth board ("depth": "Y"), in board order. */
    public static List<ProductNameInfo> getFuturesDepth() {
        List<ProductNameInfo> products = new ArrayList<>();
        for (ProductNameInfo info : getFutureProducts()) {
            JSONObject p = (JSONObject) futuresMap.get(info.getCode());
            if (p != null && "Y".equals(p.optString("depth"))) products.add(info);
        }
        return products;
    }

    /** The asset classes of list 94 (subtitle "ETF"), each a list of filter entries. */
    public static ArrayList<ArrayList<QuoteSnapshot>> getSortedLists() {
        return etfClasses;
    }

    /** The asset classes of list 95 (the L&I products). */
    public static ArrayList<ArrayList<QuoteSnapshot>> getSortedLists94() {
        return lipClasses;
    }

    /** The industries of a market (0 HK, 1 Shanghai, 2 Shenzhen) by code. */
    public static Map<String, StockInfo> getMapByType(int market) {
        Map<String, StockInfo> values = new HashMap<>();
        Map<String, String[]> names = industryNames.get(market);
        synchronized (names) {
            for (Map.Entry<String, String[]> e : names.entrySet()) {
                values.put(e.getKey(), industry(e.getKey(), e.getValue()));
            }
        }
        return values;
    }

    /** A US industry's name in the language set (90_US); "" when none. */
    public static String getItemValue(String code) {
        synchronized (usIndustryNames) {
            String[] names = usIndustryNames.get(code);
            return names == null ? "" : names[SettingHelper.globalLan];
        }
    }

    /** The participant of that id in the velbenix list, with the code it is listed by and its names, or null. */
    public static LocalizedName getSourceInfo(String id) {
        String[] names = getParticipant(id);
        if (names == null) return null;
        String code = id;
        for (Object e : participantCodeMap.entrySet()) {
            if (id.equals(((Map.Entry) e).getValue())) code = (String) ((Map.Entry) e).getKey();
        }
        return new LocalizedName(id, code, names[2], names[0], names[1]);
    }

    /**
     * Asset classes: records separated by "#", each "class,entry,TC name,SC name,EN name" with the
     * class as "key|TC|SC|EN" and entry the filter value; entries of a class stay together, in order.
     */
    static class AssetClassHandler implements Parser {
        private final ArrayList<ArrayList<QuoteSnapshot>> target;

        AssetClassHandler(ArrayList<ArrayList<QuoteSnapshot>> target) {
            this.target = target;
        }

        @Override
        public Object parse(String type, String code, Object payload) {
            Map<String, ArrayList<QuoteSnapshot>> classes = new LinkedHashMap<>();
            for (String record : payload.toString().split("#")) {
                String[] f = record.split(",", -1);
                if (f.length < 5) continue;
                QuoteSnapshot entry = StockDataFiller.parseHeaderEntry(f[0]);
                entry.setNeedRefresh(false);
                entry.setSubtitle(f[1]);
                entry.setNameTc(f[2]);
                entry.setNameSc(f[3]);
                entry.setNameEn(f[4]);
                if (!classes.containsKey(f[0])) classes.put(f[0], new ArrayList<QuoteSnapshot>());
                classes.get(f[0]).add(entry);
            }
            synchronized (target) {
                target.clear();
                target.addAll(classes.values());
            }
            return target;
        }
    }
}
