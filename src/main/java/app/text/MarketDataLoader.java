/*
 * Fetches market reference data sets over HTTP and routes each response, tagged with a type code,
 * through cacheData and processData, where a registered Parser fills MarketDataCache. A shared
 * activeCodeSet in AppJumpUtil records which types were parsed successfully, so cacheData drops
 * later responses of the same type. Four trade-date types are the exception: they are always
 * reparsed and also refresh the date patterns in ChartTimeUtil. getMissingCodes inspects the cache
 * to report which codes still have no data, and requestAll fires the bulk selector request plus
 * the separate JSON and participant requests.
 */
package app.text;

import android.os.Looper;
import android.text.TextUtils;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.InitUtil;
import com.talrotia.library.android.util.LiveDataBus;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.android.util.StringUtil;
import com.android.volley.Response;

import app.marketdata.MarketDataCache;
import app.news2.NewsHelper;
import app.quote.parse.Parser;
import app.res.StringRes2;
import chart.indicator.ChartTimeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class MarketDataLoader {
    int loadIndex = 0;
    private int currentIndex = -1;
    /**
     * Each entry is a comma-separated group; getRequestCodes splits and flattens them, so "70,29"
     * contributes "70" and "29".
     */
    String[] requestCodes = {"70,29",
            "4,7,9,18,19,37,40,43,60", "8,39,77,78,79,41,81","index_json2","future_json2","etf_json",
            "100","FOREX_CURRENCY", "92", "103","104", "5","velbenix_participant_codes","forex_commodity_json","45" };
    /**
     * Built lazily on the first non-US getRequestCodes call and reused afterwards.
     */
    private List defaultCodes;

	/**
	 * Types "17", "65", "75" and "87_US" always pass. Any other type passes only while it is
	 * absent from activeCodeSet, which processData fills after a successful parse of non-blank
	 * data, so a failed or blank response leaves the type open for a later retry.
	 */
	public void cacheData(String type, String data, boolean prepareChart) {
		if (type.equals("17") ||
			type.equals("65") ||
			type.equals("75") ||
			type.equals("87_US") || !AppJumpUtil.activeCodeSet.contains(type))
			processData(type, data, prepareChart, true);
	}

    /**
     * The parser is chosen by type from MarketDataCache's handler map; with no parser, non-blank
     * data still counts as a success here. markActive decides whether a success is recorded in
     * activeCodeSet.
     */
    public void processData(String type, String data, boolean prepareChart, boolean markActive) {
        boolean handleFail = false;
        Parser parser = (Parser) MarketDataCache.getHandlers().get(type);
        if (parser != null) {
            try {
                Object object = parser.parse(type, "108", data);
                // Only velbenix_participant_codes reports failure through its result, as Boolean
                // false; any other type's return value is ignored.
                if ("velbenix_participant_codes".equals(type) && object != null && object instanceof Boolean) {
                    if ((Boolean) object == false) {
                        handleFail = true;
                    }
                }
            } catch (Exception e) {
                // A thrown parse error is printed and counted as a failure, which keeps the type
                // out of activeCodeSet and out of the saved string cache.
                e.printStackTrace();
                handleFail = true;
            }
            // This date refresh runs whenever a parser exists, whether parse returned or threw;
            // type "17" also republishes the default date pattern and refreshes authors.
            if (type.equals("17")) {
                AppJumpUtil.pendingItems = MarketDataCache.getPendingItems();
                ChartTimeUtil.datePatternDefault = AppJumpUtil.getLastVectorValue();
                // LiveData's setValue may only be called on the main thread, so other threads use
                // postValue, which delivers the value later on the main thread.
                if (Looper.myLooper() == Looper.getMainLooper())
                    LiveDataBus.getInstance().with("TradeDay").setValue(ChartTimeUtil.datePatternDefault);
                else
                    LiveDataBus.getInstance().with("TradeDay").postValue(ChartTimeUtil.datePatternDefault);
                NewsHelper.refreshAuthors();
            } else if (type.equals("65")) {
                ChartTimeUtil.datePatternA = AppJumpUtil.getVectorSixthLast();
            } else if (type.equals("75")) {
                ChartTimeUtil.datePatternB = AppJumpUtil.getVectorSLast();
            } else if (type.equals("87_US")) {
                ChartTimeUtil.datePatternUs = AppJumpUtil.getPrevPageId();
            }
        }

        if (!StringUtil.isBlank(data) && !handleFail) {
			if (markActive) {
				AppJumpUtil.activeCodeSet.add(type);
			}
            // Raw data is saved for reuse only when prepareChart is set, and only for types other
            // than the four date types, "81" and "37".
            if (prepareChart && !type.equals("17") && !type.equals("65") && !type.equals("75") && !type.equals("87_US")) {
                if (!"81".equals(type) && !"37".equals(type)) {
                    InitUtil.saveCachedString(type, data);
                }
            }
        }
    }

    /**
     * Returns a new copy of the cached list on each call, so callers may change the result without
     * affecting later calls; the US list always holds the same five codes.
     */
    public List getRequestCodes(boolean isUS) {
        if (!isUS) {
            if (defaultCodes == null) {
                defaultCodes = new ArrayList();
                if (requestCodes != null && requestCodes.length > 0) {
                    for (String requestGroup : requestCodes) {
						defaultCodes.addAll(QuoteHelper.toList(requestGroup.split(",")));
                    }
                }
            }
        } else {
            if (isUS) {
                if (usCodes == null) {
                    usCodes = new ArrayList();
                    usCodes.add("90_US");
                    usCodes.add("MS_IB");
                    usCodes.add("us_etf_sort");
                    usCodes.add("93_US");
                    usCodes.add("94_US");
                }
            }
        }
        return isUS ? new ArrayList(usCodes) : new ArrayList(defaultCodes);
    }

    private List usCodes;

    /**
     * Index 0 holds the non-US codes whose cache is null or empty, and index 1 holds the US codes.
     * Each check adds its code on its own, so "100" appears twice when both rtsCodes and szCodes
     * are empty, and a fully empty cache yields the code of every check.
     */
    public List[] getMissingCodes() {
        List requestCodes = new ArrayList();
        if (MarketDataCache.getFuturesCodes().size() == 0)
            requestCodes.add("60");

        if (MarketDataCache.getEtfList().size() == 0)
            requestCodes.add("70");

        if(MarketDataCache.brokersTc == null || MarketDataCache.brokersTc.size() == 0)
            requestCodes.add("5");

        if (MarketDataCache.ratioLevels == null || MarketDataCache.ratioLevels.size() == 0)
            requestCodes.add("7");

        if (MarketDataCache.typeByCode == null || MarketDataCache.typeByCode.size() == 0)
            requestCodes.add("8");

        if (MarketDataCache.codeToName == null || MarketDataCache.codeToName.size() == 0)
            requestCodes.add("4");

        if (AppJumpUtil.getMarketConfigMap() == null || AppJumpUtil.getMarketConfigMap().size() == 0)
            requestCodes.add("18");

        if (MarketDataCache.symbolCodes == null || MarketDataCache.symbolCodes.length == 0)
            requestCodes.add("9");

        if (MarketDataCache.favouriteCodes == null || MarketDataCache.favouriteCodes.size() == 0)
            requestCodes.add("19");

        if (MarketDataCache.extraCodes == null || MarketDataCache.extraCodes.size() == 0)
            requestCodes.add("45");

        if (MarketDataCache.prosticksByCode == null || MarketDataCache.prosticksByCode.size() == 0)
            requestCodes.add("40");

        if (MarketDataCache.chartCodes == null || MarketDataCache.chartCodes.size() == 0)
            requestCodes.add("104");

        if (MarketDataCache.dateList == null || MarketDataCache.dateList.size() == 0)
            requestCodes.add("37");

        if (MarketDataCache.nameMap == null || MarketDataCache.nameMap.size() == 0)
            requestCodes.add("41");

        if (MarketDataCache.tagsByCode == null || MarketDataCache.tagsByCode.size() == 0)
            requestCodes.add("39");

        if (MarketDataCache.listsByCategory == null || MarketDataCache.listsByCategory.size() == 0)
            requestCodes.add("43");

        if (MarketDataCache.codeList == null || MarketDataCache.codeList.size() == 0)
            requestCodes.add("77");

        if (MarketDataCache.futuresOrdered == null || MarketDataCache.futuresOrdered.size() == 0)
            requestCodes.add("78");

        if (MarketDataCache.sortedTypes == null || MarketDataCache.sortedTypes.size() == 0)
            requestCodes.add("79");

        if(MarketDataCache.getDepthList().size() == 0)
            requestCodes.add("81");

        if (MarketDataCache.commodityInfo == null || MarketDataCache.commodityInfo.size() == 0)
            requestCodes.add("index_json2");

        if (MarketDataCache.futuresMap == null || MarketDataCache.futuresMap.size() == 0)
            requestCodes.add("future_json2");

        if (MarketDataCache.rtsCodes == null || MarketDataCache.rtsCodes.size() == 0)
            requestCodes.add("100");

        if (MarketDataCache.szCodes == null || MarketDataCache.szCodes.size() == 0)
            requestCodes.add("100");

        if (MarketDataCache.countryMap == null || MarketDataCache.countryMap.size() == 0)
            requestCodes.add("FOREX_CURRENCY");

        if (MarketDataCache.vectorsByIndex == null || MarketDataCache.vectorsByIndex.isEmpty())
            requestCodes.add("29");

        if (MarketDataCache.dateSet == null || MarketDataCache.dateSet.isEmpty())
            requestCodes.add("103");

        if (MarketDataCache.pairsY == null || MarketDataCache.pairsY.size() == 0)
            requestCodes.add("velbenix_participant_codes");

        if (MarketDataCache.forexByType == null || MarketDataCache.forexByType.size() == 0)
            requestCodes.add("forex_commodity_json");

        List usRequestCodes = new ArrayList();
        if (MarketDataCache.derivativeList == null || MarketDataCache.derivativeList.size() == 0) {
            usRequestCodes.add("90_US");
        }
        if (MarketDataCache.etfMap == null || MarketDataCache.etfMap.size() == 0) {
            usRequestCodes.add("94_US");
        }
        if (MarketDataCache.getDisplayNameMap() == null || MarketDataCache.getDisplayNameMap().size() == 0) {
            usRequestCodes.add("MS_IB");
        }
        if (MarketDataCache.getUsEtfCodes() == null || MarketDataCache.getUsEtfCodes().size() == 0) {
            usRequestCodes.add("us_etf_sort");
        }
        return new List[]{requestCodes, usRequestCodes};
    }

    /**
     * "MS_IB" and "us_etf_sort" get their own requests. The other codes lose their "_US" suffix
     * and are joined with a trailing comma, so "90_US", "93_US" and "94_US" become "90,93,94," in
     * one request to the US 108 URL.
     */
    public void requestUsData() {
        List reqCodes = getRequestCodes(true);
        if (reqCodes != null && reqCodes.size() > 0) {
            String codes_108 = "";
            for (String s : (List<String>) reqCodes) {
                // Of the five US codes, only "MS_IB" is a suffix of "MS_IB", so this branch
                // matches just that code.
                if ("MS_IB".endsWith(s)) {
                    requestMsIb();
                } else if ("us_etf_sort".equals(s)) {
                    requestUsEtfSort();
                } else {
                    codes_108 += s.replace("_US", "") + ",";
                }
            }
            RequestCommand.requestTimeCallbackSimple(null, AppJumpUtil.getResString(StringRes2.url_108_us), codes_108, null);
        }
    }

    /**
     * Success is reported only through the listener: a non-blank body goes to cacheData as
     * "velbenix_participant_codes", where a Boolean false from its parser counts as a failure.
     * Errors go to the caller's errorListener, which may be null.
     */
    public void requestVelbenixParticipants(final Response.ErrorListener errorListener) {
		RequestCommand.send4StringData(
				new Response.Listener() {
					@Override
					public void onResponse(Object response) {
						String participantsVelbenix = (String) response;
						if (!StringUtil.isBlank(participantsVelbenix)) {
							cacheData("velbenix_participant_codes", participantsVelbenix, true);
						}
					}
				},
				errorListener,
				AppJumpUtil.getResString(StringRes2.com_talrotia_velbenix_participant_servlet),
				AppJumpUtil.getAuthQuery() + "&needSc=Y"
		);
	}

    /**
     * Follows the same pattern, caching a non-blank body as "etf_json" and sending no extra query.
     */
    public void requestEtf(final Response.ErrorListener errorListener) {
        String url = AppJumpUtil.getResString(StringRes2.com_talrotia_etf_json);
		RequestCommand.send4StringData(
				new Response.Listener() {
					@Override
					public void onResponse(Object response) {
						String etf = (String) response;
						if (!StringUtil.isBlank(etf)) {
							cacheData("etf_json", etf, true);
						}
					}
				},
				errorListener, url, null);
    }

    /**
     * Caches a non-blank response as "forex_commodity_json"; errors go to errorListener.
     */
    public void requestForexCommodity(final Response.ErrorListener errorListener) {
        String url = AppJumpUtil.getResString(StringRes2.com_talrotia_forex_commodity_list);
		RequestCommand.send4StringData(
				new Response.Listener() {
					@Override
					public void onResponse(Object response) {
						String type = "forex_commodity_json";
						String json = (String) response;
						if (!StringUtil.isBlank(json)) {
							cacheData(type, json, true);
						}
					}
				},
				errorListener,
				url,
				null);
    }

    /**
     * Asks for the currency list with code=USD; the URL resource is formatted with
     * RequestCommand.contentKey.
     */
    public void requestForexCurrency(final Response.ErrorListener errorListener) {

		RequestCommand.send4StringData(
				new Response.Listener() {
					@Override
					public void onResponse(Object response) {
						String forexStr = (String) response;
						if (!TextUtils.isEmpty(forexStr)) {
							// The body is split on the platform line separator. The first three
							// lines are skipped and each later line goes through cacheData on its
							// own as "FOREX_CURRENCY", so a body of three lines or fewer caches
							// nothing.
							String[] strings = forexStr.split(System.getProperty("line.separator"));
							if (strings != null && strings.length > 3) {
								for (int i = 3; i < strings.length; i++) {
									cacheData("FOREX_CURRENCY", strings[i], true);
								}
							}
						}
					}
				},
				errorListener,
				AppJumpUtil.getResString(StringRes2.com_talrotia_forex_currency_url, RequestCommand.contentKey),
				"code=USD");
    }

    /**
     * Caches a non-blank body as "future_json2", the code listed in requestCodes and checked by
     * getMissingCodes.
     */
    public void requestFutureJson2(final Response.ErrorListener errorListener) {
        String url = AppJumpUtil.getResString(StringRes2.com_talrotia_future_json2);
		RequestCommand.send4StringData(
				new Response.Listener() {
					@Override
					public void onResponse(Object response) {
						String type = "future_json2";
						String json = (String) response;
						if (!StringUtil.isBlank(json)) {
							cacheData(type, json, true);
						}
					}
				},
				errorListener,
				url,
				null);
    }

    /**
     * Works like requestFutureJson2 but under type "future_json"; if no parser is registered for
     * that type, processData only marks it active and saves the raw body.
     */
    public void requestFuture(final Response.ErrorListener errorListener) {
		String url = AppJumpUtil.getResString(StringRes2.com_talrotia_future_json);
		RequestCommand.send4StringData(
				new Response.Listener() {
					@Override
					public void onResponse(Object response) {
						String type = "future_json";
						String json = (String) response;
						if (!StringUtil.isBlank(json)) {
							cacheData(type, json, true);
						}
					}
				},
				errorListener,
				url,
				null);
	}

    /**
     * Sends the bulk selector request and, after it in code order, the index, future, participant
     * and forex-commodity JSON requests plus a 108 request for "100,104,5,103,45". The JSON
     * requests get a null errorListener.
     */
    public void requestAll() {

            RequestCommand.requestWithData(
                    new Response.Listener() {
                        @Override
                        public void onResponse(Object response) {
                            List<String> list = (List<String>) response;
                            int size = list.size();
                            List<List> sortedQuotes = new ArrayList<List>();
                            List<String> currentQuotes = null;
                            // activeTag is the index of the current section's start marker, or -1
                            // outside a section; rtTag is set only while a "content_rt" section is
                            // still waiting for its currency line.
                            int activeTag = -1;
                            int rtTag = -1;

                            // sections open with "content" or "content_rt" and close with "*****"
                            for (int i = 0; i < size; i++) {
                                // Example: "content", h1, h2, q1, q2, "*****" yields the section
                                // ["1,1,1", q1, q2], since offsets 1 and 2 after the marker are
                                // skipped.
                                if ("content".equals(list.get(i))) {
                                    currentQuotes = new Vector<String>();
                                    currentQuotes.add("1,1,1");
                                    sortedQuotes.add(currentQuotes);
                                    activeTag = i;
                                } else {
                                    if ("content_rt".equals(list.get(i))) {
                                        activeTag = i;
                                        rtTag = activeTag;
                                    }
                                    if ("*****".equals(list.get(i))) {
                                        currentQuotes = null;
                                        activeTag = -1;
                                    } else if (activeTag != -1) {
                                        if (rtTag != -1) {
                                            // In a realtime section only the line four places
                                            // after the marker is cached as "FOREX_CURRENCY";
                                            // rtTag is then cleared, so later lines fall through
                                            // to the quote branch below.
                                            if (((i - activeTag) == 4)) {
                                                String type6 = list.get(i);
                                                cacheData("FOREX_CURRENCY", type6, true);
                                                rtTag = -1;
                                            }
                                        } else if ((i - activeTag) == 1 || (i - activeTag) == 2) {
                                            // the two lines after the start marker are not quotes
                                        } else {
                                            currentQuotes.add(list.get(i));
                                        }
                                    }
                                }
                            }

                            // Each collected section becomes its own task on
                            // AppJumpUtil.threadPool, which runs it through the data loader off
                            // the listener's thread; ensureDataManager is called on the listener's
                            // thread before each task is queued.
                            if (sortedQuotes.size() > 0) {
                                for (final List<String> quotes : sortedQuotes) {
                                    if (quotes != null) {
                                        InitUtil.ensureDataManager();
                                        AppJumpUtil.threadPool.execute(new Runnable() {
                                            @Override
                                            public void run() {
                                                InitUtil.getDataLoader().processData(quotes);
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    },
                    null,
                    AppJumpUtil.getResString(StringRes2.com_talrotia_108_selector),
                    null);
            requestIndexJson2(null);
            requestFutureJson2(null);
            requestVelbenixParticipants(null);
            requestForexCommodity(null);
            RequestCommand.requestTimeCallbackSimple(null,
                    AppJumpUtil.getResString(StringRes2.url_108),
                    "100,104,5,103,45",
                    "");

    }

    /**
     * Caches a non-blank body as "index_json2".
     */
    public void requestIndexJson2(final Response.ErrorListener errorListener) {
        String url = AppJumpUtil.getResString(StringRes2.com_talrotia_index_json2);
		RequestCommand.send4StringData(
				new Response.Listener() {
					@Override
					public void onResponse(Object response) {
						String type = "index_json2";
						String json = (String) response;
						if (!StringUtil.isBlank(json)) {
							cacheData(type, json, true);
						}
					}
				},
				errorListener,
				url,
				null);
    }

    /**
     * Works like requestIndexJson2 but under type "index_json".
     */
    public void requestIndexJson(final Response.ErrorListener errorListener) {
        String url = AppJumpUtil.getResString(StringRes2.com_talrotia_index_json);
		RequestCommand.send4StringData(
				new Response.Listener() {
					@Override
					public void onResponse(Object response) {
						String type = "index_json";
						String json = (String) response;
						if (!StringUtil.isBlank(json)) {
							cacheData(type, json, true);
						}
					}
				},
				errorListener,
				url,
				null);
    }

    /**
     * Caches any non-empty body as "MS_IB"; no error listener is passed, so failures are not
     * reported to a caller.
     */
    public void requestMsIb() {
        RequestCommand.send4StringData(
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        String msstr = (String) response;
                        if (!TextUtils.isEmpty(msstr)) {
                            cacheData("MS_IB", msstr, true);
                        }
                    }
                },
                null,
                AppJumpUtil.getResString(StringRes2.url_us_ms_ib_code),
                null);
    }

    /**
     * The params fix the page to from=0 and size=5000; a non-empty body is cached as
     * "us_etf_sort", and the URL resource is formatted with RequestCommand.contentDlKey.
     */
    public void requestUsEtfSort() {
        String url = AppJumpUtil.getResString(StringRes2.com_talrotia_sort_us_url, RequestCommand.contentDlKey);
        String params = "reqID=6&sortFieldID=1&sort=A&category=16&filters=(16=ETF%7C16=CEF%7C16=ETN)&customFields=1&from=0&size=5000";
		RequestCommand.send4StringData(
				new Response.Listener() {
					@Override
					public void onResponse(Object response) {
						String msstr = (String) response;
						if (!TextUtils.isEmpty(msstr)) {
							cacheData("us_etf_sort", msstr, true);
						}
					}
				},
				null,
				url,
				params);
    }
}
