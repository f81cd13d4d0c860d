package adapter

import android.content.Context
import app.popup.style.TiConfigurationPopupMainMenuItemStyle
import option.MainChartTiOption

/** The main chart indicators of the settings pop-up (SMA, EMA, WMA, BB, SAR). */
class MainTiAdapter(
    context: Context,
    itemStyle: TiConfigurationPopupMainMenuItemStyle?,
    listener: (List<MainChartTiOption>, MainChartTiOption) -> Unit
) : TiOptionAdapter<MainChartTiOption>(context, itemStyle, listener)
