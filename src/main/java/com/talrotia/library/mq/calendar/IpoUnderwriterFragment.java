/*
 * Shows one IPO sponsor or underwriter's summary above a list of its IPOs. A header view holds
 * first-day rise and drop counts, ratio bars, the average change and the best and worst listings,
 * and a pinned-header list holds the items. setUnderwriterData or the head request fills
 * selectedMap, which bindDetail writes into the header, while the list request parses items for
 * SponsorListAdapter. Each reply is parsed on a worker thread, posted to mHandler to update shared
 * fields, then followed by message 1 or 0 for _refreshUI. canRequest blocks a new round until
 * message 0 or the list error listener sets it again.
 */
package com.talrotia.library.mq.calendar;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapters.SponsorListAdapter;
import app.text.AdRefreshCallback;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.pinnedheader.PinnedHeaderListView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.MainHelper;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import app.res.AttrRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

public class IpoUnderwriterFragment extends RefreshContentFragment{
    private View rootView, headerItemView;
    /**
     * typeId is sent as the typeID query value and is taken from the selected item's "id" in
     * setUnderwriterData; type and lang start as "S" and "TC" and are replaced by the values
     * passed to setUnderwriterData.
     */
    private String typeId = "", type = "S", lang = "TC";
    private String headUrl, detailUrl, headQueryParams, queryParams;
    /**
     * Gate for sendRequest and requestSponsors: requestSponsors sets it false before sending, and
     * it becomes true again only in _refreshUI message 0 or the list request's error listener.
     */
    private boolean canRequest;
    /**
     * Touched only on mHandler (resetViews clears it, the list reply appends to it), so the worker
     * threads never read or write it directly.
     */
    private ArrayList<HashMap<String, Object>> sponsorList = new ArrayList<>();
    /**
     * Lowercase-keyed summary for bindDetail; setUnderwriterData may point it at a caller's map,
     * and the head reply clears and refills whatever map it points at.
     */
    private HashMap<String, Object> selectedMap = new HashMap<>();
    private PinnedHeaderListView listView;
    private SponsorListAdapter adapter;
    private TransTextView emptyText, bestOptimalView, worstOptimalView, firstDayUpView, firstDayDownView;
    private TransTextView raiseView, dropView, bestCompanyView, bestFirstDayView, worstCompanyView, worstFirstDayView;
    private TextView headerText, avgChgView;
    /**
     * Theme resources and colors read in initViews; a missing attribute leaves -1.
     */
    private int defaultBarRes, greenWireframeRes, redWireframeRes, greenBgRes, redBgRes, greenTextColor, redTextColor;
    private LinearLayout bestLayout, worstLayout, leftBar, rightBar, extendBar, flatBar;
    private ArrayList<HashMap<String, Object>> itemList = new ArrayList<>();
    /**
     * Counts list replies applied since the last resetViews.
     */
    private int loadCount = 0;
    /**
     * Bar background resources from AppJumpUtil.getUpDownResources, filled in bindDetail; indexes
     * 0, 1 and 5 style the rise, drop and flat bars, and 2, 3 and 4 the full-width bar.
     */
    private Object[] upDownResources;

    /**
     * Inflating the header here makes its views exist before onCreateView, so setUnderwriterData
     * can bind data before the fragment is shown; it needs AppJumpUtil.currentActivity to be set
     * at construction time.
     */
    public IpoUnderwriterFragment() {
        inflateHeader();
    }

    /**
     * Resource id 0 removes the background, hiding a bar's colour while its layout weight stays.
     */
    private void clearBackgrounds(LinearLayout... views) {
        for (LinearLayout view : views) {
            view.setBackgroundResource(0);
        }
    }

