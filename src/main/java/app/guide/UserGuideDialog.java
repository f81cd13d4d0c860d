/*
 * Shows one full-screen coach-mark overlay, picked by an integer guide type, and then chains the
 * next onboarding popup after it closes. The constructor inflates a layout for that type and
 * places its images against screen coordinates that GuideManager keeps in static arrays
 * (highlightIds, highlightBounds), so those arrays must be filled before the dialog is built. It
 * then sizes the window and installs a dismiss listener. Types 0, 26 and 33 are modal screens with
 * their own buttons, and every other type closes on the first touch. When the dialog is dismissed,
 * it either calls a registered callback or runs a fixed chain: another guide, a fragment's next
 * tip, or the IPO popup via showNextPopup. GuidePagerAdapter supplies the paged images for types
 * 26 and 33.
 */
package app.guide;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.Guideline;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.InitUtil;
import com.talrotia.library.android.util.LiveDataBus;
import com.talrotia.library.android.util.PushNotificationHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.CircleIndicator;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.MenuFragment;
import com.talrotia.library.mq.dashboard.DashBoardMianFM;
import com.talrotia.library.marketquote.forex.ForexComparisonFragment;
import com.talrotia.library.marketquote.forex.ForexHelper;
import com.talrotia.library.mq.market.etf.ETFMenuEnum;
import com.talrotia.library.market.quote.QuoteMainFragment3;
import com.talrotia.library.market.quote.RevampUtils;
import com.talrotia.library.marketdata.watchlist.WatchlistFragment4;
import com.talrotia.library.marketdata.watchlist.WatchlistRevampFM;

import app.velbenix.VelbenixHoldingFragment4;
import app.velbenix.VelbenixUiHelper;

import java.util.ArrayList;
import java.util.List;

import app.marketdata.MarketDataCache;

import app.res.AttrRes;
import app.res.DrawableRes;
import app.res.ViewIds;
import app.res.LayoutRes;
import app.res.StyleIds;

import app.market.MarketFragment;
import app.market.MarketMainFragment;

import app.etf.LinkRouter;

/**
 * All views, sizes and listeners are set up inside the constructor, which never calls show(), so
 * the caller has to call show() itself. Values such as GuideManager.highlightIds are read once, at
 * construction time. Moving the highlighted view afterwards does not move the overlay.
 */
public class UserGuideDialog extends Dialog {

    /**
     * Fixed at construction. The dismiss listener and getGuideType read it later to decide what to
     * chain.
     */
    private int guideType;
    /**
     * When this is non-null, the dismiss listener passes guideType to it and returns straight
     * away, so none of the built-in chaining runs. It has to be set before the dialog is
     * dismissed.
     */
    private GuideManager.GuideCallback callback;
    private boolean enabled = true;
    /**
     * Root view that the switch assigns. It stays null for any type that hits the default branch.
     * In that case no content view, background or touch listener is installed, but the window is
     * still made full screen.
     */
    private View contentView;
    /**
     * Choice on the stock-name screen (type 0). It starts as "en" to match loadStockNameDrawables,
     * which first highlights the English option. The OK button turns it into a stored preference.
     */
    String lang = "en";
    /**
     * The two option images of the type 0 screen. initStockNameSettings must assign them before
     * loadStockNameDrawables runs, because that method sets their images.
     */
    private ImageView eStockView;
    private ImageView cStockView;
    /**
     * Default and highlighted drawables for the two options, loaded from the theme. If loading
     * fails they stay null, and the click handlers then change only lang and leave the images
     * alone.
     */
    private Drawable enDrawable;
    private Drawable enHighlightDrawable;
    private Drawable cnDrawable;
    private Drawable cnHighlightDrawable;
    /**
     * The most recent animator started by animateTranslationX or animateTranslationY. Both repeat
     * forever, so the dismiss listener cancels this one to stop the animation once the dialog
     * closes.
     */
    private ObjectAnimator guideAnimator;

