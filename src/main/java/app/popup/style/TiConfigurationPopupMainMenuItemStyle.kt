/*
 * Groups the title, text and background ChartColors of a main-menu item.
 */
package app.popup.style

data class TiConfigurationPopupMainMenuItemStyle(
    val titleColor: ChartColors,
    val textColor: ChartColors,
    val backgroundColor: ChartColors
)