    /**
     * Returns the header and list to their empty state before a new request round; all texts
     * become "--" and only the full-width neutral bar stays visible.
     */
    private void resetViews() {
        sponsorList.clear();
        loadCount = 0;
        headerText.setText("");
        firstDayUpView.setText("--");
        firstDayDownView.setText("--");
        avgChgView.setText("--");
        bestCompanyView.setText("--");
        bestFirstDayView.setText("--");
        worstCompanyView.setText("--");
        worstFirstDayView.setText("--");
        raiseView.setText("--");
        dropView.setText("--");
        clearBackgrounds(leftBar, rightBar);
        // upDownResources is filled only by bindDetail, so this line needs bindDetail to have run
        // with a non-empty map before any reset.
        extendBar.setBackgroundResource((int) upDownResources[2]);
        listView.setFooterVisibility(false);
        // The adapter refresh and loading-view change are posted so they run on mHandler after the
        // cleared list is in place.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
                listView.setLoadingView(false);
            }
        });
    }

    /**
     * Sends the list request for one typeID; the check and clear of canRequest make a second call
     * before the reply returns do nothing.
     */
    private void requestSponsors(String id) {
        if (!canRequest) {
            return;
        }
        canRequest = false;
        // Rebuilt from the current lang and type on each call, so values set by setUnderwriterData
        // after initViews are used here.
        queryParams = "?lang=" + lang + "&type=" + type + "&typeID=" + id;
        RequestCommand.send4StringData(new Response.Listener() {
            public void handleResponse(final String response) {
                // JSON parsing runs on a new thread so the reply is never parsed on the listener's
                // thread; results only reach fields through mHandler.
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        final ArrayList<HashMap<String, Object>> tempList = new ArrayList<HashMap<String, Object>>();
                        try {
                            JSONObject jObject = new JSONObject(response);
                            // Each element of the "content" array becomes one map, with every key
                            // lowercased.
                            JSONArray data = jObject.getJSONArray("content");
                            String strKey;
                            for (int i = 0; i < data.length(); i++) {
                                HashMap<String, Object> item = new HashMap<String, Object>();
                                JSONObject object = (JSONObject) data.get(i);
                                for (@SuppressWarnings("unchecked")
                                Iterator<String> iter = object.keys(); iter.hasNext(); ) {
                                    strKey = iter.next();
                                    // A "sponsors" member is an object whose values, taken in the
                                    // object's key order, become a List of strings; its keys are
                                    // dropped.
                                    if ("sponsors".equalsIgnoreCase(strKey)) {// 如果是object类
                                        JSONObject objs = object.getJSONObject("sponsors");
                                        List<String> sponspList = new ArrayList<>();
                                        for (@SuppressWarnings("unchecked")
                                        Iterator<String> iters = objs.keys(); iters.hasNext(); ) {
                                            String thridKey = iters.next();
                                            String value = objs.get(thridKey).toString();
                                            sponspList.add(value);
                                        }
                                        item.put(strKey.toLowerCase(), sponspList);
                                    } else if ("underwriters".equalsIgnoreCase(strKey)) {// 如果是object类
                                        JSONObject objs = object.getJSONObject("underwriters");
                                        List<String> sponspList = new ArrayList<>();
                                        for (@SuppressWarnings("unchecked")
                                        Iterator<String> iters = objs.keys(); iters.hasNext(); ) {
                                            String thridKey = iters.next();
                                            String value = objs.get(thridKey).toString();
                                            sponspList.add(value);
                                        }
                                        item.put(strKey.toLowerCase(), sponspList);
                                    } else {
                                        Object value = object.get(strKey);
                                        item.put(strKey.toLowerCase(), value);
                                    }

                                }
                                // Items are collected in tempList and appended to sponsorList on
                                // the handler. resetViews clears sponsorList before each request. A
                                // response that arrives without a preceding reset would add to the
                                // old items.
                                tempList.add(item);
                            }
                        } catch (Exception e) {
                            // Any parse error drops every item of this reply, so nothing is
                            // appended rather than a partial list.
                            tempList.clear();
                            e.printStackTrace();
                        }
                        // The parsed items are added to the shared list and handed to the adapter
                        // on the handler, before message 0 notifies it.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                sponsorList.addAll(tempList);
                                adapter.setSponsors(sponsorList);
                                loadCount++;
                            }
                        });
                        // Message 0 is sent even when parsing failed, so canRequest is restored
                        // and the empty text is shown for an empty list.
                        mHandler.sendEmptyMessage(0);
                    }
                };
                thread.start();
            }

            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);

            }
        }, new AppJumpUtil.RefreshErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                // A failed list request re-enables requests, as its reply does through message 0.
                canRequest = true;
            }
        }, detailUrl + queryParams, "");
    }

    /**
     * Fetches the summary row for the header; it uses headQueryParams as built in initViews and
     * has no canRequest gate of its own.
     */
    private void requestUnderwriterHead() {
        RequestCommand.send4StringData(new Response.Listener() {
            public void handleResponse(final String response) {
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        final HashMap<String, Object> parsed = new HashMap<String, Object>();
                        try {
                            JSONObject jObject = new JSONObject(response);
                            JSONArray data = (JSONArray) jObject.get("content");
                            // The parsed map starts empty and a failure empties it again, so
                            // selectedMap is left empty and bindDetail then skips all its updates.
                            int position = 0;
                            // Only the first element of "content" is read; an empty array throws
                            // and ends in an empty map.
                            JSONObject object = (JSONObject) data.get(position);
                            String strKey = "";
                            for (@SuppressWarnings("unchecked")
                            Iterator<String> iter = object.keys(); iter.hasNext(); ) {
                                strKey = iter.next();
                                Object value = object.get(strKey);
                                parsed.put(strKey.toLowerCase(), value);
                            }

                        } catch (Exception e) {
                            parsed.clear();
                            e.printStackTrace();
                        }
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Clearing before putAll replaces the whole summary rather than
                                // merging it with keys from the previous one.
                                selectedMap.clear();
                                selectedMap.putAll(parsed);
                            }
                        });
                        // Message 1 makes _refreshUI call bindDetail with the map just posted,
                        // since the post is queued first.
                        mHandler.sendEmptyMessage(1);
                    }
                };
                thread.start();
            }

            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);

            }
        }, new AppJumpUtil.RefreshErrorListener(), headUrl + headQueryParams, "");
    }

    /**
     * setup list view.
     */
    private void setupListView() {
        // Adds the load-more footer and callback; the callback rebuilds queryParams without a
        // typeID and requests a full-screen ad through MainHelper.
        queryParams = "?lang=" + lang + "&type=" + type;
        listView.setLoadMoreFooter();
        listView.setLoadMoreCallback(new AdRefreshCallback() {

            @Override
            public void onLoadMore() {
                queryParams = "?lang=" + lang + "&type=" + type;
                MainHelper.delayRequestFullAd("");
            }
        });
    }

    /**
     * Writes a lowercase-keyed summary map into the header: texts, rise and drop fractions, bar
     * weights, colours and click handlers. An empty or null map changes nothing, and the outer
     * catch stops at the first failing step, leaving the views updated so far.
     */
    @SuppressWarnings("unchecked")
    private void bindDetail(HashMap<String, Object> map) {
        try {
            if (map != null && map.size() > 0) {
                // Codes are captured once so the click handlers below use the values of this bind.
                String bestCode = String.valueOf(map.get("beststockcode"));
                String worstCode = String.valueOf(map.get("worststockcode"));
                headerText.setText(StringUtil.nullToDash(String.valueOf(map.get("name"))));
                bestCompanyView.setText(StringUtil.nullToDash(map.get("beststockcode") + " " + map.get("beststockname")));
                bestFirstDayView.setText(StringUtil.nullToDash(String.valueOf(map.get("bestpercentchgonlistday"))));
                worstCompanyView.setText(StringUtil.nullToDash(map.get("worststockcode") + " " + map.get("worststockname")));
                worstFirstDayView.setText(StringUtil.nullToDash(String.valueOf(map.get("worstpercentchgonlistday"))));
                String firstDayUp = "--";
                // String concatenation turns a missing value into the text "null"; with
                // totalipocnt "10" and totalipoinitraisecnt "6" the rise text becomes "6/10".
                String totalipocnt = "" + map.get("totalipocnt");
                String totalipoinitraisecnt = "" + map.get("totalipoinitraisecnt");
                String totalipoinitdropcnt = "" + map.get("totalipoinitdropcnt");
                // A total of "0" keeps "--" instead of showing a fraction such as "0/0".
                if (!StringUtil.isBlank(totalipocnt) && !StringUtil.isBlank(totalipoinitraisecnt) && !totalipocnt.equalsIgnoreCase("0"))
                    firstDayUp = totalipoinitraisecnt + "/" + totalipocnt;
                String firstDayDown = "--";

                if (!StringUtil.isBlank(totalipocnt) && !StringUtil.isBlank(totalipoinitdropcnt) && !totalipocnt.equalsIgnoreCase("0"))
                    firstDayDown = totalipoinitdropcnt + "/" + totalipocnt;

                firstDayUpView.setText(firstDayUp);
                firstDayDownView.setText(firstDayDown);
                LinearLayout.LayoutParams leftLayoutParams = (LinearLayout.LayoutParams) leftBar.getLayoutParams();
                LinearLayout.LayoutParams rightLayoutParams = (LinearLayout.LayoutParams) rightBar.getLayoutParams();
                LinearLayout.LayoutParams flatLayoutParams = (LinearLayout.LayoutParams) flatBar.getLayoutParams();
                DecimalFormat df = null;
                String totalipoinitavgchg = String.valueOf(map.get("totalipoinitavgchg"));
                String totalipocntStr = String.valueOf(map.get("totalipocnt"));
                String totalipoinitraisecntStr = String.valueOf(map.get("totalipoinitraisecnt"));
                String totalipoinitdropcntStr = String.valueOf(map.get("totalipoinitdropcnt"));
                String upPercent = "";
                String downPercent = "";
                float totalIpoCount = 0.0f;
                float raiseCount = 0.0f;
                float downCount = 0.0f;

                try {
                    // Counts that do not parse fall back to 0, and negative counts are clamped to
                    // 0 below.
                    totalIpoCount = StringUtil.parseFloatWithDefault(totalipocntStr, 0f);
                    raiseCount = StringUtil.parseFloatWithDefault(totalipoinitraisecntStr, 0f);
                    downCount = StringUtil.parseFloatWithDefault(totalipoinitdropcntStr, 0f);
                    if (totalIpoCount < 0)
                        totalIpoCount = 0.0f;
                    if (raiseCount < 0)
                        raiseCount = 0.0f;
                    if (downCount < 0)
                        downCount = 0.0f;
                    // Listings that neither rose nor dropped fill the flat bar; total 10, rise 6
                    // and drop 3 give 1, clamped to 0 when rise plus drop exceeds the total.
                    float notIpoCnt = totalIpoCount - raiseCount - downCount;
                    if (notIpoCnt < 0)
                        notIpoCnt = 0;
                    // The three bars share one row by weight, so counts 6, 3 and 1 give them 60%,
                    // 30% and 10% of the width.
                    leftLayoutParams.weight = raiseCount;
                    rightLayoutParams.weight = downCount;
                    flatLayoutParams.weight = notIpoCnt;
                    try {
                        // The pattern multiplies by 100 and keeps two decimals, so 6/10 formats as
                        // "60.00%".
                        df = new DecimalFormat("0.00%");// 格式化小数，不足的补0
                        double upDown = 0;
                        // A zero count leaves its percent string empty, which shows as "--" below.
                        if (raiseCount != 0) {
                            upDown = raiseCount / totalIpoCount;
                            upPercent = df.format(upDown);
                        }

                        if (downCount != 0) {
                            upDown = downCount / totalIpoCount;
                            downPercent = df.format(upDown);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    raiseCount = 0.0f;
                    downCount = 0.0f;
                }

                // The percent sign is stripped before StringUtil.formatDecimal and added back
                // after, so values with or without "%" are handled alike.
                avgChgView.setText(StringUtil.isBlank(totalipoinitavgchg) ? "--" : StringUtil.formatDecimal(totalipoinitavgchg.replace("%", ""), 2, true) + "%");
                raiseView.setText(StringUtil.isBlank(upPercent) ? "--" : StringUtil.formatDecimal(upPercent.replace("%", ""), 0, false) + "%");
                dropView.setText(StringUtil.isBlank(downPercent) ? "--" : StringUtil.formatDecimal(downPercent.replace("%", ""), 0, false) + "%");

                leftBar.setLayoutParams(leftLayoutParams);
                rightBar.setLayoutParams(rightLayoutParams);
                flatBar.setLayoutParams(flatLayoutParams);
                // The first element of each style array is used as the text colour of the matching
                // value.
                Object[] avgChangObjs = AppJumpUtil.getChangeStyle(AppJumpUtil.appContext, totalipoinitavgchg);
                Object[] worstChangObjs = AppJumpUtil.getChangeStyle(AppJumpUtil.appContext, String.valueOf(map.get("worstpercentchgonlistday")));
                Object[] bestChangObjs = AppJumpUtil.getChangeStyle(AppJumpUtil.appContext, String.valueOf(map.get("bestpercentchgonlistday")));

                Object[] upObjs = AppJumpUtil.getUpDownColors(true);
                Object[] downObjs = AppJumpUtil.getUpDownColors(false);
                // Loaded on every bind so resetViews and the branches below use the current rise
                // and drop resources.
                upDownResources = AppJumpUtil.getUpDownResources();

                if (avgChangObjs != null && avgChangObjs.length > 0) {
                    avgChgView.setTextColor((Integer) avgChangObjs[0]);
                }
                if (worstChangObjs != null && worstChangObjs.length > 0) {
                    worstFirstDayView.setTextColor((Integer) worstChangObjs[0]);
                }
                if (bestChangObjs != null && bestChangObjs.length > 0) {
                    bestFirstDayView.setTextColor((Integer) bestChangObjs[0]);
                }

                // Rise, drop and flat bars are styled first; the branches then switch to the
                // single full-width bar when only one side or neither has listings, clearing the
                // rise and drop bars.
                if (upDownResources != null && upDownResources.length > 5) {
                    leftBar.setBackgroundResource((int) upDownResources[0]);
                    rightBar.setBackgroundResource((int) upDownResources[1]);
                    flatBar.setBackgroundResource((int) upDownResources[5]);
                    extendBar.setBackgroundResource(0);
                    // Only rises: the full-width bar shows the rise style (index 3).
                    if (raiseCount > 0 && downCount == 0) {
                        extendBar.setBackgroundResource((int) upDownResources[3]);
                        clearBackgrounds(leftBar, rightBar);
                    } else if (raiseCount == 0 && downCount > 0) {
                        extendBar.setBackgroundResource((int) upDownResources[4]);
                        clearBackgrounds(leftBar, rightBar);
                    } else if ((raiseCount == 0 && downCount == 0) || raiseCount < 0 || downCount < 0) {
                        extendBar.setBackgroundResource((int) upDownResources[2]);
                        clearBackgrounds(leftBar, rightBar);
                    }

                }
                // The best box always uses the theme's green text, background and frame, while the
                // rise texts use the colour from AppJumpUtil.getUpDownColors(true).
                if (upObjs != null && upObjs.length > 2) {
                    raiseView.setTextColor((Integer) upObjs[0]);
                    firstDayUpView.setTextColor((Integer) upObjs[0]);
                    bestOptimalView.setTextColor(greenTextColor);
                    bestOptimalView.setBackgroundResource(greenBgRes);
                    bestLayout.setBackgroundResource(greenWireframeRes);
                }
                // Same for the worst box, with the theme's red resources and the drop colour.
                if (downObjs != null && downObjs.length > 2) {
                    dropView.setTextColor((Integer) downObjs[0]);
                    firstDayDownView.setTextColor((Integer) downObjs[0]);
                    worstOptimalView.setTextColor(redTextColor);
                    worstOptimalView.setBackgroundResource(redBgRes);
                    worstLayout.setBackgroundResource(redWireframeRes);
                }


                // Navigation only happens when the code parses; StringUtil.parseIntSafe returning -1 marks a
                // code that is not usable.
                bestCompanyView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String value = bestCode;
                        if (!StringUtil.isBlank(value)) {
                            int code = StringUtil.parseIntSafe(value);
                            if (AppJumpUtil.getMenuCallback() != null && code != -1)
                                AppJumpUtil.getMenuCallback().showSecBase(value, true);
                        }
                    }
                });
                worstCompanyView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String value = worstCode;
                        if (!StringUtil.isBlank(value)) {
                            int code = StringUtil.parseIntSafe(value);
                            if (AppJumpUtil.getMenuCallback() != null && code != -1)
                                AppJumpUtil.getMenuCallback().showSecBase(value, true);
                        }
                    }
                });
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Inflates the header view without a parent and binds all summary views; the header icon is
     * hidden, and text sizes and 20-unit bar heights go through AppJumpUtil scaling.
     */
    private void inflateHeader() {
        headerItemView = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(LayoutRes.com_talrotia_ipo_sponsor_item, null);
        headerText = (TextView) headerItemView.findViewById(ViewIds.header);
        ImageView iv = (ImageView) headerItemView.findViewById(ViewIds.iv_header);
        iv.setVisibility(View.GONE);

        avgChgView = (TextView) headerItemView.findViewById(ViewIds.tv_avgchg);
        extendBar = (LinearLayout) headerItemView.findViewById(ViewIds.extend_bar);
        RelativeLayout barTitle = (RelativeLayout) headerItemView.findViewById(ViewIds.extend_barTitle);
        leftBar = (LinearLayout) headerItemView.findViewById(ViewIds.tv_leftBar);
        rightBar = (LinearLayout) headerItemView.findViewById(ViewIds.tv_rightBar);
        flatBar = (LinearLayout) headerItemView.findViewById(ViewIds.tv_flat);
        raiseView = (TransTextView) headerItemView.findViewById(ViewIds.tv_raise);
        dropView = (TransTextView) headerItemView.findViewById(ViewIds.tv_drop);
        firstDayUpView = (TransTextView) headerItemView.findViewById(ViewIds.tv_firstDayUp);
        firstDayDownView = (TransTextView) headerItemView.findViewById(ViewIds.tv_firstDayDown);
        bestOptimalView = (TransTextView) headerItemView.findViewById(ViewIds.tv_bestOptimal);
        bestCompanyView = (TransTextView) headerItemView.findViewById(ViewIds.tv_bestCompany);
        bestFirstDayView = (TransTextView) headerItemView.findViewById(ViewIds.tv_best_FirstDay);
        worstOptimalView = (TransTextView) headerItemView.findViewById(ViewIds.tv_worstOptimal);
        worstCompanyView = (TransTextView) headerItemView.findViewById(ViewIds.tv_worstCompany);
        worstFirstDayView = (TransTextView) headerItemView.findViewById(ViewIds.tv_worst_firstDay);
        bestLayout = (LinearLayout) headerItemView.findViewById(ViewIds.ll_best);
        worstLayout = (LinearLayout) headerItemView.findViewById(ViewIds.ll_worst);
        AppJumpUtil.setScaledTextSize(headerText, 16);
        AppJumpUtil.setScaledTextSize(avgChgView, 18);
        AppJumpUtil.setScaledTextSize(firstDayUpView, 16);
        AppJumpUtil.setScaledTextSize(firstDayDownView, 16);
        AppJumpUtil.setScaledTextSize(raiseView, 16);
        AppJumpUtil.setScaledTextSize(dropView, 16);
        AppJumpUtil.setScaledTextSize(bestCompanyView, 14);
        AppJumpUtil.setScaledTextSize(bestFirstDayView, 16);
        AppJumpUtil.setScaledTextSize(worstCompanyView, 14);
        AppJumpUtil.setScaledTextSize(worstFirstDayView, 16);

        AppJumpUtil.setViewSize(extendBar, LinearLayout.LayoutParams.MATCH_PARENT, 20);
        // Width 0 lets the layout weights set in bindDetail decide each bar's share of the row.
        AppJumpUtil.setViewSize(leftBar, 0, 20);
        AppJumpUtil.setViewSize(rightBar, 0, 20);
        AppJumpUtil.setViewSize(flatBar, 0, 20);
        AppJumpUtil.setViewSize(barTitle, LinearLayout.LayoutParams.MATCH_PARENT, 20);
    }

    /**
     * Runs from onCreateView after rootView is inflated: reads both URLs, builds the query
     * strings, enables requests and loads the theme resources before wiring the list and refresh
     * views.
     */
    private void initViews() {
        detailUrl = AppJumpUtil.appResources.getString(StringRes2.com_talrotia_sponsor_underwriter_details);
        headUrl = AppJumpUtil.appResources.getString(StringRes2.com_talrotia_sponsor_underwriter_details_head_item);
        queryParams = "?lang=" + lang + "&type=" + type;
        // typeId is read here, so the header query keeps the typeId set before the view was
        // created.
        headQueryParams = "?lang=" + lang + "&type=" + type + "&typeID=" + typeId;
        canRequest = true;

        int[] attrsArray = {
                AttrRes.com_talrotia_ipo_sponsor_green_wireframe,
                AttrRes.com_talrotia_ipo_sponsor_red_wireframe,
                AttrRes.com_talrotia_ipo_sponsor_green_bg_frame,
                AttrRes.com_talrotia_ipo_sponsor_red_bg_frame,
                AttrRes.com_talrotia_ipo_sponsor_item_default_bar,
                AttrRes.com_talrotia_ipo_sponsor_green_txt,
                AttrRes.com_talrotia_ipo_sponsor_red_txt
        };

        // Indexes in getResourceId and getColor follow the order of attrsArray, so reordering the
        // array changes which resource each field receives.
        TypedArray typedArray = AuxiliaryUtil.getCurActivity().obtainStyledAttributes(attrsArray);
        greenWireframeRes = typedArray.getResourceId(0, -1);
        redWireframeRes = typedArray.getResourceId(1, -1);
        greenBgRes = typedArray.getResourceId(2, -1);
        redBgRes = typedArray.getResourceId(3, -1);
        defaultBarRes = typedArray.getResourceId(4, -1);
        greenTextColor = typedArray.getColor(5, -1);
        redTextColor = typedArray.getColor(6, -1);
        typedArray.recycle();

        swipe = (PullToRefreshLayout) rootView.findViewById(ViewIds.refresh_layout);
        // A refresh marks isRefreshing so message 0 later ends the refresh animation through
        // swipe.refreshFinish.
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //请求全屏广告
                MainHelper.delayRequestFullAd("");
                isRefreshing = true;
                performRequest();
            }
        });
        // Pulling is disabled on the layout, although the listener stays registered.
        swipe.setPullable(false);
        listView = (PinnedHeaderListView) rootView.findViewById(ViewIds.list);
        emptyText = (TransTextView) rootView.findViewById(ViewIds.empty_tv);
        listView.setSwipe(swipe);
        listView.setDividerHeight(0);
        // The header is added before setAdapter, as ListView expects for header views.
        listView.addHeaderView(headerItemView);
        adapter = new SponsorListAdapter();
        listView.setAdapter(adapter);
        setupListView();
    }

    /**
     * Selects the summary item at groupPosition from the list stored under the first entry of
     * dateList, takes its "id" as typeId and binds it into the header at once. An empty or missing
     * list, or a position past its end, binds nothing; type1 and lang1 are stored in every case,
     * even after an exception.
     */
    public void setUnderwriterData(Map<String, ArrayList<HashMap<String, Object>>> map, List<String> dateList, int groupPosition, String type1, String lang1) {
        try {
            if (dateList != null && dateList.size() > 0) {
                if (map != null && map.size() > 0) {
                    // itemList now refers to the caller's list rather than a copy.
                    itemList = map.get(dateList.get(0));
                    if (itemList != null && itemList.size() > 0 && itemList.size() > groupPosition) {
                        selectedMap = itemList.get(groupPosition);
                        if (selectedMap != null) {
                            // A missing "id" gives an empty typeId, which is then sent as an empty
                            // typeID value.
                            typeId = selectedMap.get("id") == null ? "" : selectedMap.get("id").toString();
                            bindDetail(selectedMap);
                        }

                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.type = type1;
        this.lang = lang1;
    }

    /**
     * Runs the UI step for each reply: message 0 ends loading and refresh, updates the list and
     * shows the empty text when no items came; message 1 binds the summary.
     */
    @Override
    public void _refreshUI(Message msg) {
        // Only the list response (message 0) re-enables requests.
        switch (msg.what) {
            case 0:
                canRequest = true;
                setLoadingVisibility(false);
                if (isRefreshing) {
                    isRefreshing = false;
                    swipe.refreshFinish(0);
                }
                listView.setLoadingView(false);
                adapter.notifyDataSetChanged();
                emptyText.setVisibility(View.GONE);
                // GONE is set first so the empty text appears only when this reply left no items.
                if (sponsorList == null || sponsorList.size() == 0) {
                    emptyText.setVisibility(View.VISIBLE);
                }
                break;
            case 1:
                setLoadingVisibility(false);
                bindDetail(selectedMap);
                break;
            default:
                break;
        }

    }


    /**
     * When the current fragment is an IpoCalendarFragment showing an IpoUnderwriterFragment as its
     * child, back restores that calendar's sponsor view and is consumed; otherwise the base class
     * handles it.
     */
    @Override
    public boolean onBackPressed() {
        BaseFragment current = AppJumpUtil.currentFragment;
        if (current != null && current instanceof IpoCalendarFragment) {
            IpoCalendarFragment parent = (IpoCalendarFragment) current;
            if (parent.childFM != null && parent.childFM instanceof IpoUnderwriterFragment) {
                parent.restoreSponsorView();
                return true;
            }
        }
        return super.onBackPressed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent; createView wraps it before returning.
        rootView = inflater.inflate(LayoutRes.com_talrotia_sponsor_underwirter, null);
        initViews();
        return createView(rootView);
    }

    /**
     * Only a list that is scrolled jumps to the top and reloads; at the top it returns false so
     * the caller can handle the tap.
     */
    @Override
    public boolean refreshChildAndScrollTop() {
        if (listView != null && listView.getScroll() != 0) {
            listView.setSelection(0);
            performRequest();
            return true;
        }
        return false;
    }

    /**
     * A round resets the views, then sends the head request and the list request for the current
     * typeId; while a round is open it only hides the loading indicator.
     */
    @Override
    public void sendRequest() {
        if (canRequest) {
            resetViews();
            requestUnderwriterHead();
            requestSponsors(typeId);
        } else
            setLoadingVisibility(false);
    }

    /**
     * Each time the fragment becomes visible a new request round is started, subject to the
     * canRequest gate.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        if (isVisibleToUser) {
            sendRequest();
        }
    }
}
