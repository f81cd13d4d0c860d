/*
 * Shows a focusable popup with a three-step seek bar that edits WatchlistStore.pageCount as the
 * watchlist font size. The constructor inflates and binds the views, and showAtLocation resyncs
 * the bar from pageCount each time the popup opens. A user drag writes the new step into
 * pageCount, saves it through SettingHelper and passes it to the registered FontSizeListener if
 * one is set.
 */
package com.talrotia.library.marketdata.watchlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.SettingHelper;
import app.res.DrawableRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

/**
 * Popup with a seek bar for choosing the watchlist font size.
 */
public class FontSizePopup extends PopupWindow {
    private View contentView;
    private TransTextView titleView;
    private SeekBar fontSizeBar;
    /**
     * Optional listener; when it is null a change is still saved through SettingHelper but nobody
     * is notified.
     */
    private FontSizeListener callback;
    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags count, so the setProgress calls made in the constructor and in
            // showAtLocation do not save or report anything.
            if (fromUser) {
                seekBar.setProgress(progress);
                // Only the bar bound in bindViews writes pageCount; the save and the callback
                // below both read pageCount.
                if(fontSizeBar == seekBar){
                    WatchlistStore.pageCount = progress;
                }
                SettingHelper.changeWatchListFontSize(WatchlistStore.pageCount);
                if (callback != null) {
                    callback.onFontSizeChanged(WatchlistStore.pageCount);
                }
            }
        }
    };


    public FontSizePopup(Context context) {
        contentView = LayoutInflater.from(context).inflate(
                LayoutRes.com_talrotia_news_content_popup, null);
        bindViews();
        fontSizeBar.setProgress(WatchlistStore.pageCount);
        // The bar offers the steps 0, 1 and 2.
        fontSizeBar.setMax(2);
        setContentView(contentView);
        // Two thirds of AppJumpUtil.screenValue, for example 1080 * 2 / 3 = 720.
        setWidth(AppJumpUtil.screenValue * 2 / 3);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(AppJumpUtil.appResources.getDrawable(DrawableRes.toast_frame_font_zoom_set));

    }

    private void bindViews() {
        titleView = contentView.findViewById(ViewIds.pop_title);
        titleView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_watchlist_pop_font_size));
        fontSizeBar = (SeekBar) contentView.findViewById(ViewIds.font_size);
        fontSizeBar.setOnSeekBarChangeListener(seekBarListener);
    }

    public void setCallback(FontSizeListener callback) {
        this.callback = callback;
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // pageCount may have changed since the popup was built, so the bar is set again before
        // every show.
        fontSizeBar.setProgress(WatchlistStore.pageCount);
        super.showAtLocation(parent, gravity, x, y);
    }

    public interface FontSizeListener {
        void onFontSizeChanged(int fontSizeVar);
    }
}
