/*
 * Lets the user pick the app's background theme from three checkbox rows, although the middle row
 * is hidden, so only the first and third can be chosen. The checkboxes start from
 * SettingHelper.bgColor, and choosing a different row applies the theme, refreshes MainActivity
 * and the menu, swaps in a fresh SettingFragment and resets the keyboard state. Back is passed on
 * to the settings screen's own back button.
 */
package com.talrotia.mq.setting;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.R;
import com.talrotia.library.android.mq.KeyboardUtil;
import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.MenuFragment;

public class ThemeSettingFragment extends RefreshContentFragment {

    private View rootView;
    private CheckBox bg1CheckBox;
    private CheckBox bg2CheckBox;
    private CheckBox bg3CheckBox;;
    /**
     * Static and shared across the process. It is set to true after each theme change and is never
     * reset in this class.
     */
    public static boolean themeChanged=false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.com_talrotia_setting_bg_color, null);
        initViews();
        return rootView;
    }

    private void initViews() {
        LinearLayout bg1Layout = rootView.findViewById(R.id.setting_bg1_layout);
        LinearLayout bg2Layout = rootView.findViewById(R.id.setting_bg2_layout);
        LinearLayout bg3Layout = rootView.findViewById(R.id.setting_bg3_layout);
        bg1CheckBox = rootView.findViewById(R.id.setting_btn_bg1);
        bg2CheckBox = rootView.findViewById(R.id.setting_btn_bg2);
        bg3CheckBox = rootView.findViewById(R.id.setting_btn_bg3);
        int themeColor = SettingHelper.bgColor;
        // Only one checkbox is checked, chosen by the current colour index: WHITE is the first
        // row, 1 the second, DARK the third. An index matching none of these leaves all three
        // checkboxes as the layout set them.
        switch (themeColor){
            case SettingHelper.WHITE:
                bg1CheckBox.setChecked(true);
                bg2CheckBox.setChecked(false);
                bg3CheckBox.setChecked(false);
                break;
            case 1:
                bg1CheckBox.setChecked(false);
                bg2CheckBox.setChecked(true);
                bg3CheckBox.setChecked(false);
                break;
            case SettingHelper.DARK:
                bg1CheckBox.setChecked(false);
                bg2CheckBox.setChecked(false);
                bg3CheckBox.setChecked(true);
                break;
            default:
                break;

        }

        bg1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row that is already checked does nothing, so changeTheme runs only
                // when the selection actually changes. Rows act as radio buttons by unchecking the
                // other two by hand.
                if (!bg1CheckBox.isChecked()){
                    bg1CheckBox.setChecked(true);
                    bg2CheckBox.setChecked(false);
                    bg3CheckBox.setChecked(false);
                    changeTheme(SettingHelper.WHITE);
                }
            }
        });
        bg2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!bg2CheckBox.isChecked()){
                    bg1CheckBox.setChecked(false);
                    bg2CheckBox.setChecked(true);
                    bg3CheckBox.setChecked(false);
                    changeTheme(1);

                }
            }
        });
        bg3Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!bg3CheckBox.isChecked()){
                    bg1CheckBox.setChecked(false);
                    bg2CheckBox.setChecked(false);
                    bg3CheckBox.setChecked(true);
                    changeTheme(SettingHelper.DARK);

                }
            }
        });

        // The second row is hidden after its listener is attached, so theme 1 cannot be chosen
        // here, although the switch above still ticks that checkbox if it is the current setting.
        bg2Layout.setVisibility(View.GONE);
    }
    /**
     * The order matters. The setting is stored first, so refreshTheme and the new SettingFragment
     * read the new theme. The cast requires the current activity to be a MainActivity. The content
     * is then replaced with a new SettingFragment, the menu is refreshed, the last menu fragment's
     * keyboard is cleared, and KeyboardUtil.keyboardState is set back to 0.
     */
    private void changeTheme(int index){
        SettingHelper.changeThemeFromSetting(index);
        ((MainActivity)AuxiliaryUtil.getCurActivity()).refreshTheme();
        themeChanged = true;
        AuxiliaryUtil.switchFragment(AuxiliaryUtil.getCurActivity(),R.id.main_content,new SettingFragment());
        MenuFragment.changeMenuWhenChanged();
        // getFragment is called twice; the null check on the first call guards the second, which
        // then clears that fragment's keyboard.
        if(ModuleManager.getFragment(ModuleManager.lastMenuId)!=null){
            ModuleManager.getFragment(ModuleManager.lastMenuId).keyboard = null;
        }
        KeyboardUtil.keyboardState = 0;
    }

    @Override
    public boolean onBackPressed() {
        // Returning true marks Back as handled. The actual navigation depends on SettingFragment's
        // singleton and its back button.
        SettingFragment.getInstance().backButton.performClick();
        return true;
    }

    @Override
    public void sendRequest() {

    }


    @Override
    public void _refreshUI(Message msg) {

    }
}
