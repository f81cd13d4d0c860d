package app.marketdata;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.Vector;

import com.talrotia.library.android.dynamic.bank.ListingIPOBean;

import records.BrokerSearchStruct;

import app.quote.parse.Parser;
import datahandler.DataHandler;

/**
 * The reference data that the 108 requests load, kept for the whole process. getHandlers maps a
 * 108 type to the handler that parses its payload; MarketDataLoader feeds them. Callers read it as
 * MarketDataCache, which adds the lists that come as the UI's own classes (names in the language
 * set); these here need none of them, so the parsers and chart rules build without the UI.
 */
public class ReferenceLists {
    private static final Map<String, Object> handlers = new HashMap<>();
    private static final Map<String, Map<String, ChartConfig>> groupMap = new HashMap<>();
    private static Vector<String> hkTradeDays = new Vector<>();
    private static Vector<String> shTradeDays = new Vector<>();
    private static Vector<String> szTradeDays = new Vector<>();
    private static Vector<String> usTradeDays = new Vector<>();

    // Reference data of the 108 types, named by the type that fills each (MarketDataLoader
    // requests a type again while its cache is empty).
    // 5, the brokers: {broker code, name} rows per language, broker code -> firm id, firm id ->
    // the firm (its names and broker codes).
    public static List brokersTc = new ArrayList(), brokersSc = new ArrayList(), brokersEn = new ArrayList();
    public static Map brokerCodeMap = new HashMap();
    public static Map brokerInfoMap = new HashMap();
    public static List ratioLevels = new ArrayList();                // 7
    public static Map<String, StockData> typeByCode = new HashMap<>(); // 8: code -> kind, underlying
    public static Map<Object, Object> codeToName = new LinkedHashMap<>();     // 4: H code -> A code
    public static String[] symbolCodes = new String[0];              // 9
    public static List favouriteCodes = new ArrayList();             // 19
    public static List extraCodes = new ArrayList();                 // 45
    public static Map<Object, Object> prosticksByCode = new LinkedHashMap<>(); // 40: code -> A code
    public static Map<Object, Object> chartCodes = new LinkedHashMap<>();      // 104: code -> A code
    public static List dateList = new ArrayList();                   // 37
    public static Map<String, String[]> nameMap = new HashMap<>();   // 41: code -> TC, SC, EN names
    public static Map<String, String> tagsByCode = new HashMap<>();  // 39: code -> industry
    public static Map<String, List<String>> listsByCategory = new HashMap<>(); // 43: key -> codes
    // 92: the codes each market mechanism applies to ("VCM", "POS", "CAS" -> codes).
    private static final Map<String, List<String>> mechanismCodes = new HashMap<>();
    public static List<String> codeList = new ArrayList<>();         // 77
    public static List<String> futuresOrdered = new ArrayList<>();   // 78
    public static List sortedTypes = new ArrayList();                // 79
    // The industries of 77 (HK), 78 (Shanghai), 79 (Shenzhen) and 90_US (US): code -> TC, SC, EN names.
    static final List<Map<String, String[]>> industryNames = java.util.Arrays.<Map<String, String[]>>asList(
            new HashMap<String, String[]>(), new HashMap<String, String[]>(), new HashMap<String, String[]>(), new HashMap<String, String[]>());
    public static Map commodityInfo = new HashMap();                 // index_json2
    public static Map futuresMap = new LinkedHashMap();              // future_json2: code -> product
    public static List rtsCodes = new ArrayList();                   // 100
    public static Map countryMap = new HashMap();                    // FOREX_CURRENCY
    public static Map vectorsByIndex = new HashMap();                // 29
    public static TreeSet<String> dateSet = new TreeSet<>();         // 103
    public static List szCodes = new ArrayList();                    // 100: the Shenzhen A shares (rtsCodes Shanghai's)
    public static List pairsY = new ArrayList();                     // velbenix_participant_codes: ids
    // The CCASS participants of the same list: {code, name} rows per language, code -> id,
    // id -> {TC, SC, EN} names.
    public static List participantsTc = new ArrayList(), participantsSc = new ArrayList(), participantsEn = new ArrayList();
    public static Map participantCodeMap = new HashMap();
    static final Map participantsById = new HashMap();
    public static Map forexByType = new HashMap();                   // forex_commodity_json
    public static List derivativeList = new ArrayList();             // 90_US
    public static Map<String, String[]> etfMap = new HashMap<>();    // 94_US: code -> names
    private static final List futuresCodes = new ArrayList();        // 60
    private static final List etfList = new ArrayList();             // 70: the funds
    static final List depthList = new ArrayList();                   // 81
    private static final Map displayNameMap = new HashMap();         // MS_IB
    private static final List usEtfCodes = new ArrayList();          // us_etf_sort

