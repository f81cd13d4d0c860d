package app.iap.ui

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.rememberBoxMeasurePolicy
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Applier
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SkippableUpdater
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.composableLambda
import androidx.compose.runtime.invalidApplier
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.modifierMaterializerOf
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.unit.dp
import com.talrotia.iap.Language

/**
 * Content of the FAQ web sheet: a card with the web content and a close button in its top corner.
 */
class FaqSheetLambda(
    val visibleState: MutableState<Boolean>,
    val language: Language
) : Function3<AnimatedVisibilityScope, Composer, Int, Unit> {
    override fun invoke(scope: AnimatedVisibilityScope, composer: Composer, intValue: Int) {
        if (isTraceInProgress()) {
            traceEventStart(
                715440426,
                intValue,
                -1,
                "com.talrotia.iap.ui.Composer.FAQWebSheet.<anonymous> (IAPView.kt:604)"
            )
        }
        // Outer box: fills the sheet below a 30dp gap, children aligned to the top end
        val sheetModifier = Modifier.fillMaxSize().padding(top = 30.dp)
        composer.startReplaceableGroup(733328855)
        val sheetPolicy = rememberBoxMeasurePolicy(Alignment.TopEnd, false, composer, 6)
        composer.startReplaceableGroup(-1323940314)
        val sheetKeyHash = composer.compoundKeyHash
        val sheetLocals = composer.currentCompositionLocalMap
        val sheetMaterializer = modifierMaterializerOf(sheetModifier)
        // Layout nodes can only be emitted through a real applier; any other fails immediately.
        if (composer.applier !is Applier<*>) {
            invalidApplier()
        }
        composer.startReusableNode()
        // On first composition a new node is created; on recomposition the existing node is
        // reused.
        if (composer.inserting) {
            composer.createNode(ComposeUiNode.Constructor)
        } else {
            composer.useNode()
        }
        val sheetUpdater = Updater<ComposeUiNode>(composer)
        sheetUpdater.set(sheetPolicy, ComposeUiNode.SetMeasurePolicy)
        sheetUpdater.set(sheetLocals, ComposeUiNode.SetResolvedCompositionLocals)
        // Remembering the key hash lets the node's hash be re-applied only when it differs from
        // the previous composition, not on every pass.
        if (composer.inserting || composer.rememberedValue() != sheetKeyHash) {
            composer.updateRememberedValue(sheetKeyHash)
            composer.apply(sheetKeyHash, ComposeUiNode.SetCompositeKeyHash)
        }
        // Materializes the modifier chain onto the node just emitted, so it must follow node
        // creation.
        sheetMaterializer.invoke(SkippableUpdater(composer), composer, 0)
        composer.startReplaceableGroup(2058660585)
        // The card fills the outer box; the close box is emitted after it, so it draws on top.
        Card(
            Modifier.fillMaxSize(),
            RoundedCornerShape(5, 5),
            0L,
            0L,
            null,
            0f,
            composableLambda(
                composer,
                1127960865,
                true,
                FaqWebSheetContent(language)
            ),
            composer,
            1572870,
            60
        )
        // Close button: padded, clickable box aligned to the top start
        val closePadding = Modifier.padding(15.dp)
        composer.startReplaceableGroup(736090773)
        // The dismiss action is rebuilt only when a different state object is passed in, keeping
        // the same click lambda across recompositions.
        val stateChanged = composer.changed(visibleState)
        var dismissAction = composer.rememberedValue()
        // Composer.Empty marks a slot never written, meaning the first composition.
        if (stateChanged || dismissAction === Composer.Empty) {
            dismissAction = DismissStateAction(visibleState)
            composer.updateRememberedValue(dismissAction)
        }
        composer.endReplaceableGroup()
        @Suppress("UNCHECKED_CAST")
        val closeModifier = closePadding.clickable(onClick = dismissAction as () -> Unit)
        composer.startReplaceableGroup(733328855)
        val closePolicy = rememberBoxMeasurePolicy(Alignment.TopStart, false, composer, 0)
        composer.startReplaceableGroup(-1323940314)
        val closeKeyHash = composer.compoundKeyHash
        val closeLocals = composer.currentCompositionLocalMap
        val closeMaterializer = modifierMaterializerOf(closeModifier)
        if (composer.applier !is Applier<*>) {
            invalidApplier()
        }
        composer.startReusableNode()
        if (composer.inserting) {
            composer.createNode(ComposeUiNode.Constructor)
        } else {
            composer.useNode()
        }
        val closeUpdater = Updater<ComposeUiNode>(composer)
        closeUpdater.set(closePolicy, ComposeUiNode.SetMeasurePolicy)
        closeUpdater.set(closeLocals, ComposeUiNode.SetResolvedCompositionLocals)
        if (composer.inserting || composer.rememberedValue() != closeKeyHash) {
            composer.updateRememberedValue(closeKeyHash)
            composer.apply(closeKeyHash, ComposeUiNode.SetCompositeKeyHash)
        }
        closeMaterializer.invoke(SkippableUpdater(composer), composer, 0)
        composer.startReplaceableGroup(2058660585)
        // Flags value 48 marks the null content description as static.
        Icon(
            Icons.Default.Close,
            null,
            null,
            0L,
            composer,
            48,
            12
        )
        // Closes the groups opened for the close box: content group, node, hash group, policy
        // group.
        composer.endReplaceableGroup()
        composer.endNode()
        composer.endReplaceableGroup()
        composer.endReplaceableGroup()
        composer.endReplaceableGroup()
        // Closes the outer box: its content group, node, hash and policy groups, matching the
        // order they were opened above.
        composer.endNode()
        composer.endReplaceableGroup()
        composer.endReplaceableGroup()
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
