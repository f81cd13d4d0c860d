package com.talrotia.library.utilities;

/**
 * One entry of the main menu: its id, icon, name, the names of its sub-pages, and whether it
 * sits in the shortcut bar.
 */
public class MenuStruct {

    private int menuId;
    private final int icon;
    private final int nameRes;
    private int[] childsRes;
    private boolean isShortCut;

    public MenuStruct(int menuId, int icon, int nameRes, int[] childsRes, boolean isShortCut) {
        this.menuId = menuId;
        this.icon = icon;
        this.nameRes = nameRes;
        this.childsRes = childsRes;
        this.isShortCut = isShortCut;
    }

    public int getMenuId() {
        return menuId;
    }

    public void setMenuId(int menuId) {
        this.menuId = menuId;
    }

    public int getIcon() {
        return icon;
    }

    public int getNameRes() {
        return nameRes;
    }

    public int[] getChildsRes() {
        return childsRes;
    }

    public void setChildsRes(int[] childsRes) {
        this.childsRes = childsRes;
    }

    public boolean getIsShortCut() {
        return isShortCut;
    }

    public void setIsShortCut(boolean isShortCut) {
        this.isShortCut = isShortCut;
    }
}
