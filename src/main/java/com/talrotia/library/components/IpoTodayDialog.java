/*
 * Shows a non-cancellable, full-width pop-up that lists IPO entries. When there is nothing to
 * show, it requests a full ad instead. loadIpoList fetches the listing, parses it into ipoData and
 * passes it to filterIpoList, which drops entries in place. If any entries remain, a message is
 * posted so the handler fills the adapter and shows the dialog. requestFallbackAd runs on every
 * dismiss, on an empty list or failed request, and when the activity is finishing or destroyed by
 * the time data arrives. The owning activity's ON_DESTROY sets destroyed and dismisses the dialog.
 */
package com.talrotia.library.components;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AdUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.calendar.IpoUtils;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import app.adapters.IpoSubscribeAdapter;
import app.res.DrawableRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

public class IpoTodayDialog extends Dialog {
    private ImageView bannerImage;
    private ImageView closeImage;
    private Button detailsButton;
    private ListView ipoList;
    private IpoItemListener itemListener;
    private String pageName = "Dashboard";
    private ArrayList ipoData;
    private IpoSubscribeAdapter adapter;
    private View rootView;
    /**
     * The what code that ties the posted message to the handler's branch. Other messages are
     * ignored.
     */
    private final int messageWhat = 756924658;
    private Activity activity;
    private boolean destroyed = false;
    /**
     * Built with no Looper argument, so it runs the adapter update and show() on the thread that
     * constructed the dialog. A late message after finishing or destruction gets the fallback ad
     * instead of show().
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == messageWhat) {
                adapter.replaceItems(ipoData);
                if (!activity.isFinishing() && !destroyed) {
                    show();
                } else {
                    requestFallbackAd();
                }
            }
        }
    };

    public interface IpoItemListener {
        void onDetailsClicked(View v);

        void onItemSelected(View v, int position);
    }

    @SuppressLint("ClickableViewAccessibility")
    public IpoTodayDialog(@NonNull FragmentActivity context, String pageName) {
        super(context);
        // Every dismissal requests the fallback ad, whether it comes from the close image,
        // dismissIfShowing or activity destruction.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                requestFallbackAd();
            }
        });

        this.activity = context;
        this.pageName = pageName;
        rootView = LayoutInflater.from(context).inflate(LayoutRes.com_talrotia_ipo_today_subscribe, null);

        initViews();
        applyLanguage();
        ipoData = new ArrayList<>();
        adapter = new IpoSubscribeAdapter();
        ipoList.setAdapter(adapter);

        View popView = rootView.findViewById(ViewIds.popView);
        // Registering a click listener makes a view clickable, so taps on the background and on
        // the pop-up body are consumed here and do nothing.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        popView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        ipoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (itemListener != null) {
                    itemListener.onItemSelected(view, position);
                }
            }
        });

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(rootView);

        //set GUI parameters
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        window.setGravity(Gravity.CENTER);

        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wl);

        getWindow().setBackgroundDrawable(new ColorDrawable());
        // With cancel and outside-touch both turned off, the dialog closes only through the close
        // image or a caller.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning false leaves the back key to the dialog, which stays open because it
                // is not cancelable.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    event.getRepeatCount();
                }
                return false;
            }
        });

        // A FragmentActivity is required for its lifecycle. Setting destroyed stops a late handler
        // message from showing the dialog on a destroyed activity.
        context.getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    destroyed = true;
                    IpoTodayDialog.this.dismissIfShowing();
                }
            }
        });
    }

    private void applyLanguage() {
        detailsButton.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_ipo_subscribe_details_but));

        // Picks the ENG banner, otherwise the TC one, and falls back to the SC one for any other
        // language.
        int bannerId = SettingHelper.checkLan(SettingHelper.ENG) ? DrawableRes.ipo_pup_banner_en :
                (SettingHelper.checkLan(SettingHelper.TC) ? DrawableRes.ipo_pup_banner_tc : DrawableRes.ipo_pup_banner_sc);
        bannerImage.setBackgroundResource(bannerId);

    }

    private void initViews() {
        bannerImage = rootView.findViewById(ViewIds.iv_banner);
        detailsButton = rootView.findViewById(ViewIds.but_details);
        ipoList = rootView.findViewById(ViewIds.lv_ipoList);
        closeImage = rootView.findViewById(ViewIds.img_close);

        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissIfShowing();
            }
        });
        detailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null)
                    itemListener.onDetailsClicked(v);
            }
        });
    }

    private void filterIpoList(ArrayList ipoList) {
        try {
            // The list is filtered in place, so ipoData itself shrinks. After a removal, i steps
            // back so the element that moved into slot i is checked too. Null entries are kept.
            for (int i = 0; i < ipoList.size(); i++) {
                if (ipoList.get(i) != null) {
                    // Every value goes through String.valueOf, so a missing key becomes the text
                    // "null" rather than null.
                    String appstart = String.valueOf(((HashMap) (ipoList.get(i))).get("appstart"));
                    String append = String.valueOf(((HashMap) (ipoList.get(i))).get("append"));
                    String timestamp = String.valueOf(((HashMap) (ipoList.get(i))).get("timestamp"));
                    String listStatus = String.valueOf(((HashMap) (ipoList.get(i))).get("liststatus"));

                    Date now = IpoUtils.parseDateTime(timestamp);
                    Date appStartDate = IpoUtils.parseDate(appstart);
                    Date appEndDate = IpoUtils.parseDate(append);

                    // An entry is dropped if liststatus is not blank, or if
                    // IpoUtils.isWithinPeriod rejects its timestamp against appstart and append.
                    if (!StringUtil.isBlank(listStatus)
                            || !IpoUtils.isWithinPeriod(now, appStartDate, appEndDate)) {
                        ipoList.remove(i);
                        i--;
                    }
                }
            }

            // Only a non-empty result reaches the handler. An empty list, or any exception from
            // casting or date parsing, goes to the fallback ad.
            if (!AuxiliaryUtil.isObjEmpty(ipoList)) {
                this.ipoData = ipoList;
                handler.sendEmptyMessage(messageWhat);
            } else {
                requestFallbackAd();
            }
        } catch (Exception e) {
            requestFallbackAd();
            e.printStackTrace();
        }
    }

    private void requestFallbackAd() {
        // Nothing is requested when pageName equals AdUtil.adShowingKey. A backgroundSection page
        // with a current fragment asks that fragment. Any other page uses the delayed request.
        if (AdUtil.adShowingKey.equals(pageName)) {
            return;
        }
        if (AdUtil.backgroundSection.equals(pageName) && AppJumpUtil.currentFragment != null) {
            AppJumpUtil.currentFragment.requestFullAd(pageName);
        } else {
            MainHelper.delayRequestFullAd(pageName, true);
        }
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public void setItemListener(IpoItemListener l) {
        this.itemListener = l;
    }

    public void loadIpoList() {
        AppJumpUtil.RefreshErrorListener refreshErrorListener = new AppJumpUtil.RefreshErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestFallbackAd();
            }
        };

        // Requests the listing URL with the current language appended. A network error goes
        // straight to the fallback ad.
        RequestCommand.send4StringData(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (ipoData != null) {
                    // Old entries are cleared before the parsed ones are added, so a second load
                    // replaces the list rather than appending to it.
                    ipoData.clear();
                    ipoData.addAll(app.news.IpoParser.parseListing(response));
                    filterIpoList(ipoData);
                }
            }
        }, refreshErrorListener, AppJumpUtil.getResString(StringRes2.com_talrotia_upcomingipo) + "&lang=" + SettingHelper.getLang(), "");
    }

    public void dismissIfShowing() {
        if (this.isShowing())
            dismiss();
    }

    @Override
    public void show() {
        super.show();
        // Each show records IpoUtils.getDefaultStockCode() under GUIDE_IPO in the guide_pref
        // preferences, written asynchronously by apply().
        AppJumpUtil.appContext.getSharedPreferences("guide_pref", Context.MODE_PRIVATE).edit().putString("GUIDE_IPO", IpoUtils.getDefaultStockCode()).apply();
    }
}