    /**
     * Attached only to the content of types other than 0, 26 and 33. Any finger-down on the
     * overlay closes it.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(event.getAction() == MotionEvent.ACTION_DOWN){
                dismissDialog();
            }
            // Returning false does not consume the event, so the view's own touch handling still
            // runs after the dismiss.
            return false;
        }
    };

    /**
     * Package-private, so the dialog is created from inside app.guide. The context inflates most
     * layouts, but some cases inflate from AuxiliaryUtil.getCurActivity() instead.
     */
    UserGuideDialog(Context context,int guideType) {
        super(context);
        this.guideType = guideType;
        // guides that overlay a highlighted spot drop the translucent backdrop and the dim
        boolean needOpacity = true;
        // Most offsets below follow one pattern: scale factor × dp value × density gives pixels.
        // For example, a scale of 1.0, a density of 3 and 16dp give 48px.
        switch (guideType){
            case 0:
                // Back key does not close the dialog. Only the OK button ends this screen.
                setCancelable(false);
                initStockNameSettings(context);
                break;
            case 1: {
                contentView = LayoutInflater.from(context).inflate(LayoutRes.com_talrotia_guide_quote_alert, null);
                ImageView addIcon = (ImageView) contentView.findViewById(ViewIds.add);
                ImageView refreshIcon = (ImageView) contentView.findViewById(ViewIds.refresh);
                ImageView searchIcon = (ImageView) contentView.findViewById(ViewIds.search);
                // INVISIBLE keeps the icon's space so that the add and search icons stay in place.
                // GONE collapses it. Which one applies depends on the AppJumpUtil flag read here.
                refreshIcon.setVisibility(AppJumpUtil.appsFlyerEnabled ? View.GONE : View.INVISIBLE);
                AppJumpUtil.setViewSize(addIcon, 28, 28);
                AppJumpUtil.setViewSize(refreshIcon, 28, 28);
                AppJumpUtil.setViewSize(searchIcon, 28, 28);
                break;
            }
            case 2: {
                contentView = LayoutInflater.from(context).inflate(LayoutRes.com_talrotia_guide_news, null);
                LinearLayout ll1 = (LinearLayout) contentView.findViewById(ViewIds.ll_1);
                LinearLayout ll2 = (LinearLayout) contentView.findViewById(ViewIds.ll_2);
                LinearLayout ll3 = (LinearLayout) contentView.findViewById(ViewIds.ll_3);
                ImageView image1 = (ImageView) contentView.findViewById(ViewIds.image1);
                ImageView image2 = (ImageView) contentView.findViewById(ViewIds.image2);
                ImageView image3 = (ImageView) contentView.findViewById(ViewIds.image3);
                ImageView newsLeftArrow = (ImageView) contentView.findViewById(ViewIds.left_arrow);
                ImageView newsRightArrow = (ImageView) contentView.findViewById(ViewIds.right_arrow);
                ((LinearLayout.LayoutParams) image1.getLayoutParams()).setMargins(0, 0, (int) (AppJumpUtil.getScaleFactor() * 16.0F * AppJumpUtil.density), 0);
                ((LinearLayout.LayoutParams) image2.getLayoutParams()).setMargins(0, 0, (int) (AppJumpUtil.getScaleFactor() * 21.0F * AppJumpUtil.density), 0);
                ((LinearLayout.LayoutParams) image3.getLayoutParams()).setMargins(0, 0, (int) (AppJumpUtil.getScaleFactor() * 21.0F * AppJumpUtil.density), 0);
                AppJumpUtil.setViewSize(image1, 0, 130);
                AppJumpUtil.setViewSize(image2, 0, 95);
                AppJumpUtil.setViewSize(image3, 0, 60);
                AppJumpUtil.setViewSize(newsLeftArrow, 72, 40);
                AppJumpUtil.setViewSize(newsRightArrow, 72, 40);
                // Right paddings of 15dp and 43dp set the second and third rows at different
                // distances from the right edge.
                ll2.setPadding(0, 0, (int) (AppJumpUtil.getScaleFactor() * 15.0F * AppJumpUtil.density), 0);
                ll3.setPadding(0, 0, (int) (AppJumpUtil.getScaleFactor() * 43.0F * AppJumpUtil.density), 0);
                break;
            }
            case 3: {
                contentView = LayoutInflater.from(context).inflate(LayoutRes.com_talrotia_guide_watchlist, null);
                // The cast assumes the image sits inside a LinearLayout. A different parent in
                // this layout would throw ClassCastException here.
                ViewGroup.MarginLayoutParams watchlistParams = (LinearLayout.LayoutParams) ((ImageView) contentView.findViewById(ViewIds.image)).getLayoutParams();
                int sideMargin = (int) (AppJumpUtil.getScaleFactor() * 10.0F * AppJumpUtil.density);
                // Equal left and right margins of 10dp and a top margin of 20dp, scaled. For
                // example, at scale 1 and density 3 that is 30px on each side and 60px on top.
                watchlistParams.setMargins(sideMargin, (int) (AppJumpUtil.getScaleFactor() * 20.0F * AppJumpUtil.density), sideMargin, 0);
                break;
            }
            case 4: {
                needOpacity = false;
                contentView = LayoutInflater.from(context).inflate(LayoutRes.com_talrotia_guide_setting_edu,null);
                ImageView image = (ImageView) contentView.findViewById(ViewIds.image1);
                RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) image.getLayoutParams();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                image.setImageResource(DrawableRes.com_talrotia_guide_setting_feedback);
                BitmapFactory.decodeResource(AppJumpUtil.appResources, DrawableRes.com_talrotia_guide_setting_feedback, options);
                // The image is anchored to the bottom of the overlay. The highlight's x becomes
                // its left margin and the highlight's y becomes its bottom margin.
                rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                rlp.setMargins(GuideManager.highlightIds[0],0,0, GuideManager.highlightIds[1]);
                rlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                rlp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                break;
            }
            case 5: {
                contentView = LayoutInflater.from(context).inflate(LayoutRes.com_talrotia_guide_forex,null);
                ImageView forexImageView = (ImageView)contentView.findViewById(ViewIds.image1);
                LinearLayout forexLD = (LinearLayout)contentView.findViewById(ViewIds.forex_ll);
                AppJumpUtil.setViewSize(forexImageView,45,45);
                // The forex row starts at the highlight's y, applied as top padding.
                forexLD.setPadding(0, GuideManager.highlightIds[1],0,0);
                break;
            }
            case 6:
            case 63:
            // These three types share one layout and one placement rule. Only the image differs:
            // 63 and 64 each have their own, and 6 uses a third.
            case 64: {
                needOpacity = false;
                contentView = LayoutInflater.from(AuxiliaryUtil.getCurActivity()).inflate(LayoutRes.com_talrotia_guide_us_market,null);
                ImageView imageView = (ImageView) contentView.findViewById(ViewIds.image1);
                ViewGroup.MarginLayoutParams rlp3 = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                imageView.setImageResource(guideType == 63 ? DrawableRes.com_talrotia_guide_market_hk_etf
                        : guideType == 64 ? DrawableRes.com_talrotia_guide_market_us_etf : DrawableRes.com_talrotia_guide_future);
                // Top = highlight y + status bar height − 5dp. For example, y 400, a status bar of
                // 72 and density 3 at scale 1 give 400 + 72 − 15 = 457.
                int top3 = (int)(GuideManager.highlightIds[1]+InitUtil.getStatusBarHeight(AuxiliaryUtil.getCurActivity()) - AppJumpUtil.getScaleFactor() * 5.0F * AppJumpUtil.density);
                rlp3.setMargins(GuideManager.highlightIds[0],top3,0,0);
                break;
            }
            case 8: {
                contentView = LayoutInflater.from(context).inflate(LayoutRes.com_talrotia_guide_common,null);
                ImageView imgTop10 = (ImageView)contentView.findViewById(ViewIds.image1);
                imgTop10.setImageResource(DrawableRes.com_talrotia_guide_raldelia_top10);
                int sidePadding = (int) (AppJumpUtil.getScaleFactor() * 5.0F * AppJumpUtil.density);
                imgTop10.setPadding(sidePadding, 0, sidePadding, 0);
                break;
            }
            case 9: {
                contentView = LayoutInflater.from(context).inflate(LayoutRes.com_talrotia_guide_forex_comparison, null);
                LinearLayout llNotification = (LinearLayout) contentView.findViewById(ViewIds.ll_1);
                LinearLayout llMonitoring = (LinearLayout) contentView.findViewById(ViewIds.ll_2);
                ImageView imgNotification = (ImageView) contentView.findViewById(ViewIds.image1);
                ImageView imgMonitoring = (ImageView) contentView.findViewById(ViewIds.image2);
                AppJumpUtil.setViewSize(imgNotification,0,80);
                AppJumpUtil.setViewSize(imgMonitoring,0,40);
                // The notification row is shown only when PushNotificationHelper.deviceToken is
                // not blank.
                llNotification.setVisibility(StringUtil.isBlank(PushNotificationHelper.deviceToken)?View.GONE:View.VISIBLE);
                int rightMargin = ((RelativeLayout.LayoutParams) llMonitoring.getLayoutParams()).rightMargin;
                // When the notification row is visible, the monitoring row is pushed left by 28dp
                // plus its own right margin, so the two rows do not overlap. Otherwise its padding
                // is cleared.
                if(llNotification.getVisibility() == View.VISIBLE){
                    llMonitoring.setPadding(0, 0, (int)(AppJumpUtil.getScaleFactor() * 28.0F * AppJumpUtil.density) + rightMargin, 0);
                }else{
                    llMonitoring.setPadding(0, 0, 0, 0);
                }
                // measure(0,0) passes UNSPECIFIED specs, so the measured width is the image's
                // natural width rather than a laid-out one.
                imgNotification.measure(0,0);
                // Right padding = screen value − highlight x − half the image width, which ends
                // the content area half an image width right of the highlight. For example, 1080 −
                // 900 − 100 = 80px.
                contentView.setPadding(0, 0,AppJumpUtil.screenValue - GuideManager.highlightIds[0] - imgNotification.getMeasuredWidth() / 2, 0);
                break;
            }
            case 10:
            // Types 10 and 12 share one image, and 11 and 13 share another. Apart from the image
            // they differ in nothing.
            case 12: {
                contentView = LayoutInflater.from(context).inflate(LayoutRes.com_talrotia_guide_common,null);
                ImageView img = (ImageView) contentView.findViewById(ViewIds.image1);
                img.setImageResource(DrawableRes.com_talrotia_guide_coachpricealert_monitoring);
                int sidePadding = (int) (AppJumpUtil.getScaleFactor() * 10.0F * AppJumpUtil.density);
                img.setPadding(sidePadding, 0, sidePadding, 0);
                break;
            }
            case 11:
            case 13: {
                contentView = LayoutInflater.from(context).inflate(LayoutRes.com_talrotia_guide_common,null);
                ImageView img = (ImageView) contentView.findViewById(ViewIds.image1);
                img.setImageResource(DrawableRes.com_talrotia_guide_coachpricealert_alerted);
                int sidePadding = (int) (AppJumpUtil.getScaleFactor() * 10.0F * AppJumpUtil.density);
                img.setPadding(sidePadding, 0, sidePadding, 0);
                break;
            }
            case 16:
            case 17:
            case 18:
            case 39: {
                contentView = LayoutInflater.from(AuxiliaryUtil.getCurActivity()).inflate(LayoutRes.com_talrotia_guide_market_ah,null);
                ImageView img = (ImageView) contentView.findViewById(ViewIds.image1);
                RelativeLayout.LayoutParams chartParams = (RelativeLayout.LayoutParams) img.getLayoutParams();

                // Type 16 keeps this default image. The checks below replace it for 17, 18 and 39,
                // and at most one of them can match.
                int resourceId = DrawableRes.com_talrotia_guide_coachah;
                if(guideType == 17)
                {
                    resourceId = DrawableRes.com_talrotia_guide_coach_adr;
                }
                if(guideType == 18)
                {
                    resourceId = DrawableRes.com_talrotia_guide_coach_dtdc;
                }
                if(guideType == 39)
                {
                    resourceId = DrawableRes.com_talrotia_guide_coach_dcm;
                }

                img.setImageResource(resourceId);
                BitmapFactory.Options imgOptions = new BitmapFactory.Options();
                imgOptions.inJustDecodeBounds = true;
                // With inJustDecodeBounds set, the decode only fills outWidth and outHeight and
                // does not allocate a bitmap. The next steps need those two values.
                BitmapFactory.decodeResource(AppJumpUtil.appResources, resourceId, imgOptions);

                //Cal image margin
                int imgWidth = (int) (AppJumpUtil.screenValue * 0.45);
                if(guideType == 17)
                {
                    imgWidth = (int) (AppJumpUtil.screenValue * 0.25);
                }

                // The height keeps the bitmap's aspect ratio. For example, a 600×300 bitmap on a
                // screen value of 1080 gives a width of 486 and a height of 300 × 486 / 600 = 243.
                int imgHeight = imgOptions.outHeight * imgWidth / imgOptions.outWidth;

                // For example, a base size of 1920 gives 1920 / 17.5 = 109.
                int headerSize = (int)(AppJumpUtil.baseSize / 17.5f);

                int letterHeight = 20;
                int override = 10;

                // Example with header 109, screen width 1080, density 3 and scale 1: the letter
                // height is 60px, (1080 − 60) / 11.5 ≈ 88.7, and 109 + 88.7 + 60 ≈ 257.7. The int
                // cast makes that 257, and subtracting 10 gives 247.
                int imgTop = (int) (headerSize + (AppJumpUtil.screenWidth - AppJumpUtil.density * letterHeight * AppJumpUtil.getScaleFactor()) / 11.5 + AppJumpUtil.density * letterHeight * AppJumpUtil.getScaleFactor()) - override;

                // The left edge sits at 32% of the screen value, for all four types.
                int imgLeft = (int) (AppJumpUtil.screenValue * 0.32);

                chartParams.setMargins(imgLeft, imgTop, 0, 0);

                chartParams.width = imgWidth;
                chartParams.height = imgHeight;
                break;
            }
            case 19: {
                needOpacity = false;
                contentView = LayoutInflater.from(context).inflate(LayoutRes.com_talrotia_guide_common, null);
                ImageView img = (ImageView) contentView.findViewById(ViewIds.image1);
                img.setImageResource(DrawableRes.com_talrotia_guide_coach_chart);
                RelativeLayout.LayoutParams chartParams = (RelativeLayout.LayoutParams) img.getLayoutParams();
                chartParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                chartParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                // Dropping the centre rule and pinning the image to the top lets the padding below
                // place it by absolute coordinates.
                chartParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
                chartParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                // Measured with UNSPECIFIED specs to get the natural width used in the padding.
                img.measure(0, 0);
                // Left padding = highlight x − image width, so the image's right edge lands on the
                // highlight's x. Subtracting the status bar height turns the screen y into a y
                // inside the dialog's content.
                img.setPadding(GuideManager.highlightIds[0] - img.getMeasuredWidth(), GuideManager.highlightIds[1] - AppJumpUtil.getStatusBarHeight(), 0, 0);
                break;
            }
            case 21: {
                contentView = LayoutInflater.from(AuxiliaryUtil.getCurActivity()).inflate(LayoutRes.com_talrotia_guide_quote_us_prepost,null);
                ImageView img = (ImageView) contentView.findViewById(ViewIds.image1);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) img.getLayoutParams();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                img.setImageResource(DrawableRes.com_talrotia_guide_quote_us_prepost);
                BitmapFactory.decodeResource(AppJumpUtil.appResources, DrawableRes.com_talrotia_guide_quote_us_prepost, options);
                // Top margin = highlight y − status bar height − 30dp, scaled. Fixed 10px margins
                // are kept on each side, and the height is fixed at 80dp.
                params.setMargins(10,(int)(GuideManager.highlightIds[1]-AppJumpUtil.getStatusBarHeight()-AppJumpUtil.getScaleFactor() * 30.0F * AppJumpUtil.density),10,0);
                params.height = (int) (AppJumpUtil.getScaleFactor() * 80.0F * AppJumpUtil.density);
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                break;
            }
            case 22: {
                needOpacity = false;
                contentView = LayoutInflater.from(AuxiliaryUtil.getCurActivity()).inflate(LayoutRes.com_talrotia_guide_quote_us_related_etf,null);
                ImageView img = (ImageView) contentView.findViewById(ViewIds.image1);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) img.getLayoutParams();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                img.setImageResource(DrawableRes.com_talrotia_guide_quote_us_related_etf);
                BitmapFactory.decodeResource(AppJumpUtil.appResources, DrawableRes.com_talrotia_guide_quote_us_related_etf, options);
                // With the AppJumpUtil flag set, the image simply sits one menu height above the
                // bottom.
                if(AppJumpUtil.appsFlyerEnabled){
                    params.setMargins(0,0,0,(int) MenuFragment.MENU_HEIGHT);
                }else{
                    BaseFragment fm = AppJumpUtil.currentFragment;
                    View adView;
                    // getLocationOnScreen writes the ad view's position into
                    // GuideManager.highlightIds, replacing whatever coordinates were stored there.
                    // Without an ad view, only the y slot is set, to twice the menu height.
                    if (fm != null && (adView = fm.adView) != null) {
                        adView.getLocationOnScreen(GuideManager.highlightIds);
                    } else {
                        GuideManager.highlightIds[1] = (int) MenuFragment.MENU_HEIGHT * 2;
                    }
                    // Bottom margin = base size − status bar height − that y, which places the
                    // image just above the ad view. For example, 1920 − 72 − 1700 = 148.
                    params.setMargins(0,0,0,AppJumpUtil.baseSize - AppJumpUtil.getStatusBarHeight() - GuideManager.highlightIds[1]);
                }
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                // The helper has already started the animator and stored it, so dismissing cancels
                // this bounce.
                animateTranslationY(img, 2000).start();
                break;
            }
            case 24: {
                contentView = LayoutInflater.from(AuxiliaryUtil.getCurActivity()).inflate(LayoutRes.com_talrotia_guide_quote_news_related_content,null);
                ImageView img = (ImageView) contentView.findViewById(ViewIds.image1);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) img.getLayoutParams();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                img.setImageResource(DrawableRes.com_talrotia_guide_quote_news_related_content);
                BitmapFactory.decodeResource(AppJumpUtil.appResources, DrawableRes.com_talrotia_guide_quote_news_related_content, options);
                params.setMargins(20,(int)(GuideManager.highlightIds[1]-AppJumpUtil.getStatusBarHeight()-AppJumpUtil.getScaleFactor() * 30.0F * AppJumpUtil.density),0,0);
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                break;
            }
            case 25: {
                needOpacity = false;
                contentView = LayoutInflater.from(AuxiliaryUtil.getCurActivity()).inflate(LayoutRes.com_talrotia_guide_news_us,null);
                LinearLayout newsPopLayout = (LinearLayout) contentView.findViewById(ViewIds.ll_img);
                ImageView newsImgView = (ImageView) contentView.findViewById(ViewIds.image1);
                ImageView newsHand = (ImageView) contentView.findViewById(ViewIds.image2);
                RelativeLayout.LayoutParams newsParams = (RelativeLayout.LayoutParams) newsPopLayout.getLayoutParams();
                newsImgView.setImageResource(DrawableRes.com_talrotia_news_us_guide);
                newsHand.setImageResource(DrawableRes.com_talrotia_news_vector);
                // Highlight y converted into dialog coordinates by subtracting the status bar
                // height of the current activity.
                int cTop = GuideManager.highlightIds[1] - InitUtil.getStatusBarHeight(AuxiliaryUtil.getCurActivity());
                newsParams.setMargins(GuideManager.highlightIds[0],cTop,0,0);
                newsParams.width =  ViewGroup.LayoutParams.WRAP_CONTENT;
                newsParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                // The helper keeps the animator, so the nudge runs until the dialog is dismissed.
                animateTranslationX(newsHand, 1000);
                break;
            }
            case 26:
                // Non-cancelable like type 0. Its own buttons close it.
                setCancelable(false);
                initDashboardGuide(context);
                break;
            case 27: {
                needOpacity = false;
                contentView = LayoutInflater.from(context).inflate(LayoutRes.com_talrotia_guide_common,null);
                ImageView img = (ImageView) contentView.findViewById(ViewIds.image1);
                img.setImageResource(DrawableRes.com_talrotia_guide_coach_longpress);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) img.getLayoutParams();
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                break;
            }
            case 28: {
                needOpacity = false;
                contentView = LayoutInflater.from(context).inflate(LayoutRes.com_talrotia_guide_broker_stock,null);
                ImageView img = (ImageView) contentView.findViewById(ViewIds.image);
                img.setImageResource(DrawableRes.com_talrotia_guide_broker_stock);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) img.getLayoutParams();
                // The left offset is twice the status bar height, added to the highlight's x.
                int left = InitUtil.getStatusBarHeight(AuxiliaryUtil.getCurActivity())*2;
                int top = GuideManager.highlightIds[1];
                params.setMargins(GuideManager.highlightIds[0]+left,top,0,0);
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                break;
            }
            case 30:
            case 37: {
                needOpacity = false;
                contentView = LayoutInflater.from(context).inflate(LayoutRes.com_talrotia_guide_common,null);
                ImageView fundFlowImg = (ImageView) contentView.findViewById(ViewIds.image1);
                fundFlowImg.setImageResource(DrawableRes.com_talrotia_guide_quote_capital_flow_guide);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fundFlowImg.getLayoutParams();
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.removeRule(RelativeLayout.CENTER_IN_PARENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                fundFlowImg.measure(0,0);
                // The image is centred on the highlight's x and then moved 6dp left. Its top
                // aligns with the highlight's y inside the dialog.
                fundFlowImg.setPadding((int) (GuideManager.highlightIds[0]-fundFlowImg.getMeasuredWidth()/2 - AppJumpUtil.getScaleFactor() * 6.0F * AppJumpUtil.density),GuideManager.highlightIds[1]-InitUtil.getStatusBarHeight(AuxiliaryUtil.getCurActivity()),0,0);
                break;
            }
            case 32: {
                needOpacity = false;
                contentView = LayoutInflater.from(context).inflate(LayoutRes.com_talrotia_guide_common, null);
                ImageView img = (ImageView) contentView.findViewById(ViewIds.image1);
                img.setImageResource(DrawableRes.com_talrotia_guide_quote_share);
                RelativeLayout.LayoutParams chartParams = (RelativeLayout.LayoutParams) img.getLayoutParams();
                chartParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                chartParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                chartParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
                chartParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                img.measure(0, 0);
                img.setPadding(GuideManager.highlightIds[0] - img.getMeasuredWidth(),GuideManager.highlightIds[1] - AppJumpUtil.getStatusBarHeight(), 0, 0);
                break;
            }
            case 33:
                // Non-cancelable. Only the buttons wired in initEtfGuide close this screen.
                setCancelable(false);
                initEtfGuide(context);
                break;
            case 34: {
                needOpacity = false;
                contentView = LayoutInflater.from(context).inflate(LayoutRes.com_talrotia_guide_common, null);
                ImageView img = (ImageView) contentView.findViewById(ViewIds.image1);
                img.setImageResource(DrawableRes.com_talrotia_guide_quote_corp);
                RelativeLayout.LayoutParams chartParams = (RelativeLayout.LayoutParams) img.getLayoutParams();
                chartParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                chartParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                chartParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
                chartParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                img.measure(0, 0);
                img.setPadding(GuideManager.highlightIds[0] - img.getMeasuredWidth(),GuideManager.highlightIds[1] - AppJumpUtil.getStatusBarHeight(), 0, 0);
                break;
            }
            case 35: {
                needOpacity = false;
                contentView = LayoutInflater.from(AuxiliaryUtil.getCurActivity()).inflate(LayoutRes.com_talrotia_guide_us_market,null);
                ImageView imageView = (ImageView) contentView.findViewById(ViewIds.image1);
                ViewGroup.MarginLayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                imageView.setImageResource(DrawableRes.com_talrotia_guide_forex_comparison_child);
                BitmapFactory.decodeResource(AppJumpUtil.appResources, DrawableRes.com_talrotia_guide_forex_comparison_child, options);
                // Placed at ForexHelper.columnIds rather than the highlight arrays. The type 9
                // dismissal checks that this array has two entries before it chains to this type.
                params.setMargins(ForexHelper.columnIds[0],ForexHelper.columnIds[1],0,0);
                break;
            }
            case 40: {
                needOpacity = false;
                contentView = LayoutInflater.from(context).inflate(LayoutRes.com_talrotia_guide_setting_edu,null);
                contentView.setBackgroundColor(Color.YELLOW);
                ImageView feedbackImgView= (ImageView) contentView.findViewById(ViewIds.image1);
                RelativeLayout.LayoutParams feedbackParams = (RelativeLayout.LayoutParams) feedbackImgView.getLayoutParams();
                BitmapFactory.Options optionsLogin = new BitmapFactory.Options();
                optionsLogin.inJustDecodeBounds = true;
                feedbackImgView.setImageResource(DrawableRes.com_talrotia_menu_login_guide);
                BitmapFactory.decodeResource(AppJumpUtil.appResources, DrawableRes.com_talrotia_menu_login_guide, optionsLogin);
                feedbackParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                // Margins are the raw highlight coordinates, with no status bar correction.
                feedbackParams.setMargins(GuideManager.highlightIds[0],GuideManager.highlightIds[1],0,0);
                feedbackParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                feedbackParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                break;
            }
            case 41: {
                needOpacity = false;
                contentView = LayoutInflater.from(context).inflate(LayoutRes.com_talrotia_guide_setting_edu,null);
                contentView.setBackgroundColor(Color.YELLOW);
                ImageView logoutFeedBackImgView= (ImageView) contentView.findViewById(ViewIds.image1);
                RelativeLayout.LayoutParams logoutFeedbackParams = (RelativeLayout.LayoutParams) logoutFeedBackImgView.getLayoutParams();
                BitmapFactory.Options logoutOptions = new BitmapFactory.Options();
                logoutOptions.inJustDecodeBounds = true;
                logoutFeedBackImgView.setImageResource(DrawableRes.com_talrotia_menu_logout_guide);
                BitmapFactory.decodeResource(AppJumpUtil.appResources, DrawableRes.com_talrotia_menu_login_guide, logoutOptions);
                logoutFeedbackParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                logoutFeedbackParams.setMargins(GuideManager.highlightIds[0],GuideManager.highlightIds[1],0,0);
                logoutFeedbackParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                logoutFeedbackParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                break;
            }
            case 42: {
                needOpacity = false;
                contentView = LayoutInflater.from(context).inflate(LayoutRes.com_talrotia_guide_common,null);
                ImageView img = (ImageView) contentView.findViewById(ViewIds.image1);
                img.setImageResource(DrawableRes.com_talrotia_guide_quote_us_events);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) img.getLayoutParams();
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.removeRule(RelativeLayout.CENTER_IN_PARENT);
                img.measure(0,0);
                // Top = highlight y − image height + 5dp, so the image's bottom edge sits just
                // below the highlight's y.
                params.setMargins(80,(int)(GuideManager.highlightIds[1]-img.getMeasuredHeight()+AppJumpUtil.getScaleFactor() * 5.0F * AppJumpUtil.density),0,0);
                break;
            }
            case 43: {
                contentView = LayoutInflater.from(context).inflate(LayoutRes.com_talrotia_guide_common,null);
                ImageView img_velbenix_explain = (ImageView) contentView.findViewById(ViewIds.image1);
                img_velbenix_explain.setImageResource(DrawableRes.com_talrotia_guide_velbenix_explain);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) img_velbenix_explain.getLayoutParams();
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.removeRule(RelativeLayout.CENTER_IN_PARENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                img_velbenix_explain.measure(0,0);
                // Right edge 35dp past the highlight's x. Top 10dp above the highlight, corrected
                // for the status bar. Type 45 uses the same formula.
                img_velbenix_explain.setPadding((int)(GuideManager.highlightIds[0]- img_velbenix_explain.getMeasuredWidth() + AppJumpUtil.getScaleFactor() * 35.0F * AppJumpUtil.density),(int)(GuideManager.highlightIds[1]-InitUtil.getStatusBarHeight(AuxiliaryUtil.getCurActivity())- AppJumpUtil.getScaleFactor() * 10.0F * AppJumpUtil.density),0,0);
                break;
            }
            case 44: {
                needOpacity = false;
                contentView = LayoutInflater.from(AuxiliaryUtil.getCurActivity()).inflate(LayoutRes.com_talrotia_guide_quote_page,null);
                Guideline guideline = (Guideline) contentView.findViewById(ViewIds.guideline);
                // The guideline sits two menu heights above the bottom of the base size. The
                // layout positions its image against that line.
                guideline.setGuidelineBegin((int) (AppJumpUtil.baseSize - MenuFragment.MENU_HEIGHT * 2.0F));
                ImageView img = (ImageView) contentView.findViewById(ViewIds.image1);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                img.setImageResource(DrawableRes.com_talrotia_guide_quote_page_guide);
                BitmapFactory.decodeResource(AppJumpUtil.appResources, DrawableRes.com_talrotia_guide_quote_page_guide, options);
                ViewGroup.LayoutParams params = img.getLayoutParams();
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                // The bounce is stored in guideAnimator, so dismissing stops it.
                animateTranslationY(img, 2000).start();
                break;
            }
            case 45: {
                contentView = LayoutInflater.from(context).inflate(LayoutRes.com_talrotia_guide_common,null);
                ImageView img_velbenix_details = (ImageView) contentView.findViewById(ViewIds.image1);
                img_velbenix_details.setImageResource(DrawableRes.com_talrotia_guide_velbenix_details);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) img_velbenix_details.getLayoutParams();
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.removeRule(RelativeLayout.CENTER_IN_PARENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                img_velbenix_details.measure(0,0);
                img_velbenix_details.setPadding((int)(GuideManager.highlightIds[0]- img_velbenix_details.getMeasuredWidth() + AppJumpUtil.getScaleFactor() * 35.0F * AppJumpUtil.density),(int)(GuideManager.highlightIds[1]-InitUtil.getStatusBarHeight(AuxiliaryUtil.getCurActivity())- AppJumpUtil.getScaleFactor() * 10.0F * AppJumpUtil.density),0,0);
                break;
            }
            case 46: {
                contentView = LayoutInflater.from(context).inflate(LayoutRes.com_talrotia_guide_velbenix_summary,null);
                ImageView img_velbenix_summary_sort = (ImageView) contentView.findViewById(ViewIds.image1);
                ImageView img_velbenix_summary_hand = (ImageView) contentView.findViewById(ViewIds.image2);
                LinearLayout summary_ll = (LinearLayout) contentView.findViewById(ViewIds.summary_layout);
                img_velbenix_summary_sort.setImageResource(DrawableRes.com_talrotia_guide_velbenix_summary_img1);
                img_velbenix_summary_hand.setImageResource(DrawableRes.com_talrotia_guide_velbenix_summary_img2);
                summary_ll.measure(0,0);
                // Only the top padding is set. The summary block starts 10dp above the highlight
                // in dialog coordinates.
                summary_ll.setPadding(0,(int)(GuideManager.highlightIds[1]-InitUtil.getStatusBarHeight(AuxiliaryUtil.getCurActivity())- AppJumpUtil.getScaleFactor() * 10.0F * AppJumpUtil.density),0,0);
                break;
            }
            case 47: {
                contentView = LayoutInflater.from(context).inflate(LayoutRes.com_talrotia_guide_common, null);
                ImageView depositFundsImg = (ImageView) contentView.findViewById(ViewIds.image1);
                depositFundsImg.setImageResource(DrawableRes.com_talrotia_deposit_funds_guide);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) depositFundsImg.getLayoutParams();
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.removeRule(RelativeLayout.CENTER_IN_PARENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                depositFundsImg.measure(0, 0);
                // 15dp left of the highlight's x, and 3dp below its y after the status bar
                // correction.
                depositFundsImg.setPadding((int) (GuideManager.highlightIds[0] - AppJumpUtil.getScaleFactor() * 15.0F * AppJumpUtil.density), (int) (GuideManager.highlightIds[1] - InitUtil.getStatusBarHeight(AuxiliaryUtil.getCurActivity()) + AppJumpUtil.getScaleFactor() * 3.0F * AppJumpUtil.density), 0, 0);
                break;
            }
            case 48: {
                needOpacity = false;
                contentView = LayoutInflater.from(AuxiliaryUtil.getCurActivity()).inflate(LayoutRes.com_talrotia_guide_us_market,null);
                ImageView img = (ImageView) contentView.findViewById(ViewIds.image1);
                img.setImageResource(DrawableRes.com_talrotia_guide_menu_calendar);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) img.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.setMargins(GuideManager.highlightIds[0],GuideManager.highlightIds[1],0,0);
                // Reassigning the params asks the view to lay out again with the new size and
                // margins.
                img.setLayoutParams(layoutParams);
                break;
            }
            case 50: {
                needOpacity = false;
                contentView = LayoutInflater.from(context).inflate(LayoutRes.com_talrotia_guide_common,null);
                ImageView img = (ImageView) contentView.findViewById(ViewIds.image1);
                img.setImageResource(DrawableRes.com_talrotia_guide_quote_ai_bar);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) img.getLayoutParams();
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.removeRule(RelativeLayout.CENTER_IN_PARENT);
                img.measure(0,0);
                // A fixed 50px left margin. The image's bottom edge meets the highlight's y.
                params.setMargins(50,GuideManager.highlightIds[1]-img.getMeasuredHeight(),0,0);
                break;
            }
            case 52: {
                needOpacity = false;
                contentView = LayoutInflater.from(AuxiliaryUtil.getCurActivity()).inflate(LayoutRes.com_talrotia_guide_us_market,null);
                ImageView searchImage = (ImageView) contentView.findViewById(ViewIds.image1);
                searchImage.setImageResource(DrawableRes.com_talrotia_guide_watchlist_chart);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) searchImage.getLayoutParams();
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.setMargins(GuideManager.highlightIds[0],GuideManager.highlightIds[1], 0,0);
                searchImage.setLayoutParams(params);
                break;
            }
            case 53: {
                contentView = LayoutInflater.from(AuxiliaryUtil.getCurActivity()).inflate(LayoutRes.com_talrotia_guide_chart_enhanced, null);
                ImageView chartLeft = (ImageView) contentView.findViewById(ViewIds.left);
                ImageView chartRight = (ImageView) contentView.findViewById(ViewIds.right);
                ImageView chartContent = (ImageView) contentView.findViewById(ViewIds.content);
                chartLeft.setImageResource(DrawableRes.com_talrotia_guide_chart_enhanced_left);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) chartLeft.getLayoutParams();
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                // The left image uses highlightIds and is shifted 10px right. The right image uses
                // the separate highlightBounds array. The content image shares the left x and sits
                // 20px from the top.
                params.setMargins(GuideManager.highlightIds[0]+10,GuideManager.highlightIds[1],0,0);
                chartLeft.setLayoutParams(params);
                chartRight.setImageResource(DrawableRes.com_talrotia_guide_chart_enhanced_right);
                params = (RelativeLayout.LayoutParams) chartRight.getLayoutParams();
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.setMargins(GuideManager.highlightBounds[0],GuideManager.highlightBounds[1],0,0);
                chartRight.setLayoutParams(params);
                chartContent.setImageResource(DrawableRes.com_talrotia_guide_chart_enhanced_content);
                params = (RelativeLayout.LayoutParams) chartContent.getLayoutParams();
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.setMargins(GuideManager.highlightIds[0],20,0,0);
                chartContent.setLayoutParams(params);
                break;
            }
            case 54: {
                needOpacity = false;
                contentView = LayoutInflater.from(context).inflate(LayoutRes.com_talrotia_guide_common, null);
                ImageView img = (ImageView) contentView.findViewById(ViewIds.image1);
                img.setImageResource(DrawableRes.com_talrotia_guide_quote_search_icon);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) img.getLayoutParams();
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.removeRule(RelativeLayout.CENTER_IN_PARENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                img.measure(0, 0);
                img.setPadding(GuideManager.highlightIds[0], (int) (GuideManager.highlightIds[1] - AppJumpUtil.getStatusBarHeight() + AppJumpUtil.getScaleFactor() * 5.0F * AppJumpUtil.density), 0, 0);
                break;
            }
            case 55:
            case 56: {
                needOpacity = false;
                contentView = LayoutInflater.from(context).inflate(LayoutRes.com_talrotia_guide_common,null);
                ImageView img = (ImageView) contentView.findViewById(ViewIds.image1);
                // Picks one of two icon images with the same AppJumpUtil flag as case 1. The
                // placement is the same either way.
                if(AppJumpUtil.appsFlyerEnabled) {
                    img.setImageResource(DrawableRes.com_talrotia_guide_quote_more_al_icon);
                }else{
                    img.setImageResource(DrawableRes.com_talrotia_guide_quote_more_bl_icon);
                }
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) img.getLayoutParams();
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.removeRule(RelativeLayout.CENTER_IN_PARENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                img.measure(0,0);
                // Right edge 5dp past the highlight's x. Top at the highlight's y inside the
                // dialog.
                img.setPadding((int) (GuideManager.highlightIds[0]-img.getMeasuredWidth() + AppJumpUtil.getScaleFactor() * 5.0F * AppJumpUtil.density),GuideManager.highlightIds[1]-AppJumpUtil.getStatusBarHeight(),0,0);
                break;
            }
            case 57: {
                contentView = LayoutInflater.from(context).inflate(LayoutRes.com_talrotia_guide_common,null);
                contentView.setBackgroundColor(Color.RED);
                ImageView img = (ImageView) contentView.findViewById(ViewIds.image1);
                img.setImageResource(DrawableRes.com_talrotia_guide_chart_kdj);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) img.getLayoutParams();
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.removeRule(RelativeLayout.CENTER_IN_PARENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                img.measure(0,0);
                img.setPadding(GuideManager.highlightIds[0] - img.getMeasuredWidth(), GuideManager.highlightIds[1]-AppJumpUtil.getStatusBarHeight(), 0, 0);
                break;
            }
            case 59: {
                needOpacity = false;
                contentView = LayoutInflater.from(context).inflate(LayoutRes.com_talrotia_guide_common,null);
                ImageView searchImage = (ImageView) contentView.findViewById(ViewIds.image1);
                searchImage.setImageResource(DrawableRes.com_talrotia_guide_dashboard_search);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) searchImage.getLayoutParams();
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.removeRule(RelativeLayout.CENTER_IN_PARENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                searchImage.measure(0,0);
                searchImage.setPadding(GuideManager.highlightIds[0]-searchImage.getMeasuredWidth(),GuideManager.highlightIds[1]-AppJumpUtil.getStatusBarHeight(), 0,0);
                break;
            }
            case 60: {
                needOpacity = false;
                contentView = LayoutInflater.from(AuxiliaryUtil.getCurActivity()).inflate(LayoutRes.com_talrotia_guide_us_market,null);
                ImageView img = (ImageView) contentView.findViewById(ViewIds.image1);
                img.setImageResource(DrawableRes.com_talrotia_guide_watchlist_ai);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) img.getLayoutParams();
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                img.measure(0,0);
                // The top comes straight from highlightIds[1], with no status bar correction. The
                // image is centred on the highlight's x minus 5dp.
                img.setPadding((int)(GuideManager.highlightIds[0]-img.getMeasuredWidth()/2 - AppJumpUtil.getScaleFactor() * 5.0F * AppJumpUtil.density), GuideManager.highlightIds[1],0,0);
                break;
            }
            case 61: {
                needOpacity = false;
                contentView = LayoutInflater.from(AuxiliaryUtil.getCurActivity()).inflate(LayoutRes.com_talrotia_guide_us_market,null);
                ImageView img = (ImageView) contentView.findViewById(ViewIds.image1);
                img.setImageResource(DrawableRes.com_talrotia_guide_market_sector_hot);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) img.getLayoutParams();
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                img.measure(0,0);
                // Centred on the highlight's x, then moved 30dp right.
                img.setPadding((int) (GuideManager.highlightIds[0]-img.getMeasuredWidth()/2 + AppJumpUtil.getScaleFactor() * 30.0F * AppJumpUtil.density), GuideManager.highlightIds[1],0,0);
                break;
            }
            case 62: {
                contentView = LayoutInflater.from(context).inflate(LayoutRes.com_talrotia_guide_ai_stock_detail,null);
                ImageView img = (ImageView) contentView.findViewById(ViewIds.image1);
                ImageView more_bl_icon = (ImageView) contentView.findViewById(ViewIds.image2);
                ImageView search_icon = (ImageView) contentView.findViewById(ViewIds.image3);
                AppJumpUtil.setViewSize(more_bl_icon,28,28);
                AppJumpUtil.setViewSize(search_icon,28,28);
                img.setImageResource(DrawableRes.com_talrotia_guide_ai_stock_detail);
                img.measure(0,0);
                // Right edge 36dp past the highlight's x, given as left padding. Top padding is
                // the raw highlight y.
                img.setPadding((int) (GuideManager.highlightIds[0]-img.getMeasuredWidth()+AppJumpUtil.getScaleFactor() * 36.0F * AppJumpUtil.density),GuideManager.highlightIds[1],0,0);
                break;
            }
            case 65: {
                needOpacity = false;
                contentView = LayoutInflater.from(context).inflate(LayoutRes.com_talrotia_guide_common, null);
                ImageView relatedEtf = (ImageView) contentView.findViewById(ViewIds.image1);
                relatedEtf.setImageResource(DrawableRes.com_talrotia_guide_quote_etf_analysis_guide);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) relatedEtf.getLayoutParams();
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.removeRule(RelativeLayout.CENTER_IN_PARENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                relatedEtf.measure(0,0);
                // Same centring rule as types 30 and 37: the highlight's x minus half the width
                // minus 6dp.
                relatedEtf.setPadding((int) (GuideManager.highlightIds[0]-relatedEtf.getMeasuredWidth()/2 - AppJumpUtil.getScaleFactor() * 6.0F * AppJumpUtil.density),GuideManager.highlightIds[1]-InitUtil.getStatusBarHeight(AuxiliaryUtil.getCurActivity()),0,0);
                break;
            }
            case 66: {
                needOpacity = false;
                contentView = LayoutInflater.from(context).inflate(LayoutRes.com_talrotia_guide_common,null);
                ImageView img = (ImageView) contentView.findViewById(ViewIds.image1);
                img.setImageResource(DrawableRes.com_talrotia_guide_quote_etf_compare_guide);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) img.getLayoutParams();
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.removeRule(RelativeLayout.CENTER_IN_PARENT);
                img.measure(0,0);
                // When checkLan(ENG) holds, the image is centred on the highlight x plus 4dp.
                // Otherwise two thirds of its width lies left of that point.
                params.setMargins(SettingHelper.checkLan(SettingHelper.ENG)?(int) (GuideManager.highlightIds[0]-img.getMeasuredWidth()/2 + AppJumpUtil.getScaleFactor() * 4.0F * AppJumpUtil.density):GuideManager.highlightIds[0]-img.getMeasuredWidth()/3*2,GuideManager.highlightIds[1]-img.getMeasuredHeight(),0,0);
                break;
            }
            case 67: {
                needOpacity = false;
                contentView = LayoutInflater.from(AuxiliaryUtil.getCurActivity()).inflate(LayoutRes.com_talrotia_guide_us_market,null);
                ImageView imageView = (ImageView) contentView.findViewById(ViewIds.image1);
                ViewGroup.MarginLayoutParams rlp3 = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                imageView.setImageResource(DrawableRes.com_talrotia_guide_market_hk_index);
                // Same rule as types 6, 63 and 64, but moved up 10dp instead of 5dp.
                int top3 = (int)(GuideManager.highlightIds[1]+InitUtil.getStatusBarHeight(AuxiliaryUtil.getCurActivity()) - AppJumpUtil.getScaleFactor() * 10.0F * AppJumpUtil.density);
                rlp3.setMargins(GuideManager.highlightIds[0],top3,0,0);
                break;
            }
            // Unknown types leave contentView null, so only the window set-up below runs.
            default:
                break;
        }

        if(contentView != null){
            // Android requires window features to be requested before content is added, so this
            // call has to come before setContentView.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Types that set needOpacity to false get a fully transparent root. The others get a
            // faint black wash (alpha 0x11 out of 0xFF). This replaces any background set inside
            // the switch.
            contentView.setBackgroundColor(needOpacity? Color.parseColor("#11000000"):Color.TRANSPARENT);
            setContentView(contentView);
            // Types 0, 26 and 33 have buttons of their own, so a stray tap must not close them.
            // Every other type closes on the first touch.
            if(guideType!=0 &&
                    guideType!=26 &&
                    guideType!=33){
                contentView.setOnTouchListener(touchListener);
            }
        }

        Window window = getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        // MATCH_PARENT in both directions makes the overlay cover the whole window. The highlight
        // coordinates assume this.
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(windowParams);
        if(!needOpacity){
            // Without the dim, the screen behind the transparent overlay stays at full brightness.
            window.setDimAmount(0f);
        }
        getWindow().setWindowAnimations(StyleIds.dialog_fade_in_out);
        // A ColorDrawable built with no colour is transparent, which replaces the default dialog
        // frame so the content reaches the window edges.
        getWindow().setBackgroundDrawable(new ColorDrawable());
        // A tap outside the content view does not cancel the dialog, which matters for the modal
        // types 0, 26 and 33.
        setCanceledOnTouchOutside(false);
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The animator is cancelled first. This happens even when a callback takes over
                // the rest of the handling.
                if(guideAnimator!=null){
                    guideAnimator.cancel();
                }
                if(callback!=null){
                    callback.onGuideDismissed(guideType);
                    return;
                }

                // The remaining checks compare guideType with different values, so for a given
                // type at most one of them acts.
                if(guideType==53){
                    LiveDataBus.getInstance().with("coach_market_chart_guide").setValue(Boolean.TRUE);
                }

                if(guideType==19){
                    // Closing type 19 always opens type 27 next. The second argument is passed as
                    // true here.
                    GuideManager.showGuideById(27,true);
                }

                if(guideType==9) {
                    int[] columnIds = ForexHelper.columnIds;
                    // Type 35 is placed from ForexHelper.columnIds[0] and [1], so it is chained
                    // only when both exist and the current child fragment is a
                    // ForexComparisonFragment.
                    if(columnIds!=null && columnIds.length>1) {
                        BaseFragment fm = AppJumpUtil.currentFragment;
                        if(fm!=null) {
                            RefreshContentFragment childFM = fm.childFM;
                            if(childFM!=null && childFM instanceof ForexComparisonFragment) {
                                GuideManager.showGuideById(35, true);
                            }
                        }
                    }
                }
                if(guideType==33 && VelbenixUiHelper.pendingNextPopup){
                    // The flag is cleared before showNextPopup runs, so the chain runs only once
                    // per flag set.
                    VelbenixUiHelper.pendingNextPopup = false;
                    showNextPopup();
                }
                if(guideType==59){
                    MainHelper.showIpoSubscribPop(AppJumpUtil.currentActivity,"");
                }
                if(guideType==43){
                    BaseFragment fm = AppJumpUtil.currentFragment;
                    if(fm!=null) {
                        RefreshContentFragment childFM = fm.childFM;
                        // Shows tip 46 only while it is unseen and the child fragment has the
                        // matching type.
                        if(childFM!=null && childFM instanceof VelbenixHoldingFragment4 && GuideManager.isGuideUnseen(46)) {
                            ((VelbenixHoldingFragment4)AppJumpUtil.currentFragment.childFM).showGuideTip(46);
                        }
                    }
                }
                if(guideType==54
                    || guideType==55
                    || guideType==56
                    || guideType==50
                    || guideType==65
                    || guideType==66){
                    // All six quote-page tips hand control back to QuoteMainFragment3, which
                    // decides what to show next. Any other fragment gets nothing.
                    BaseFragment fm = AppJumpUtil.currentFragment;
                    if(fm!=null && fm instanceof QuoteMainFragment3) {
                        ((QuoteMainFragment3)fm).showNextTip();
                    }
                }
                if(guideType==3) {
                    BaseFragment fm = AppJumpUtil.currentFragment;
                    // Which follow-up runs depends on which of the two watchlist fragment classes
                    // is current.
                    if (fm != null) {
                        if (fm instanceof WatchlistFragment4) {
                            ((WatchlistFragment4) fm).scheduleAiTipAdjust();
                        } else if (fm instanceof WatchlistRevampFM) {
                            ((WatchlistRevampFM) fm).maybeShowAiGuide();
                        }
                    }
                }
                if(guideType==63) {
                    BaseFragment fm = AppJumpUtil.currentFragment;
                    if (fm != null) {
                        if (fm instanceof MarketFragment) {
                            ((MarketFragment) fm).sendTabStripLocation();
                        } else if (fm instanceof MarketMainFragment) {
                            ((MarketMainFragment) fm).reportTabStripPosition();
                        }
                    }
                }
            }
        });
    }

    /**
     * Bounces the view down 20px and back over animationDuration milliseconds, repeating forever.
     * It starts the animator itself and stores it in guideAnimator for cancellation on dismiss.
     */
    private ObjectAnimator animateTranslationY(View view, int animationDuration) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        // centerY is computed from the window location but does not affect the animation.
        int centerY = location[1] + view.getMeasuredHeight() / 2;
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(view, "translationY", 0f, 20f, 0f);
        animatorY.setDuration(animationDuration);
        animatorY.setRepeatCount(ObjectAnimator.INFINITE);
        animatorY.setRepeatMode(ObjectAnimator.RESTART);
        animatorY.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorY.start();
        guideAnimator = animatorY;
        return animatorY;
    }
    private ObjectAnimator animateTranslationX(View view, int animationDuration) {
        // Slides the view 40px right and back at a constant speed, repeating until guideAnimator
        // is cancelled on dismiss.
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(view, "translationX", 0f, 40f, 0f);
        animatorX.setDuration(animationDuration);
        animatorX.setRepeatCount(ObjectAnimator.INFINITE);
        animatorX.setRepeatMode(ObjectAnimator.RESTART);
        animatorX.setInterpolator(new LinearInterpolator());
        animatorX.start();
        guideAnimator = animatorX;
        return animatorX;
    }
    /**
     * Gives the anonymous listeners a direct way to close the dialog, because inside them `this`
     * refers to the listener.
     */
    private void dismissDialog(){
        this.dismiss();
    }
    /**
     * Four paged images in adapter mode 33, which uses a narrower margin. A "try now" action
     * depends on the current page, and there is a close button. Both mark type 33 as seen.
     */
    private void initEtfGuide(Context context){
        contentView = LayoutInflater.from(context).inflate(LayoutRes.com_talrotia_guide_dashboard_etf, null);
        final ViewPager viewPager = (ViewPager) contentView.findViewById(ViewIds.userGuideViewpager);
        final int[] resIds = {DrawableRes.com_talrotia_guide_dashboard_etf_1,DrawableRes.com_talrotia_guide_dashboard_etf_2,DrawableRes.com_talrotia_guide_dashboard_etf_3,DrawableRes.com_talrotia_guide_dashboard_etf_4};
        GuidePagerAdapter adapter = new GuidePagerAdapter(context,resIds,33);
        viewPager.setAdapter(adapter);
        CircleIndicator mIndicator = (CircleIndicator) contentView.findViewById(ViewIds.indicator);
        final TextView tvTryItNow = (TextView) contentView.findViewById(ViewIds.tryNow);
        final ImageView imgClose = (ImageView) contentView.findViewById(ViewIds.close);
        AppJumpUtil.setScaledTextSize(tvTryItNow, 20.0F);
        AppJumpUtil.setViewSize(tvTryItNow,0, 40);
        tvTryItNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The page index is read before dismissing. If the pager were missing, the first
                // page's action would be taken.
                int pos = 0;
                if (viewPager != null) {
                    pos = viewPager.getCurrentItem();
                }
                dismissDialog();
                if (pos == 0) {
                    // Pages 0 to 2 each open a child menu, resolved through the ETF menu key for
                    // that page.
                    LinkRouter.openChildMenu(80, 5, LinkRouter.getMenuIndex(ETFMenuEnum.ETF_HK_INDEX.getKey()));
                } else if (pos == 1) {
                    LinkRouter.openChildMenu(80, 5, LinkRouter.getMenuIndex(ETFMenuEnum.ETF_HK_THEME_LIST.getKey()));
                } else if (pos == 2) {
                    LinkRouter.openChildMenu(80, 5, LinkRouter.getMenuIndex(ETFMenuEnum.ETF_HK_SCREENER.getKey()));
                } else if (pos == 3) {
                    // When the current stock is not a favourite, the first favourite code is used;
                    // with no favourites, a fixed code is used. Either way a code is set before
                    // the quote page opens.
                    if (!MarketDataCache.isFavourite(AppJumpUtil.getCurrentStockCode())) {
                        if (MarketDataCache.favouriteCodes != null && MarketDataCache.favouriteCodes.size() > 0) {
                            AppJumpUtil.setLayoutValue((String) MarketDataCache.favouriteCodes.get(0));
                        } else {
                            AppJumpUtil.setLayoutValue("2800");
                        }
                    }
                    Bundle bundle = new Bundle();
                    // Opens the quote page on subtab 2 for the stock code chosen above.
                    bundle.putInt("key_quote_subtab", 2);
                    RevampUtils.openQuoteActivity(AppJumpUtil.getCurrentStockCode(), true, bundle);
                }
                GuideManager.markGuideSeen(33);
                // The IPO popup is posted to the main looper one second after the tap, so it
                // appears after the dismissal and navigation have started.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MainHelper.showIpoSubscribPop(AppJumpUtil.currentActivity, "");
                    }
                }, 1000L);
            }
        });
        // Closing marks type 33 as seen and runs showNextPopup. The "try now" button shows the IPO
        // popup instead.
        imgClose.setOnClickListener(this::onCloseClicked);
        mIndicator.setViewPager(viewPager);
    }
    /**
     * Loads the default and highlighted images for both options from the current theme. The
     * simplified-Chinese set is used when checkLan(SC) holds, and the traditional set in every
     * other case.
     */
    private void loadStockNameDrawables() {
        // Any failure, such as a missing theme attribute, is printed and swallowed. The drawable
        // fields then stay null and the views keep their layout images.
        try {
            // Attributes resolve against the current activity's theme. Index i of the returned
            // array matches entry i of this list, and the reads below depend on that order.
            TypedArray typedArr = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[]{
                    AttrRes.com_talrotia_setting_us_stock_name_pop_sc_endefault,
                    AttrRes.com_talrotia_setting_us_stock_name_pop_sc_enhighLight,
                    AttrRes.com_talrotia_setting_us_stock_name_pop_sc_cndefault,
                    AttrRes.com_talrotia_setting_us_stock_name_pop_sc_cnhighLight,
                    AttrRes.com_talrotia_setting_us_stock_name_pop_tc_enDefault,
                    AttrRes.com_talrotia_setting_us_stock_name_pop_tc_enHighLight,
                    AttrRes.com_talrotia_setting_us_stock_name_pop_tc_cnDefault,
                    AttrRes.com_talrotia_setting_us_stock_name_pop_tc_cnHighLight,
                    AttrRes.com_talrotia_setting_us_stock_name_pop_eng_enHighLight,
                    AttrRes.com_talrotia_setting_us_stock_name_pop_eng_cnDefault
            });

            final Drawable enDefaultDrawable = typedArr.getDrawable(0);
            final Drawable enHightlightDrawable = typedArr.getDrawable(1);
            final Drawable cnDefaultDrawable = typedArr.getDrawable(2);
            final Drawable scCnHighlightDrawable = typedArr.getDrawable(3);
            final Drawable tcEnDefaultDrawable = typedArr.getDrawable(4);
            final Drawable tcEnHightlightDrawable = typedArr.getDrawable(5);
            final Drawable tcCnDefaultDrawable = typedArr.getDrawable(6);
            final Drawable tcCnHighlightDrawable = typedArr.getDrawable(7);
            typedArr.getDrawable(8);
            typedArr.getDrawable(9);
            // The drawables have already been pulled out, so the TypedArray can be released here.
            // Reading from it after recycle would not be valid.
            typedArr.recycle();
            if (SettingHelper.checkLan(SettingHelper.SC)) {
                enDrawable = enDefaultDrawable;
                enHighlightDrawable = enHightlightDrawable;
                cnDrawable = cnDefaultDrawable;
                cnHighlightDrawable = scCnHighlightDrawable;
            } else if (SettingHelper.checkLan(SettingHelper.TC)) {
                enDrawable = tcEnDefaultDrawable;
                enHighlightDrawable = tcEnHightlightDrawable;
                cnDrawable = tcCnDefaultDrawable;
                cnHighlightDrawable = tcCnHighlightDrawable;
            } else {
                enDrawable = tcEnDefaultDrawable;
                enHighlightDrawable = tcEnHightlightDrawable;
                cnDrawable = tcCnDefaultDrawable;
                cnHighlightDrawable = tcCnHighlightDrawable;
            }
            // The initial state highlights English and not Chinese, matching lang's starting value
            // of "en".
            eStockView.setImageDrawable(enHighlightDrawable);
            cStockView.setImageDrawable(cnDrawable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Builds the type 0 screen. Two option images act like radio buttons, and an OK button stores
     * the choice as the US-stock language preference.
     */
    private void initStockNameSettings(Context context){
        contentView = LayoutInflater.from(context).inflate(LayoutRes.com_talrotia_us_stock_name_settings_pop,null);
        eStockView = (ImageView) contentView.findViewById(ViewIds.tv_eStock_name);
        cStockView = (ImageView) contentView.findViewById(ViewIds.tv_cStock_name);
        Button okButton = (Button) contentView.findViewById(ViewIds.but_ok);
        loadStockNameDrawables();
        eStockView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The images are swapped only when both drawables loaded. The finally block
                    // still records "en", so OK saves the choice even when the images never
                    // change.
                    if (enHighlightDrawable != null && cnDrawable != null) {
                        eStockView.setImageDrawable(enHighlightDrawable);
                        cStockView.setImageDrawable(cnDrawable);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    lang = "en";
                }
            }
        });
        cStockView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Mirror of the English handler: Chinese is highlighted, English goes back to
                    // default, and lang becomes "cn".
                    if (cnHighlightDrawable != null && enDrawable != null) {
                        cStockView.setImageDrawable(cnHighlightDrawable);
                        eStockView.setImageDrawable(enDrawable);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    lang = "cn";
                }
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // lang is only ever "en" or "cn" here, so the blank check never skips a save
                    // in practice.
                    if (!StringUtil.isBlank(lang)) {
                        // "en" stores preference "4". Any other choice stores "3" when checkLan(SC)
                        // holds and "2" otherwise.
                        if ("en".equalsIgnoreCase(lang)) {
                            SettingHelper.changeUSLanguageInPref("4");
                            // Each branch also logs a Settings event naming the chosen language.
                            AppJumpUtil.logEvent("Settings","USlang_EN");
                        } else {
                            if(SettingHelper.checkLan(SettingHelper.SC)){
                                SettingHelper.changeUSLanguageInPref("3");
                            }else{
                                SettingHelper.changeUSLanguageInPref("2");
                            }
                            AppJumpUtil.logEvent("Settings","USlang_CH");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Type 0 is marked seen before showNextPopup, so the chain moves on to type 26 or
                // later instead of reopening this screen. The dismiss happens last.
                GuideManager.markGuideSeen(0);
                showNextPopup();
                dismissDialog();
            }
        });
    }

    /**
     * Builds the type 26 pager with the single-argument adapter. That gives one page of the
     * default image with the 40dp margin. There are two buttons: "try now" and "later".
     */
    private void initDashboardGuide(Context context){
        contentView = LayoutInflater.from(context).inflate(LayoutRes.com_talrotia_guide_dashboard, null);
        ViewPager viewPager = (ViewPager) contentView.findViewById(ViewIds.userGuideViewpager);
        GuidePagerAdapter adapter = new GuidePagerAdapter(context);
        viewPager.setAdapter(adapter);

        CircleIndicator mIndicator = (CircleIndicator) contentView.findViewById(ViewIds.indicator);
        final TextView tvTryItNow = (TextView) contentView.findViewById(ViewIds.tryNow);
        final TextView tvLater = (TextView) contentView.findViewById(ViewIds.tv_later);
        AppJumpUtil.setScaledTextSize(tvTryItNow, 20.0F);
        AppJumpUtil.setViewSize(tvTryItNow,0, 40);
        tvTryItNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                // Switches the main menu and marks type 26 seen before chaining, so showNextPopup
                // does not show type 26 again.
                ModuleManager.changeMainMenuByChild(93, 0);
                GuideManager.markGuideSeen(26);
                showNextPopup();
                // When the chain stopped before its IPO step, the IPO popup is delayed by one
                // second, presumably to let the menu change and any chained popup settle first.
                // The "later" button shows it immediately instead.
                if((SettingHelper.globalLan!=SettingHelper.ENG && GuideManager.isGuideUnseen(0)) || GuideManager.isGuideUnseen(59)) {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MainHelper.showIpoSubscribPop(AppJumpUtil.currentActivity, "");
                        }
                    }, 1000L);
                }
            }
        });

        tvLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "Later" also marks type 26 seen, but it skips showNextPopup and goes straight to
                // the IPO popup.
                dismissDialog();
                GuideManager.markGuideSeen(26);
                MainHelper.showIpoSubscribPop(AppJumpUtil.currentActivity, "");
            }
        });

        mIndicator.setViewPager(viewPager);

    }

    /**
     * Close handler for type 33. It is also the only path, apart from the pending flag, that
     * chains onward from the ETF guide.
     */
    private void onCloseClicked(View view){
        dismissDialog();
        GuideManager.markGuideSeen(33);
        showNextPopup();
    }

    /**
     * Chain order: type 0 (only for a language other than ENG), then 26, then 59, then the IPO
     * popup. Each step is taken only if every earlier step is already seen, so one call shows at
     * most one item.
     */
    private void showNextPopup(){
        if(SettingHelper.globalLan!=SettingHelper.ENG){
            if(GuideManager.isGuideUnseen(0)){
                GuideManager.showGuideById(0, true);
            }else if(GuideManager.isGuideUnseen(26)){
                GuideManager.showGuideById(26);
            }else if(GuideManager.isGuideUnseen(59)){
                // The type 59 step works only while the dashboard fragment is current. With any
                // other fragment, this call shows nothing.
                BaseFragment fragment = AppJumpUtil.currentFragment;
                if(fragment instanceof DashBoardMianFM){
                    ((DashBoardMianFM)fragment).showSearchHintIfNeeded();
                }
            }else{
                MainHelper.showIpoSubscribPop(AppJumpUtil.currentActivity, "");
            }
        }else{
            if(GuideManager.isGuideUnseen(26)){
                GuideManager.showGuideById(26);
            }else if(GuideManager.isGuideUnseen(59)){
                BaseFragment fragment = AppJumpUtil.currentFragment;
                if(fragment instanceof DashBoardMianFM){
                    ((DashBoardMianFM)fragment).showSearchHintIfNeeded();
                }
            }else{
                MainHelper.showIpoSubscribPop(AppJumpUtil.currentActivity, "");
            }
        }

    }

    public int getGuideType() {
        return guideType;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Setting a callback replaces all the built-in chaining in the dismiss listener. Only the
     * callback and the animator cancel still run.
     */
    public void setCallback(GuideManager.GuideCallback callback) {
        this.callback = callback;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Builds every page view up front, in initPages. Bitmaps are decoded only when a page is
     * instantiated and are recycled when it is destroyed, so at most the pages kept by the
     * ViewPager hold memory.
     */
    static class GuidePagerAdapter extends PagerAdapter {
        /**
         * Parallel raw lists. Index i holds page i's root view and its ImageView, and both line up
         * with resIds[i].
         */
        List views = new ArrayList();
        List images = new ArrayList();
        /**
         * Mode 33 selects the 30dp margin in initPages. Any other value, including this default of
         * -1, uses 40dp.
         */
        int pageMode = -1;
        /**
         * Default single page, used when the one-argument constructor is called.
         */
        private int resIds[] = {DrawableRes.com_talrotia_guide_us_promote};
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        public GuidePagerAdapter(Context context,int[] resIds,int pageMode) {
            // Field initialisers run before this body, so the default resIds is replaced before
            // initPages counts the pages.
            this.resIds = resIds;
            this.pageMode = pageMode;
            initPages(context);
        }

        GuidePagerAdapter(Context context) {
            initPages(context);
        }

        private void initPages(Context context){
            float margin = pageMode==33?30:40;
            // Example with a screen value of 1080, density 3, scale 1 and margin 40: width 1080 −
            // 120 = 960, and height 960 × 1779 / 1140 = 1498 in integer division.
            int imgWidth = (int) (AppJumpUtil.screenValue - AppJumpUtil.density * margin * AppJumpUtil.getScaleFactor());
            int imgHeight = imgWidth*1779/1140;
            // Usable height after removing the status bar, the navigation bar, the margin and
            // 88dp. For example, if dipToPixels gives 264: 1920 − 72 − 126 − 120 − 264 = 1338.
            int reachableHeight = (int) (AppJumpUtil.baseSize - InitUtil.getStatusBarHeight(AppJumpUtil.currentActivity) - InitUtil.getNavigationBarHeight(AppJumpUtil.currentActivity) - margin * AppJumpUtil.density * AppJumpUtil.getScaleFactor() - AppJumpUtil.dipToPixels(AppJumpUtil.currentActivity, 88.0F));
            // shrink the page to the reachable height, keeping the 1140x1779 aspect ratio
            if(reachableHeight < imgHeight){
                // With 1338 < 1498, the width becomes 1338 × 1140 / 1779 = 857 and the height
                // becomes 1338.
                imgWidth = reachableHeight*1140/1779;
                imgHeight = reachableHeight;
            }
            int width = imgWidth;
            int height = imgHeight;
            // Every page gets the same computed size. Images are only sized here and are filled in
            // later by loadImage.
            for(int i=0;i<resIds.length;i++){
                View view = LayoutInflater.from(context).inflate(LayoutRes.com_talrotia_guide_dashboard_item, null);
                ImageView imgView = (ImageView) view.findViewById(ViewIds.img_guide);
                ViewGroup.LayoutParams lp = imgView.getLayoutParams();
                lp.width = width;
                lp.height = height;
                images.add(imgView);
                views.add(view);
            }
        }

        void loadImage(ImageView imageView, int resourceId) {
            // RGB_565 uses 2 bytes per pixel instead of 4 and has no alpha. On Lollipop and older,
            // inSampleSize 2 halves each dimension, which quarters the pixel count. The options
            // object is shared, so these settings persist for every page.
            decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                decodeOptions.inSampleSize = 2;
            }
            Bitmap image = BitmapFactory.decodeResource(AuxiliaryUtil.getGlobalResources(), resourceId, decodeOptions);
            imageView.setImageBitmap(image);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The cast assumes the page's drawable came from loadImage's setImageBitmap. The
            // bitmap is recycled here, and instantiateItem decodes it again if the page comes
            // back.
            BitmapDrawable bitmapDrawable = (BitmapDrawable) ((ImageView) images.get(position)).getDrawable();
            if (bitmapDrawable != null) {
                Bitmap bm = bitmapDrawable.getBitmap();
                if (bm != null) {
                    if (!bm.isRecycled())
                        bm.recycle();
                }
            }
            container.removeView((View) views.get(position));
        }

        @Override
        public int getCount() {
            // views is assigned when the adapter is created, so the count is the number of
            // resource ids.
            if (views == null) {
                return 0;
            }
            return views.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "title";
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = (View) views.get(position);
            // A View can have only one parent. Detaching it from a previous container first stops
            // addView from throwing IllegalStateException when a page is re-instantiated.
            ViewParent viewParent = view.getParent();
            if (viewParent != null && viewParent instanceof ViewGroup) {
                ((ViewGroup) viewParent).removeView(view);
            }
            container.addView((View) views.get(position));
            // Decoded on every instantiation because destroyItem recycled the previous bitmap.
            loadImage((ImageView) images.get(position), resIds[position]);
            return views.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page view itself is the key object returned by instantiateItem, so identity
            // comparison is enough.
            return view == object;
        }
    }
}
