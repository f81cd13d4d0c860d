/*
 * Shows a centred guide dialog that cannot be cancelled, with layout and text chosen by an integer
 * type: type 4 uses one layout and its own text, while types 2 and 3 share another layout with a
 * message that highlights a remote end date. Types 2, 3 and 4 all get a help line whose icon and
 * link open a URI taken from a string resource. Types 2 and 4 also build a three-page pager; its
 * first two pages play raw videos through two ExoPlayer instances, which restart when their page
 * is selected. show() sets QuoteHelper.isFlagD and counts openings per type in shared preferences,
 * while dismiss() clears the flag and releases both players. The owner registers a
 * GuideActionListener to hear onConfirm from the accepting buttons and onDismissed from the
 * dismiss listener.
 */
package com.talrotia.library.market.quote;

import com.talrotia.library.android.util.QuoteHelper;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.components.CircleIndicator;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import app.pager.ViewListPagerAdapter;
import app.remoteconfig.RemoteConfig;
import app.res.ColorRes;
import app.res.DrawableRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

import java.util.ArrayList;
import java.util.List;

public class QuoteGuideDialog extends Dialog {
    /**
     * Owner callbacks: accepting clicks call dismiss() and then onConfirm, and dismissal itself
     * reaches onDismissed through the dialog's dismiss listener, so an accepting click leads to
     * both calls.
     */
    public interface GuideActionListener {
        void onConfirm();
        void onDismissed();
    }

    private Context appContext;
    /**
     * Picks the layout, content and click behaviour (2, 3 and 4 have branches) and also selects
     * the preference key for the open counter in show().
     */
    private int guideType;
    private View rootView;

    private StyledPlayerView journeyPlayerView;
    /**
     * Built in initViews only for types 2 and 4; dismiss() releases it and sets it to null, which
     * the page listener checks before use.
     */
    private ExoPlayer journeyPlayer;
    private ImageView journeyPlaceholder;
    private StyledPlayerView companyPlayerView;
    private ExoPlayer companyPlayer;
    private ImageView companyPlaceholder;


    /**
     * Private "guide_pref" file opened from the app-wide context; show() keeps one open counter
     * per guide type here.
     */
    private SharedPreferences guidePrefs;

    private TextView titleTxt, contentTip, helpTip, oldQuoteTip;
    private LinearLayout buttonLayout;

    /**
     * Read once in initViews to set the close icon's visibility, and on each back press; it starts
     * false.
     */
    private boolean closeable = false;


    public void setListener(GuideActionListener listener) {
        this.listener = listener;
    }

    /**
     * May stay null; every call site checks it, and it is read only when an event fires, so it can
     * be set after construction.
     */
    private GuideActionListener listener;

