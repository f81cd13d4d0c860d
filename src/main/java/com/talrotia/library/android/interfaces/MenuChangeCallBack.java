/*
 * Navigation contract: switch the main menu, show or hide a secondary base by tag, handle the nav
 * icon, and fetch fragments by index.
 */
package com.talrotia.library.android.interfaces;

import androidx.fragment.app.Fragment;

import com.talrotia.library.external.BaseFragment;

public interface MenuChangeCallBack {
    public void changeMainMenu(int selId);

    public void showSecBase(String tag, boolean isHistory);

    public void navIconClick();

    public BaseFragment getBase(int index);

    public Fragment getChildfrag(int index);

    public void hideSecBase(boolean isTradeLogin);
}