    // IPO data that the IPO pages download and share.
    public static List ipoList = new ArrayList();
    public static Map syncMap = new HashMap();                       // listed IPOs: code -> IpoStockStruct
    public static List syncNames = new ArrayList();

    /** Registers the handlers of these lists; FormatterConfig runs it through MarketDataCache.init at start-up. */
    public void init() {
        handlers.put("17", new TradeDayHandler());
        handlers.put("65", new TradeDayHandler());
        handlers.put("75", new TradeDayHandler());
        handlers.put("87_US", new TradeDayHandler());
        handlers.put("18", new SessionHandler());
        handlers.put("4", new PairHandler(codeToName));
        handlers.put("40", new PairHandler(prosticksByCode));
        handlers.put("104", new PairHandler(chartCodes));
        handlers.put("41", new NameHandler(nameMap));
        handlers.put("94_US", new NameHandler(etfMap));
        handlers.put("39", new PairHandler(tagsByCode));
        handlers.put("77", new IndustryHandler(codeList, industryNames.get(0)));
        handlers.put("78", new IndustryHandler(futuresOrdered, industryNames.get(1)));
        handlers.put("79", new IndustryHandler(sortedTypes, industryNames.get(2)));
        handlers.put("19", new CodeListHandler(favouriteCodes));
        handlers.put("70", new CodeListHandler(etfList));
        // 100: records "SH,code code ..." and "SZ,code code ...".
        handlers.put("100", new Parser() {
            @Override
            public Object parse(String type, String code, Object payload) {
                Map<String, List<String>> markets = new HashMap<>();
                new ListMapHandler(markets).parse(type, code, payload);
                for (String market : new String[]{"SH", "SZ"}) {
                    List target = "SH".equals(market) ? rtsCodes : szCodes;
                    synchronized (target) {
                        target.clear();
                        if (markets.containsKey(market)) target.addAll(markets.get(market));
                    }
                }
                return rtsCodes;
            }
        });
        handlers.put("92", new ListMapHandler(mechanismCodes));
        // 9: the HK codes that have an ADR.
        handlers.put("9", new Parser() {
            @Override
            public Object parse(String type, String code, Object payload) {
                List<String> codes = new ArrayList<>();
                for (String[] f : records(payload)) {
                    codes.add(f[0].trim());
                }
                symbolCodes = codes.toArray(new String[0]);
                return symbolCodes;
            }
        });
        // 8: records "code,kind[,underlying]" of the HK securities (see StockData for the kinds).
        handlers.put("8", new Parser() {
            @Override
            public Object parse(String type, String code, Object payload) {
                Map<String, StockData> values = new HashMap<>();
                for (String[] f : records(payload)) {
                    String c = f[0].trim();
                    values.put(c, new StockData(c, Integer.parseInt(f[1].trim()), f.length > 2 ? f[2].trim() : ""));
                }
                replace(typeByCode, values);
                return typeByCode;
            }
        });
        // 5: records "broker code,firm id,TC name,SC name,EN name[,region]"; a firm groups its brokers.
        handlers.put("5", new Parser() {
            @Override
            public Object parse(String type, String code, Object payload) {
                List tc = new ArrayList(), sc = new ArrayList(), en = new ArrayList();
                Map codes = new HashMap(), firms = new HashMap();
                Map<String, List<String>> firmBrokers = new HashMap<>();
                for (String[] f : records(payload)) {
                    if (f.length < 5) continue;
                    String broker = f[0].trim(), firm = f[1].trim();
                    codes.put(broker, firm);
                    tc.add(new String[]{broker, f[2]});
                    sc.add(new String[]{broker, f[3]});
                    en.add(new String[]{broker, f[4]});
                    if (!firms.containsKey(firm)) {
                        BrokerSearchStruct info = new BrokerSearchStruct();
                        info.setCode(firm);
                        info.setTcName(f[2]);
                        info.setScName(f[3]);
                        info.setEngName(f[4]);
                        info.setRegion(f.length > 5 ? f[5].trim() : "");
                        firms.put(firm, info);
                        firmBrokers.put(firm, new ArrayList<String>());
                    }
                    firmBrokers.get(firm).add(broker);
                }
                for (Map.Entry<String, List<String>> firm : firmBrokers.entrySet()) {
                    ((BrokerSearchStruct) firms.get(firm.getKey())).setBrokers(firm.getValue().toArray(new String[0]));
                }
                synchronized (brokerInfoMap) {
                    brokersTc = tc;
                    brokersSc = sc;
                    brokersEn = en;
                    brokerCodeMap = codes;
                    brokerInfoMap.clear();
                    brokerInfoMap.putAll(firms);
                }
                return brokerInfoMap;
            }
        });
        // us_etf_sort: a sort reply with customFields (as requestSortedData reads it): the header
        // "1" on the third line, then a row per US ETF code.
        handlers.put("us_etf_sort", new Parser() {
            @Override
            public Object parse(String type, String code, Object payload) {
                String[] lines = payload.toString().split("\n");
                List<String> codes = new ArrayList<>();
                for (int i = 3; i < lines.length; i++) {
                    String c = lines[i].split(",")[0].trim();
                    if (!c.isEmpty()) codes.add(c);
                }
                synchronized (usEtfCodes) {
                    usEtfCodes.clear();
                    usEtfCodes.addAll(codes);
                }
                return usEtfCodes;
            }
        });
        // 29: the warrant issuers, records "TC name,SC name,EN name"; one list per language.
        handlers.put("29", new Parser() {
            @Override
            public Object parse(String type, String code, Object payload) {
                Map values = new HashMap();
                for (int lan = 0; lan < 3; lan++) {
                    Vector<String> names = new Vector<>();
                    for (String[] f : records(payload)) {
                        names.add(f.length > lan ? f[lan].trim() : "");
                    }
                    values.put(lan, names);
                }
                replace(vectorsByIndex, values);
                return vectorsByIndex;
            }
        });
        // MS_IB: a JSON list of the US instruments [{"code": "US.XXX", ...}], shown by symbol.
        handlers.put("MS_IB", new Parser() {
            @Override
            public Object parse(String type, String code, Object payload) {
                Map values = new HashMap();
                try {
                    org.json.JSONArray list = new org.json.JSONArray(payload.toString());
                    for (int i = 0; i < list.length(); i++) {
                        String c = list.getJSONObject(i).optString("code");
                        if (isUsStock(c)) values.put(c, c.substring(3));
                    }
                } catch (org.json.JSONException e) {
                    throw new IllegalArgumentException(e);
                }
                replace(displayNameMap, values);
                return displayNameMap;
            }
        });
        // velbenix_participant_codes: a JSON list [{"id", "code", "nameEn", "nameTc", "nameSc"}]
        // (code defaults to the id); false when it does not parse, so the list is asked again.
        handlers.put("velbenix_participant_codes", new Parser() {
            @Override
            public Object parse(String type, String code, Object payload) {
                List ids = new ArrayList(), tc = new ArrayList(), sc = new ArrayList(), en = new ArrayList();
                Map codes = new HashMap(), byId = new HashMap();
                try {
                    org.json.JSONArray list = new org.json.JSONArray(payload.toString());
                    for (int i = 0; i < list.length(); i++) {
                        org.json.JSONObject o = list.getJSONObject(i);
                        String id = o.getString("id");
                        String c = o.optString("code", id);
                        String[] name = {o.optString("nameTc"), o.optString("nameSc"), o.optString("nameEn")};
                        ids.add(id);
                        codes.put(c, id);
                        byId.put(id, name);
                        tc.add(new String[]{c, o.optString("nameTc")});
                        sc.add(new String[]{c, o.optString("nameSc")});
                        en.add(new String[]{c, o.optString("nameEn")});
                    }
                } catch (org.json.JSONException e) {
                    return Boolean.FALSE;
                }
                synchronized (participantsById) {
                    pairsY = ids;
                    participantsTc = tc;
                    participantsSc = sc;
                    participantsEn = en;
                    participantCodeMap = codes;
                    participantsById.clear();
                    participantsById.putAll(byId);
                }
                return Boolean.TRUE;
            }
        });
        handlers.put("43", new ListMapHandler(listsByCategory));
        // 103: the days without trading, "yyyy-MM-dd" separated by commas or "|" (CapFlowTrendView skips them).
        handlers.put("103", new Parser() {
            @Override
            public Object parse(String type, String code, Object payload) {
                synchronized (dateSet) {
                    dateSet.clear();
                    dateSet.addAll(days(payload));
                }
                return dateSet;
            }
        });
        // future_json2: a JSON list of the futures products [{"code", "tcName", "scName", "enName",
        // "isNeedChart", "contracts": [sub codes], "digits", "label", "depth": "Y"}], in board order.
        handlers.put("future_json2", new Parser() {
            @Override
            public Object parse(String type, String code, Object payload) {
                Map values = new LinkedHashMap();
                try {
                    org.json.JSONArray list = new org.json.JSONArray(payload.toString());
                    for (int i = 0; i < list.length(); i++) {
                        values.put(list.getJSONObject(i).getString("code"), list.getJSONObject(i));
                    }
                } catch (org.json.JSONException e) {
                    throw new IllegalArgumentException(e);
                }
                replace(futuresMap, values);
                return futuresMap;
            }
        });
    }

