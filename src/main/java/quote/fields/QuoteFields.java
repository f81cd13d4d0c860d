/*
 * Keeps one class-wide registry for quote fields: boxed Integer code constants, shared lock
 * objects, several shared collections, and a table that maps client-side field names to server
 * field codes. The static initializer builds that table and creates sessionData when the class is
 * loaded, and the JVM finishes that before any static method runs, so no caller of getFieldValue
 * sees a half-filled table. A lookup goes from name to server code through fieldNameToCode, then
 * from code to String value through fieldValues. Every field is static, so all subclasses and
 * callers share one copy of this state.
 */
package quote.fields;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Declared abstract with a public no-argument constructor, so it cannot be created directly, only
 * through subclasses. Nothing here is an instance member, so every subclass instance reads the
 * same static tables.
 */
public abstract class QuoteFields {

    /**
     * Each code constant is created with new Integer, so it is its own object, distinct from what
     * autoboxing or Integer.valueOf returns for the same number. Compare these with equals or
     * intValue, since == against, say, a separately boxed 537 is false.
     */
    public static final Integer code537 = new Integer(537);
    public static final Integer code500 = new Integer(500);
    public static final Integer code502 = new Integer(502);
    public static final Integer code507 = new Integer(507);
    public static final Integer code545 = new Integer(545);
    public static final Integer code546 = new Integer(546);
    public static final Integer code503 = new Integer(503);
    public static final Integer code504 = new Integer(504);
    public static final Integer code505 = new Integer(505);
    public static final Integer code506 = new Integer(506);
    public static final Integer code540 = new Integer(540);
    public static final Integer code509 = new Integer(509);
    public static final Integer code510 = new Integer(510);
    public static final Integer code5102 = new Integer(5102);
    public static final Integer code544 = new Integer(544);
    public static final Integer code547 = new Integer(547);
    public static final Integer code512 = new Integer(512);
    public static final Integer code548 = new Integer(548);
    public static final Integer code511 = new Integer(511);
    public static final Integer code516 = new Integer(516);
   
    public static final Integer code513 = new Integer(513);


    public static final Integer code514 = new Integer(514);
    public static final Integer code515 = new Integer(515);
    public static final Integer code521 = new Integer(521);
    public static final Integer code525 = new Integer(525);
    public static final Integer code536 = new Integer(536);
    public static final Integer code549 = new Integer(549);
    public static final Integer code527 = new Integer(527);
    public static final Integer code539 = new Integer(539);
    public static final Integer code528 = new Integer(528);
    public static final Integer code529 = new Integer(529);
    public static final Integer code530 = new Integer(530);
    public static final Integer code531 = new Integer(531);
    public static final Integer code532 = new Integer(532);
    public static final Integer code541 = new Integer(541);
    public static final Integer code538 = new Integer(538);
    public static final Integer code524 = new Integer(524);
    public static final Integer code1001 = new Integer(1001);
    public static final Integer code1005 = new Integer(1005);

    public static final Integer code1002 = new Integer(1002);

    public static final Integer code1000 = new Integer(1000);
    public static final Integer code1004 = new Integer(1004);
    public static final Integer code560 = new Integer(560);
    public static final Integer code2013 = new Integer(2013);
    
    /**
     * Each lock is a plain Object used only for its monitor, so synchronizing on one does not
     * exclude a thread that holds another. Being public static final, any class can synchronize on
     * the same instance. Threads that take two of them should always take them in one fixed order
     * to avoid deadlock.
     */
    public static final Object lockS = new Object();
    public static final Object lockT = new Object();
    public static final Object lockU = new Object();
    public static final Object lockV = new Object();
    public static final Object lockW = new Object();
    public static final Object lockX = new Object();
    public static final Object lockY = new Object();
    public static final Object lockZ = new Object();

