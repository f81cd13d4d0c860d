/*
 * Shows a draggable overlay with three tabbed string lists, Ga, Ad and Footprint, each backed by a
 * static ArrayList and its own StringListAdapter. The constructor builds and adds the window at
 * once when the overlay permission is granted. Tab buttons switch which ListView is visible and
 * record selectedTab, which the clear button uses to pick the list to empty. The window manager,
 * root view, lists and adapters are static, so other code can reach them and release can reset
 * them. The close button removes the view, calls release, clears a settings flag and posts false
 * to a LiveDataBus channel.
 */
package app.floating;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LiveDataBus;
import com.talrotia.library.external.utils.SettingHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.res.ColorRes;
import app.res.DrawableRes;
import app.res.LayoutRes;
import app.res.ViewIds;

public class GaFloatingWindow {

    Context context;

    public GaFloatingWindow(Context context) {
        this.context = context;
        initWindow();
    }

    public static WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    public static View rootView;
    private TextView tvGa, tvAd, tvFootprint;
    /**
     * Shared backing lists that outlive any one window; release empties all three when the window
     * closes.
     */
    public static ArrayList gaItems = new ArrayList<String>();
    public static ArrayList adItems = new ArrayList<String>();
    public static ArrayList footprintItems = new ArrayList<String>();

    public static StringListAdapter gaAdapter, adAdapter, footprintAdapter;
    ListView listGa, listAd, listFootprint;
    private TextView[] tabViews;
    /**
     * 0, 1 or 2 for the Ga, Ad or Footprint tab, matching the order of tabViews; the clear button
     * reads it to choose which list to empty.
     */
    public int selectedTab = 0;