    /** The kind and underlying of an HK code (type 8), or null when list 8 lacks it. */
    public static StockData getStockItem(String code) {
        synchronized (typeByCode) {
            return code == null ? null : typeByCode.get(code);
        }
    }

    /** 0 a stock, 1 a warrant (call, put or inline), 2 a CBBC (bull or bear); -1 when list 8 lacks the code. */
    public static int getTypeCode(String code) {
        StockData item = getStockItem(code);
        return item == null ? -1 : item.getTypeCode();
    }

    /** Whether the code is an inline warrant, whose quote shows an upper and a lower strike. */
    public static boolean isWarrant(String code) {
        StockData item = getStockItem(code);
        return item != null && item.getType() == StockData.INLINE;
    }

    /** The underlying code of a warrant or CBBC (list 8), or null. */
    public static String getTextForCode(String code) {
        StockData item = getStockItem(code);
        return item == null || TextUtils.isEmpty(item.getUnderlying()) ? null : item.getUnderlying();
    }

    /** Whether list 8 is not loaded yet, so that no code can be told by its type. */
    public static boolean isCodeTypeIgnored() {
        return typeByCode.isEmpty();
    }

    /**
     * A broker's firm: by firm id (firm), else by broker code (the firm the code belongs to);
     * null when list 5 has none.
     */
    public static BrokerSearchStruct getStockInfo(String code, boolean firm) {
        synchronized (brokerInfoMap) {
            return (BrokerSearchStruct) brokerInfoMap.get(firm ? code : brokerCodeMap.get(code));
        }
    }

