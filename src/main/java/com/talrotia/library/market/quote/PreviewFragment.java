/*
 * Renders a read-only snapshot of one quote taken from the static ScreenshotSaver.quoteData when
 * the view is created. onCreateView inflates the layout, and initViews fills the header, status
 * tags, prices, news, area chart and remark in that order. Each section looks up views in rootView
 * and copies fields from the QuoteInfo. All sections run inside one try block, so an exception in
 * any section stops every later one. Only the remark may go to the network, when the snapshot
 * carries no remark text.
 */
package com.talrotia.library.market.quote;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talrotia.chart.library.data.config.Interval;
import com.talrotia.chart.library.data.config.Shape;
import com.talrotia.chart.library.main.layer_chart.chart_view.LayerChartView;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.components.TransTextView;
import com.android.volley.Response;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import chart.indicator.ChartTimeUtil;
import app.chart.layer.ChartDataAdapter;
import app.chart.layer.XRangeController;
import app.chart.layout.ChartLayoutConfig;
import app.chart.layout.HighlightRange;
import app.chart.layout.HighlightValue;
import app.chart.layout.TimeSegment;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;
import app.chart4.ChartStyles;

public class PreviewFragment extends Fragment {
    private View rootView;
    /**
     * Snapshot read once in onCreateView; later changes to ScreenshotSaver.quoteData are not
     * shown.
     */
    private QuoteInfo quoteData;

