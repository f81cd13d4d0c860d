/*
 * Static UI helpers for the VELBENIX screens. The popup methods build a PopupWindow on first use
 * and then toggle it, so callers keep the returned window and pass it back in on the next call.
 * The URL builders share the period list from getPeriodLabels, turned into query text by
 * periodQueryParam, and append the auth query. The greyout texts and the display stage are loaded
 * lazily from the general preferences into static caches. saveDisplayStage writes those
 * preferences and reloadGreyoutMessages reads them back into the caches. The remaining methods
 * read theme colors, format dates, lay out pinned headers and check list positions.
 */
package app.velbenix;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.guide.GuideManager;
import app.marketdata.MarketDataCache;
import app.remoteconfig.RemoteConfig;
import app.res.AttrRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;
import quote.fields.LocalizedName;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LiveDataBus;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.pinnedheader.recyclerview.PinnedHeaderAdapter;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.contants.LiveDataBusKeys;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.SettingHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Has only static members and is abstract, so it is used without instances; the public static
 * fields are mutable state shared across the whole process.
 */
public abstract class VelbenixUiHelper {

    /**
     * Concatenation yields the strings "1" here and "-1" on the next line.
     */
    public static String defaultFlagOn = "" + 1;
    public static String defaultFlagOff = "" + (-1);
    public static boolean pendingRefresh = false;
    /** Set while the next guide popup waits for guide 33 to close (UserGuideDialog). */
    public static boolean pendingNextPopup = false;
    public static int lastSelectedPosition;
    public static int selectedTab;
    public static int scrollOffset;
    public static int pageNumber;
    public static int sortColumn;
    public static int listPosition;
    public static int defaultSpanCount = 2;
    public static boolean isFilterApplied;
    public static boolean isLoading;
    public static String searchKeyword = "";
    /**
     * Raw lists, so they accept elements of any type and readers must cast.
     */
    public static List participantList = new ArrayList<>();
    public static List stockList = new ArrayList<>();
    public static int pageStart = 0;
    public static int pageCount = 0;
    public static boolean hasMoreData = false;
    // -1 until it has been read from the preferences
    private static int displayStage = -1;

    /**
     * getPeriodLabels clears and refills this same list on every call, so any code holding a
     * reference sees its contents replaced.
     */
    public static List<String> periodLabels = new ArrayList<>();
    public static String defaultSortColumn = "3";
    public static String defaultPeriodType = "D";
    public static String defaultPeriodValue = "6";
    public static String defaultPeriodUnit = "D";
    /**
     * The three greyout caches stay null until first read; null means not loaded yet, which the
     * getters test before going to the preferences.
     */
    private static String greyoutMessageSc = null;
    private static String greyoutMessageTc = null;
    private static String greyoutMessageEng = null;