    View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            // Each tab branch shows its own list, hides the other two, recolors the tabs and
            // scrolls the shown list back to the top.
            if (viewId == ViewIds.btn_ga) {
                selectedTab = 0;
                updateTabColors(0);
                listGa.setVisibility(View.VISIBLE);
                listAd.setVisibility(View.GONE);
                listFootprint.setVisibility(View.GONE);
                listGa.smoothScrollToPosition(0);
            } else if (viewId == ViewIds.btn_ad) {
                selectedTab = 1;
                updateTabColors(1);

                listGa.setVisibility(View.GONE);
                listAd.setVisibility(View.VISIBLE);
                listFootprint.setVisibility(View.GONE);
                listAd.smoothScrollToPosition(0);
            } else if (viewId == ViewIds.btn_footprint) {
                selectedTab = 2;
                updateTabColors(2);

                listGa.setVisibility(View.GONE);
                listAd.setVisibility(View.GONE);
                listFootprint.setVisibility(View.VISIBLE);
                listFootprint.smoothScrollToPosition(0);
            }else if(viewId ==ViewIds.btn_clear){
                // Empties the list of the visible tab and notifies its adapter, which holds a copy
                // made in its constructor unless setItems gave it this same list.
                if (selectedTab == 0) {
                    gaItems.clear();
                    gaAdapter.notifyDataSetChanged();
                } else if (selectedTab == 1) {
                    adItems.clear();
                    adAdapter.notifyDataSetChanged();
                } else if (selectedTab == 2) {
                    footprintItems.clear();
                    footprintAdapter.notifyDataSetChanged();
                }
            }else if(viewId ==ViewIds.btn_close){
                // The view is removed before release, because release nulls windowManager and
                // rootView, which this call needs.
                windowManager.removeView(rootView);
                release();
                SettingHelper.floatingWindow = false;

                LiveDataBus.getInstance().with("floating_window_on").setValue(false);
            }
        }
    };



    /**
     * With tabViews ordered {Ga, Ad, Footprint}, pos 1 gives Ad white text on the selected
     * background and the other two grey text on the unselected one.
     */
    private void updateTabColors(int pos) {
        if (tabViews != null) {
            for (int i = 0; i < tabViews.length; i++) {
                if (pos == i) {
                    tabViews[i].setTextColor(AppJumpUtil.currentActivity.getResources().getColor(ColorRes.com_talrotia_white));
                    tabViews[i].setBackground(AppJumpUtil.currentActivity.getDrawable(DrawableRes.com_talrotia_float_button_bg));
                } else {
                    tabViews[i].setTextColor(AppJumpUtil.currentActivity.getResources().getColor(ColorRes.com_talrotia_grey));
                    tabViews[i].setBackground(AppJumpUtil.currentActivity.getDrawable(DrawableRes.com_talrotia_float_button_bg_unselect));
                }
            }
        }
    }

    /**
     * Formats the current local time with a trailing space, so 14:05:09 yields "14:05:09 "; a
     * fresh formatter per call means no formatter instance is shared between callers.
     */
    public static String getCurrentTime() {
        long time = System.currentTimeMillis();//当前时间毫秒数
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss ");
        Date date = new Date(time);
        return sdf.format(date);
    }

    /**
     * Resets selectedTab, then does nothing below Android M or without overlay permission;
     * exceptions while building are printed and swallowed, so the caller gets no signal.
     */
    private void initWindow() {
        selectedTab = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                if (Settings.canDrawOverlays(AppJumpUtil.currentActivity)) {
                    windowManager = (WindowManager) AppJumpUtil.currentActivity.getSystemService(Context.WINDOW_SERVICE);
                    layoutParams = new WindowManager.LayoutParams();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                    } else {
                        layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                    }
                    layoutParams.format = PixelFormat.RGBA_8888;
                    layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
                    // Not-touch-modal lets touches outside the window reach what is behind it,
                    // not-focusable leaves key input to the app, and no-limits allows dragging
                    // past the screen edge.
                    layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                    DisplayMetrics dm = context.getResources().getDisplayMetrics();
                    int windowWidth = dm.widthPixels;
                    int windowHeight = dm.heightPixels;
                    layoutParams.width = (int) (windowWidth * 0.9);
                    // On a 1080x2340 screen this gives a 972x585 window placed at x=108, y=772
                    // from the top-left.
                    layoutParams.height = (int) (windowHeight * 0.25);
                    layoutParams.x = (int) (windowWidth * 0.1);
                    layoutParams.y = (int) (windowHeight * 0.33);
                    rootView = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(LayoutRes.com_talrotia_ga_float_window, null);
                    listGa = rootView.findViewById(ViewIds.listview_ga);
                    listAd = rootView.findViewById(ViewIds.listview_ad);
                    listFootprint = rootView.findViewById(ViewIds.listview_footprint);
                    tvGa = rootView.findViewById(ViewIds.btn_ga);
                    tvAd = rootView.findViewById(ViewIds.btn_ad);
                    tvFootprint = rootView.findViewById(ViewIds.btn_footprint);
                    tabViews = new TextView[]{tvGa, tvAd, tvFootprint};

                    View btnClear = rootView.findViewById(ViewIds.btn_clear);
                    ImageView btnClose = rootView.findViewById(ViewIds.btn_close);
                    tvGa.setOnClickListener(tabClickListener);
                    tvAd.setOnClickListener(tabClickListener);
                    tvFootprint.setOnClickListener(tabClickListener);
                    btnClear.setOnClickListener(tabClickListener);
                    btnClose.setOnClickListener(tabClickListener);

                    gaAdapter = new StringListAdapter(gaItems);
                    listGa.setAdapter(gaAdapter);

                    adAdapter = new StringListAdapter(adItems);
                    listAd.setAdapter(adAdapter);

                    footprintAdapter = new StringListAdapter(footprintItems);
                    listFootprint.setAdapter(footprintAdapter);
                    windowManager.addView(rootView, layoutParams);
                    GaDragListener floatingListenerOnTouch = new GaDragListener();
                    rootView.setOnTouchListener(floatingListenerOnTouch);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs without an instance: nulls the shared window references and adapters, then empties all
     * three backing lists so the next window starts empty; it does not remove the view itself.
     */
    public static void release() {
        windowManager = null;
        gaAdapter = null;
        adAdapter = null;
        footprintAdapter = null;
        rootView = null;

        gaItems.clear();
        adItems.clear();
        footprintItems.clear();
    }

    /**
     * Adapter for one ListView of strings; getView casts each item to CharSequence, so items must
     * be CharSequence instances.
     */
    public class StringListAdapter extends BaseAdapter {

        List items;

        /**
         * Copies the items, so later changes to the passed list do not reach this adapter until
         * setItems supplies a list.
         */
        StringListAdapter(List items) {
            this.items = new ArrayList<>();
            this.items.addAll(items);
        }

        /**
         * Keeps the passed list itself, not a copy, and posts notifyDataSetChanged to the UI
         * thread so callers on other threads can use it; the field is assigned on the caller's
         * thread.
         */
        public void setItems(List items) {
            this.items = items;
            AppJumpUtil.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ListItemHolder listItemHolder;
            // Inflates and tags a holder only for a new row; recycled rows reuse the holder from
            // their tag and skip the findViewById lookup.
            if (view == null) {
                view = LayoutInflater.from(AppJumpUtil.appContext).inflate(LayoutRes.com_talrotia_ga_list_item, viewGroup, false);
                listItemHolder = new ListItemHolder();
                listItemHolder.nameView = view.findViewById(ViewIds.tv_name);
                view.setTag(listItemHolder);
            } else {
                listItemHolder = (ListItemHolder) view.getTag();
            }
            listItemHolder.nameView.setText((CharSequence) items.get(i));
            // Striped rows: even positions grey, odd white, so rows 0 and 2 are grey and row 1 is
            // white. The color is set on every bind because a recycled row keeps its old
            // background.
            if (i % 2 == 0) {
                listItemHolder.nameView.setBackgroundColor(AppJumpUtil.currentActivity.getResources().getColor(ColorRes.com_talrotia_grey));
            } else {
                listItemHolder.nameView.setBackgroundColor(AppJumpUtil.currentActivity.getResources().getColor(ColorRes.com_talrotia_white));
            }
            return view;
        }

        class ListItemHolder {
            TextView nameView;
        }
    }


    /**
     * Drags the window by the change in raw screen position between touch events, writing it into
     * layoutParams and reapplying it through the static windowManager.
     */
    private class GaDragListener implements View.OnTouchListener {
        private int lastRawX;
        private int lastRawY;

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastRawX = (int) motionEvent.getRawX();
                    lastRawY = (int) motionEvent.getRawY();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    int rawX = (int) motionEvent.getRawX();
                    int rawY = (int) motionEvent.getRawY();

                    // Example: moving from (300, 600) to (290, 640) gives dx=-10, dy=40, so the
                    // window's x drops by 10 and its y grows by 40.
                    int dx = rawX - lastRawX;
                    int dy = rawY - lastRawY;

                    lastRawX = rawX;
                    lastRawY = rawY;

                    layoutParams.x = layoutParams.x + dx;
                    layoutParams.y = layoutParams.y + dy;
                    windowManager.updateViewLayout(rootView, layoutParams);
                    break;
            }
            return false;
        }
    }
}