    private void initViews() {
        try {
            initHeader();
            initStatus();
            initPrices();
            if (quoteData != null) {
                initNews(quoteData.extras);
            }
            initChart();
            initRemark();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initChart() {
        LayerChartView layerChartView = rootView.findViewById(ViewIds.layer_chart);
        // Zero width and height 130 are passed to the sizing helper; the chart draws as an area
        // with three rows and three-decimal labels.
        AppJumpUtil.setViewSize(layerChartView, 0, 130);

        layerChartView.setShape(Shape.AREA);
        // quoteData.name is read before any null check, so a null snapshot throws here and the
        // catch in initViews skips the rest.
        boolean isGlobalMarket = ChartTimeUtil.isUsStock(quoteData.name);
        ChartLayoutConfig chartLayoutConfig = new ChartLayoutConfig.ChartLayoutConfigBuilder()
                .setWidthPercent(0.8f)
                .build();
        layerChartView.setFixedStepMode(isGlobalMarket, false);
        ChartTimeUtil.isChinaStock(quoteData.name);
        layerChartView.setNumberFormat("0.000", true);
        layerChartView.setRowCount(3, false);
        layerChartView.setChartLayoutConfig(chartLayoutConfig);
        XRangeController xRangeController = new XRangeController();
        xRangeController.setZoomState(ChartStyles.getSmallChartStyle());
        layerChartView.setChartLayoutManager(xRangeController);
        // Non-US quotes use the snapshot's fixed price step; US quotes get fixed-step mode from
        // the call above instead.
        if (quoteData != null && !isGlobalMarket) {
            layerChartView.setPriceStep(quoteData.range.priceStep, false);
        }


        ChartDataAdapter chartDataAdapter = new ChartDataAdapter();
        layerChartView.setChartDataAdapter(chartDataAdapter);
        if (quoteData != null) {
            chartDataAdapter.setReferenceData(quoteData.range.referenceData, false);
            // US quotes get two grey shaded time ranges at alpha 51 out of 255, with no
            // highlighted values and a five-minute interval.
            if (ChartTimeUtil.isUsStock(quoteData.name)) {
                final List<HighlightRange> ranges = new LinkedList<>();
                ranges.add(new HighlightRange(new TimeSegment(400, 930), Color.argb(51, 210, 210, 210)));
                ranges.add(new HighlightRange(new TimeSegment(1600, 2000), Color.argb(51, 210, 210, 210)));
                chartDataAdapter.setSelection(new HighlightValue(new LinkedList<>(), ranges, Interval.MIN_5), false);
            }
            chartDataAdapter.setSecondaryData(quoteData.range.secondaryData, false);
            // Reference, selection and secondary data are given before the source data, which is
            // handed over last.
            chartDataAdapter.updateData(quoteData.range.source, true, true);
        }
    }

    private void initStatus() {
        if (quoteData != null) {
            // Tags map keys to values of fixed types: Strings for the event, suspend, cornerstone
            // and AI keys, Booleans for VCM, POS and CAS, and an Object array for HIGH_LOW. A
            // wrong type throws a ClassCastException that initViews catches.
            Map<String, Object> tags = quoteData.tags;
            TransTextView suspend = rootView.findViewById(ViewIds.suspend);
            TransTextView vcm = rootView.findViewById(ViewIds.vcm);
            TransTextView pos = rootView.findViewById(ViewIds.pos);
            TransTextView cas = rootView.findViewById(ViewIds.cas);
            TransTextView cornerstone = rootView.findViewById(ViewIds.cornerstone);
            TransTextView reminder = rootView.findViewById(ViewIds.reminder);
            TransTextView status = rootView.findViewById(ViewIds.mark_t);
            LinearLayout month_high = rootView.findViewById(ViewIds.month_high);
            ImageView ai = rootView.findViewById(ViewIds.ai);
            AppJumpUtil.setViewSize(ai, 13, 13);
            status.setText(quoteData.status);
            if (tags != null) {
                // not_yet takes precedence: when present, none of the three event tags is applied
                // to the reminder view.
                if (tags.containsKey("not_yet")) {
                    AppJumpUtil.showExDateTag(reminder);
                } else {
                    // H_EVENT, A_EVENT and US_EVENT all write to the same reminder view, in that
                    // order, the first flag being false only for A_EVENT.
                    if (tags.containsKey("H_EVENT")) {
                        AppJumpUtil.setTextTag(true, (String) tags.get("H_EVENT"), reminder, false);
                    }
                    if (tags.containsKey("A_EVENT")) {
                        AppJumpUtil.setTextTag(false, (String) tags.get("A_EVENT"), reminder, false);
                    }
                    if (tags.containsKey("US_EVENT")) {
                        AppJumpUtil.setTextTag(true, (String) tags.get("US_EVENT"), reminder, false);
                    }
                }
                if (tags.containsKey("SUSPEND")) {
                    AppJumpUtil.setSuspendTag((String) tags.get("SUSPEND"), suspend);
                }
                if (tags.containsKey("CORNERSTONE")) {
                    AppJumpUtil.setTagText((String) tags.get("CORNERSTONE"), cornerstone, false);
                }
                // HIGH_LOW needs at least six entries, the last four being Strings; a null value
                // is skipped, unlike the containsKey checks elsewhere.
                if (tags.get("HIGH_LOW") != null) {
                    Object[] highLow = (Object[]) tags.get("HIGH_LOW");
                    AppJumpUtil.fillPorLayout(highLow[0], highLow[1], (String) highLow[2],
                            (String) highLow[3], (String) highLow[4], (String) highLow[5], month_high);
                }
                if (tags.containsKey("VCM")) {
                    AppJumpUtil.setVcmLabel(vcm, (Boolean) tags.get("VCM"), false);
                    // With a VCM tag, the suspend and VCM views go to hideFourViews along with two
                    // nulls.
                    AppJumpUtil.hideFourViews(suspend, null, null, vcm);
                }
                if (tags.containsKey("POS")) {
                    AppJumpUtil.setWakeUpTag(pos, (Boolean) tags.get("POS"), false);
                }
                if (tags.containsKey("CAS")) {
                    AppJumpUtil.setWakeUpTag(cas, (Boolean) tags.get("CAS"), false, true);
                }
                // The AI icon shows only for a non-empty AI string; a missing key reads as null
                // and hides it.
                ai.setVisibility(TextUtils.isEmpty((String) tags.get("AI")) ? View.GONE : View.VISIBLE);
            }
        }
    }

    private void initPrices() {
        TransTextView time = rootView.findViewById(ViewIds.nominal);
        TransTextView date = rootView.findViewById(ViewIds.change);
        TransTextView high = rootView.findViewById(ViewIds.changepre);
        ImageView arrow = rootView.findViewById(ViewIds.arrow);
        TransTextView high_value = rootView.findViewById(ViewIds.high);
        TransTextView low_value = rootView.findViewById(ViewIds.low);
        TransTextView open_value = rootView.findViewById(ViewIds.open);
        TransTextView close_value = rootView.findViewById(ViewIds.close);
        TransTextView close_text = rootView.findViewById(ViewIds.close_text);
        TransTextView high_text = rootView.findViewById(ViewIds.high_text);
        TransTextView low_text = rootView.findViewById(ViewIds.low_text);
        TransTextView bid = rootView.findViewById(ViewIds.bid);
        TransTextView ask = rootView.findViewById(ViewIds.ask);
        TransTextView dl_bid = rootView.findViewById(ViewIds.dl_bid_text);
        TransTextView dl_ask = rootView.findViewById(ViewIds.dl_ask_text);
        dl_bid.setVisibility(View.VISIBLE);
        dl_ask.setVisibility(View.VISIBLE);
        AppJumpUtil.setScaledTextSize(dl_bid, 15f);
        AppJumpUtil.setScaledTextSize(dl_ask, 15f);
        AppJumpUtil.setScaledTextSize(bid, 18f);
        AppJumpUtil.setScaledTextSize(ask, 18f);

        if (quoteData != null) {
            time.setText(quoteData.time);
            date.setText(quoteData.date);
            high.setText(quoteData.high);
            // values holds a colour Integer at index 0 for the three top texts, a Drawable at 1
            // for the arrow and a visibility constant at 2.
            Object[] values = quoteData.values;
            if (values != null) {
                time.setTextColor((Integer) values[0]);
                date.setTextColor((Integer) values[0]);
                high.setTextColor((Integer) values[0]);
                AppJumpUtil.setViewSize(arrow, ViewGroup.LayoutParams.WRAP_CONTENT, 18);
                arrow.setImageDrawable((Drawable) values[1]);
                arrow.setVisibility((Integer) values[2]);
            }
            // Each value view shows the field written here rather than the one its name suggests,
            // e.g. high_value shows quoteData.low coloured by quoteData.flag.
            high_value.setText(quoteData.low);
            high_value.setTextColor(quoteData.flag);
            high_text.setTextColor(quoteData.flag);
            low_value.setText(quoteData.open);
            low_value.setTextColor(quoteData.count);
            low_text.setTextColor(quoteData.count);
            open_value.setText(quoteData.close);
            close_value.setText(quoteData.prevClose);
            close_text.setText(quoteData.turnover);
            bid.setText(quoteData.bid);
            ask.setText(quoteData.ask);
            // index and size are used as visibility constants for the two label views made visible
            // above, so they may hide them again.
            dl_bid.setVisibility(quoteData.index);
            dl_ask.setVisibility(quoteData.size);
        }
    }

    private void initNews(Map<String, Map<String, String>> extras) {
        if (extras == null) {
            return;
        }
        final LinearLayout quote_news_L1 = rootView.findViewById(ViewIds.quote_news_L1);
        final View quote_news_L1_line = rootView.findViewById(ViewIds.quote_news_L1_line);
        final LinearLayout quote_news_L17 = rootView.findViewById(ViewIds.quote_news_L17);
        final View quote_news_L17_line = rootView.findViewById(ViewIds.quote_news_L17_line);
        final LinearLayout quote_news_fluctuated = rootView.findViewById(ViewIds.quote_news_fluctuated);
        final TextView news_title_L1 = rootView.findViewById(ViewIds.news_title_L1);
        final TextView news_title_L17 = rootView.findViewById(ViewIds.news_title_L17);
        final TextView news_title_fluctuated = rootView.findViewById(ViewIds.news_title_fluctuated);
        final View quote_news_line = rootView.findViewById(ViewIds.quote_news_line);

        View news_icon_L1 = rootView.findViewById(ViewIds.news_icon_L1);
        View news_icon_L17 = rootView.findViewById(ViewIds.news_icon_L17);
        View news_icon_fluctuated = rootView.findViewById(ViewIds.news_icon_fluctuated);
        AppJumpUtil.setViewSize(news_icon_L1, 20, 20);
        AppJumpUtil.setViewSize(news_icon_L17, 20, 20);
        AppJumpUtil.setViewSize(news_icon_fluctuated, 20, 20);
        // Each news row is shown only when extras has an entry for its key: L1, L17 and
        // BlockTrade, the last filling the fluctuated row.
        bindNewsItem(extras, "L1", quote_news_L1, news_title_L1);
        bindNewsItem(extras, "L17", quote_news_L17, news_title_L17);
        bindNewsItem(extras, "BlockTrade", quote_news_fluctuated, news_title_fluctuated);

        // Separators appear only between visible rows. E.g. with L1 and BlockTrade shown but L17
        // hidden, the L1 line is hidden, the L17 line is shown and the outer line stays visible.
        if (quote_news_L17.getVisibility() == View.VISIBLE && quote_news_L1.getVisibility() == View.VISIBLE)
            quote_news_L1_line.setVisibility(View.VISIBLE);
        else quote_news_L1_line.setVisibility(View.GONE);

        if (quote_news_fluctuated.getVisibility() == View.VISIBLE && (quote_news_L17.getVisibility() == View.VISIBLE || quote_news_L1.getVisibility() == View.VISIBLE))
            quote_news_L17_line.setVisibility(View.VISIBLE);
        else quote_news_L17_line.setVisibility(View.GONE);

        if (quote_news_L1.getVisibility() != View.VISIBLE && quote_news_fluctuated.getVisibility() != View.VISIBLE
                && quote_news_L17.getVisibility() != View.VISIBLE)
            quote_news_line.setVisibility(View.GONE);
        else quote_news_line.setVisibility(View.VISIBLE);
    }

    private void initRemark() {
        final TransTextView remark = rootView.findViewById(ViewIds.remark);
        if (quoteData != null) {
            // With no remark in the snapshot, the stock name is requested asynchronously and
            // written by setStockName when data returns.
            if (!TextUtils.isEmpty(quoteData.remark)) {
                remark.setText(quoteData.remark);
            } else {
                RequestCommand.requestWithData(data -> setStockName(remark, data),
                        null, AppJumpUtil.getResString(StringRes2.com_talrotia_stock_name, RequestCommand.contentKey),
                        null);
            }
        }
    }

    private void initHeader() {
        TransTextView code = rootView.findViewById(ViewIds.code);
        TransTextView name = rootView.findViewById(ViewIds.name);
        TransTextView currency = rootView.findViewById(ViewIds.a_type);
        ImageView type1 = rootView.findViewById(ViewIds.type1);
        ImageView codetype = rootView.findViewById(ViewIds.codetype);
        AppJumpUtil.setViewSize(type1, 0, 20);
        AppJumpUtil.setViewSize(codetype, 0, 20);
        if (quoteData != null) {
            // The name view shows quoteData.market, and the currency view's visibility comes from
            // quoteData.decimals, used as a visibility constant.
            name.setText(quoteData.market);
            code.setText(quoteData.code);
            currency.setText(quoteData.currency);
            currency.setVisibility(quoteData.decimals);
        }
    }

    /**
     * Needs at least two String entries; with fewer, or null, the remark keeps its current text.
     * The first two are passed with "HK" to QuoteHelper.pickMarketCode.
     */
    private static void setStockName(TransTextView stockName, List data) {
        if (data != null && data.size() > 1) {
            stockName.setText(QuoteHelper.pickMarketCode(new String[]{
                    (String) data.get(0),
                    (String) data.get(1)
            }, "HK"));
        }
    }

    /**
     * A missing key hides the row, but a present entry without a headline shows the text "null",
     * since string concatenation turns null into that word. With null extras, nothing changes.
     */
    private void bindNewsItem(Map<String, Map<String, String>> extras, String code, View itemLayout, TextView textView) {
        if (extras != null) {
            if (extras.get(code) != null) {
                itemLayout.setVisibility(View.VISIBLE);
                textView.setText( "" + extras.get(code).get("headline"));
            } else {
                itemLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reads the static snapshot at view creation; if it is null, most sections leave their
        // views unfilled and initChart throws.
        quoteData = ScreenshotSaver.quoteData;
        rootView = inflater.inflate(LayoutRes.com_talrotia_quote_preview_ly, null);
        initViews();
        return rootView;
    }

}
