/*
 * Groups the text and background ChartColors of a setting-menu item.
 */
package app.popup.style

data class TiConfigurationPopupSettingMenuItemStyle(
    val textColor: ChartColors,
    val backgroundColor: ChartColors,
)
