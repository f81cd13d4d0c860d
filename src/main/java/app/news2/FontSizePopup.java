/*
 * Shows a popup whose seek bar sets the news text size index. The bar is re-synced to
 * NewsHelper.sizeIndex on creation and each time the popup is shown. A user drag writes the value
 * into NewsHelper's shared static fields and recomputes text sizes. It then saves the size through
 * SettingHelper and passes both the size index and the font scale to an optional listener.
 */
package app.news2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.external.utils.SettingHelper;

import app.res.DrawableRes;
import app.res.LayoutRes;
import app.res.ViewIds;

public class FontSizePopup extends PopupWindow {
    private SeekBar seekBar;
    private FontSizeListener listener;
    private View contentView;

    public interface FontSizeListener {
        void onFontSizeChanged(int sizeIndex, int contentSizeIndex);
    }

    public FontSizePopup(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(LayoutRes.com_talrotia_news_content_popup, null);

        initSeekBar();
        // Starts at the stored index so the popup reflects the current setting.
        seekBar.setProgress(NewsHelper.sizeIndex);

        setContentView(contentView);
        // Two thirds of screenValue with integer division; e.g. 1080 gives 720.
        setWidth(AppJumpUtil.screenValue * 2 / 3);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // Together with the background drawable, these let a touch outside the popup dismiss it.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(AppJumpUtil.appResources.getDrawable(DrawableRes.toast_frame_font_zoom_set));
    }

    private void initSeekBar() {
        seekBar = contentView.findViewById(ViewIds.font_size);
        seekBar.setOnSeekBarChangeListener(seekBarListener);
    }

    public void setListener(FontSizeListener listener) {
        this.listener = listener;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Re-syncs the bar because sizeIndex is static and may have changed since construction.
        seekBar.setProgress(NewsHelper.sizeIndex);
        super.showAtLocation(parent, gravity, x, y);
        AppJumpUtil.logEvent("Article", "ActionBar_fontsize");
    }

    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
            // Only user drags are handled, so the setProgress calls here and in showAtLocation do
            // not re-enter this logic.
            if(fromUser){
                try {
                    seekBar.setProgress(progresValue);
                    // A bar other than this popup's would drive fontScale instead of sizeIndex.
                    if (seekBar == FontSizePopup.this.seekBar) {
                        NewsHelper.sizeIndex = progresValue;
                    } else {
                        NewsHelper.fontScale = progresValue;
                    }
                    // Runs after the new value is stored so it sees it; the size is then persisted
                    // and the listener gets both current values.
                    NewsHelper.updateTextSizes();
                    SettingHelper.changeNewsFontSize(NewsHelper.sizeIndex);

                    if(listener != null) {
                        listener.onFontSizeChanged(NewsHelper.sizeIndex, NewsHelper.fontScale);
                    }
                } catch (Exception e) {
                    // Failures are printed and swallowed, so the bar keeps its new position even
                    // if an update step throws.
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Not used
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Not used
        }
    };
}
