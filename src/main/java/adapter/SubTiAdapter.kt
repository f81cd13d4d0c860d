package adapter

import android.content.Context
import app.popup.style.TiConfigurationPopupMainMenuItemStyle
import option.SubChartTiOption

/** The sub chart indicators of the settings pop-up. */
class SubTiAdapter(
    context: Context,
    itemStyle: TiConfigurationPopupMainMenuItemStyle?,
    listener: (List<SubChartTiOption>, SubChartTiOption) -> Unit
) : TiOptionAdapter<SubChartTiOption>(context, itemStyle, listener)
