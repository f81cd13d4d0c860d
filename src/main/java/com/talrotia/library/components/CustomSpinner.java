/*
 * A LinearLayout-based drop-down selector. A click on the inflated root shows a ListView inside a
 * DismissNotifyPopupWindow and slides the list down from above. At the same time, a separate mask
 * view is added to the activity's window to dim the screen. The title mirrors the item at the
 * adapter's selected position, prefixed by titlePrefix. A row tap goes through onListItemClick,
 * which dismisses the popup, updates the selection and calls the OnItemClickedListener. The
 * dismiss callback slides the list back up, closes the window without a further callback and
 * removes the mask.
 */
package com.talrotia.library.components;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Keep;

import com.talrotia.library.android.util.AppJumpUtil;

import java.util.List;

import app.res.AttrRes;
import app.res.LayoutRes;
import app.res.StyleableIds;
import app.res.ViewIds;

public class CustomSpinner extends LinearLayout {

    /**
     * Kept so that setPopupBackGroundDrawable(int) can resolve resources after construction.
     */
    private Context context;

    private View rootView;
    private TextView titleText;
    private ListView listView;
    /**
     * Shared by the list and the title text; null until setAdapter, and root clicks do nothing
     * while it is null or empty.
     */
    private BaseSpinnerAdapter adapter;
    /**
     * Created lazily on the first toggle and reused afterwards, always with listView as its
     * content.
     */
    private DismissNotifyPopupWindow popupWindow;
    private OnItemClickedListener itemClickListener;

    private float spinnerTextSize = 18f;

    private int popupBackgroundColor = Color.WHITE;
    private Drawable popupBackground;
    private int popupWidth = ViewGroup.LayoutParams.MATCH_PARENT;
    private int popupHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    /**
     * True selects the mask layout with a sized status-bar strip (see baseDropDownMenu); false
     * selects the plain mask layout.
     */
    private boolean titleNoNeedDim = true;
    public static int listPadding = 10;
    /**
     * Ten scaled pixels, truncated; e.g. scale factor 1.0 and density 2.0 give 20.
     */
    private final int offset = (int) (10 * AppJumpUtil.getScaleFactor() * AppJumpUtil.density);
    /**
     * Chooses the mask strip height: the status bar height when true, or from the screen top down
     * to this spinner's bottom edge when false.
     */
    private boolean baseDropDownMenu = true;
    /**
     * Inflated anew on each opening, added to the window manager in toggleDropDown and removed by
     * the dismiss listener.
     */
    private View maskView = null;
    private WindowManager windowManager;
    private String titlePrefix = "";

    public ImageView iconView;


