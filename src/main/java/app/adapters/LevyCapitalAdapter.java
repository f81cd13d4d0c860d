/*
 * Shows a list of RatioRow entries, each with a category label, an optional remark-based value
 * column, buy and sell amount texts with horizontal bars, and buy and sell percent texts. The list
 * starts as QuoteHelper's default rows; replaceItems swaps in new rows on the UI thread and raises
 * maxTurnover, and reload restores the defaults and zeroes maxTurnover and barMaxWidth. getView
 * sizes each bar as its amount over maxTurnover, times barMaxWidth. barMaxWidth is measured from
 * the first bound row after layout, and that measurement triggers a second bind.
 */
package app.adapters;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.market.quote.RatioRow;

import app.res.AttrRes;
import app.res.LayoutRes;
import app.res.ViewIds;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LevyCapitalAdapter extends BaseAdapter {

    /**
     * Holds RatioRow objects; getView casts each entry, so anything else put here is caught and
     * printed there.
     */
    private List items = new ArrayList();

    private int defaultSize = 24;
    /**
     * Bar width in pixels for a full-scale bar; 0 means not yet measured, which makes getView post
     * a measurement and skip bar sizing.
     */
    private int barMaxWidth = 0;
    /**
     * Denominator for bar ratios; updateMaxTurnover only ever raises it, and only reload sets it
     * back to 0.
     */
    private double maxTurnover;
    /**
     * Backgrounds for the value column of the first, middle and last rows, which differ only in
     * the corner array passed to makeCornerDrawable.
     */
    private Drawable firstBg, middleBg, lastBg;
    /**
     * Fixed per adapter: when true the value view is set GONE at inflation and is never written
     * to.
     */
    private boolean hideVwap;

    /**
     * Reads theme values through AppJumpUtil.currentActivity, so that activity must be set before
     * construction.
     */
    public LevyCapitalAdapter(boolean hideVwap) {
        this.hideVwap = hideVwap;
        initResources();
    }

    /**
     * True when each value is null or parses to 0; for example "0.00" with null gives true, while
     * "0.00" with "5" gives false.
     */
    private boolean bothEmpty(String a, String b) {
        boolean aEmpty = a == null || StringUtil.parseDoubleSafe(a) == 0;
        boolean bEmpty = b == null || StringUtil.parseDoubleSafe(b) == 0;
        return aEmpty && bEmpty;
    }

    /**
     * Null or zero becomes the plain text "0"; any other value is reparsed and formatted with two
     * decimals, e.g. "1234.5" goes through formatFixed(1234.5, 2).
     */
    private String formatValue(String v) {
        if (v == null || StringUtil.parseDoubleSafe(v) == 0) return "0";
        return StringUtil.formatFixed(StringUtil.parseDoubleSafe(v), 2);
    }

    /**
     * Unlike formatValue, a nonzero value is returned as the original text, without reformatting.
     */
    private String valueOrZero(String v) {
        if (v == null || StringUtil.parseDoubleSafe(v) == 0) return "0";
        return v;
    }

    /**
     * Reads a single theme color with white as the fallback and recycles the TypedArray right
     * away, since it holds pooled resources.
     */
    private void initResources() {
        TypedArray a = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[]{AttrRes.com_talrotia_quote_vwap_bg});
        int color = a.getColor(0, Color.WHITE);
        a.recycle();
        firstBg = QuoteHelper.makeCornerDrawable(color, new int[]{10, 10, 0, 0}, true, 1);
        middleBg = QuoteHelper.makeCornerDrawable(color, new int[]{0, 0, 0, 0}, true, 1);
        lastBg = QuoteHelper.makeCornerDrawable(color, new int[]{0, 0, 10, 10}, true, 1);
        items.clear();
        items.addAll(QuoteHelper.getDefaultRows());
    }

    /**
     * Scans every row whose remark does not parse to -1 and keeps the larger of the current
     * maxTurnover and that row's larger amount. Amounts that fail to parse give NaN, and Math.max
     * then returns NaN. Because it never resets, call reload first if the maximum must be able to
     * drop.
     */
    public void updateMaxTurnover() {
        if (items != null && items.size() != 0) {
            Iterator iterator = items.iterator();
            while (iterator.hasNext()) {
                RatioRow rowData = (RatioRow) iterator.next();
                // Rows with remark -1 are the ones getView shows as dashes, so they are kept out
                // of the scale.
                if (StringUtil.parseDoubleSafe(rowData.getRemark()) != -1) {
                    double tempMaxTurnover = Math.max(
                            StringUtil.parseDoubleWithDefault(rowData.getBuyAmount(), Double.NaN),
                            StringUtil.parseDoubleWithDefault(rowData.getSellAmount(), Double.NaN));
                    maxTurnover = Math.max(maxTurnover, tempMaxTurnover);
                }
            }
        }
    }

    /**
     * Runs on the UI thread so the list never changes while the ListView is reading it.
     */
    public void reload() {
        AppJumpUtil.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                items.clear();
                items.addAll(QuoteHelper.getDefaultRows());
                maxTurnover = 0.0;
                // Zeroing this makes the next getView post a fresh width measurement.
                barMaxWidth = 0;
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Any exception while binding is printed, and the view is returned as it stands: possibly
        // half bound, or null if inflation itself failed.
        try {
            ItemHolder h;
            if (view == null) {
                view = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(LayoutRes.com_talrotia_quote_levy_capital_item, viewGroup, false);
                h = new ItemHolder();
                h.category = view.findViewById(ViewIds.category);
                h.vwap = view.findViewById(ViewIds.vwap);
                // Visibility is set only when the row is inflated, since hideVwap never changes.
                h.vwap.setVisibility(hideVwap ? View.GONE : View.VISIBLE);
                h.inFlow = view.findViewById(ViewIds.in_flow);
                h.inFlowColor = view.findViewById(ViewIds.in_flow_color);
                h.buy = view.findViewById(ViewIds.buy);
                h.sell = view.findViewById(ViewIds.sell);
                h.outFlowColor = view.findViewById(ViewIds.out_flow_color);
                h.outFlow = view.findViewById(ViewIds.out_flow);
                h.inFlowLayout = view.findViewById(ViewIds.in_flow_layout);
                h.category.setTextSize(14f);
                if (!hideVwap) h.vwap.setTextSize(14f);
                h.buy.setTextSize(14f);
                h.sell.setTextSize(14f);
                h.outFlow.setTextSize(13f);
                h.inFlow.setTextSize(13f);
                view.setTag(h);
            } else {
                h = (ItemHolder) view.getTag();
            }

            // bar width is only known after the first layout pass
            if (barMaxWidth == 0) {

                // Posting waits until the row has been laid out, so getWidth is real. The runnable
                // stores the width minus 4 and calls notifyDataSetChanged so every row is bound
                // again with bars. Every getView that runs before the first post completes queues
                // another runnable, and each of them stores the same width.
                h.inFlowLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        barMaxWidth = h.inFlowLayout.getWidth() - 4;
                        notifyDataSetChanged();
                    }
                });

            }

            RatioRow bean = (RatioRow) items.get(i);
            if (bean != null) {
                h.category.setText(QuoteHelper.getPieLabel(bean.getName()));
                // Only rows with a non-blank remark that is not -1 get values and bars; the rest
                // get dashes and zero-width bars in the else branch.
                if (!StringUtil.isBlank(bean.getRemark()) && StringUtil.parseDoubleSafe(bean.getRemark()) != -1) {
                    if (!hideVwap) {
                        h.vwap.setText(StringUtil.nullToDash(StringUtil.formatFixed(bean.getRemark(), 3)));
                    }
                    if (bothEmpty(bean.getBuyAmount(), bean.getSellAmount())) {
                        h.inFlow.setText("- -");
                        h.outFlow.setText("- -");
                    } else {
                        h.inFlow.setText(formatValue(bean.getBuyAmount()));
                        // The two bar colors come from the row's getWidth and getHeight values,
                        // passed as color ints.
                        h.inFlowColor.setBackgroundColor(bean.getWidth());
                        h.outFlow.setText(formatValue(bean.getSellAmount()));
                        h.outFlowColor.setBackgroundColor(bean.getHeight());
                    }
                    if (bothEmpty(bean.getBuyPercent(), bean.getSellPercent())) {
                        h.buy.setText("");
                        h.sell.setText("");
                    } else {
                        h.buy.setText(valueOrZero(bean.getBuyPercent()));
                        h.sell.setText(valueOrZero(bean.getSellPercent()));
                    }

                    if (barMaxWidth != 0) {
                        // Example: buy 300, maxTurnover 1200 gives 0.25, and with barMaxWidth 400
                        // the bar is 100 px. A positive ratio under 0.05 is raised to 0.05 (20 px
                        // here), so small amounts stay visible. Zero or negative gives 0. A NaN
                        // ratio passes both checks and casts to width 0.
                        double inRatio = StringUtil.parseDoubleWithDefault(bean.getBuyAmount(), Double.NaN) / maxTurnover;
                        double outRatio = StringUtil.parseDoubleWithDefault(bean.getSellAmount(), Double.NaN) / maxTurnover;
                        int minWidth = barMaxWidth;
                        inRatio = inRatio <= 0 ? 0 : Math.max(inRatio, 0.05);
                        outRatio = outRatio <= 0 ? 0 : Math.max(outRatio, 0.05);
                        int inWidth = (int) (inRatio * minWidth);
                        int outWidth = (int) (outRatio * minWidth);
                        // The cast requires the bar views to sit directly inside a RelativeLayout
                        // in the item layout.
                        RelativeLayout.LayoutParams a = (RelativeLayout.LayoutParams) h.inFlowColor.getLayoutParams();
                        a.width = inWidth;
                        h.inFlowColor.setLayoutParams(a);
                        RelativeLayout.LayoutParams b = (RelativeLayout.LayoutParams) h.outFlowColor.getLayoutParams();
                        b.width = outWidth;
                        h.outFlowColor.setLayoutParams(b);
                    }

                } else {
                    if (!hideVwap) h.vwap.setText("- -");
                    h.inFlow.setText("- -");
                    h.buy.setText("");
                    h.sell.setText("");
                    h.outFlow.setText("- -");
                    RelativeLayout.LayoutParams a = (RelativeLayout.LayoutParams) h.inFlowColor.getLayoutParams();
                    a.width = 0;
                    h.inFlowColor.setLayoutParams(a);
                    RelativeLayout.LayoutParams b = (RelativeLayout.LayoutParams) h.outFlowColor.getLayoutParams();
                    b.width = 0;
                    h.outFlowColor.setLayoutParams(b);
                }
                // Chosen by position against items.size() and applied again on every bind, because
                // recycled views may carry another row's background.
                if (!hideVwap) {
                    if (i == 0) {
                        AppJumpUtil.setBackgroundSafe(h.vwap, firstBg);
                    } else if (i == items.size() - 1) {
                        AppJumpUtil.setBackgroundSafe(h.vwap, lastBg);
                    } else {
                        AppJumpUtil.setBackgroundSafe(h.vwap, middleBg);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }


    /**
     * Cached view lookups, stored as the row's tag so recycled rows skip findViewById.
     */
    class ItemHolder {
        TransTextView category, vwap, inFlowColor, inFlow, buy, sell, outFlow, outFlowColor;
        RelativeLayout inFlowLayout;
    }

    /**
     * Returns the live list; changes made through it skip notifyDataSetChanged and
     * updateMaxTurnover.
     */
    public List getItemList() {
        return items;
    }

    /**
     * newItems is read only when the runnable runs, so changes the caller makes to it before then
     * are picked up. maxTurnover is raised, not recomputed from zero.
     */
    public void replaceItems(List newItems) {
        AppJumpUtil.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (items == null) {
                    items = new java.util.ArrayList();
                }
                items.clear();
                items.addAll(newItems);
                updateMaxTurnover();
                notifyDataSetChanged();

            }
        });
    }


}
