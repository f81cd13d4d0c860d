/*
 * Bundles the popup's colour ints with the nested styles for menu items, setting content and
 * keypad. Only backButtonColor may be null.
 */
package app.popup.style

data class TiConfigurationPopupStyle(
    val textColor: Int,
    val buttonTextColor: Int,
    val backgroundColor: Int,
    val dividerColor: Int,
    val backButtonColor: Int?,

    val mainMenuItemStyle: TiConfigurationPopupMainMenuItemStyle,
    val settingMenuItemStyle: TiConfigurationPopupSettingMenuItemStyle,
    val settingContentStyle: TiConfigurationPopupSettingContentStyle,
    val keypadStyle: KeypadStyle,
)
