/*
 * Builds a settings page where the user picks which menus appear as shortcuts. The page has a
 * login row followed by one row per shortcut-enabled entry of MenuIconManager.displayMenuList,
 * each with an icon, a name and a checkbox. Checkbox listeners keep menuPosList, the checked row
 * positions, within a limit of four menus when login is checked and five otherwise.
 * SettingFragment's shared save button, wired up here, validates the count, uses pos2MenuMap to
 * turn positions back into menu ids, stores the selection through SettingHelper and
 * MenuIconManager, and goes back. onDestroy hides that save button again.
 */
package com.talrotia.mq.setting;

import android.annotation.SuppressLint;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Keep;

import com.talrotia.android.iq.R;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.components.ToastPopup;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.MenuFragment;
import com.talrotia.library.mq.MenuIconManager;
import com.talrotia.library.utilities.MenuStruct;

import java.util.ArrayList;
import java.util.Collections;

@Keep
public class SettingShortCutFM extends RefreshContentFragment {

    private View view;
    private CheckBox cb_login;
    /**
     * Row positions of checked menus, excluding the login row, which is counted through cb_login
     * instead.
     */
    private ArrayList<Integer> menuPosList = new ArrayList<>();
    private ArrayList<Integer> tmpPosList = new ArrayList<>();  // positions checked when the page is built
    /**
     * Maps a row position (0, 1, 2 … counted among shortcut menus only) to its menu id.
     */
    private SparseIntArray pos2MenuMap = new SparseIntArray();
    private LinearLayout ly_main;
    private int color_divider;
    private int color_item;
    private int color_txt_item;

    /**
     * Rejecting a check calls cb.setChecked(false), which re-enters this method with isChecked
     * false. The position was never added, so contains fails and nothing is removed. Example: with
     * login checked and four menus chosen, a fifth is refused.
     */
    private void checkChange(CheckBox cb, int position, boolean isChecked) {
        if (isChecked) {
            if ((cb_login.isChecked() && menuPosList.size() >= 4)
                    || (!cb_login.isChecked() && menuPosList.size() >= 5)) {
                show();
                cb.setChecked(false);
            } else
                menuPosList.add(position);
        } else {
            // The Integer cast selects remove(Object), which removes the value rather than the
            // element at that index.
            if (menuPosList.contains(position))
                menuPosList.remove((Integer) position);
        }
    }

