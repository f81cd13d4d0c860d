/*
 * Draws one selectable plan row, with a radio button and pricing description on the left and the
 * first pricing phase's formatted price on the right. Selecting the radio button calls onSelect
 * with this row's plan through DelegatingClickAction. A purchased plan gets a disabled radio
 * button and light gray text, so it stays visible but cannot be chosen again.
 */
package app.iap.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.RadioButton
import androidx.compose.material.RadioButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.iap.view.BasePlan
import com.talrotia.iap.Language

internal class PlanOptionRow(private val planState: BasePlan,private val selected: Boolean,private val onSelect: PlanSelectHandler,private val language: Language) {
    @Composable
    operator fun invoke(p1: RowScope) {
        // SpaceBetween on a full-width row pushes the radio and label group to the start and the
        // price to the end.
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween, content = {
            Row(verticalAlignment = Alignment.CenterVertically, content = {
                RadioButton(selected, onClick = DelegatingClickAction(onSelect,planState), enabled = !planState.isPurchased(), colors = RadioButtonDefaults.colors(Color(0xff30617f), Color(0xffdcdcdc)))
                Column(content = {
                    Text(planState.pricingInfo(language), color = if (planState.isPurchased()) Color.LightGray else Color.Black, fontWeight = FontWeight.W500, fontSize = 16.sp)
                })
            })
            Text(planState.firstPricingPhase?.formattedPrice ?: "N/A", Modifier.padding(end = 24.dp), color = if (planState.isPurchased()) Color.LightGray else Color.Black, fontWeight = FontWeight.W600, fontSize = 18.sp)
        })
    }
}