    /** Whether a market mechanism of list 92 ("VCM", "POS", "CAS") applies to the code. */
    private static boolean hasMechanism(String key, String code) {
        synchronized (mechanismCodes) {
            List<String> codes = mechanismCodes.get(key);
            return codes != null && codes.contains(code);
        }
    }

    /** Whether the volatility control mechanism applies to the code. */
    public static boolean supportsVcm(String code) {
        return hasMechanism("VCM", code);
    }

    /** Whether the code trades in the pre-opening session. */
    public static boolean supportsPos(String code) {
        return hasMechanism("POS", code);
    }

    /** Whether the code trades in the closing auction session. */
    public static boolean supportsCas(String code) {
        return hasMechanism("CAS", code);
    }

    /** Whether the HK code has an ADR (list 9). */
    public static boolean hasAdr(String code) {
        return code != null && java.util.Arrays.asList(symbolCodes).contains(code);
    }

    /** Whether the code (bare or "SH."-prefixed) is a Shanghai A share (list 100). */
    public static boolean isRtsCode(String code) {
        synchronized (rtsCodes) {
            return code != null && rtsCodes.contains(code.startsWith("SH.") ? code.substring(3) : code);
        }
    }

    /** Whether the code, as given, stands in list 100's Shanghai codes (bare: an "SH." code does not). */
    public static boolean isRtsListed(String code) {
        synchronized (rtsCodes) {
            return code != null && rtsCodes.contains(code);
        }
    }