    /**
     * Toggles a participant-holding info popup anchored at the center of v's window, building it
     * only when mPopWin is null. Unlike the other two popup methods, this one returns the window
     * even after dismissing it, so the caller can reuse the same instance.
     */
    public static PopupWindow showParticipantHoldingPopup(final View v, PopupWindow mPopWin) {
        try {
            if (mPopWin == null) {
                // Width is 300 units scaled by the app factor and screen density; with a factor of
                // 1 and density 3 it is 900 px.
                int width = (int) (300 * AppJumpUtil.getScaleFactor() * AppJumpUtil.density);
                final PopupWindow popupWindow = new PopupWindow(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                mPopWin = popupWindow;
                View view = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(LayoutRes.com_talrotia_velbenix_detail_paticipant_holding_pop_ly, null);
                Button btn_ok = (Button) view.findViewById(ViewIds.btn_ok);
                AppJumpUtil.setScaledTextSize(btn_ok, 16);
                TextView tv_1 = (TextView) view.findViewById(ViewIds.text1);
                TextView tv_2 = (TextView) view.findViewById(ViewIds.text2);
                AppJumpUtil.setScaledTextSize(tv_1, 14);
                AppJumpUtil.setScaledTextSize(tv_2, 14);
                SwitchCompat switchCompat = (SwitchCompat) view.findViewById(ViewIds.mode_btn);
                // The switch starts from the stored data-mode preference, which defaults to true
                // when nothing has been saved.
                switchCompat.setChecked(AppJumpUtil.getGeneralPreferences().getBoolean("pref_velbenix_detail_participant_data_mode", true));
                // The listener is attached after setChecked, so setting the initial state does not
                // write the preference or post a bus event.
                switchCompat.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    onDataModeChanged(buttonView, isChecked);
                });
                mPopWin.setContentView(view);
                // A background drawable is set so the outside-touch setting below takes effect.
                mPopWin.setBackgroundDrawable(new BitmapDrawable());
                mPopWin.setFocusable(true);
                mPopWin.setOutsideTouchable(true);
                // Dismissal can come from the button, an outside touch or a second call, and every
                // path restores the window alpha here.
                mPopWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        setWindowAlpha(1f);
                    }
                });
                btn_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // popupWindow is the final local captured by the listener and is the same
                        // object as mPopWin.
                        if (popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                    }
                });
            }
            // A second call with the same window closes it rather than showing it twice.
            if (mPopWin.isShowing()) {
                mPopWin.dismiss();
            } else {
                // The activity window is dimmed before the popup appears, and the dismiss listener
                // undoes the dim.
                setWindowAlpha(0.4f);
                mPopWin.showAtLocation(v, Gravity.CENTER, 0, 0);
            }
        } catch (Exception e) {
            // On failure the stack trace is printed and mPopWin is still returned, which may be a
            // newly built window that never showed.
            e.printStackTrace();
        }
        return mPopWin;
    }

    /**
     * Passes guide 45 to saveViewLocation, which does nothing once that guide has been seen.
     */
    public static void showIfSameFragment(RefreshContentFragment fragment, RefreshContentFragment velbenixContentFragment, ImageView fstImageView) {
        // Shows guide 45 only when the given fragment is the VELBENIX content fragment itself,
        // compared by reference.
        if (fragment != null && fragment == velbenixContentFragment) {
            VelbenixUiHelper.saveViewLocation(fstImageView, 45);
        }
    }

    /**
     * Waits for a layout pass in which the view is visible, then shows the guide at the view's
     * screen position. An already-seen guide returns at once, before any listener is registered.
     */
    public static void saveViewLocation(ImageView loadingView, int guideId) {
        if (!GuideManager.isGuideUnseen(guideId))
            return;
        try {
            loadingView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    // Layout passes while the view is hidden or gone are skipped, and the listener
                    // stays registered for a later pass.
                    if (loadingView.getVisibility() == View.VISIBLE) {
                        try {
                            int[] location = new int[2];
                            loadingView.getLocationOnScreen(location);
                            GuideManager.showGuideForIds(guideId, location);
                            // The listener removes itself only after the guide was shown; if
                            // showGuideForIds throws, removal is skipped and the next layout pass
                            // tries again.
                            loadingView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Toggles the total-holding info popup like showParticipantHoldingPopup but without the
     * data-mode switch. It returns null after a dismiss, so a caller that stores the result builds
     * a fresh window on its next call.
     */
    public static PopupWindow showTotalHoldingPopup(View view, PopupWindow mPopWin) {
        try {
            if (mPopWin == null) {
                int width = (int) (300 * AppJumpUtil.getScaleFactor() * AppJumpUtil.density);
                final PopupWindow popupWindow = new PopupWindow(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                mPopWin = popupWindow;
                View v = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(LayoutRes.com_talrotia_velbenix_paticipant_total_holding_pop_ly, null);
                Button btn_ok = (Button) v.findViewById(ViewIds.btn_ok);
                TextView tv_1 = (TextView) v.findViewById(ViewIds.text1);
                TextView tv_2 = (TextView) v.findViewById(ViewIds.text2);
                AppJumpUtil.setScaledTextSize(btn_ok, 16);
                AppJumpUtil.setScaledTextSize(tv_1, 14);
                AppJumpUtil.setScaledTextSize(tv_2, 14);
                mPopWin.setContentView(v);
                mPopWin.setBackgroundDrawable(new BitmapDrawable());
                mPopWin.setFocusable(true);
                mPopWin.setOutsideTouchable(true);
                mPopWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        setWindowAlpha(1f);
                    }
                });
                btn_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                    }
                });
            }
            // When the window is already showing, this call only closes it, and the dismiss
            // listener restores the alpha.
            if (mPopWin.isShowing()) {
                mPopWin.dismiss();
                // A dismissed popup is not handed back
                return null;
            } else {
                setWindowAlpha(0.4f);
                // With a null view the window is still dimmed, but the popup is not shown.
                if (view != null) {
                    mPopWin.showAtLocation(view, Gravity.CENTER, 0, 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mPopWin;
    }

    // Info popup showing a title and its content
    public static PopupWindow showDepositInfoPopup(final View v, PopupWindow mPopWin, String title, String content) {
        try {
            if (mPopWin == null) {
                // The popup covers the whole window, and the inner layout is sized to 300 wide
                // below. It has no dismiss listener because this method never changes the window
                // alpha.
                final PopupWindow popupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                mPopWin = popupWindow;
                View view = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(LayoutRes.com_talrotia_forex_deposit_info_pop, null);
                Button btn_ok = (Button) view.findViewById(ViewIds.but_ok);
                TransTextView tv_title = (TransTextView) view.findViewById(ViewIds.text);
                TextView tv_content = (TextView) view.findViewById(ViewIds.content);
                // Title and content are set only while building; when an existing mPopWin is
                // passed in, the new title and content are not applied. Blank values show "--".
                tv_content.setText(StringUtil.isBlank(content) ? "--" : content);
                tv_title.setText(StringUtil.isBlank(title) ? "--" : title);
                View mainLinearLayout = view.findViewById(ViewIds.main_linearlayout);
                AppJumpUtil.setViewSize(mainLinearLayout, 300, ViewGroup.LayoutParams.WRAP_CONTENT);
                mPopWin.setContentView(view);
                mPopWin.setBackgroundDrawable(new BitmapDrawable());
                mPopWin.setFocusable(true);
                mPopWin.setOutsideTouchable(true);
                btn_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                    }
                });
            }
            if (mPopWin.isShowing()) {
                mPopWin.dismiss();
                // A dismissed popup is not handed back
                return null;
            } else {
                // This popup is shown without dimming the activity window.
                mPopWin.showAtLocation(v, Gravity.CENTER, 0, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mPopWin;
    }

    /**
     * Sets the alpha of the whole current activity window. 0.4 dims it while a popup shows, and 1
     * restores full opacity. FLAG_DIM_BEHIND is added on each call and never cleared here.
     * Requires AppJumpUtil.currentActivity to be set; the popup methods catch what this throws.
     */
    public static void setWindowAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = AppJumpUtil.currentActivity
                .getWindow().getAttributes();
        lp.alpha = bgAlpha;
        AppJumpUtil.currentActivity.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        AppJumpUtil.currentActivity.getWindow().setAttributes(lp);
    }

    /**
     * Shows the heavy-weighted tag only when flag is Y, ignoring case and surrounding spaces. The
     * view is hidden first, so a reused view left visible from an earlier bind is hidden for any
     * other flag.
     */
    public static void bindHeavyWeightedTag(String flag, TransTextView tagView, int... size) {
        tagView.setVisibility(View.GONE);
        if (StringUtil.isBlank(flag)) {
            return;
        }
        // Trim and uppercase make " y " match: it becomes "Y", and equalsIgnoreCase accepts it.
        if ("Y".equalsIgnoreCase(flag.trim().toUpperCase())) {
            tagView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_velbenix_participants_holding_list_heavy_weighted));
            // Use the passed size if there is one, else 9
            if (size != null && size.length > 0) {
                tagView.setTextSize(size[0]);
            } else {
                tagView.setTextSize(9);
            }
            tagView.setPadding(6, 3, 6, 3);
            tagView.setVisibility(View.VISIBLE);
            // Attribute indices follow this array order: 0 is the background color and 1 is the
            // text color. Both default to white when the theme lacks them.
            TypedArray ta = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[]{
                    AttrRes.com_talrotia_velbenix_heavy_weighted_bg,
                    AttrRes.com_talrotia_velbenix_heavy_weighted_text
            });
            GradientDrawable drawable = new GradientDrawable();
            // Corner radius follows the same scaling as the popup width: a factor of 1 and density
            // 3 give 9 px.
            drawable.setCornerRadius(3 * AppJumpUtil.getScaleFactor() * AppJumpUtil.density);
            drawable.setColor(ta.getColor(0, Color.WHITE));
            VelbenixUiHelper.setViewBackground(tagView, drawable);
            tagView.setTextColor(ta.getColor(1, Color.WHITE));
            // The TypedArray is recycled after both colors are read, and the theme lookup is done
            // only on the visible-tag branch.
            ta.recycle();
        }
    }

    /**
     * Measures and lays out a pinned header view by hand, because the header is not laid out as a
     * normal child. It does nothing unless the view has a layout request pending.
     */
    public static void layoutPinnedHeader(View headerView, RecyclerView mRecyclerView) {
        if (headerView.isLayoutRequested()) {
            int widthSpec;
            ViewGroup.MarginLayoutParams lp;
            // Only RecyclerView and LinearLayout layout params are accepted; any other type, or no
            // params at all, reaches the NullPointerException below.
            if (headerView.getLayoutParams() instanceof RecyclerView.LayoutParams) {
                lp = (RecyclerView.LayoutParams) headerView.getLayoutParams();
            } else if (headerView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                lp = (LinearLayout.LayoutParams) headerView.getLayoutParams();
            } else {
                lp = null;
            }
            if (lp != null) {
                // Width is exact: the list's measured width minus the header's horizontal margins.
                // For example, 1080 minus 16 and 16 gives 1048.
                widthSpec = View.MeasureSpec.makeMeasureSpec(
                        mRecyclerView.getMeasuredWidth() - lp.leftMargin - lp.rightMargin, View.MeasureSpec.EXACTLY);
            } else {
                throw new NullPointerException("PinnedHeaderItemDecoration");
            }
            int heightSpec;
            // A fixed positive height is used exactly. WRAP_CONTENT, MATCH_PARENT and 0 all fall
            // through to UNSPECIFIED, so the header takes its natural height.
            if (lp.height > 0) {
                heightSpec = View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY);
            } else {
                heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            }
            headerView.measure(widthSpec, heightSpec);
            // The header is placed at the origin with its measured size.
            headerView.layout(0, 0, headerView.getMeasuredWidth(), headerView.getMeasuredHeight());
        }
    }

    /**
     * Blank is as judged by StringUtil.isBlank and is shown as "--".
     */
    public static String orDashIfEmpty(String value) {
        return StringUtil.isBlank(value) ? "--" : value;
    }

    /**
     * Map the period-label index to the corresponding API period query parameter.
     */
    private static String periodQueryParam(int positon) {
        // The labels are rebuilt from string resources on every call, so matching always uses text
        // in the current language.
        List labels = getPeriodLabels();
        if (labels == null || labels.size() == 0) {
            return "";
        }
        // Position indexes the five labels and must be 0 to 4. Checks run in order by substring,
        // and anything unmatched, including the last label, gives monthly 6. Position 1 gives
        // "&intervalType=daily&interval=5".
        String all = (String) labels.get(positon);
        if (all.contains(AppJumpUtil.getResString(StringRes2.com_talrotia_broker_period_1day))) {
            return "&intervalType=daily&interval=" + 1;
        } else if (all.contains(AppJumpUtil.getResString(StringRes2.com_talrotia_broker_period_5day))) {
            return "&intervalType=daily&interval=" + 5;
        } else if (all.contains(AppJumpUtil.getResString(StringRes2.com_talrotia_broker_period_1mth))) {
            return "&intervalType=monthly&interval=" + 1;
        } else if (all.contains(AppJumpUtil.getResString(StringRes2.com_talrotia_broker_period_3mth))) {
            return "&intervalType=monthly&interval=" + 3;
        } else {
            return "&intervalType=monthly&interval=" + 6;
        }
    }

    // Formats a timestamp as dd/MM
    public static String formatDayMonth(long ms) {
        // Zero or negative times give an empty string instead of a date.
        if (ms <= 0) return "";
        // Format and calendar come from StringUtil, so their time zone and locale settings apply
        // here.
        DateFormat sdf = StringUtil.getSimpleDateFormat("dd/MM");
        Calendar cal = StringUtil.getCalendar();
        cal.setTimeInMillis(ms);
        return sdf.format(cal.getTime());
    }

    // Formats a yyyy-MM-dd date as dd/MM
    public static String formatIsoDateAsDayMonth(String dateStr) {
        if (StringUtil.isBlank(dateStr)) return "";
        try {
            // Parses with the default time zone. A parse failure gives an empty string, and so
            // does a date at or before the epoch, because formatDayMonth rejects times of 0 or
            // less.
            long ms = new SimpleDateFormat("yyyy-MM-dd").parse(dateStr).getTime();
            return formatDayMonth(ms);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static int getDisplayStage() {
        // Reads the preference once, defaulting to 0. After that the cached value is returned, and
        // saveDisplayStage writes the preference without touching this field.
        if (displayStage == -1) {
            displayStage = AppJumpUtil.getGeneralPreferences().getInt("velbenix_display_stage", 0);
        }
        return displayStage;
    }

    /**
     * Builds the participant-change query. Index 0, 1 and 2 ask for the top 5, 10 and 20; any
     * other index asks for 5. id is concatenated as given.
     */
    public static String buildParticipantChangeUrl(int positon, String id, int index) {
        int topN;
        switch (index) {
            case 0:
                topN = 5;
                break;  // 前五變化
            case 1:
                topN = 10;
                break;  // 前十變化
            case 2:
                topN = 20;
                break;  // 前二十變化
            default:
                topN = 5;
                break;
        }
        // The needSC parameter is added only when checkLan(SC) is true, the Simplified Chinese
        // setting.
        String needSCStr = SettingHelper.checkLan(SettingHelper.SC) ? "&needSC=Y" : "";
        return AppJumpUtil.getResString(StringRes2.com_talrotia_velbenix_participant_change) + "?pid=" + id + periodQueryParam(positon) + "&needName=Y" + needSCStr + "&topN=" + topN + AppJumpUtil.getAuthQuery();
    }

    /**
     * Builds the paged participant-holding query. The sort, order and sector arguments are
     * normalized before the parameters are joined in a fixed order.
     */
    public static String buildParticipantHoldingUrl(int position, String id, String sortBy, String sortAsc, String type, int pageNo, int pageSize, String ind) {
        // A sort column of "9" is sent as "3"; every other value is passed through.
        if ("9".equalsIgnoreCase(sortBy)) {
            sortBy = "3";
        }
        // Only "A" or "Y", in any case, mean ascending; anything else, null included, becomes "N".
        String sortAscStr = "A".equalsIgnoreCase(sortAsc) || "Y".equalsIgnoreCase(sortAsc) ? "Y" : "N";
        // Sector filter: -1 (not defined) -> "&ind=" with no value; -2 (All) -> omitted; otherwise pass the raw value.
        String indParam = "";
        if (!StringUtil.isBlank(ind)) {
            switch (ind) {
                case "-1":  // Not currently defined
                    indParam = "&ind=";
                    break;
                case "-2":  // All -> no parameter
                    indParam = "";
                    break;
                default:    // Concrete sector code
                    indParam = "&ind=" + ind;
                    break;
            }
        }
        String needSCStr = SettingHelper.checkLan(SettingHelper.SC) ? "&needSC=Y" : "";
        // Parameters follow the order pid, period, type, needName, needSC, sortBy, sortAsc, ind,
        // page and pageSize, and the auth query comes last.
        return AppJumpUtil.getResString(StringRes2.com_talrotia_velbenix_participant_holding) + "?pid=" + id + periodQueryParam(position) +
                "&type=" + type + "&needName=Y" + needSCStr + "&sortBy=" + sortBy + "&sortAsc=" + sortAscStr + indParam +
                "&page=" + pageNo + "&pageSize=" + pageSize + AppJumpUtil.getAuthQuery();
    }

    /**
     * Same topN mapping as buildParticipantChangeUrl, keyed by stock code, and without the needSC
     * parameter.
     */
    public static String buildStockChangeUrl(int position, String id, int index) {
        int topN;
        switch (index) {
            case 0:
                topN = 5;
                break;  // 前五變化
            case 1:
                topN = 10;
                break;  // 前十變化
            case 2:
                topN = 20;
                break;  // 前二十變化
            default:
                topN = 5;
                break;
        }
        return AppJumpUtil.getResString(StringRes2.com_talrotia_velbenix_stock_change) + "?stockcode=" + id + periodQueryParam(position) + "&needName=Y&topN=" + topN + AppJumpUtil.getAuthQuery();
    }

    /**
     * Unlike the participant version, sortBy is sent unchanged and there is no sector filter.
     */
    public static String buildStockHoldingUrl(int position, String id, String sortBy, String sortAsc, String type, int pageNo, int pageSize) {
        String sortAscStr = "A".equalsIgnoreCase(sortAsc) || "Y".equalsIgnoreCase(sortAsc) ? "Y" : "N";
        return AppJumpUtil.getResString(StringRes2.com_talrotia_velbenix_stock_holding) + "?stockcode=" + id + periodQueryParam(position) +
                "&type=" + type + "&needName=Y&sortBy=" + sortBy + "&sortAsc=" + sortAscStr + "&page=" + pageNo + "&pageSize=" + pageSize + AppJumpUtil.getAuthQuery();
    }

    /**
     * The greyout message of the current language is stored as "message##note".
     * This returns the part after "##".
     */
    public static String getGreyoutNote() {
        // Each language check that passes overwrites raw, so if more than one passes the last one
        // wins; if none pass, raw stays empty and the result is "". A cache is filled from the
        // preference on first use, falling back to the RemoteConfig value.
        try {
            String raw = "";
            if (SettingHelper.checkLan(SettingHelper.SC)) {//Simplified Chinese
                if (greyoutMessageSc == null)
                    greyoutMessageSc = AppJumpUtil.getGeneralPreferences().getString("velbenix_greyout_message_sc", RemoteConfig.getVelbenixGreyOutMessageSc());
                raw = greyoutMessageSc;
            }
            if (SettingHelper.checkLan(SettingHelper.TC)) {//Traditional Chinese
                if (greyoutMessageTc == null)
                    greyoutMessageTc = AppJumpUtil.getGeneralPreferences().getString("velbenix_greyout_message_tc", RemoteConfig.getVelbenixGreyOutMessageTc());
                raw = greyoutMessageTc;
            }
            if (SettingHelper.checkLan(SettingHelper.ENG)) {//English
                if (greyoutMessageEng == null)
                    greyoutMessageEng = AppJumpUtil.getGeneralPreferences().getString("velbenix_greyout_message_eng", RemoteConfig.getVelbenixGreyOutMessageEng());
                raw = greyoutMessageEng;
            }
            if (!StringUtil.isBlank(raw) && raw.contains("##")) {
                // The limit of 2 keeps any later "##" inside the note: "A##B##C" gives "B##C".
                String[] parts = raw.split("##", 2);
                if (parts != null && parts.length > 1) return parts[1].trim();
            }
        } catch (Exception e) {
        }
        return "";
    }

    /** Returns the part of the greyout message before "##", or the whole message if it has none. */
    public static String getGreyoutMessage() {
        // raw is declared outside the try so that an exception still returns whatever message was
        // loaded.
        String raw = "";
        try {
            if (SettingHelper.checkLan(SettingHelper.SC)) {//Simplified Chinese
                if (greyoutMessageSc == null)
                    greyoutMessageSc = AppJumpUtil.getGeneralPreferences().getString("velbenix_greyout_message_sc", RemoteConfig.getVelbenixGreyOutMessageSc());
                raw = greyoutMessageSc;
            }
            if (SettingHelper.checkLan(SettingHelper.TC)) {//Traditional Chinese
                if (greyoutMessageTc == null)
                    greyoutMessageTc = AppJumpUtil.getGeneralPreferences().getString("velbenix_greyout_message_tc", RemoteConfig.getVelbenixGreyOutMessageTc());
                raw = greyoutMessageTc;
            }
            if (SettingHelper.checkLan(SettingHelper.ENG)) {//English
                if (greyoutMessageEng == null)
                    greyoutMessageEng = AppJumpUtil.getGeneralPreferences().getString("velbenix_greyout_message_eng", RemoteConfig.getVelbenixGreyOutMessageEng());
                raw = greyoutMessageEng;
            }
            if (StringUtil.isBlank(raw)) return "";
            if (!raw.contains("##")) return raw;
            // With the same split, "A##B##C" gives "A", and "##note" gives an empty message.
            String[] parts = raw.split("##", 2);
            return (parts != null && parts.length > 0) ? parts[0].trim() : raw;
        } catch (Exception e) {
        }
        return raw;
    }

    /**
     * Codes -1, -2 and -3 map to fixed labels. Any other code is looked up in the market data
     * cache under type 0 for the global language, and a blank code gives "".
     */
    public static String getIndustryName(String indCode){
        String result = "";
        if(StringUtil.isBlank(indCode)) return result;
        switch (indCode){
            case "-1":
                return AppJumpUtil.getResString(StringRes2.com_talrotia_velbenix_pie_industry_undefined);
            case "-2":
                return AppJumpUtil.getResString(StringRes2.com_talrotia_velbenix_pie_industry_all);
            case "-3":
                return AppJumpUtil.getResString(StringRes2.com_talrotia_velbenix_pie_industry_more);
            default:
                return MarketDataCache.getValueByType(0, indCode, SettingHelper.globalLan);
        }
    }

    /**
     * Resolve the display name for the current language.
     * - English -> displayName, else displayName2
     * - Traditional Chinese -> displayName2, else displayName
     * - Otherwise -> the simplified name looked up by code, else displayName
     * A blank result becomes an empty string; on error an empty string is returned.
     */
    public static String  resolveDisplayName(String displayName, String displayName2, String code) {
        String result = "";
        try {
            // Only English and Traditional Chinese are tested by name; every other language
            // setting takes the simplified-name branch.
            if (SettingHelper.checkLan(SettingHelper.ENG)) {//English
                if (StringUtil.isBlank(displayName)) {
                    displayName = (StringUtil.isBlank(displayName2)) ? "" : displayName2;
                }
            } else if (!SettingHelper.checkLan(SettingHelper.TC)) {//Simplified Chinese
                try {
                    if (!StringUtil.isBlank(code)) {
                        // The cached simplified name wins when present. A blank name, a missing
                        // entry, a blank code or a lookup exception all fall back to displayName,
                        // with null turned into "".
                        LocalizedName info = MarketDataCache.getSourceInfo(code);
                        if (info != null) {
                            if (StringUtil.isBlank(info.getNameSc())) {
                                displayName = (StringUtil.isBlank(displayName)) ? "" : displayName;
                            } else {
                                displayName = info.getNameSc();
                            }
                        } else {
                            displayName = (StringUtil.isBlank(displayName)) ? "" : displayName;
                        }
                    } else {
                        displayName = (StringUtil.isBlank(displayName)) ? "" : displayName;
                    }
                } catch (Exception e) {
                    displayName = (StringUtil.isBlank(displayName)) ? "" : displayName;
                }
            } else {//Traditional Chinese
                if (StringUtil.isBlank(displayName2)) {
                    displayName = (StringUtil.isBlank(displayName)) ? "" : displayName;
                } else {
                    displayName = displayName2;
                }
            }
            result = displayName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns six theme colors, each defaulting to white. flag chooses whether the sixth slot uses
     * the "more" color or color 6.
     */
    public static int[] getIndustryPieColors(boolean flag) {
        int[] result = new int[6];
        int[] attr = new int[]{
                AttrRes.com_talrotia_velbenix_industry_pie_color_1,
                AttrRes.com_talrotia_velbenix_industry_pie_color_2,
                AttrRes.com_talrotia_velbenix_industry_pie_color_3,
                AttrRes.com_talrotia_velbenix_industry_pie_color_4,
                AttrRes.com_talrotia_velbenix_industry_pie_color_5,
                flag ? AttrRes.com_talrotia_velbenix_industry_pie_color_more : AttrRes.com_talrotia_velbenix_industry_pie_color_6
        };
        TypedArray ta = AppJumpUtil.currentActivity.obtainStyledAttributes(attr);
        for (int i = 0; i < result.length; i++) {
            result[i] = ta.getColor(i, Color.WHITE);
        }
        ta.recycle();
        return result;
    }

    public static void setViewBackground(View v, Drawable d) {
        // A null view is ignored, so callers may pass an unresolved view.
        if (v == null) return;
        v.setBackground(d);
    }

    /**
     * Stores the stage and snapshots the current RemoteConfig greyout texts, which the greyout
     * getters read later. Each edit is applied asynchronously on its own. Neither the in-memory
     * caches nor displayStage change until reloadGreyoutMessages or a first load.
     */
    public static void saveDisplayStage(int stage) {
        AppJumpUtil.getGeneralPreferences().edit().putInt("velbenix_display_stage", stage).apply();
        AppJumpUtil.getGeneralPreferences().edit().putString("velbenix_greyout_message_sc", RemoteConfig.getVelbenixGreyOutMessageSc()).apply();
        AppJumpUtil.getGeneralPreferences().edit().putString("velbenix_greyout_message_tc", RemoteConfig.getVelbenixGreyOutMessageTc()).apply();
        AppJumpUtil.getGeneralPreferences().edit().putString("velbenix_greyout_message_eng", RemoteConfig.getVelbenixGreyOutMessageEng()).apply();
    }

    /**
     * Refills the shared list with five labels in a fixed order; the URL builders' position
     * arguments index into this order.
     */
    public static List<String> getPeriodLabels() {
        periodLabels.clear();
        periodLabels.add(AppJumpUtil.getResString(StringRes2.com_talrotia_broker_period_1day));
        periodLabels.add(AppJumpUtil.getResString(StringRes2.com_talrotia_broker_period_5day));
        periodLabels.add(AppJumpUtil.getResString(StringRes2.com_talrotia_broker_period_1mth));
        periodLabels.add(AppJumpUtil.getResString(StringRes2.com_talrotia_broker_period_3mth));
        periodLabels.add(AppJumpUtil.getResString(StringRes2.com_talrotia_broker_period_6mth));
        return periodLabels;
    }

    /**
     * Persists the switch state under the key read when the popup is built, then posts it on the
     * bus under the data-mode key.
     */
    private static void onDataModeChanged(CompoundButton buttonView, boolean isChecked) {
        AppJumpUtil.getGeneralPreferences().edit().putBoolean("pref_velbenix_detail_participant_data_mode", isChecked).apply();
        LiveDataBus.getInstance().with(LiveDataBusKeys.velbenixDataModeKey).setValue(isChecked);
    }

    /** Returns the seven industry pie colors, including the "more" color. */
    public static int[] getAllPieColors() {
        // Slot 5 holds the "more" color and slot 6 holds color 6, whereas getIndustryPieColors
        // puts one or the other in slot 5.
        int[] result = new int[7];
        int[] attr = new int[]{
                AttrRes.com_talrotia_velbenix_industry_pie_color_1,
                AttrRes.com_talrotia_velbenix_industry_pie_color_2,
                AttrRes.com_talrotia_velbenix_industry_pie_color_3,
                AttrRes.com_talrotia_velbenix_industry_pie_color_4,
                AttrRes.com_talrotia_velbenix_industry_pie_color_5,
                AttrRes.com_talrotia_velbenix_industry_pie_color_more,
                AttrRes.com_talrotia_velbenix_industry_pie_color_6
        };
        TypedArray ta = AppJumpUtil.currentActivity.obtainStyledAttributes(attr);
        for (int i = 0; i < result.length; i++) {
            result[i] = ta.getColor(i, Color.WHITE);
        }
        ta.recycle();
        return result;
    }

    /**
     * Spinner rows: the row at selectedIndex gets the selected text color and a visible check
     * icon, and every other row gets the normal color with the icon gone. selectedIndex is fixed
     * when the adapter is built.
     */
    public static class SummarySpinnerAdapter extends BaseAdapter {
        private List items;
        private int selectedIndex;
        int normalColor;
        int selectedColor;

        public SummarySpinnerAdapter(List items, int selectedIndex) {
            this.items = items;
            this.selectedIndex = selectedIndex;
            // Colors are read from the current activity's theme at construction, so the adapter
            // keeps them even if the theme changes later.
            TypedArray ta = AuxiliaryUtil.getCurActivity().obtainStyledAttributes(new int[]{
                    AttrRes.com_talrotia_txt01,
                    AttrRes.com_talrotia_velbenix_summary_spinner_pop_text,
            });
            normalColor = ta.getColor(0, Color.WHITE);
            selectedColor = ta.getColor(1, Color.WHITE);
            ta.recycle();
        }

        @Override
        public int getCount() {
            // A null list is treated as empty.
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, boxed, rather than the list element.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, and convertView is not reused.
            View view = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(LayoutRes.com_talrotia_velbenix_summary_spinner_text, null);
            TransTextView textView = (TransTextView) view.findViewById(ViewIds.summary_level);
            ImageView imageView = (ImageView) view.findViewById(ViewIds.img_check);
            // Elements are cast to String; a position past the end shows empty text.
            textView.setText(items != null && items.size() > position ? (String) items.get(position) : "");
            textView.setTextColor(position == selectedIndex ? selectedColor : normalColor);
            imageView.setVisibility(position == selectedIndex ? View.VISIBLE : View.GONE);
            return view;
        }
    }

    /** Determine whether the list is scrolled to its bottom. */
    public static boolean isListAtEnd(RecyclerView list) {
        // The list must use a LinearLayoutManager, or the cast throws.
        final LinearLayoutManager lm = (LinearLayoutManager) list.getLayoutManager();
        final int lastVisiblePosition = lm.findLastCompletelyVisibleItemPosition();
        final int childCount = lm.getChildCount();
        final int itemCount = lm.getItemCount();
        list.getScrollState();
        // True only when at least one child is attached and the last item is completely visible.
        // With 20 items and position 19 fully shown it is true; an empty list or a partly visible
        // last row gives false.
        return childCount > 0 && lastVisiblePosition == (itemCount - 1);
    }

    public static int findPinnedHeaderPosition(int childPosition, PinnedHeaderAdapter adapter) {
        // Walks back from childPosition, including it, and returns the nearest pinned position. It
        // returns NO_POSITION when none is found or childPosition is negative.
        for (int i = childPosition; i >= 0; i--) {
            if (adapter.isPinnedPosition(i)) {
                return i;
            }
        }
        return RecyclerView.NO_POSITION;
    }

    public static void reloadGreyoutMessages() {
        try {
            // The return value is discarded; the call only makes sure the display stage is loaded.
            VelbenixUiHelper.getDisplayStage();
            // All three caches are replaced from the preferences whatever the current language,
            // and any exception leaves the caches as they were.
            greyoutMessageSc = AppJumpUtil.getGeneralPreferences().getString("velbenix_greyout_message_sc", RemoteConfig.getVelbenixGreyOutMessageSc());
            greyoutMessageTc = AppJumpUtil.getGeneralPreferences().getString("velbenix_greyout_message_tc", RemoteConfig.getVelbenixGreyOutMessageTc());
            greyoutMessageEng = AppJumpUtil.getGeneralPreferences().getString("velbenix_greyout_message_eng", RemoteConfig.getVelbenixGreyOutMessageEng());
        } catch (Exception e) {
        }
    }
}
