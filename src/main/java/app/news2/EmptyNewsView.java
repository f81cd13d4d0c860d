/*
 * Builds and controls a placeholder panel for a news item whose content is not ready yet. The
 * constructor picks a language code from the news-language settings. It then sizes the icon,
 * scales three texts, gives the action text a rounded colored background and fills all texts in
 * that language. Clicking the action either passes the callback's icon and news id to NewsHelper
 * or, when notices are off, runs a notification-permission check. updateVisibility later shows or
 * hides the panel and its lower two texts.
 */
package app.news2;

import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.external.utils.Target33Util;

import app.res.AttrRes;
import app.res.ViewIds;

public class EmptyNewsView {
    /**
     * Supplies the news id and icon, asked for only when the action text is clicked.
     */
    public interface EmptyNewsCallback {
        String getNewsId();
        ImageView getIcon();
    }

    private View rootView;
    private TextView titleText;
    private TextView subtitleText;
    private TextView actionText;
    private EmptyNewsCallback callback;
    /**
     * Holds "TC", "SC" or "EN", fixed at construction; TC is tested first, so it wins if both
     * language checks pass.
     */
    private String lanCode;

    public EmptyNewsView(View rootView, EmptyNewsCallback callback) {
        this.rootView = rootView;
        this.callback = callback;

        // Get language code
        if (SettingHelper.checkNewsLan(SettingHelper.TC)) {
            this.lanCode = "TC";
        } else if (SettingHelper.checkNewsLan(SettingHelper.SC)) {
            this.lanCode = "SC";
        } else {
            this.lanCode = "EN";
        }

        // setupView reads lanCode, so it must run after the language is chosen.
        setupView();
    }

    private void setupView() {
        // With a null root nothing is built and the text fields stay null; updateVisibility also
        // checks rootView, so it then does nothing.
        if (rootView == null) return;

        TypedArray typedArray = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[]{AttrRes.com_talrotia_news_content_empty_txt});
        // Falls back to -1, which as an ARGB int is opaque white, when the attribute is unset.
        int color = typedArray.getColor(0,-1);
        // The TypedArray must be recycled once read so the framework can reuse it.
        typedArray.recycle();

        // Set icon size
        View emptyIcon = rootView.findViewById(ViewIds.empty_icon);
        AppJumpUtil.setViewSize(emptyIcon, 120, 120);

        // Setup texts
        titleText = rootView.findViewById(ViewIds.text1);
        subtitleText = rootView.findViewById(ViewIds.text2);
        actionText = rootView.findViewById(ViewIds.text3);

        // Set text sizes with scale
        AppJumpUtil.setScaledTextSize(titleText, 18);
        AppJumpUtil.setScaledTextSize(subtitleText, 14);
        AppJumpUtil.setScaledTextSize(actionText, 16);

        GradientDrawable gd = new GradientDrawable();

        // The radius is 20 times the scale factor times density; e.g. scale 1.0 and density 2.0
        // give 1.0*20*2 = 40.
        float cornerRadius = AppJumpUtil.getScaleFactor() * 20.0F * AppJumpUtil.density;
        gd.setCornerRadius(cornerRadius);
        gd.setColor(color);
        AppJumpUtil.setBackgroundSafe(actionText, gd);

        // Set texts based on language
        setTextsForLang(lanCode);

        // Set click listener
        actionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With notices enabled, the click hands the icon and id to NewsHelper; with no
                // callback it does nothing.
                if(SettingHelper.enable_notice) {
                    if(callback != null) {
                        String newsId = callback.getNewsId();
                        NewsHelper.collectNews(callback.getIcon(), newsId);
                        NewsHelper.scheduleRefresh(newsId);
                    }
                }else{
                    // Otherwise no news is collected, and only the permission check runs on the
                    // current activity.
                    Target33Util.checkNotificationPermissionOnClick(AppJumpUtil.currentActivity, 124);
                }
            }
        });
    }

    /**
     * Compared ignoring case; any code other than TC or SC falls back to English.
     */
    private void setTextsForLang(String langCode) {
        if ("TC".equalsIgnoreCase(langCode)) {
            titleText.setText("內容即將報道");
            subtitleText.setText("請先收藏新聞\n我們會在內容準備好時通知您");
            actionText.setText("收藏並提示");
        } else if ("SC".equalsIgnoreCase(langCode)) {
            titleText.setText("内容即将报道");
            subtitleText.setText("请先收藏新闻\n我们会在内容准备好时通知您");
            actionText.setText("收藏并提示");
        } else {
            titleText.setText("Content will be soon available");
            subtitleText.setText("Please bookmark the news\nand we will notify you when it's ready");
            actionText.setText("Bookmark and Notify");
        }
    }

    /**
     * isEmpty shows or hides the whole panel, and isResponseEmpty separately hides the subtitle
     * and action. For example, (true, true) leaves a visible panel with only icon and title.
     */
    public void updateVisibility(boolean isEmpty, boolean isResponseEmpty) {
        if (rootView != null) {
            rootView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);

            if (isResponseEmpty) {
                subtitleText.setVisibility(View.GONE);
                actionText.setVisibility(View.GONE);
            } else {
                subtitleText.setVisibility(View.VISIBLE);
                actionText.setVisibility(View.VISIBLE);
            }
        }
    }
}
