package app.iap.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.rememberBoxMeasurePolicy
import androidx.compose.material.Text
import androidx.compose.runtime.Applier
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SkippableUpdater
import androidx.compose.runtime.Updater
import androidx.compose.runtime.invalidApplier
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.layout.modifierMaterializerOf
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import kotlin.jvm.internal.Lambda

/**
 * Row content for a gradient button: a full-width centered Box holding auto-shrinking text.
 */
class GradientButtonContent(
    val brush: Brush,
    val padding: PaddingValues,
    val text: String,
    val textSize: Long,
    val textStyleState: MutableState<TextStyle>,
    val visibleState: MutableState<Boolean>
) : Lambda<Unit>(3), (RowScope, Composer, Int) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(rowScope: RowScope, composer: Composer, flags: Int) {
        // Skip only when rowScope is unused and no parameter changed.
        if ((flags and 0x51) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(-1512740033, flags, -1, "com.talrotia.iap.ui.Composer.GradientButton.<anonymous> (IAPView.kt:503)")
            }
            val modifier = Modifier.fillMaxWidth().background(brush).padding(padding)
            val center = Alignment.Center
            // Expanded Box(modifier, contentAlignment = center) { Text(...) }
            composer.startReplaceableGroup(733328855)
            // Propagate is false, so child constraints do not inherit the Box's minimum size.
            val measurePolicy = rememberBoxMeasurePolicy(center, false, composer, 6)
            composer.startReplaceableGroup(-1323940314)
            val compositeKeyHash = composer.compoundKeyHash
            val compositionLocalMap = composer.currentCompositionLocalMap
            val constructor = ComposeUiNode.Constructor
            val materializer = modifierMaterializerOf(modifier)
            if (composer.applier !is Applier<*>) {
                invalidApplier()
            }
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(constructor)
            } else {
                composer.useNode()
            }
            val updater = Updater<ComposeUiNode>(composer)
            updater.set(measurePolicy, ComposeUiNode.SetMeasurePolicy)
            updater.set(compositionLocalMap, ComposeUiNode.SetResolvedCompositionLocals)
            val setCompositeKeyHash = ComposeUiNode.SetCompositeKeyHash
            // Write the composite key hash only on insertion or when it differs from the
            // remembered value.
            if (composer.inserting || composer.rememberedValue() != compositeKeyHash) {
                composer.updateRememberedValue(compositeKeyHash)
                composer.apply(compositeKeyHash, setCompositeKeyHash)
            }
            materializer(SkippableUpdater<ComposeUiNode>(composer), composer, 0)
            composer.startReplaceableGroup(2058660585)
            val fontWeight = FontWeight.W600
            val style = textStyleState.value
            composer.startReplaceableGroup(1583890294)
            // Remembered once, so the draw lambda keeps referring to the first visibleState passed
            // in.
            var rememberedDraw = composer.rememberedValue()
            if (rememberedDraw == Composer.Empty) {
                rememberedDraw = DrawIfVisible(visibleState)
                composer.updateRememberedValue(rememberedDraw)
            }
            val onDraw = rememberedDraw as (ContentDrawScope) -> Unit
            composer.endReplaceableGroup()
            val textModifier = Modifier.drawWithContent(onDraw)
            composer.startReplaceableGroup(1583890409)
            var rememberedLayout = composer.rememberedValue()
            // Remembered once; the same callback keeps shrinking the shared style state across
            // layouts.
            if (rememberedLayout == Composer.Empty) {
                rememberedLayout = OverflowShrinkText(textStyleState, visibleState)
                composer.updateRememberedValue(rememberedLayout)
            }
            val onTextLayout = rememberedLayout as (TextLayoutResult) -> Unit
            composer.endReplaceableGroup()
            // maxLines is 1 and style comes from state, so every shrink in OverflowShrinkText
            // recomposes this Text.
            Text(text, textModifier, textSize, 0L, null, fontWeight, null, 0L, null, null, 0L, 0, false, 1, 0, onTextLayout, style, composer, 196608, 200064, 20440)
            composer.endReplaceableGroup()
            composer.endNode()
            composer.endReplaceableGroup()
            composer.endReplaceableGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