    /** Whether the code (bare or "SZ."-prefixed) is a Shenzhen A share (list 100). */
    public static boolean isSzCode(String code) {
        synchronized (szCodes) {
            return code != null && szCodes.contains(code.startsWith("SZ.") ? code.substring(3) : code);
        }
    }

    /** Whether the code is a fund (list 70). */
    public static boolean isFund(String code) {
        return code != null && etfList.contains(code);
    }

    /** Whether the US code is an ETF, CEF or ETN (us_etf_sort). */
    public static boolean isUsEtf(String code) {
        return code != null && usEtfCodes.contains(code);
    }

    public static List getFuturesCodes() {
        return futuresCodes;
    }

    /** A new map of each futures product to the sub codes of its contracts ("HSI" -> ["2412", "2501"]). */
    public static Map getInfoMap() {
        Map out = new HashMap();
        synchronized (futuresMap) {
            for (Object o : futuresMap.values()) {
                org.json.JSONObject p = (org.json.JSONObject) o;
                org.json.JSONArray subs = p.optJSONArray("contracts");
                List<String> codes = new ArrayList<>();
                for (int i = 0; subs != null && i < subs.length(); i++) {
                    codes.add(subs.optString(i));
                }
                out.put(p.optString("code"), codes);
            }
        }
        return out;
    }

    /** The decimal places of a futures product's prices; 0 when unknown. */
    public static int getDigits(String code) {
        Object p = futuresMap.get(code);
        return p == null ? 0 : ((org.json.JSONObject) p).optInt("digits", 0);
    }

    /** The index symbol of a futures product (shown as "HSIS." + label); "" when it has none. */
    public static String getLabel(String code) {
        Object p = futuresMap.get(code);
        return p == null ? "" : ((org.json.JSONObject) p).optString("label", "");
    }

    /** The code paired with code in list 39 (for a futures contract, its underlying), or null. */
    public static String getTagByCode(String code) {
        return tagsByCode.get(code);
    }

    /** Whether list 39 pairs code with another. */
    public static boolean hasCategory(String code) {
        return tagsByCode.containsKey(code);
    }

    /** The industry codes of a market (0 HK, 1 Shanghai, 2 Shenzhen), in the order of its list. */
    public static List<String> getListByType(int market) {
        return new ArrayList<String>(market == 0 ? codeList : market == 1 ? futuresOrdered : sortedTypes);
    }

    /** An industry's name in a market (0 HK, 1 Shanghai, 2 Shenzhen, 3 US), in language lan (0 TC, 1 SC, 2 EN); "" when none. */
    public static String getValueByType(int market, String code, int lan) {
        Map<String, String[]> names = industryNames.get(market);
        synchronized (names) {
            String[] name = names.get(code);
            return name == null ? "" : name[lan];
        }
    }

    /** The warrant issuers' names in language lan (0 TC, 1 SC, 2 EN), type 29; null before it loads. */
    public static Vector getVectorA(int lan) {
        return (Vector) vectorsByIndex.get(lan);
    }

    public static List getEtfList() {
        return etfList;
    }

    public static List getDepthList() {
        return depthList;
    }

    public static Map getDisplayNameMap() {
        return displayNameMap;
    }

    /**
     * The symbol a US stock is shown and linked by (the MS_IB list: app code -> symbol); a code
     * the list lacks shows without its "US." prefix.
     */
    public static String getDisplayName(String code) {
        if (code == null) return "";
        Object name = displayNameMap.get(code);
        if (name != null) return (String) name;
        return isUsStock(code) ? code.substring(3) : code;
    }