    /**
     * The layout must be inflated before initViews, because initViews looks up every view in
     * rootView; type 4 gets the version C layout and every other type the version B layout.
     */
    public QuoteGuideDialog(Context context, int type) {
        super(context);
        appContext = context;
        guideType = type;
        guidePrefs = AppGlobals.appContext.getSharedPreferences("guide_pref", Context.MODE_PRIVATE);
        if (type == 4) {
            rootView = LayoutInflater.from(context).inflate(LayoutRes.com_talrotia_guide_revamp_quote_transition_version_c, null);
        } else {
            rootView = LayoutInflater.from(context).inflate(LayoutRes.com_talrotia_guide_revamp_quote_transition_version_b, null);
        }
        setContentView(rootView);
        initViews(context);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        // A ColorDrawable with no colour is transparent, so only the inflated layout's own
        // background is visible around the content.
        getWindow().setBackgroundDrawable(new ColorDrawable());
        // Back presses and outside touches cannot cancel the dialog; the key listener below closes
        // it on back only when closeable is true.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // A repeat count of 0 limits this to the first press of a held key. Returning
                // false hands the key back to the dialog, which does not close it because it is
                // not cancelable.
                if (keyCode == KeyEvent.KEYCODE_BACK &&
                        event.getRepeatCount() == 0) {
                    if (closeable) {
                        QuoteGuideDialog.this.dismiss();
                        return true;
                    }
                }
                return false;
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onDismissed();
                }
            }
        });
    }

    /**
     * Binds views and scales text, then branches on guideType: type 3 gets a single access button
     * that dismisses and confirms, types 2 and 4 get the pager flow, and type 2 also shows an
     * old-quote tip that only dismisses.
     */
    private void initViews(Context context) {
        ViewPager pager = rootView.findViewById(ViewIds.pager);
        final Button butAccess = rootView.findViewById(ViewIds.but_access);
        final ImageView imgClose = rootView.findViewById(ViewIds.img_close);
        // closeable is still false at this point in construction, so the root close icon starts
        // hidden.
        imgClose.setVisibility(closeable ? View.VISIBLE : View.GONE);
        titleTxt = rootView.findViewById(ViewIds.title_txt);
        contentTip = rootView.findViewById(ViewIds.content_tip);
        helpTip = rootView.findViewById(ViewIds.help_tip);
        oldQuoteTip = rootView.findViewById(ViewIds.old_quote_tip);
        buttonLayout = rootView.findViewById(ViewIds.but_access_layout);

        AppGlobals.setScaledTextSize(titleTxt, 30.0F);
        AppGlobals.setScaledTextSize(contentTip, 16.0F);
        AppGlobals.setScaledTextSize(helpTip, 14.0F);
        AppGlobals.setScaledTextSize(oldQuoteTip, 14.0F);

        if (guideType == 2) {
            // The button area is set to 90 for types 2 and 4 against 50 for type 3, in the units
            // setViewSize uses.
            AppGlobals.setViewSize(buttonLayout, LinearLayout.LayoutParams.MATCH_PARENT, 90);
            oldQuoteTip.setVisibility(View.VISIBLE);
            oldQuoteTip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            showAccountContent();
            String helpPre2 = AppGlobals.getResString(StringRes2.com_talrotia_quote_revamp_version_control_b_help_2);
            String helpPre1 = AppGlobals.getResString(StringRes2.com_talrotia_quote_revamp_version_control_b_help_1);
            setHelpLink(helpPre1, helpPre2);
        } else if (guideType == 3) {
            AppGlobals.setViewSize(buttonLayout, LinearLayout.LayoutParams.MATCH_PARENT, 50);
            oldQuoteTip.setVisibility(View.GONE);
            showAccountContent();
            String helpPre2 = AppGlobals.getResString(StringRes2.com_talrotia_quote_revamp_version_control_b_help_2);
            String helpPre1 = AppGlobals.getResString(StringRes2.com_talrotia_quote_revamp_version_control_b_help_1);
            setHelpLink(helpPre1, helpPre2);
        } else if (guideType == 4) {
            AppGlobals.setViewSize(buttonLayout, LinearLayout.LayoutParams.MATCH_PARENT, 90);
            showVersionCContent();
            String helpPre2 = AppGlobals.getResString(StringRes2.com_talrotia_quote_revamp_version_control_c_help_2);
            String helpPre1 = AppGlobals.getResString(StringRes2.com_talrotia_quote_revamp_version_control_c_help_1);
            setHelpLink(helpPre1, helpPre2);
        }

        // Only types 2 and 4 take the pager branch; type 3, and any other value, just wire the
        // access button.
        if (guideType != 2 && guideType != 4) {
            butAccess.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    QuoteGuideDialog.this.dismiss();
                    if (listener != null) {
                        listener.onConfirm();
                    }
                }
            });
        } else {
            // The order in which pages are added fixes the indices onPageSelected relies on: 0 is
            // the journey page, 1 the company page and 2 the end page.
            List<View> views = new ArrayList<>();
            View journeyView = LayoutInflater.from(context).inflate(LayoutRes.com_talrotia_guide_feature_new_quote_view_page1, null);
            final ImageView journeyClose = journeyView.findViewById(ViewIds.close);
            ((ImageView) journeyView.findViewById(ViewIds.img_guide)).setImageResource(DrawableRes.com_talrotia_quote_revamp_brand_new_quote_journey_guide);
            TransTextView journeyTitle = journeyView.findViewById(ViewIds.content1);
            TextView journeyContent = journeyView.findViewById(ViewIds.content2);
            journeyTitle.setText(AppGlobals.getResString(StringRes2.com_talrotia_quote_revamp_brand_new_quote_journey));
            journeyContent.setText(AppGlobals.getResString(StringRes2.com_talrotia_quote_revamp_brand_new_quote_journey2));
            View companyView = LayoutInflater.from(context).inflate(LayoutRes.com_talrotia_guide_feature_new_quote_view_page2, null);
            final ImageView companyClose = companyView.findViewById(ViewIds.close);
            companyPlaceholder = companyView.findViewById(ViewIds.img_placeHolder);
            companyPlayerView = companyView.findViewById(ViewIds.playerView);
            TransTextView companyTitle = companyView.findViewById(ViewIds.content1);
            TextView companyContent = companyView.findViewById(ViewIds.content2);
            companyTitle.setText(AppGlobals.getResString(StringRes2.com_talrotia_quote_revamp_brand_new_quote_company_dynamics));
            companyContent.setText(AppGlobals.getResString(StringRes2.com_talrotia_quote_revamp_brand_new_quote_company_dynamics2));
            View endView = LayoutInflater.from(context).inflate(LayoutRes.com_talrotia_guide_feature_new_quote_view_page5_new, null);
            Button butOk = endView.findViewById(ViewIds.but_ok);
            ImageView endClose = endView.findViewById(ViewIds.close);
            // The end page's close icon is hidden, so its exits are butOk and, in type 2, the hint
            // text.
            endClose.setVisibility(View.GONE);
            TextView hintTxt = endView.findViewById(ViewIds.inner_hint_txt);
            if (guideType == 2) {
                hintTxt.setVisibility(View.VISIBLE);
                hintTxt.setTextSize(14);
                hintTxt.setText(AppGlobals.getResString(StringRes2.com_talrotia_quote_revamp_version_control_b_old_quote_tip));
                // In type 2 the hint closes the dialog without onConfirm, just like the old-quote
                // tip.
                hintTxt.setOnClickListener(view -> onTipClicked(view));
            } else if (guideType == 4) {
                hintTxt.setVisibility(View.GONE);
                hintTxt.setOnClickListener(null);
            }
            views.add(journeyView);
            views.add(companyView);
            views.add(endView);
            ViewListPagerAdapter adapter = new ViewListPagerAdapter(views);
            pager.setAdapter(adapter);
            pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int i) {
                    try {
                        // The first page restarts the journey player and the second page restarts
                        // the company player, each from position 0. Exceptions are swallowed, so a
                        // released player cannot crash page changes.
                        if(i==0&&journeyPlayer!=null){
                            journeyPlayer.seekTo(0);
                            journeyPlayer.play();
                        }else if(i==1&&companyPlayer!=null){
                            companyPlayer.seekTo(0);
                            companyPlayer.play();
                        }
                    }catch (Exception e){

                    }
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });

            // The indicator follows the pager, so its dots track the three pages.
            CircleIndicator indicator = rootView.findViewById(ViewIds.indicator);
            indicator.setViewPager(pager);

            // One listener serves six views and tells them apart by view id. The three page close
            // icons all come from ViewIds.close and share an id, which does no harm because they
            // take the same dismiss path. The access button hides the mask layer and then either
            // reveals the pager layout or, for type 3, dismisses. Only butOk reports onConfirm
            // after dismissing.
            View.OnClickListener confirmListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == butAccess.getId() && rootView != null) {
                        View maskLayer = rootView.findViewById(ViewIds.mask_layer);
                        maskLayer.setVisibility(View.GONE);
                        if (guideType == 3) {
                            dismiss();
                        } else {
                            rootView.findViewById(ViewIds.vPagerLayout).setVisibility(View.VISIBLE);
                        }
                    } else if (v.getId() == journeyClose.getId() ||
                            v.getId() == companyClose.getId() ||
                            v.getId() == endClose.getId() ||
                            v.getId() == imgClose.getId() ||
                            v.getId() == butOk.getId()) {
                        QuoteGuideDialog.this.dismiss();
                        if (v.getId() == butOk.getId() && listener != null) {
                            listener.onConfirm();
                        }
                    }
                }
            };
            // Each player is built on AppGlobals.currentActivity and passed to setupRawVideoPlayer
            // with its view, placeholder, raw video and fallback resource; both are released in
            // dismiss().
            journeyPlayer = new ExoPlayer.Builder(AppGlobals.currentActivity).build();
            AppGlobals.setupRawVideoPlayer(journeyPlayerView,journeyPlaceholder,journeyPlayer,AppGlobals.quoteAnimationRes1,AppGlobals.errorResourceId);

            companyPlayer = new ExoPlayer.Builder(AppGlobals.currentActivity).build();
            AppGlobals.setupRawVideoPlayer(companyPlayerView,companyPlaceholder,companyPlayer,AppGlobals.quoteAnimationRes2,AppGlobals.placeholderResId);

            journeyClose.setOnClickListener(confirmListener);
            companyClose.setOnClickListener(confirmListener);
            endClose.setOnClickListener(confirmListener);
            imgClose.setOnClickListener(confirmListener);
            butAccess.setOnClickListener(confirmListener);
            butOk.setOnClickListener(confirmListener);
        }
    }

    /**
     * Closes without onConfirm, so the listener hears only onDismissed.
     */
    private void onTipClicked(View view) {
        dismiss();
    }

    /**
     * Joins text 1, the remote date and text 2 with single spaces, then bolds and colours the
     * first place the date occurs. With a 10-character text 1 and an 8-character date, the space
     * sits at 10 and both spans cover indices 11 up to 19, exclusive.
     */
    private void showAccountContent() {
        String date = RemoteConfig.getQuotePageTransitionEndDate();
        String detail = AppGlobals.getResString(StringRes2.com_talrotia_quote_revamp_version_control_b_content_txt_1) + " "
                + date + " " +  AppGlobals.getResString(StringRes2.com_talrotia_quote_revamp_version_control_b_content_txt_2);
        SpannableString spannableString = new SpannableString(detail);
        int stIndex = detail.indexOf(date);
        int endIndex = stIndex + date.length();
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), stIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(AppGlobals.getColorCompat(ColorRes.com_talrotia_feature_quote_indicator_selected_bg)), stIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentTip.setText(spannableString);
    }

    /**
     * Appends text 2 to text 1 and bolds the first occurrence of text 2; with lengths 12 and 6
     * that is normally indices 12 up to 18.
     */
    private void showVersionCContent() {
        String contentParams1 = AppGlobals.getResString(StringRes2.com_talrotia_quote_revamp_version_control_c_content_txt_2);
        String contentParams2 = AppGlobals.getResString(StringRes2.com_talrotia_quote_revamp_version_control_c_content_txt_1) + contentParams1;
        SpannableString spannableString = new SpannableString(contentParams2);
        int stIndex = contentParams2.indexOf(contentParams1);
        int endIndex = stIndex + contentParams1.length();
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), stIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentTip.setText(spannableString);
    }

    /**
     * Colours linkTxt, puts the help icon in front of it and makes icon and link a single
     * clickable span. The first occurrence of linkTxt in the joined string sets the positions, so
     * with an 11-character preTxt and a 7-character linkTxt the link starts at 11 and ends at 18.
     */
    private void setHelpLink(String preTxt, String linkTxt) {
        String connect = preTxt + linkTxt;
        SpannableStringBuilder builder = new SpannableStringBuilder(connect);
        int startIndex = connect.indexOf(linkTxt);
        int endIndex = startIndex + linkTxt.length();
        ForegroundColorSpan fcs = new ForegroundColorSpan(AppGlobals.getColorCompat(ColorRes.com_talrotia_revamp_version_control_help_team_bg));
        builder.setSpan(fcs, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // add icon
        Drawable d = ContextCompat.getDrawable(appContext, DrawableRes.com_talrotia_quote_revamp_version_control_help);
        if (d != null) {
            // The icon is 18 units scaled by the text scale factor and the screen density, e.g. 18
            // × 1.0 × 2.0 gives a 36 px square.
            int size = (int) ((float) 18 * AppGlobals.getScaleFactor() * AppGlobals.density);
            d.setBounds(0, 0, size, size);
            // Continuing the example, a space is inserted at 11 and the icon covers 11 to 12;
            // startIndex becomes 12 and endIndex 19, so the link text now sits at 12 to 19.
            VerticalCenterImageSpan imageSpan = new VerticalCenterImageSpan(d);
            builder.insert(startIndex, " ");  // add space
            builder.setSpan(imageSpan, startIndex, ++startIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);     // icon replaces the inserted space
            endIndex++;     // add one space length
        }

        ClickableSpan cs = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // The target is a string resource parsed as a URI and opened with ACTION_VIEW from
                // the current activity returned by AuxiliaryUtil.
                Uri uri = Uri.parse(AppGlobals.getResString(StringRes2.com_talrotia_whatapp_revamp));
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                AuxiliaryUtil.getCurActivity().startActivity(it);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Keeps the help colour, drops the underline and clears the background, so the
                // link reads as plain coloured text.
                super.updateDrawState(ds);
                ds.setColor(AppGlobals.getColorCompat(ColorRes.com_talrotia_revamp_version_control_help_team_bg));
                ds.setUnderlineText(false);
                ds.bgColor = Color.TRANSPARENT;
            }
        };
        // The pre-decrement moves the start back onto the icon, so in the example the clickable
        // span covers 11 to 19 and the icon and the link form one tap target.
        builder.setSpan(cs, --startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        helpTip.setText(builder);
        // A ClickableSpan gets taps only with LinkMovementMethod; the transparent highlight hides
        // the pressed-state flash.
        helpTip.setMovementMethod(LinkMovementMethod.getInstance());
        helpTip.setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * Draws the icon centred on the line's text height rather than sitting on the baseline; its
     * size comes from the bounds set before the span was created.
     */
    public class VerticalCenterImageSpan extends ImageSpan {

        public VerticalCenterImageSpan(Drawable drawable) {
            super(drawable);
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int st, int end, float x, int top, int y, int bottom, Paint paint) {
            Drawable drawable = getDrawable();
            if (drawable != null) {
                Paint.FontMetricsInt fm = paint.getFontMetricsInt();
                // Lifts the icon from the line bottom by half the difference between font height
                // and icon height. With bottom 60, 36 px bounds, ascent -40 and descent 10: (50 /
                // 2 − 36 / 2) = 7, so transY = 60 − 36 − 7 = 17, and the icon spans 17 to 53.
                int transY = bottom - drawable.getBounds().bottom - ((fm.descent - fm.ascent) / 2 - drawable.getBounds().height() / 2);
                canvas.save();
                canvas.translate(x, transY);
                drawable.draw(canvas);
                canvas.restore();
            }
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            Drawable drawable = getDrawable();
            if (drawable != null) {
                Rect bound = drawable.getBounds();
                return bound.right;
            } else {
                return 0;
            }
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        try {
            QuoteHelper.isFlagD = false;
            if(journeyPlayer!=null) {
                journeyPlayer.release();
                journeyPlayer = null;
            }
            if(companyPlayer!=null) {
                companyPlayer.release();
                companyPlayer = null;
            }
        }catch (Exception e){

        }
    }

    @Override
    public void show() {
        super.show();
        try {
            QuoteHelper.isFlagD = true;
            if (guidePrefs != null) {
                String actionKey = RevampUtils.getVersionGuideKey(guideType);
                int currentOpen = guidePrefs.getInt(actionKey, 0);
                guidePrefs.edit().putInt(actionKey, ++currentOpen).apply();
                RevampUtils.saveVersionPopupDay();
            }
        }catch (Exception e){

        }
    }
}
