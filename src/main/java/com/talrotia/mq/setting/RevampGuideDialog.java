/*
 * Builds a modal onboarding dialog. Its first screen holds a title, some content text and a help
 * line whose tail is a tinted, tappable link with an inline icon; an access button reveals a
 * five-page ViewPager with a circle indicator. Pages two and three each hold a video player that
 * restarts from the beginning whenever its page is selected. show and dismiss keep
 * QuoteHelper.isGuideShowing in step with visibility, and dismiss also releases both players. A
 * GuideActionListener is told about OK taps and, through the dismiss listener, about each
 * dismissal.
 */
package com.talrotia.mq.setting;

import com.talrotia.library.android.util.QuoteHelper;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.talrotia.android.iq.R;
import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.components.CircleIndicator;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import java.util.ArrayList;
import java.util.List;

import app.pager.ViewListPagerAdapter;

public class RevampGuideDialog extends Dialog{
    private View rootView;
    private Context context;
    private ImageView placeHolder1;
    private StyledPlayerView playerView1;

    private ImageView placeHolder2;
    private StyledPlayerView playerView2;

    /**
     * The two players back the videos on pages two and three. dismiss sets them to null, so the
     * page listener skips them once the dialog is closed.
     */
    private ExoPlayer player1;
    private ExoPlayer player2;
    private TextView titleTxt,contentTip,helpTip;
    private LinearLayout accessLayout;
    /**
     * Controls both whether the key listener closes the dialog on Back and whether the top close
     * icon is shown.
     */
    private boolean dismissOnBack;
    public RevampGuideDialog(Context context, boolean dismissOnBack) {
        super(context);
        this.context = context;
        this.dismissOnBack = dismissOnBack;
        // initViews runs after setContentView, because it looks its views up in rootView.
        rootView = LayoutInflater.from(context).inflate(R.layout.com_talrotia_guide_revamp_quote_transition_version_c, null);
        setContentView(rootView);
        initViews(context);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        // Window attributes are applied after setContentView, giving a full-width dialog as tall
        // as its content, centred on screen.
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        // A ColorDrawable built with no arguments has colour 0, so the default dialog frame is
        // replaced by a transparent background.
        getWindow().setBackgroundDrawable(new ColorDrawable());
        // With cancelling off, neither Back nor a tap outside closes the dialog on its own. The
        // key listener below is the only route for Back.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // A repeat count of 0 means only the first key-down event acts, so holding Back
                // does not call dismiss again. If dismissOnBack is false, false is returned and
                // Back is left to normal handling, which does nothing here because cancelling is
                // off.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && dismissOnBack) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });
        // Every dismissal, including those from the close buttons and the OK button, ends up in
        // notifyDismissed.
        setOnDismissListener(dialog -> notifyDismissed(dialog));
    }