    /** The app code of a shown US symbol, or null when the MS_IB list has none. */
    public static String getReverseKey(String symbol) {
        synchronized (displayNameMap) {
            for (Object entry : displayNameMap.entrySet()) {
                Map.Entry e = (Map.Entry) entry;
                if (e.getValue() != null && e.getValue().equals(symbol)) return (String) e.getKey();
            }
        }
        return null;
    }

    /** The TC, SC and EN names of the participant of that id in the velbenix list, or null. */
    public static String[] getParticipant(String id) {
        synchronized (participantsById) {
            return (String[]) participantsById.get(id);
        }
    }

    public static List getUsEtfCodes() {
        return usEtfCodes;
    }

    /** The ADR list's codes (type 9). */
    public static String[] getSymbolCodes() {
        return symbolCodes;
    }

    /** The A code of a dual-listed code of type 40 (DTDC), or the code that A code pairs. */
    public static String getProsticksCode(String code) {
        return pairOf(prosticksByCode, code);
    }

    /** The A code of a dual-listed code of type 104 (DCM), or the code that A code pairs. */
    public static String getSourceName(String code) {
        return pairOf(chartCodes, code);
    }

    /** The A code of an H share (type 4), or the H share of an A code. */
    public static String getCodeName(String code) {
        return pairOf(codeToName, code);
    }

    /** Whether the code is one side of an H/A pair (type 4). */
    public static boolean isAhStock(String code) {
        return getCodeName(code) != null;
    }

    /** The other code of a pair (null when none, as callers test): by key, else the key whose value it is. */
    private static String pairOf(Map<Object, Object> pairs, String code) {
        synchronized (pairs) {
            Object value = pairs.get(code);
            if (value != null) {
                return value.toString();
            }
            for (Map.Entry<Object, Object> pair : pairs.entrySet()) {
                if (code != null && code.equals(pair.getValue())) {
                    return pair.getKey().toString();
                }
            }
        }
        return null;
    }

    public static void setList(List list) {
        ipoList = list == null ? new ArrayList() : list;
    }

    public static void setSyncMap(Map map) {
        syncMap = map == null ? new HashMap() : map;
    }

    /** The listed IPO of that code in the last IPO list, or null. */
    public static ListingIPOBean findIpo(String code) {
        for (Object item : ipoList) {
            if (item instanceof ListingIPOBean && code != null && code.equals(((ListingIPOBean) item).getCode())) {
                return (ListingIPOBean) item;
            }
        }
        return null;
    }

    public static boolean isIpo(String code) {
        return findIpo(code) != null;
    }

    /** Whether the code is in list 19, the ETF codes (the quote page opens their ETF tabs). */
    public static boolean isFavourite(String code) {
        return code != null && favouriteCodes.contains(code);
    }

    /** US codes carry the market prefix "US.". */
    public static boolean isUsStock(String code) {
        return code != null && code.startsWith("US.");
    }

    // The HK spread table: price band upper bounds and the tick within each band.
    private static final double[] SPREAD_BANDS = {0.25, 0.5, 10, 20, 100, 200, 500, 1000, 2000, 5000, Double.MAX_VALUE};
    private static final double[] SPREAD_TICKS = {0.001, 0.005, 0.01, 0.02, 0.05, 0.1, 0.2, 0.5, 1, 2, 5};

    /** The smallest price step of the spread table. */
    public static Double getLowestRatio() {
        return SPREAD_TICKS[0];
    }

    /** The price step at the given price (the code's market uses the HK spread table); null for no price. */
    public static Double getTickSize(String code, String price) {
        double value;
        try {
            value = Double.parseDouble(price);
        } catch (NumberFormatException | NullPointerException e) {
            return null;
        }
        if (Double.isNaN(value)) {
            return null;
        }
        int i = 0;
        while (value > SPREAD_BANDS[i]) {
            i++;
        }
        return SPREAD_TICKS[i];
    }