    private void show() {
        new ToastPopup(AuxiliaryUtil.getString(R.string.com_talrotia_setting_must_choose4),null).show();
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.com_talrotia_setting_shortcut, null);
        initViews();
        return view;
    }

    /**
     * Nothing to refresh or request, since the page is built once from the current settings.
     */
    @Override
    public void _refreshUI(Message msg) {
    }

    @Override
    public void sendRequest() {
    }

    @Override
    public boolean onBackPressed() {
        // Back is routed to SettingFragment's back button, and returning true marks the event as
        // consumed.
        if(SettingFragment.getInstance()!=null && SettingFragment.getInstance().backButton!=null) {
            SettingFragment.getInstance().backButton.performClick();
        }
        return true;
    }

    private void initViews() {
        // Reads theme colors for dividers, icon tint and item text, each falling back to white
        // when the attribute is absent.
        TypedArray ta = AuxiliaryUtil.getCurActivity().obtainStyledAttributes(new int[]{R.attr.com_talrotia_list_separator_bg,R.attr.com_talrotia_setting_shortcut_item,R.attr.com_talrotia_setting_shortcut_item_txt});
        color_divider = ta.getColor(0, Color.WHITE);
        color_item = ta.getColor(1, Color.WHITE);
        color_txt_item = ta.getColor(2, Color.WHITE);
        ta.recycle();
        ly_main = ((LinearLayout) view.findViewById(R.id.setting_shortcut_container));
        // The login row goes first, with no menu and position -1. cb_login is assigned inline
        // because the later limit checks read it.
        onLayout(true, new LinearLayout(AuxiliaryUtil.getGlobalContext()), new ImageView(AuxiliaryUtil.getGlobalContext()),
                new TextView(AuxiliaryUtil.getGlobalContext(), null), cb_login = new CheckBox(AuxiliaryUtil.getGlobalContext()), null, -1);
        // Starts at -1 and is pre-incremented, so the first shortcut menu gets position 0 and
        // non-shortcut menus take no position.
        int index = -1;
        for (MenuStruct menu : MenuIconManager.displayMenuList) {
            if (menu.getIsShortCut()) {
                pos2MenuMap.put(++index, menu.getMenuId());
                LinearLayout ly_item = new LinearLayout(AuxiliaryUtil.getGlobalContext());
                ImageView iv_icon = new ImageView(AuxiliaryUtil.getGlobalContext());
                TextView tv_name = new TextView(AuxiliaryUtil.getGlobalContext(), null);
                CheckBox cb = new CheckBox(AuxiliaryUtil.getGlobalContext());
                onLayout(false, ly_item, iv_icon, tv_name, cb, menu, index);
                // settled trade stays checked and cannot be unchecked
                if(menu.getMenuId()== 0 && SettingHelper.settledTrade){
                    // This setChecked fires the listener attached in onLayout when the box was not
                    // already checked.
                    cb.setChecked(true);
                    cb.setClickable(false);
                    if(SettingHelper.bgColor==SettingHelper.DARK){
                        ly_item.setBackgroundColor(0xFF5A5A5A);
                    }else{
                        ly_item.setBackgroundColor(0xFFF0F0F0);
                    }
                }
            }
        }
        // Rebuilds the list from the positions pre-checked in onLayout, dropping anything the
        // listeners added during setup.
        menuPosList.clear();
        menuPosList.addAll(tmpPosList);
        SettingFragment.getInstance().saveButton.setVisibility(View.VISIBLE);
        SettingFragment.getInstance().saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accepted totals are three menus with login, four menus with or without login, or
                // five without login. Any other count shows the toast.
                if ((cb_login.isChecked() && menuPosList.size() == 3) || menuPosList.size() == 4
                        || (!cb_login.isChecked() && menuPosList.size() == 5)) {
                    // Sorting by position saves the menu ids in the order they are listed on the
                    // page.
                    Collections.sort(menuPosList);
                    ArrayList<Integer> mList = new ArrayList<>();
                    for (int position : menuPosList) {
                        mList.add(pos2MenuMap.get(position));
                    }
                    SettingHelper.changeMenuIcon(mList);
                    SettingHelper.changeLoginIsShow(cb_login.isChecked());
                    MenuIconManager.setMenuBar(mList);

                    MenuFragment.changeMenuWhenChanged();
                    SettingFragment.getInstance().backButton.performClick();
                } else
                    show();
            }
        });
    }

    /**
     * Builds one row (icon, name stretched by weight 1 to fill the width, checkbox). It adds the
     * row and then a one-pixel divider to ly_main, so rows and dividers alternate.
     */
    @SuppressLint("ResourceAsColor")
    private void onLayout(boolean isLogin, LinearLayout ly_item, ImageView iv_icon, TextView tv_name, final CheckBox cb, final MenuStruct menu, final int position) {
        LinearLayout.LayoutParams ll_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ll_lp.gravity = Gravity.CENTER;
        ly_item.setLayoutParams(ll_lp);
        ly_item.setPadding(5, 5, 5, 5);
        ly_item.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams iv_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        iv_icon.setColorFilter(color_item);
        iv_icon.setPadding(5, 5, 5, 5);
        iv_lp.gravity = Gravity.CENTER_VERTICAL;
        iv_lp.setMarginStart(40);
        iv_icon.setLayoutParams(iv_lp);
        ViewGroup.MarginLayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        tv_name.setTextColor(color_txt_item);
        layoutParams.setMarginStart(50);
        tv_name.setLayoutParams(layoutParams);
        tv_name.setGravity(Gravity.START);
        tv_name.setGravity(Gravity.CENTER_VERTICAL);
        AuxiliaryUtil.setTextSize(tv_name, 17.0f);

        cb.setButtonDrawable(AuxiliaryUtil.getDrawable(R.drawable.com_talrotia_radio_button_selector));
        LinearLayout.LayoutParams cb_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        cb_lp.gravity=Gravity.CENTER_VERTICAL;
        cb_lp.setMarginEnd(25);
        cb.setLayoutParams(cb_lp);

        ly_item.addView(iv_icon);
        ly_item.addView(tv_name);
        ly_item.addView(cb);

        ly_main.addView(ly_item);

        View divider = new View(AuxiliaryUtil.getGlobalContext());
        divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
        divider.setBackgroundColor(color_divider);
        if (isLogin) {
            // The login row is always built so cb_login exists, but it is hidden along with its
            // divider when no login shortcut is offered.
            if (!SettingHelper.hasLoginShortCut) {
                ly_item.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
            }
            iv_icon.setImageDrawable(AuxiliaryUtil.getDrawable(R.drawable.com_talrotia_menu_login));
            tv_name.setText(AuxiliaryUtil.getString(R.string.com_talrotia_setting_loginon));

            if (SettingHelper.isShowMenuLogin() && !QuoteHelper.isNeedRtMenu) {
                cb.setChecked(true);
            }
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checking login while five menus are chosen would exceed the limit, so the
                    // box is unchecked again.
                    if (isChecked && (menuPosList.size() >= 5)) {
                        show();
                        cb.setChecked(false);
                    }
                }
            });
        } else {
            iv_icon.setImageResource(menu.getIcon());
            tv_name.setText(AuxiliaryUtil.getString(menu.getNameRes()));

            // Pre-checked before the listener is attached, so checkChange does not run for the
            // initial state; the position goes to tmpPosList instead.
            if (SettingHelper.shortCutMenuIdList.contains(menu.getMenuId())) {
                cb.setChecked(true);
                tmpPosList.add(position);
            }
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    checkChange(cb, position, isChecked);
                }
            });
        }
        ly_main.addView(divider);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The save button belongs to SettingFragment and is shown by initViews, so it is hidden
        // again when this page goes away.
        if(SettingFragment.getInstance()!=null && SettingFragment.getInstance().saveButton!=null)
            SettingFragment.getInstance().saveButton.setVisibility(View.GONE);
    }
}