    private void initViews(Context context){
        titleTxt = rootView.findViewById(R.id.title_txt);
        titleTxt.setText(AppGlobals.getResString(R.string.com_talrotia_quote_revamp_version_control_setting_title));
        ImageView brand_top_iv = rootView.findViewById(R.id.revamp_brand_top_iv);
        brand_top_iv.setVisibility(View.VISIBLE);
        ViewPager pager = rootView.findViewById(R.id.pager);
        final Button accessButton = rootView.findViewById(R.id.but_access);
        ImageView close= rootView.findViewById(R.id.img_close);
        // The top close icon appears only when the dialog may be dismissed with Back.
        close.setVisibility(dismissOnBack ? View.VISIBLE : View.GONE);
        contentTip = rootView.findViewById(R.id.content_tip);
        helpTip = rootView.findViewById(R.id.help_tip);
        AppGlobals.setScaledTextSize(titleTxt,30f);
        AppGlobals.setScaledTextSize(contentTip,16f);
        AppGlobals.setScaledTextSize(helpTip,14f);
        accessLayout = rootView.findViewById(R.id.but_access_layout);
        // The access button row is given full width and a height of 90, in whatever unit
        // AppGlobals.setViewSize uses.
        AppGlobals.setViewSize(accessLayout,ViewGroup.LayoutParams.MATCH_PARENT,90);
        contentTip.setText(AppGlobals.getResString(R.string.com_talrotia_quote_revamp_version_control_setting_content_txt));

        String helpTxt = AppGlobals.getResString(R.string.com_talrotia_quote_revamp_version_control_setting_help_1);
        String  boldText = AppGlobals.getResString(R.string.com_talrotia_quote_revamp_version_control_setting_help_2);
        setHelpText(helpTxt,boldText);

        final List<View> views = new ArrayList<>();
        LayoutInflater mLi = LayoutInflater.from(context);

        //page1
        View vPager1 = mLi.inflate(R.layout.com_talrotia_guide_feature_new_quote_view_page1, null);
        final ImageView close1 = vPager1.findViewById(R.id.close);
        ImageView imgGuide1 = vPager1.findViewById(R.id.img_guide);
        imgGuide1.setImageResource(R.drawable.com_talrotia_quote_revamp_brand_new_quote_journey_guide);
        TransTextView content1Txt1 = vPager1.findViewById(R.id.content1);
        TextView content2Txt1 = vPager1.findViewById(R.id.content2);
        content1Txt1.setText(AppGlobals.getResString(R.string.com_talrotia_quote_revamp_brand_new_quote_journey));
        content2Txt1.setText(AppGlobals.getResString(R.string.com_talrotia_quote_revamp_brand_new_quote_journey2));

        //page2
        View vPager2 = mLi.inflate(R.layout.com_talrotia_guide_feature_new_quote_view_page2, null);
        final ImageView close2 = vPager2.findViewById(R.id.close);
        placeHolder1 = vPager2.findViewById(R.id.img_placeHolder);
        playerView1= vPager2.findViewById(R.id.playerView);
        TransTextView content1Txt2 = vPager2.findViewById(R.id.content1);
        TextView content2Txt2 = vPager2.findViewById(R.id.content2);
        content1Txt2.setText(AppGlobals.getResString(R.string.com_talrotia_quote_revamp_brand_new_quote_understanding_icons));
        content2Txt2.setText(AppGlobals.getResString(R.string.com_talrotia_quote_revamp_brand_new_quote_understanding_icons2));

        //page3
        View vPager3 = mLi.inflate(R.layout.com_talrotia_guide_feature_new_quote_view_page2, null);
        final ImageView close3 = vPager3.findViewById(R.id.close);
        placeHolder2 = vPager3.findViewById(R.id.img_placeHolder);
        playerView2= vPager3.findViewById(R.id.playerView);
        TransTextView content1Txt3 = vPager3.findViewById(R.id.content1);
        TextView content2Txt3 = vPager3.findViewById(R.id.content2);
        content1Txt3.setText(AppGlobals.getResString(R.string.com_talrotia_quote_revamp_brand_new_quote_company_dynamics));
        content2Txt3.setText(AppGlobals.getResString(R.string.com_talrotia_quote_revamp_brand_new_quote_company_dynamics2));

        //page4
        View vPager4 = mLi.inflate(R.layout.com_talrotia_guide_feature_new_quote_view_page1, null);
        final ImageView close4 = vPager4.findViewById(R.id.close);
        ImageView imgGuide4 = vPager4.findViewById(R.id.img_guide);
        imgGuide4.setImageResource(R.drawable.com_talrotia_quote_revamp_brand_new_quote_offline_updates_guide);
        TransTextView content1Txt4 = vPager4.findViewById(R.id.content1);
        TextView content2Txt4 = vPager4.findViewById(R.id.content2);
        // close_img is just a final alias of the top close icon, so the anonymous click listener
        // can compare against it.
        final ImageView close_img = close;
        content1Txt4.setText(AppGlobals.getResString(R.string.com_talrotia_quote_revamp_brand_new_quote_offline_updates));
        content2Txt4.setText(AppGlobals.getResString(R.string.com_talrotia_quote_revamp_brand_new_quote_offline_updates2));

        //page5
        View vPager5 = mLi.inflate(R.layout.com_talrotia_guide_feature_new_quote_view_page5_new, null);
        final Button otkButton = vPager5.findViewById(R.id.but_ok);
        final ImageView close5 = vPager5.findViewById(R.id.close);
        // Only the last page has its close icon made visible here; the other pages keep whatever
        // their layouts declare.
        close5.setVisibility(View.VISIBLE);

        views.add(vPager1);
        views.add(vPager2);
        views.add(vPager3);
        views.add(vPager4);
        views.add(vPager5);
        // The order of this list fixes the page indices that onPageSelected relies on: index 1 is
        // playerView1 and index 2 is playerView2.
        pager.setAdapter(new ViewListPagerAdapter(views));
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int i) {
                try {
                    // When page 1 or 2 is selected, its video is rewound to the start and played.
                    // Any exception from the player is caught and dropped, so the page change
                    // still goes through.
                    if (i == 1 && player1 != null) {
                        player1.seekTo(0);
                        player1.play();
                    } else if (i == 2 && player2 != null) {
                        player2.seekTo(0);
                        player2.play();
                    }
                } catch (Exception e) {
                }
            }
            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        CircleIndicator indicator = rootView.findViewById(R.id.indicator);
        indicator.setViewPager(pager);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Buttons are matched by view id, not by reference. The pages that share a layout
                // also share the close id, so any close icon matches the same branch.
                if (v.getId() == accessButton.getId() && rootView != null) {
                    // The access button hides the mask layer and shows the pager layout. It does
                    // not close the dialog.
                    rootView.findViewById(R.id.mask_layer).setVisibility(View.GONE);
                    rootView.findViewById(R.id.vPagerLayout).setVisibility(View.VISIBLE);
                } else if (v.getId() == close1.getId()
                        ||v.getId() == close2.getId()
                        ||v.getId() == close3.getId()
                        ||v.getId() == close4.getId()
                        ||v.getId() == close5.getId()
                        ||v.getId() == close_img.getId()
                        ||v.getId() == otkButton.getId()) {
                    // The dialog is dismissed before onOkClick runs, so the players are already
                    // released when the listener is called.
                    dismiss();
                    if(v.getId() == otkButton.getId() && listener != null){
                        listener.onOkClick();
                    }
                }
            }
        };

        // Both players are built with AppGlobals.currentActivity, not with the dialog's context,
        // and they exist as soon as the dialog is constructed, before show.
        player1 = new ExoPlayer.Builder (AppGlobals.currentActivity).build();
        AppGlobals.setupRawVideoPlayer(playerView1,placeHolder1,player1, AppGlobals.quoteAnimationRes1,AppGlobals.errorResourceId);
        player2 = new ExoPlayer.Builder (AppGlobals.currentActivity).build();
        AppGlobals.setupRawVideoPlayer(playerView2,placeHolder2,player2,AppGlobals.quoteAnimationRes2,AppGlobals.placeholderResId);

        close1.setOnClickListener(clickListener);
        close2.setOnClickListener(clickListener);
        close3.setOnClickListener(clickListener);
        close4.setOnClickListener(clickListener);
        close5.setOnClickListener(clickListener);
        close.setOnClickListener(clickListener);
        accessButton.setOnClickListener(clickListener);
        otkButton.setOnClickListener(clickListener);

    }
    private GuideActionListener listener;
    /**
     * Called from the dismiss listener set in the constructor; it does nothing if no
     * GuideActionListener has been registered.
     */
    private void notifyDismissed( DialogInterface dialog) {
        if (listener != null) {
            listener.onDismissed();
        }
    }
    /**
     * Appends boldText to helpText, tints it, puts an icon in front of it and makes the icon plus
     * the bold text one clickable span. For example, "Ask " + "us" gives "Ask us", with startIndex
     * 4 and endIndex 6. Inserting a space at 4 gives "Ask  us", the image span covers 4 to 5, the
     * indices move to 5 and 7, and the clickable span covers 4 to 7.
     */
    private void setHelpText(String helpText,String boldText) {
        String fullText = helpText + boldText;
        SpannableStringBuilder spannable = new SpannableStringBuilder(fullText);
        // indexOf returns the first match, so if boldText also appears inside helpText, the spans
        // land on that earlier copy.
        int startIndex = fullText.indexOf(boldText);
        int endIndex = startIndex + boldText.length();
        int color = AppGlobals.getColorCompat(R.color.com_talrotia_revamp_version_control_help_team_bg);
        spannable.setSpan(new ForegroundColorSpan(color), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The icon is square and 18 units scaled by the app scale factor and screen density, for
        // example 18 × 1.0 × 2.0 = 36 px.
        int iconSize = (int) (18 * AppGlobals.getScaleFactor() * AppGlobals.density);
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.com_talrotia_quote_revamp_version_control_help);
        if (drawable != null) {
            drawable.setBounds(0, 0, iconSize, iconSize);
            CenteredImageSpan imageSpan = new CenteredImageSpan(drawable);
            // The inserted space holds the icon. The colour span already set is exclusive at its
            // start, so it moves right with the bold text and does not cover the icon.
            spannable.insert(startIndex, " ");
            spannable.setSpan(imageSpan, startIndex, startIndex + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            startIndex += 1;
            endIndex += 1;
        }

        // Starting at startIndex-1 brings the icon's space into the tappable range, so tapping the
        // icon also opens the link.
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse(AppGlobals.getResString(R.string.com_talrotia_whatapp_revamp));
                Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                // The link opens in whatever app handles ACTION_VIEW for the parsed URI, started
                // from the activity AuxiliaryUtil reports as current.
                AuxiliaryUtil.getCurActivity().startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // Uses the same colour as the foreground span and removes the underline and
                // background that ClickableSpan normally draws.
                ds.setColor(AppGlobals.getColorCompat(R.color.com_talrotia_revamp_version_control_help_team_bg));
                ds.setUnderlineText(false);
                ds.bgColor = Color.TRANSPARENT;
            }
        }, startIndex-1, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        helpTip.setText(spannable);
        // LinkMovementMethod makes the clickable span react to taps. The transparent highlight
        // hides the press highlight.
        helpTip.setMovementMethod(LinkMovementMethod.getInstance());
        helpTip.setHighlightColor(Color.TRANSPARENT);
    }


    // Image span drawn vertically centred on the text line.
    public class CenteredImageSpan extends ImageSpan {
        public CenteredImageSpan(Drawable drawable) {
            super(drawable);
        }

        @Override
        public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
            Drawable b = getDrawable();
            if (b == null) {
                return;
            }
            Paint.FontMetricsInt fm = paint.getFontMetricsInt();
            // The first step puts the drawable's bottom on the line bottom. The second moves it up
            // by half the text height minus half the icon height. For example, with bottom 100, an
            // icon 36 high and a text height of 50: 100 - 36 = 64, then 64 - (25 - 18) = 57. Both
            // halves use integer division.
            int transY = bottom - b.getBounds().bottom;

            transY -= ((fm.descent - fm.ascent) / 2 - b.getBounds().height() / 2);

            // save and restore keep the translation from affecting anything drawn on the same
            // canvas afterwards.
            canvas.save();
            canvas.translate(x, transY);
            b.draw(canvas);
            canvas.restore();
        }

        @Override
        public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            Drawable b = getDrawable();
            if (b == null) {
                return 0;
            }
            // Only the width, taken from the bounds set in setHelpText, is reported. fm is not
            // changed, so the icon does not alter the line height.
            return b.getBounds().right;
        }
    }

    /**
     * super.dismiss runs first. Because each player is nulled after release, calling dismiss again
     * does not release a player twice. Exceptions in the cleanup are caught and dropped.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        try {
            QuoteHelper.isGuideShowing = false;
            if (player1 != null) {
                player1.release();
                player1 = null;
            }
            if (player2 != null) {
                player2.release();
                player2 = null;
            }
        } catch (Exception e) {
        }

    }

    public void setGuideListener(GuideActionListener l){
        listener = l;
    }
    public interface GuideActionListener{
        void onOkClick();
        void onDismissed(); //when dialog dismissed
    }

    @Override
    public void show() {
        super.show();
        // The flag is set only after super.show returns.
        QuoteHelper.isGuideShowing =true;
    }

}