    /**
     * The price that many spread steps above (positive) or below (negative) a price: a step up
     * from a band's upper bound takes the next band's tick, a step down the band's own; null for
     * no price or a price that would fall to zero.
     */
    public static Double applyRatio(String code, Double price, int steps) {
        if (price == null) {
            return null;
        }
        BigDecimal value = BigDecimal.valueOf(price);
        for (int i = 0; i < Math.abs(steps); i++) {
            Double tick = getTickSize(code, String.valueOf(value.doubleValue() + (steps > 0 ? 1e-9 : -1e-9)));
            if (tick == null) {
                return null;
            }
            value = steps > 0 ? value.add(BigDecimal.valueOf(tick)) : value.subtract(BigDecimal.valueOf(tick));
            if (value.signum() <= 0) {
                return null;
            }
        }
        return value.doubleValue();
    }

    /** Forgets the HK, SH and SZ trading days before new ones are read. */
    public static void clearHkCodes() {
        hkTradeDays = new Vector<>();
        shTradeDays = new Vector<>();
        szTradeDays = new Vector<>();
    }

    /** Forgets the US trading days before new ones are read. */
    public static void clearOrdered() {
        usTradeDays = new Vector<>();
    }

    public static void clearAll() {
        clearHkCodes();
        clearOrdered();
    }

    /** Empties the US caches (us) or the others, so that their types are requested again. */
    public static void reset(boolean us) {
        if (us) {
            derivativeList.clear();
            etfMap.clear();
            displayNameMap.clear();
            usEtfCodes.clear();
            return;
        }
        for (Object list : new Object[]{brokersTc, brokersSc, brokersEn, ratioLevels, favouriteCodes, extraCodes, dateList, codeList,
                futuresOrdered, sortedTypes, rtsCodes, szCodes, pairsY, futuresCodes, etfList, depthList}) {
            ((List) list).clear();
        }
        for (Object map : new Object[]{typeByCode, codeToName, prosticksByCode, chartCodes, nameMap, tagsByCode,
                listsByCategory, commodityInfo, futuresMap, brokerCodeMap, brokerInfoMap, mechanismCodes, countryMap, vectorsByIndex, forexByType}) {
            ((Map) map).clear();
        }
        symbolCodes = new String[0];
        dateSet.clear();
        for (Map names : industryNames) {
            names.clear();
        }
    }

    /** A 108 payload: records separated by "|", fields by ","; blank records are skipped. */
    static List<String[]> records(Object payload) {
        List<String[]> out = new ArrayList<>();
        if (payload == null) {
            return out;
        }
        for (String record : payload.toString().split("\\|")) {
            if (!record.trim().isEmpty()) {
                out.add(record.split(",", -1));
            }
        }
        return out;
    }

    /** Days separated by "," or "|"; blank ones are skipped. */
    static Vector<String> days(Object payload) {
        Vector<String> days = new Vector<>();
        for (String day : payload.toString().split("[,|]")) {
            if (!day.trim().isEmpty()) {
                days.add(day.trim());
            }
        }
        return days;
    }

    static void replace(Map target, Map values) {
        synchronized (target) {
            target.clear();
            target.putAll(values);
        }
    }

    /** Records "code,value": the map takes code -> value (empty when the record has none). */
    static class PairHandler implements Parser {
        private final Map target;

        PairHandler(Map target) {
            this.target = target;
        }

        @Override
        public Object parse(String type, String code, Object payload) {
            Map values = new LinkedHashMap();
            for (String[] f : records(payload)) {
                values.put(f[0].trim(), f.length > 1 ? f[1].trim() : "");
            }
            replace(target, values);
            return target;
        }
    }

    /** Records "key,code code ...": the map takes key -> codes. */
    static class ListMapHandler implements Parser {
        private final Map<String, List<String>> target;

        ListMapHandler(Map<String, List<String>> target) {
            this.target = target;
        }

        @Override
        public Object parse(String type, String code, Object payload) {
            Map<String, List<String>> lists = new HashMap<>();
            for (String[] f : records(payload)) {
                List<String> codes = new ArrayList<>();
                for (String c : (f.length > 1 ? f[1] : "").trim().split("\\s+")) {
                    if (!c.isEmpty()) codes.add(c);
                }
                lists.put(f[0], codes);
            }
            replace(target, lists);
            return target;
        }
    }