    /**
     * Same pattern as the locks above: the lower-case series runs a to z with a trailing 0, and
     * the upper-case series runs A to H. Each is its own monitor, and being final, the reference
     * every caller synchronizes on cannot change.
     */
    public static final Object lockLowerA0 = new Object();
    public static final Object lockLowerB0 = new Object();
    public static final Object lockLowerC0 = new Object();
    public static final Object lockLowerD0 = new Object();
    public static final Object lockLowerE0 = new Object();
    public static final Object lockLowerF0 = new Object();
    public static final Object lockLowerG0 = new Object();
    public static final Object lockLowerH0 = new Object();
    public static final Object lockLowerI0 = new Object();
    public static final Object lockLowerJ0 = new Object();
    public static final Object lockLowerK0 = new Object();
    public static final Object lockLowerL0 = new Object();
    public static final Object lockLowerM0 = new Object();
    public static final Object lockLowerN0 = new Object();
    public static final Object lockLowerO0 = new Object();
    public static final Object lockLowerP0 = new Object();
    public static final Object lockLowerQ0 = new Object();
    public static final Object lockLowerR0 = new Object();
    public static final Object lockLowerS0 = new Object();
    public static final Object lockLowerT0 = new Object();
    public static final Object lockLowerU0 = new Object();
    public static final Object lockLowerV0 = new Object();
    public static final Object lockLowerW0 = new Object();
    public static final Object lockLowerX0 = new Object();
    public static final Object lockLowerY0 = new Object();
    public static final Object lockLowerZ0 = new Object();

    public static final Object lockUpperA0 = new Object();
    public static final Object lockUpperB0 = new Object();
    public static final Object lockUpperC0 = new Object();
    public static final Object lockUpperD0 = new Object();
    public static final Object lockUpperE0 = new Object();
    public static final Object lockUpperF0 = new Object();
    public static final Object lockUpperG0 = new Object();
    public static final Object lockUpperH0 = new Object();
        
    /**
     * Holds values keyed by server field code (the values of fieldNameToCode), not by client
     * names. getFieldValue casts each entry to String, so storing any other type makes that call
     * throw ClassCastException. HashMap does no locking, so writers and readers on different
     * threads need a common lock.
     */
    private static Map fieldValues = new HashMap();

    /**
     * Private and filled only in the static block, so the pairs written there are the whole table.
     * Keys are case-sensitive, so "nominal" resolves but "Nominal" does not.
     */
    private final static Map fieldNameToCode;
    
    private static int defaultLevel = 2;
    
    private static Map codeLookupL0 = new HashMap();
    private static Map codeLookupM0 = new HashMap();
    private static Map codeLookupN0 = new HashMap();
    private static int counter = 0;

    private static Map codeLookupP0 = new HashMap();
    private static Map codeLookupQ0 = new HashMap();
    private static Map codeLookupR0 = new HashMap();
    private static Map codeLookupS0 = new HashMap();
    private static Map codeLookupT0 = new HashMap();
    private static Map codeLookupU0 = new HashMap();
    private static boolean initialized = true;
    private static boolean debugEnabled = true;
    /**
     * stateNone and stateReady are public but not final, so unlike the Integer codes their values
     * can be reassigned from any class. stateUnset is private and holds -1.
     */
    public static int stateNone = 0;
    public static int stateReady = 1;
    private static int stateUnset = -1;

    /**
     * These four collections are public, static and mutable, so any class can add or remove
     * entries. HashMap and ArrayList do no locking of their own, so concurrent use has to be
     * guarded, for example by one of the lock objects above.
     */
    public static Map pendingRequests = new HashMap();


    public static Map responseCache = new HashMap();

    public static Map subscriptions = new HashMap();

    /**
     * An ArrayList keeps insertion order and allows duplicates, unlike the maps above, where a
     * second put for the same key replaces the first.
     */
    public static List updateQueue = new ArrayList();

    /**
     * Package-private, so classes in quote.fields can read and change it; it has no initializer
     * here and is assigned in the static block.
     */
    static Map sessionData;
    