    /**
     * Use for XML
     */
    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        // With a non-null root the inflater attaches the layout to this view and returns the root,
        // so rootView is the spinner itself.
        rootView = LayoutInflater.from(context).inflate(LayoutRes.com_talrotia_custom_spinner, this);
        rootView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opening is skipped with no items, so an empty popup is never shown.
                if (adapter != null && adapter.getCount() > 0)
                    toggleDropDown();
            }
        });
        titleText = (TextView) findViewById(ViewIds.title);

        // get properties from XML
        TypedArray ta = context.obtainStyledAttributes(attrs,
                StyleableIds.TestView);

        // The title is opaque white when the attribute is absent.
        int textColor = ta.getColor(StyleableIds.TestView_textColor, 0xFFFFFFFF);
        spinnerTextSize = ta.getDimension(StyleableIds.TestView_textSize, spinnerTextSize);
        setSpinnerTextColor(textColor);
        setSpinnerTextSize(spinnerTextSize);

        // True keeps the icon visible; only an explicit false hides it below.
        boolean isIconGone = ta.getBoolean(StyleableIds.TestView_iconVisible, true);
        ta.getBoolean(StyleableIds.TestView_shadowVisibility, false);
        ta.getBoolean(StyleableIds.TestView_listPadding, false);

        // The TypedArray must not be read after this call.
        ta.recycle();
        iconView = (ImageView) findViewById(ViewIds.icon);
        if (!isIconGone) {
            iconView.setVisibility(View.GONE);
        }
        // Starts at 15 by 15; setSpinnerIcon later enlarges it to 28 by 28.
        AppJumpUtil.setViewSize(iconView, 15, 15);

        // Inflated without a parent because it becomes popup content in toggleDropDown rather than
        // a child of this layout.
        listView = (ListView) LayoutInflater.from(context).inflate(LayoutRes.com_talrotia_custom_spinner_listview, null);
        // One scaled pixel, truncated; e.g. 1 * 1.0 * 2.75 gives 2.
        listView.setDividerHeight((int) (1 * AppJumpUtil.getScaleFactor() * AppJumpUtil.density));
    }

    /**
     * Dismisses first so the slide-up and mask removal start. It then selects and notifies only
     * when reselect is allowed or the row differs. E.g. with selectedPosition 2, tapping row 2
     * just closes the list unless allowReselect is set.
     */
    private void onListItemClick(AdapterView<?> parent, final View view, int position, long id) {
        if (popupWindow != null)
            popupWindow.dismiss();
        if (adapter != null && (adapter.allowReselect || position != adapter.selectedPosition)) {
            setSelection(position);
            if (itemClickListener != null)
                itemClickListener.onItemClick(position);
        }


    }

    /**
     * Opens the popup if it is hidden and closes it if it is showing. Opening builds the mask,
     * shows the list below the spinner, animates it in and installs the dismiss listener for this
     * opening.
     */
    private void toggleDropDown() {

        if (popupWindow == null) {
            popupWindow = new DismissNotifyPopupWindow(listView, popupWidth, popupHeight, true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
        }

        if (popupWindow.isShowing()) {
            popupWindow.dismiss();

        } else {

            try {

                if (titleNoNeedDim) {
                    maskView = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(LayoutRes.popup_window_mask_2, null);
                    View mask_status_bar = maskView.findViewById(ViewIds.status_bar);
                    ViewGroup.LayoutParams params = mask_status_bar.getLayoutParams();
                    // The strip reaches down to the spinner's bottom edge; e.g. a spinner at y=300
                    // with height 120 gives a 420-pixel strip, and the mask's title view is
                    // hidden.
                    if (!baseDropDownMenu) {
                        int[] location = new int[2];
                        getLocationOnScreen(location);
                        params.height = location[1] + getHeight();
                        maskView.findViewById(ViewIds.title_view).setVisibility(GONE);
                    } else {
                        params.height = AppJumpUtil.getStatusBarHeight();
                    }
                    mask_status_bar.setLayoutParams(params);
                } else {
                    maskView = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(LayoutRes.popup_window_mask, null);
                }
                // A full-screen panel that neither takes focus nor receives touches, so taps reach
                // the popup and activity beneath; a translucent format lets the dim show through.
                WindowManager.LayoutParams mWindowParams = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        PixelFormat.TRANSLUCENT);

                windowManager = (WindowManager) AppJumpUtil.currentActivity.getSystemService(Context.WINDOW_SERVICE);
                windowManager.addView(maskView, mWindowParams);

            } catch (Exception e) {
                e.printStackTrace();
            }


            // On API 24 only, the popup is placed at absolute screen coordinates; e.g. a spinner
            // at y=300 with height 120 puts it at x=0, y=420.
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.N) {
                popupWindow.showAsDropDown(rootView);
            } else {
                int[] location = new int[2];
                getLocationOnScreen(location);
                int loc = location[1];
                popupWindow.showAtLocation(this, Gravity.NO_GRAVITY, 0, loc + getHeight());
            }


            final View contentView = popupWindow.getContentView();
            // Hides the content above its slot before the first frame, using whatever height it
            // has at this moment.
            contentView.setTranslationY(-contentView.getHeight());

            // Posting waits for layout, so getHeight is the measured height; the list slides from
            // minus its height to 0 over 200 ms.
            contentView.post(new Runnable() {
                @Override
                public void run() {
                    ObjectAnimator translate = ObjectAnimator.ofFloat(contentView, "translationY", new float[]{-contentView.getHeight(), 0});
                    translate.setDuration(200);
                    translate.start();
                }
            });


            // Replaced on each opening and bound to this opening's contentView.
            popupWindow.setDismissListener(new DismissNotifyPopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    ObjectAnimator translate = ObjectAnimator.ofFloat(contentView, "translationY", new float[]{0, -contentView.getHeight()});
                    translate.setDuration(200);
                    translate.start();
                    // On both end and cancel, the window is closed with dismissWithoutCallback. It
                    // stays visible through the 200 ms slide-up, and this listener is not
                    // re-entered.
                    translate.addListener(new AnimatorListenerAdapter() {

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            super.onAnimationCancel(animation);
                            if (popupWindow != null)
                                popupWindow.dismissWithoutCallback();
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            if (popupWindow != null)
                                popupWindow.dismissWithoutCallback();
                        }
                    });
                    // The mask is removed as soon as dismissal begins, not after the slide-up
                    // finishes.
                    try {
                        if (windowManager != null && maskView != null)
                            windowManager.removeView(maskView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }


    }

    /**
     * Kept by name so that code shrinking neither removes nor renames it.
     */
    @Keep
    public interface OnItemClickedListener {
        void onItemClick(int position);
    }


    public void setPopupWidth(int popupWidth) {
        this.popupWidth = popupWidth;
    }

    /**
     * Selects and notifies programmatically, but only when a listener is set; with none, neither
     * the selection nor the callback happens.
     */
    public void setOnItemClick(int position) {
        if (itemClickListener != null) {
            setSelection(position);
            itemClickListener.onItemClick(position);
        }
    }

    public void setOnItemClickListener(OnItemClickedListener listener) {
        this.itemClickListener = listener;
        // Row taps have no handler until this method is called.
        listView.setOnItemClickListener((parent, view, positoin, id) -> {
            onListItemClick(parent, view, positoin, id);
        });
    }

    public void setTextViewVisibility(boolean visible) {
        if (visible) {
            titleText.setVisibility(VISIBLE);
        } else {
            titleText.setVisibility(GONE);
        }
    }

    public void setListViewPadding2(int left, int top, int right, int bottom) {
        listView.setPadding(left, top, right, bottom);
    }

    /**
     * Applies the static listPadding to all four sides whatever the argument. The value is shared
     * by every spinner, so changing it affects later calls on any instance.
     */
    public void setListViewPadding(boolean notUse) {
        listView.setPadding(listPadding, listPadding, listPadding, listPadding);
    }

    public void setSpinnerTextColor(int color) {
        titleText.setTextColor(color);
    }

    public void setSpinnerTextSize(float size) {
        spinnerTextSize = size;
        // The stored size is scaled by the helper before it is applied.
        AppJumpUtil.setScaledTextSize(titleText, spinnerTextSize);
    }

    public void setSpinnerIcon(int resId) {
        AppJumpUtil.setViewSize(iconView, 28, 28);
        iconView.setImageResource(resId);
    }

    public void setIconVisibility(boolean onOff) {
        if (onOff) {
            iconView.setVisibility(VISIBLE);
        } else {
            iconView.setVisibility(GONE);
        }
    }

    public void setTitleNoNeedDim(boolean titleNoNeedDim) {
        this.titleNoNeedDim = titleNoNeedDim;
    }

    /**
     * Closing the popup on detach keeps it from outliving this view.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * The title shows item 0 immediately, while selectedPosition keeps the adapter's own value, 0
     * by default. An empty StringSpinnerAdapter returns "" here, leaving just the prefix.
     */
    public void setAdapter(BaseSpinnerAdapter adapter) {
        this.adapter = adapter;
        listView.setAdapter(adapter);
        if (adapter != null)
            setSpinnerText(adapter.getItem(0));
    }

    public void setBaseDropDownMenu(boolean baseDropDownMenu) {
        this.baseDropDownMenu = baseDropDownMenu;
    }

    /**
     * Only positions below getCount are applied, and the title is updated before the tick
     * position.
     */
    public void setSelection(int position) {
        if (adapter != null && position < adapter.getCount()) {
            setSpinnerText(adapter.getItem(position));
            adapter.setSelectedPosition(position);
        }
    }

    /**
     * Only String items change the text, and only while the title is visible. A selection made
     * while it is hidden does not appear after it is shown again until the next selection.
     */
    public void setSpinnerText(Object x) {
        if (x instanceof String && titleText.getVisibility() == View.VISIBLE) {
            titleText.setText(titlePrefix + (String) x);
        }
    }

    public void setTitleTextPrefix(String prefix) {
        this.titlePrefix = prefix;
    }

    /**
     * The color and the drawable exclude each other: setting one resets the other.
     */
    public void setPopupBackgroundColor(int color) {
        popupBackgroundColor = color;
        popupBackground = null;
    }

    public void setPopupBackGroundDrawable(Drawable drawable) {
        popupBackground = drawable;
        popupBackgroundColor = Color.WHITE;
    }

    public void setPopupBackGroundDrawable(int drawableResId) {
        // Resolved through the context given to the constructor.
        setPopupBackGroundDrawable(context.getResources().getDrawable(drawableResId));
    }

    public void setListViewBackground(Drawable drawable) {
        AppJumpUtil.setBackgroundSafe(listView, drawable);
    }

    /**
     * selectedPosition drives both the tick in rows and the reselect rule in onListItemClick.
     */
    public static abstract class BaseSpinnerAdapter extends BaseAdapter {

        public int selectedPosition = 0;
        /**
         * While false, tapping the already-selected row only closes the list.
         */
        private boolean allowReselect = false;

        public void setAllowReselect(boolean allowReselect) {
            this.allowReselect = allowReselect;
        }

        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
        }
    }

    public static class StringSpinnerAdapter extends BaseSpinnerAdapter {

        private int listBackgroundColor;
        private int itemBackgroundColor;
        private int headerBackgroundColor;

        private String[] items;
        private float itemTextSize = 18f;

        /**
         * The list is copied into a new array, so later edits to it are not seen. Needs
         * AppJumpUtil.currentActivity set, whose theme gives the list background, opaque white if
         * unset.
         */
        public StringSpinnerAdapter(List<String> items) {
            this.items = new String[items.size()];
            items.toArray(this.items);
            this.itemBackgroundColor = Color.rgb(255, 255, 255);
            this.headerBackgroundColor = Color.rgb(242, 242, 242);

            TypedArray ta = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[]{
                    AttrRes.com_talrotia_dropdown_list_bg,
            });
            this.listBackgroundColor = ta.getColor(0, 0xffffffff);
            ta.recycle();
        }

        public StringSpinnerAdapter(String[] items) {
            // Kept by reference, so the caller's array and this adapter share contents.
            this.items = items;
            this.itemBackgroundColor = Color.rgb(255, 255, 255);
            this.headerBackgroundColor = Color.rgb(242, 242, 242);

            TypedArray ta = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[]{
                    AttrRes.com_talrotia_dropdown_list_bg,
                    AttrRes.com_talrotia_dropdown_header_bg,
                    AttrRes.com_talrotia_dropdown_header_txt,
                    AttrRes.com_talrotia_dropdown_txt
            });
            // Index 0, the list background, defaults to opaque white when the theme lacks it.
            this.listBackgroundColor = ta.getColor(0, 0xffffffff);
            ta.recycle();
        }

        @Override
        public String getItem(int i) {
            // With no items, any index yields ""; with items, an out-of-range index throws
            // ArrayIndexOutOfBoundsException.
            if (items.length > 0) {
                return items[i];
            } else {
                return "";
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void setItemTextSize(float size) {
            this.itemTextSize = size;
        }

        /**
         * Replaces the rows and refreshes the list; selectedPosition is left as is.
         */
        public void setItems(String[] items) {
            this.items = items;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Background, height and text size are set only when a row is inflated. Recycled rows
            // keep them, so a later setItemTextSize reaches only new rows.
            if (convertView == null) {
                convertView = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(LayoutRes.com_talrotia_custom_spinner_item, parent, false);
                holder = new ViewHolder();
                holder.itemLayout = (LinearLayout) convertView.findViewById(ViewIds.item_layout);
                holder.textView = (TextView) convertView.findViewById(ViewIds.text_view);
                holder.tickView = (ImageView) convertView.findViewById(ViewIds.tick);


                holder.itemLayout.setBackgroundColor(listBackgroundColor);
                // Forty scaled pixels; e.g. scale 1.0 and density 3.0 give 120.
                convertView.getLayoutParams().height = (int) (40 * AppJumpUtil.getScaleFactor() * AppJumpUtil.density);
                AppJumpUtil.setScaledTextSize(holder.textView, itemTextSize);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            AppJumpUtil.setViewSize(holder.tickView, 15, 15);

            // INVISIBLE rather than GONE keeps the tick's space, so text does not shift between
            // rows.
            if (selectedPosition == position) {
                holder.tickView.setVisibility(View.VISIBLE);
            } else {
                holder.tickView.setVisibility(View.INVISIBLE);
            }


            if (items != null && items.length > 0)
                holder.textView.setText(items[position]);
            return convertView;
        }

        /**
         * Caches view lookups on the row's tag so recycled rows skip findViewById.
         */
        class ViewHolder {
            private LinearLayout itemLayout;
            private TextView textView;
            private ImageView tickView;
        }
    }

}
