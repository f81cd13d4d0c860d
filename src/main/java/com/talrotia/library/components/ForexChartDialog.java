/*
 * Shows a borderless, centred pop-up with two chart images for one forex code. bindForex sets the
 * title, reduces the code to one currency symbol with extractSymbol, clears both images and calls
 * loadCharts. loadCharts sends two image requests through requestChart and puts each returned
 * Bitmap on its own ImageView. The chart size is measured once from avgImage before its first draw
 * and kept in chartWidth and chartHeight. Later binds reuse that size. The constructor runs
 * initViews, which has to happen before bindForex.
 */
package com.talrotia.library.components;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.RequestUtils;
import com.android.volley.Response;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

@SuppressLint("InflateParams")
public class ForexChartDialog extends Dialog {
    private TransTextView titleView;
    private ImageView avgImage, davgImage;
    private String stockCode;
    private int chartWidth, chartHeight;
    /**
     * Inflated from AppJumpUtil.currentActivity while field initialisers run, after super() and
     * before the rest of the constructor body, so it exists by the time setContentView is called.
     */
    private View rootView = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(LayoutRes.com_talrotia_forex_pop, null);

    public ForexChartDialog(@NonNull final Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(rootView);

        //set GUI parameters
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        wl.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wl);
        getWindow().setBackgroundDrawable(new BitmapDrawable());

        setCanceledOnTouchOutside(true);
        initViews();
    }

    /**
     * Extracts the non-USD currency of a forex pair code
     */
    private String extractSymbol(String code) {
        // Example: "X.EUR/USD" drops everything up to the first dot and leaves "EUR/USD". The
        // second part is USD, so "EUR" is returned, while "USD/JPY" gives "JPY". A code with no
        // "/" yields the empty string.
        String result = "";
        if (TextUtils.isEmpty(code))
            return result;
        if (code.contains(".")) {
            code = code.substring(code.indexOf(".") + 1);
        }
        if (code.contains("/")) {
            String[] params = code.split("/");
            result = params[1].equalsIgnoreCase("USD") ? params[0] : params[1];
        }
        return result;
    }

    /**
     * Requests a chart image of the given size and passes it to the listener
     */
    private void requestChart(Response.Listener listener, String exchange, final int cx, final int cy, final int barno) {
        // The chart size goes into x and y and barno goes into upper. The same size is passed to
        // loadImage.
        String url = AppJumpUtil.getResString(StringRes2.com_talrotia_market_forex_chart_url) + "Code=" + exchange + "&x=" + cx + "&y=" + cy + "&upper=" + barno + "&exch=CU&barno=37";
        RequestUtils.loadImage(url, listener, cx, cy);
    }

    /**
     * Setting view
     */
    private void initViews() {
        titleView = rootView.findViewById(ViewIds.title);
        avgImage = rootView.findViewById(ViewIds.avg_iv);
        davgImage = rootView.findViewById(ViewIds.davg_iv);
        AppJumpUtil.setViewSize(avgImage, 300, 170);
        AppJumpUtil.setViewSize(davgImage, 300, 170);
    }

    /**
     *
     * @param stockCode_forex Forex code
     * @param stockName title to display
     * @param isHKDFutures whether the currency is quoted against HKD
     */
    public void bindForex(String stockCode_forex, String stockName, boolean isHKDFutures) {
        titleView.setText(stockName);
        //convert the currency
        stockCode = extractSymbol(stockCode_forex);
        // HKD-quoted codes get "HKD" appended unless the symbol already is "HKD", so "EUR" becomes
        // "EURHKD".
        if (isHKDFutures && "HKD".equals(stockCode) == false)
            stockCode += "HKD";
        // Clearing both images first stops the previous code's charts from showing while the new
        // ones load.
        avgImage.setImageDrawable(null);
        davgImage.setImageDrawable(null);
        if (chartWidth > 0 && chartHeight > 0)
            loadCharts();
        else
            avgImage.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    chartWidth = avgImage.getMeasuredWidth();
                    chartHeight = avgImage.getMeasuredHeight();
                    // The int compound assignment truncates, so a measured height of 100 becomes
                    // 179.
                    chartHeight *= 1.79;
                    // Removing the listener on its first call means the size is taken only once.
                    // Returning false cancels this drawing pass.
                    avgImage.getViewTreeObserver().removeOnPreDrawListener(this);
                    loadCharts();
                    return false;
                }
            });
    }

    private void loadCharts() {
        // Both requests use the same size, with upper 1 and upper 5. Each listener fills only its
        // own ImageView, so the order in which they arrive does not matter.
        requestChart(new Response.Listener() {
            private void showAvgImage(Bitmap bp) {
                avgImage.setImageDrawable(new BitmapDrawable(bp));
            }
            @Override
            public void onResponse(Object obj) {
                showAvgImage((Bitmap) obj);
            }
        }, stockCode, chartWidth, chartHeight, 1);
        requestChart(new Response.Listener() {
            private void showDavgImage(Bitmap bp) {
                davgImage.setImageDrawable(new BitmapDrawable(bp));
            }
            @Override
            public void onResponse(Object obj) {
                showDavgImage((Bitmap) obj);
            }
        }, stockCode, chartWidth, chartHeight, 5);
    }
}