    /** Records "code,TC name,SC name,EN name". */
    static class NameHandler implements Parser {
        private final Map<String, String[]> target;

        NameHandler(Map<String, String[]> target) {
            this.target = target;
        }

        @Override
        public Object parse(String type, String code, Object payload) {
            Map<String, String[]> values = new HashMap<>();
            for (String[] f : records(payload)) {
                String[] names = new String[3];
                for (int i = 0; i < 3; i++) {
                    names[i] = f.length > i + 1 ? f[i + 1] : "";
                }
                values.put(f[0].trim(), names);
            }
            replace(target, values);
            return target;
        }
    }

    /** Records whose first field is a code; the list keeps their order. */
    static class CodeListHandler implements Parser {
        private final List<String> target;

        CodeListHandler(List<String> target) {
            this.target = target;
        }

        @Override
        public Object parse(String type, String code, Object payload) {
            List<String> codes = new ArrayList<>();
            for (String[] f : records(payload)) {
                codes.add(f[0].trim());
            }
            synchronized (target) {
                target.clear();
                target.addAll(codes);
            }
            return target;
        }
    }

    /** Records "code,TC name,SC name,EN name" of industries: the list keeps the codes, the map their names. */
    static class IndustryHandler extends CodeListHandler {
        private final NameHandler names;

        IndustryHandler(List target, Map<String, String[]> names) {
            super(target);
            this.names = new NameHandler(names);
        }

        @Override
        public Object parse(String type, String code, Object payload) {
            names.parse(type, code, payload);
            return super.parse(type, code, payload);
        }
    }

    public static Map<String, Object> getHandlers() {
        return handlers;
    }

    /** HK trading days (type 17), oldest first. */
    public static Vector getQuoteVector() {
        return hkTradeDays;
    }

    /** Shanghai trading days (type 65). */
    public static Vector getOptionVector() {
        return shTradeDays;
    }

    /** Shenzhen trading days (type 75). */
    public static Vector getOrderedVectorD() {
        return szTradeDays;
    }

    /** US trading days (type 87_US). */
    public static Vector getMapVector() {
        return usTradeDays;
    }

    public static Vector getPendingItems() {
        return hkTradeDays;
    }

    /** Market -> sub-market -> session, from type 18. */
    public static Map getGroupMap() {
        return groupMap;
    }

    /** A trading-day list: yyyyMMdd dates separated by commas or "|". */
    static class TradeDayHandler implements Parser {
        @Override
        public Object parse(String type, String code, Object payload) {
            if (payload == null) {
                return null;
            }
            Vector<String> days = days(payload);
            switch (type) {
                case "17": hkTradeDays = days; break;
                case "65": shTradeDays = days; break;
                case "75": szTradeDays = days; break;
                default: usTradeDays = days; break;
            }
            return days;
        }
    }

    /**
     * Market sessions: records separated by "|", each "market,sub-market,open,morning close,
     * midday,afternoon open,close"; an empty time is left unset.
     */
    public static class SessionHandler implements DataHandler, Parser {
        @Override
        public void handleData(String type, String code, String payload) {
            for (String record : payload.split("\\|")) {
                String[] f = record.split(",", -1);
                if (f.length < 7 || TextUtils.isEmpty(f[0]) || TextUtils.isEmpty(f[1])) {
                    continue;
                }
                ChartConfig config = new ChartConfig();
                if (!f[2].isEmpty()) config.setOpenTime(f[2]);
                if (!f[3].isEmpty()) config.setMorningCloseTime(f[3]);
                if (!f[4].isEmpty()) config.setMiddayTime(f[4]);
                if (!f[5].isEmpty()) config.setAfternoonOpenTime(f[5]);
                if (!f[6].isEmpty()) config.setCloseTime(f[6]);
                synchronized (groupMap) {
                    Map<String, ChartConfig> market = groupMap.get(f[0]);
                    if (market == null) {
                        market = new HashMap<>();
                        groupMap.put(f[0], market);
                    }
                    market.put(f[1], config);
                }
            }
        }

        @Override
        public Object parse(String type, String code, Object payload) {
            if (payload == null) {
                return null;
            }
            handleData(type, code, payload.toString());
            return groupMap;
        }
    }
}
