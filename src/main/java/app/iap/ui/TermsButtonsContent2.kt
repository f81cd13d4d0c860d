package app.iap.ui

import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.BoxScopeInstance
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.rememberBoxMeasurePolicy
import androidx.compose.runtime.Applier
import androidx.compose.runtime.Composer
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SkippableUpdater
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.composableLambda
import androidx.compose.runtime.invalidApplier
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.layout.MultiMeasureLayout
import androidx.compose.ui.layout.materializerOf
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.semantics.semantics
import androidx.constraintlayout.compose.ConstraintSet
import androidx.constraintlayout.compose.EditableJSONLayout
import androidx.constraintlayout.compose.LayoutInformationReceiver
import androidx.constraintlayout.compose.Measurer
import androidx.constraintlayout.compose.rememberConstraintLayoutMeasurePolicy
import com.talrotia.iap.Language
import kotlin.jvm.internal.Lambda

/**
 * Content lambda for a Box-with-constraints scope; lays the terms, privacy and continue buttons
 * out in a full-width ConstraintLayout.
 */
class TermsButtonsContent2(
    val onTermsClick: () -> Unit,
    val onPrivacyClick: () -> Unit,
    val onContinueClick: () -> Unit,
    val language: Language
) : Lambda<Unit>(3), (BoxWithConstraintsScope, Composer, Int) -> Unit {

    @OptIn(InternalComposeApi::class)
    @Suppress("UNCHECKED_CAST")
    override fun invoke(boxScope: BoxWithConstraintsScope, composer: Composer, flags: Int) {
        // The low bits of flags say whether boxScope changed; when unknown (bits 0xe zero), ask
        // the composer and record 4 for changed or 2 for unchanged.
        var dirty = flags
        if ((dirty and 0xe) == 0) {
            dirty = dirty or if (composer.changed(boxScope)) 4 else 2
        }
        // Skip only when nothing changed and the composer allows skipping; otherwise recompose the
        // whole layout.
        if ((dirty and 0x5b) == 18 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(1710214658, dirty, -1, "com.talrotia.iap.ui.Composer.TermsButtons.<anonymous> (IAPView.kt:805)")
            }
            // A new ConstraintSet is built on each recomposition from the same constraint
            // definitions.
            val constraintSet = ConstraintSet(TermsButtonsConstraints)
            val modifier = Modifier.fillMaxWidth()
            val content = composableLambda(composer, 33441224, true, TermsButtonsContent(onTermsClick, onPrivacyClick, onContinueClick, language))
            // Expanded ConstraintLayout(constraintSet, modifier) { content() }
            composer.startReplaceableGroup(-270262697)
            // The tween result is discarded; the call has no effect on this layout.
            tween<Float>()
            composer.startReplaceableGroup(-270260906)
            composer.startReplaceableGroup(-3687241)
            // Remembered across recompositions so the measure policy keeps one update counter
            // instead of resetting to zero each pass.
            var rememberedState = composer.rememberedValue()
            if (rememberedState == Composer.Empty) {
                rememberedState = mutableStateOf(0L)
                composer.updateRememberedValue(rememberedState)
            }
            composer.endReplaceableGroup()
            val needsUpdate = rememberedState as MutableState<Long>
            composer.startReplaceableGroup(-3687241)
            // The Measurer must also survive recompositions, since it holds measured state and the
            // forced scale factor.
            var rememberedMeasurer = composer.rememberedValue()
            if (rememberedMeasurer == Composer.Empty) {
                rememberedMeasurer = Measurer()
                composer.updateRememberedValue(rememberedMeasurer)
            }
            composer.endReplaceableGroup()
            val measurer = rememberedMeasurer as Measurer
            val measurePolicy = rememberConstraintLayoutMeasurePolicy(257, needsUpdate, constraintSet, measurer, composer, 4144)
            // Editable JSON layouts bump needsUpdate themselves, forcing a remeasure when their
            // text is edited.
            if (constraintSet is EditableJSONLayout) {
                constraintSet.setUpdateFlag(needsUpdate)
            }
            measurer.addLayoutInformationReceiver(constraintSet as? LayoutInformationReceiver)
            val forcedScaleFactor = measurer.forcedScaleFactor
            // NaN means no forced scale; any other value wraps the layout in a scaled Box with
            // debug bounds.
            if (!forcedScaleFactor.isNaN()) {
                composer.startReplaceableGroup(-270260292)
                val scaledModifier = modifier.scale(measurer.forcedScaleFactor)
                composer.startReplaceableGroup(-1990474327)
                val boxPolicy = rememberBoxMeasurePolicy(Alignment.TopStart, false, composer, 0)
                composer.startReplaceableGroup(1376089335)
                val density = composer.consume(LocalDensity)
                val layoutDirection = composer.consume(LocalLayoutDirection)
                val constructor = ComposeUiNode.Constructor
                val materializer = materializerOf(Modifier)
                // Node creation requires a real Applier; anything else fails fast.
                if (composer.applier !is Applier<*>) {
                    invalidApplier()
                }
                composer.startReusableNode()
                // Create the layout node on first insertion, otherwise reuse the existing one.
                if (composer.inserting) {
                    composer.createNode(constructor)
                } else {
                    composer.useNode()
                }
                // Reuse is disabled while measure policy, density and direction are set so those
                // updates always apply to the node.
                composer.disableReusing()
                val updater = Updater<ComposeUiNode>(composer)
                updater.set(boxPolicy, ComposeUiNode.SetMeasurePolicy)
                updater.set(density, ComposeUiNode.SetDensity)
                updater.set(layoutDirection, ComposeUiNode.SetLayoutDirection)
                composer.enableReusing()
                materializer(SkippableUpdater<ComposeUiNode>(composer), composer, 0)
                composer.startReplaceableGroup(2058660585)
                composer.startReplaceableGroup(-1253629305)
                val scope = BoxScopeInstance
                MultiMeasureLayout(
                    scaledModifier.semantics(properties = ScaledConstraintLayoutSemantics(measurer)),
                    composableLambda(composer, -819900598, true, ScaledConstraintLayoutContent(measurer, content)),
                    measurePolicy,
                    composer,
                    48,
                    0
                )
                // Draws debug outlines using the same scale factor as the content.
                measurer.drawDebugBounds(scope, forcedScaleFactor, composer, 518)
                // Group ends must mirror the starts above in reverse order, or the slot table is
                // corrupted.
                composer.endReplaceableGroup()
                composer.endReplaceableGroup()
                composer.endNode()
                composer.endReplaceableGroup()
                composer.endReplaceableGroup()
            } else {
                // Unscaled path: the layout is emitted directly, without the extra Box node.
                composer.startReplaceableGroup(-270259702)
                MultiMeasureLayout(
                    modifier.semantics(properties = ConstraintLayoutSemantics(measurer)),
                    composableLambda(composer, -819901122, true, ConstraintLayoutContent(measurer, content)),
                    measurePolicy,
                    composer,
                    48,
                    0
                )
            }
            // Closes the three outer groups opened before the scale branch.
            composer.endReplaceableGroup()
            composer.endReplaceableGroup()
            composer.endReplaceableGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