    static {
         
        // maps field names to server field codes
        fieldNameToCode = new HashMap();
        // Created before any table entry, so sessionData is non-null and empty once class loading
        // completes.
        sessionData = new HashMap();
        // Each entry maps a client name to the server code used as the key of fieldValues. Most
        // codes repeat the name behind a prefix such as S_, QOS_, QOD_, D_, C_, E_, O_ or H_, and
        // the prefix is part of the key, so getFieldValue("code") reads fieldValues under
        // "S_Code", not "Code".
        fieldNameToCode.put("code", "S_Code");    //字串代碼
        fieldNameToCode.put("nameTChi", "S_NameTChi");    //繁體中文名稱
        fieldNameToCode.put("nameSChi", "S_NameSChi");    //簡體中文名稱
        fieldNameToCode.put("nameEng", "S_NameEng");    //英文名稱
        fieldNameToCode.put("SMA10", "S_SMA10");    //10日平均
        fieldNameToCode.put("SMA20", "S_SMA20");    //20日平均
        fieldNameToCode.put("SMA50", "S_SMA50");    //50日平均
        fieldNameToCode.put("SMA250", "S_SMA250");    //250日平均
        fieldNameToCode.put("1mthHigh", "S_1mthHigh");    //一個月最高
        fieldNameToCode.put("1mthLow", "S_1mthLow");    //一個月最低
        // The prefix is set per entry, not per group: these two use QOS_ while the one-month pair
        // above uses S_. A new entry's code must therefore be written out exactly rather than
        // derived from its neighbours.
        fieldNameToCode.put("52WkHigh", "QOS_52WkHigh");    //52周最高
        fieldNameToCode.put("52WkLow", "QOS_52WkLow");    //52周最低
        fieldNameToCode.put("market", "S_Market");    
        fieldNameToCode.put("industryRelation", "S_IndustryRelation");    //所屬行業
        fieldNameToCode.put("indexRelation", "S_IndexRelation");    //所屬指數
        fieldNameToCode.put("secType", "S_SecurityType");    //證券類別
        fieldNameToCode.put("HV20", "S_HV20");    //20天波動率
        fieldNameToCode.put("marketCap", "QOS_MarketCap");    //市值
        // Codes may contain dots, slashes and percent signs (S_M.NAV here, S_SR/RU and QOD_%Change
        // below). They are plain HashMap keys compared with String.equals, so no escaping is
        // applied or needed.
        fieldNameToCode.put("MNAV", "S_M.NAV");    //每股淨值
        fieldNameToCode.put("exercsePrice", "S_ExercsePrice");    //行使價
        fieldNameToCode.put("expiryDate", "S_ExpiryDate");    //屆滿日
        fieldNameToCode.put("entitlementRatio", "S_EntitlementRatio");    //行使比例
        fieldNameToCode.put("issuerNameTChi", "S_IssuerNameTChi");    //發行人名稱
        fieldNameToCode.put("issuerNameSChi", "S_IssuerNameSChi");    //發行人名稱
        fieldNameToCode.put("issuerNameEng", "S_IssuerNameEng");    //發行人名稱
        fieldNameToCode.put("LPCode", "S_LPCode");
        fieldNameToCode.put("WARType", "S_WarrantType");
        fieldNameToCode.put("callPrice", "S_CallPrice");
        fieldNameToCode.put("CBBCType", "S_CBBCType");
        fieldNameToCode.put("ETF", "S_ETF");
        fieldNameToCode.put("SR_RU", "S_SR/RU");
        fieldNameToCode.put("CBBCRelation", "S_CBBCRelation");
        fieldNameToCode.put("warrantRelation", "S_WarrantRelation");
        
        // Names and codes can differ in spelling as well as prefix: perChange resolves to
        // QOD_%Change and PERatio to QOD_P/ERatio. The name cannot be turned into the code by a
        // simple string rule.
        fieldNameToCode.put("nominal", "QOD_Nominal");    //最新成交價
        fieldNameToCode.put("ADR", "S_ADR");    //ADR收巿價(美元)
        fieldNameToCode.put("perChange", "QOD_%Change");    //百分比變化
        fieldNameToCode.put("turnover", "QOD_Turnover");    //成交額
        fieldNameToCode.put("Turnover_Sort4Top50", "QOD_Turnover_Sort4Top50");    //成交額排序
        fieldNameToCode.put("volume", "QOD_Volume");    //成交股數
        fieldNameToCode.put("noOfTransaction", "QOD_NoOfTransaction");    //成交張數
        fieldNameToCode.put("change", "QOD_Change");    //升跌
        fieldNameToCode.put("high", "QOD_High");    //最高
        fieldNameToCode.put("low", "QOD_Low");    //最低
        fieldNameToCode.put("PERatio", "QOD_P/ERatio");    //市盈率比率
        fieldNameToCode.put("DPS", "QOS_DPS");    //每股股息
        fieldNameToCode.put("EPS", "S_EPS");    //每股盈利
        fieldNameToCode.put("EEPS", "S_E.EPS");    //預計每股盈利
        fieldNameToCode.put("EDPS", "S_E.DPS");    //預計每股股息
        fieldNameToCode.put("EMNAV", "S_E.M.NAV");    //預計每股淨值   
        
        // Inside this mostly D_ block some entries still use other prefixes, such as
        // weightedAverage to QOD_WeightedAverage and ENetProfit to S_E.NetProfit, so each code has
        // to be read from its own entry.
        fieldNameToCode.put("close", "D_Close");    //收巿價
        fieldNameToCode.put("IEP", "D_IEP");    //理論收巿價
        fieldNameToCode.put("IEV", "D_IEV");    //理論收巿股數
        fieldNameToCode.put("ask", "D_Ask");    //叫賣價
        fieldNameToCode.put("bid", "D_Bid");    //叫買價
        fieldNameToCode.put("open", "D_Open");    //開市價
        fieldNameToCode.put("perYield", "D_%Yield");    //股息率
        fieldNameToCode.put("perEYield", "D_%EYield");    //預計股息率
        fieldNameToCode.put("EPE", "D_E.P/E");    //預計市盈率
        fieldNameToCode.put("weightedAverage", "QOD_WeightedAverage");    //加權平均價
        fieldNameToCode.put("volumeRatio", "D_VolumeRatio");    //成交量比例
        fieldNameToCode.put("volT", "D_Vol/T");    //容量/時間
        fieldNameToCode.put("amtT", "D_Amt/T");    //金額/時間
        fieldNameToCode.put("PMNAV", "D_P/M.NAV");
        fieldNameToCode.put("ENetProfit", "S_E.NetProfit");    //預計淨利潤
        fieldNameToCode.put("perIV", "D_%I.V.");    //隱含波幅
        fieldNameToCode.put("conversionCost", "D_ConversionCost");
        fieldNameToCode.put("delta", "D_Delta");
        fieldNameToCode.put("gearingRatio", "D_GearingRatio");
        fieldNameToCode.put("effectiveGearingRatio", "D_EffectiveGearingRatio");
        fieldNameToCode.put("daysToExpiry", "D_DaysToExpiry");
        fieldNameToCode.put("lastTradingDate", "D_LastTradingDate");    //最後交易日期
        fieldNameToCode.put("LPBuyVolume", "D_LPBuyVolume");
        fieldNameToCode.put("LPBuyPrice", "D_LPBuyPrice");
        fieldNameToCode.put("LPSoldVolume", "D_LPSoldVolume");
        fieldNameToCode.put("LPSoldPrice", "D_LPSoldPrice");
        fieldNameToCode.put("outstandingQuantity", "D_OutstandingQuantity");    //尚未行使量
        fieldNameToCode.put("perOutstandingQuantity", "D_%OutstandingQuantity");    //尚未行使百分比
        fieldNameToCode.put("unitsIssued", "D_UnitsIssued");
        fieldNameToCode.put("ISC", "S_ISC");    //發行股本
        fieldNameToCode.put("shortSell", "S_ShortSell");    //可否沽空
        fieldNameToCode.put("perPremium", "D_%Premium");
        fieldNameToCode.put("availableTradingDay", "D_AvailableTradingDay");    //可交易日期
        fieldNameToCode.put("summaryQueue", "D_SummaryQueue");
        fieldNameToCode.put("transQueue", "D_TransQueue");    //傳入成交紀錄
        fieldNameToCode.put("transQueue_1", "D_TransQueue_1");
        fieldNameToCode.put("brokerQueue", "D_BrokerQueue");    //經紀佇列
        fieldNameToCode.put("boardLot", "D_BoardLot");
        fieldNameToCode.put("currency", "D_Currency");
        fieldNameToCode.put("spread", "D_Spread");
        fieldNameToCode.put("bidAskForceBar", "D_BidAskForceBar");
        fieldNameToCode.put("buySellTurnoverRatioBar", "D_BuySellTurnoverRatioBar");
        fieldNameToCode.put("registrarCd", "S_RegistrarCd"); 
        fieldNameToCode.put("ADRCloseHKD", "S_ADRCloseHKD");
        fieldNameToCode.put("ADRPerChg", "S_ADRPerChg");
        fieldNameToCode.put("AvgPerChange", "D_AvgPerChange");
        // Here the name drops part of the code: PriceUpDown resolves to D_IndustryPriceUpDown,
        // while IndustryBuySellTurnoverRatioBar below keeps the Industry part in both.
        fieldNameToCode.put("PriceUpDown", "D_IndustryPriceUpDown");
        fieldNameToCode.put("UnderlyingCBBCTurnover", "D_UnderlyingCBBCTurnover");
        fieldNameToCode.put("UnderlyingWARTurnover", "D_UnderlyingWARTurnover");
        fieldNameToCode.put("52WeekNHigh", "QOD_52WeekNHigh");
        fieldNameToCode.put("52WeekNLow", "QOD_52WeekNLow");
        fieldNameToCode.put("FreeText", "D_FreeText");
        fieldNameToCode.put("NormalCodeList", "S_NormalCodeList");
        fieldNameToCode.put("IndustryBuySellTurnoverRatioBar", "D_IndustryBuySellTurnoverRatioBar");
        fieldNameToCode.put("WarPerOutQty", "QOD_WARPerOutstandingQuantity") ;
        fieldNameToCode.put("CBBCPerOutQty", "QOD_CBBCPerOutstandingQuantity") ;
        fieldNameToCode.put("WarOutQty", "D_WAROutstandingQuantity");
        fieldNameToCode.put("CBBCOutQty", "D_CBBCOutstandingQuantity");
        fieldNameToCode.put("IndustryTurnover", "QOD_IndustryTurnover") ;
        fieldNameToCode.put("IndustryPerMT", "QOD_IndustryPerMT");
        fieldNameToCode.put("Rate", "S_Rate");
        fieldNameToCode.put("Premium", "S_Premium");
        fieldNameToCode.put("Resources", "S_Resources");
        fieldNameToCode.put("WarNewListing", "S_WarNewListing");
        fieldNameToCode.put("CBBCNewListing", "S_CBBCNewListing");
        fieldNameToCode.put("WarExpiring", "S_WarExpiring");
        fieldNameToCode.put("CBBCExpiring", "S_CBBCExpiring");
        fieldNameToCode.put("CBBCKnockOuts", "D_CBBCKnockOuts");
        fieldNameToCode.put("CBBCHighRisk", "D_CBBCHighRisk");
        fieldNameToCode.put("PreviousDayTurnover", "QOS_PreviousDayTurnover");
        fieldNameToCode.put("PerPreviousDayTurnoverOfMT", "QOS_PerPreviousDayTurnoverOfMT");
        // Names starting with Future map to D_ codes without that word: FutureSingleQty becomes
        // D_SingleQty and FutureGOI becomes D_G.O.I.
        fieldNameToCode.put("FutureSingleQty", "D_SingleQty");
        fieldNameToCode.put("FutureQueue", "D_FutureQueue");
        fieldNameToCode.put("FutureLastQty", "D_LastQty");
        fieldNameToCode.put("FutureLastIndicator", "D_LastIndicator");
        fieldNameToCode.put("FuturePrvVol", "D_PrvVol");
        fieldNameToCode.put("FutureChgVol", "D_ChgVol");
        fieldNameToCode.put("FutureGOI", "D_G.O.I");
        fieldNameToCode.put("FutureNOI", "D_N.O.I");
        fieldNameToCode.put("FutureChgGOI", "D_ChgGOI");
        fieldNameToCode.put("FutureChgNOI", "D_ChgNOI");
        fieldNameToCode.put("FutureEAS", "D_EAS");
        fieldNameToCode.put("OrderRatio", "C_OrderRatio");
        fieldNameToCode.put("ShortSellDate", "E_ShortSellDate");
        fieldNameToCode.put("RSI_9", "S_RSI9");
        fieldNameToCode.put("RSI_14", "S_RSI14");
        fieldNameToCode.put("Fluctuation", "C_Fluctuation");
        fieldNameToCode.put("PerMoneyness", "QOD_PerMoneyness");
        fieldNameToCode.put("ChgToCallPrice", "D_ChgToCallPrc");
        fieldNameToCode.put("PerChgToCallPrice", "QOD_PerChgToCallPrc");
        fieldNameToCode.put("ModalPoint", "D_ProsticksModalPoint");
        fieldNameToCode.put("Modalcount", "D_ProsticksModalCount");
        fieldNameToCode.put("ActiveRangeUp", "D_ProsticksActiveRangeUP");
        fieldNameToCode.put("ActiveRangeLow", "D_ProsticksActiveRangeLow");
        fieldNameToCode.put("HistoryHigh", "S_NoAdjHistHigh");
        fieldNameToCode.put("HistoryLow", "S_NoAdjHistLow");
        fieldNameToCode.put("ListPriceCurrency","S_ListCurrency");
        fieldNameToCode.put("CurrencyFinStmt","S_CurrencyFinStmt");
        fieldNameToCode.put("CurrencyProfitEstSummary","S_CurrencyProfitEstSummary");
        fieldNameToCode.put("ListPrice","S_ListPrice");
        fieldNameToCode.put("ListDate","S_ListDate");
        fieldNameToCode.put("NBV","S_NBV");
        fieldNameToCode.put("ASC","S_ASC");
        fieldNameToCode.put("NetProfit","S_NetProfit");
        // From here some names map to themselves with no prefix (Rights, PerPremium5Day, SMA5), so
        // the name and the fieldValues key are the same string. SMA5 is unprefixed even though
        // SMA10 above maps to S_SMA10.
        fieldNameToCode.put("Rights","Rights");
        fieldNameToCode.put("PerPremium5Day","PerPremium5Day");
        fieldNameToCode.put("UpLimit","C_Limit_Up");
        fieldNameToCode.put("DownLimit","C_Limit_Down");
        fieldNameToCode.put("SMA5","SMA5");
        // Most Option_ names map to O_ codes and are keys separate from the plain names:
        // getFieldValue("Option_bid") reads O_Bid, while getFieldValue("bid") reads D_Bid.
        fieldNameToCode.put("Option_FutureSingleQty","O_BidAsk");
        fieldNameToCode.put("Option_FutureLastQty","O_Last_Qty");
        fieldNameToCode.put("Option_FuturePrvVol","O_Pre_Vol");
        fieldNameToCode.put("Option_FutureChgVol","O_ChgVol");
        fieldNameToCode.put("Option_FutureGOI","O_GOI");
        fieldNameToCode.put("Option_FutureNOI","O_NOI");
        fieldNameToCode.put("Option_FutureChgGOI","O_ChgGOI");
        fieldNameToCode.put("Option_FutureChgNOI","O_ChgNOI");
        fieldNameToCode.put("Option_Vol","O_Vol");
        fieldNameToCode.put("Option_ask","O_Ask");
        fieldNameToCode.put("Option_bid","O_Bid");
        fieldNameToCode.put("Option_nominal","O_Norminal");
        fieldNameToCode.put("Option_change","O_Chg");
        fieldNameToCode.put("Option_close","O_Prv_Close");
        fieldNameToCode.put("Option_open","O_Open");
        fieldNameToCode.put("Option_high","O_High");
        fieldNameToCode.put("Option_low","O_Low");
        fieldNameToCode.put("Option_LastIndicator","O_LastIndicator");
        // The Option_Ttl entries break the O_ pattern and map to D_ codes, so they share the D_
        // key space with the non-option fields.
        fieldNameToCode.put("Option_TtlVol","D_TtlVol");
        fieldNameToCode.put("Option_TtlPrvVol","D_TtlPrvVol");
        fieldNameToCode.put("Option_TtlGOI","D_TtlGOI");
        fieldNameToCode.put("Option_TtlNOI","D_TtlNOI");
        fieldNameToCode.put("Option_TtlChgGOI","D_TtlChgGOI");
        fieldNameToCode.put("Option_TtlChgNOI","D_TtlChgNOI");
        fieldNameToCode.put("Top5TranPrice", "H_Top5Price");
        fieldNameToCode.put("IssuePrice", "S_IssuerPrice");
        fieldNameToCode.put("Time", "D_Time");
        fieldNameToCode.put("ExDate", "S_EventRemindar_ExDate");
        fieldNameToCode.put("PayDate", "S_EventRemindar_PayDate");
        fieldNameToCode.put("AnnDate", "S_EventRemindar_AnnDate");
        fieldNameToCode.put("ResultDate", "S_EventRemindar_ResultDate");
        // ExDate maps to an S_ code and EventReminder to an E_ code, so the two are read under
        // different keys even though the codes share a stem.
        fieldNameToCode.put("EventReminder","E_EventRemindar");
        fieldNameToCode.put("StkSuspendReminder","E_StkSuspendReminder");
            
  		fieldNameToCode.put("DividendAnnouncement","S_DividendAnnouncement");
        fieldNameToCode.put("DisclosureofInterests","S_DisclosureofInterests");  
        fieldNameToCode.put("FundRaising","S_FundRaising");
        fieldNameToCode.put("AShare_SMA","C_AShare_SMA");
        fieldNameToCode.put("Premium4AH","C_Premium4AH");
        fieldNameToCode.put("Data4H","C_Data4H");
        fieldNameToCode.put("Data4A","C_Data4A");
        fieldNameToCode.put("Data4Warrant","C_Data4Warrant");
        fieldNameToCode.put("Stock2SpreadTable","D_Stock2SpreadTable");
        fieldNameToCode.put("IssuerShortEnName","S_IssuerInitEng");
        fieldNameToCode.put("IssuerShortScName","S_IssuerInitSChi");
        fieldNameToCode.put("IssuerShortTcName","S_IssuerInitTChi");
        // These two names already carry the S_ prefix and map to themselves, so S_UpLimit and
        // UpLimit above are separate entries, resolving to S_UpLimit and C_Limit_Up.
        fieldNameToCode.put("S_UpLimit","S_UpLimit");  
        fieldNameToCode.put("S_DownLimit","S_DownLimit");  
        fieldNameToCode.put("Called", "Called");          //是否被贖回 fully called back or not
        // The testField entries map to themselves and are numbered 01 to 21. A lookup must use the
        // two-digit form, so "testField_1" has no entry and getFieldValue returns null for it.
        fieldNameToCode.put("testField_01","testField_01");
        fieldNameToCode.put("testField_02","testField_02");
        fieldNameToCode.put("testField_03","testField_03");
        fieldNameToCode.put("testField_04","testField_04");
        fieldNameToCode.put("testField_05","testField_05");
        fieldNameToCode.put("testField_06","testField_06");
        fieldNameToCode.put("testField_07","testField_07");
        fieldNameToCode.put("testField_08","testField_08");
        fieldNameToCode.put("testField_09","testField_09");
        fieldNameToCode.put("testField_10","testField_10");
        fieldNameToCode.put("testField_11","testField_11");
        fieldNameToCode.put("testField_12","testField_12");
        fieldNameToCode.put("testField_13","testField_13");
        fieldNameToCode.put("testField_14","testField_14");
        fieldNameToCode.put("testField_15","testField_15");
        fieldNameToCode.put("testField_16","testField_16");
        fieldNameToCode.put("testField_17","testField_17");
        fieldNameToCode.put("testField_18","testField_18");
        fieldNameToCode.put("testField_19","testField_19");
        fieldNameToCode.put("testField_20","testField_20");
        fieldNameToCode.put("testField_21","testField_21");
        // Dotted codes again: SLHigh reads fieldValues under "S_L.High".
        fieldNameToCode.put("SLHigh","S_L.High");            
        fieldNameToCode.put("SLLow","S_L.Low");
                                                                       
        
        // Like every entry in this block, this put runs once when the class is initialized. Since
        // the map is private and written nowhere else, a new name must be added in this block to
        // become resolvable.
        fieldNameToCode.put("AHFTMktStatus","AHFTMktStatus");
    }

    /**
     * Has an empty body, and the class keeps no per-instance state. Constructing a subclass leaves
     * the shared tables alone, and the static block has already built them by then.
     */
    public QuoteFields() {   
    }
    /**
     * Resolves in two steps: fieldNameToCode turns the client name into a server code, then
     * fieldValues returns the value stored under that code. For example, "nominal" becomes
     * "QOD_Nominal", and the result is whatever String is stored under "QOD_Nominal", or null if
     * nothing is. An unknown or null name gives a null code. HashMap accepts null keys, so the
     * second get returns null rather than throwing, unless a value was stored under the null key.
     * Neither read is synchronized.
     */
    public static String getFieldValue(String fieldName){

        // The cast runs on every hit, so a non-String value in fieldValues fails here with
        // ClassCastException instead of reaching the caller.
        String fv = (String)fieldValues.get(fieldNameToCode.get(fieldName));
        // A null result means either that the name has no code or that the code has no value; the
        // return value alone cannot tell the two apart.
        if (fv == null)
            return null;
        // blank values are checked but still returned as they are
        fv.trim().equals("");
        return fv;
    }

}
