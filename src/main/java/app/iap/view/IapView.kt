/*
 * Builds the whole purchase screen in Compose from an IapViewModel, whose plans, selected plan,
 * language, purchased and loading values are read with collectAsState, so any change to them
 * recomposes the parts that read them. The iap function is the entry point. It wraps everything in
 * the theme and keeps the bottom sheet state and three boolean sheet flags. It hands the sheet
 * state to the promotion page and the flags to the plan list's terms buttons. The animated sheets
 * and the loading overlay then sit on top of the sheet layout. Taps go out as ShowSheetAction,
 * PurchaseAction and the handlers passed into iap.
 */
package app.iap.view

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Divider
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.material.darkColors
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.lightColors
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import app.iap.ui.CancelHandler
import app.iap.ui.DelegatingSelectAction
import app.iap.ui.FadeSequenceLaunch
import app.iap.ui.FaqSheetLambda
import app.iap.ui.GradientButtonContent
import app.iap.ui.HideSequenceLaunch
import app.iap.ui.InvokeAndFinishAction
import app.iap.ui.LaunchFadeInAction
import app.iap.ui.PlanOptionRow
import app.iap.ui.PlanPurchaseHandler
import app.iap.ui.PlanSelectHandler
import app.iap.ui.PlanSelectedCallback
import app.iap.ui.PrivacyWebSheetContent
import app.iap.ui.PurchaseAction
import app.iap.ui.ShowSheetAction
import app.iap.ui.TermsButtonsContent2
import app.iap.ui.TermsSheetContent
import app.iap.ui.UrlLoader
import app.iap.ui.WebViewFactory
import com.talrotia.iap.IAPManager
import com.talrotia.iap.Language

/**
 * The purchase screen: a promotion page whose button opens the plan sheet, the terms, privacy and
 * FAQ sheets, and a loading overlay. Its content pieces live in app.iap.ui.
 */
@OptIn(ExperimentalMaterialApi::class)
internal class IapView {

    /**
     * Entry point: the caller supplies the purchase handler and the dismiss handler, and
     * everything else comes from the view model.
     */
    @Composable
    fun iap(viewModel: IapViewModel, onSubscript: PlanSelectHandler, onDismiss: CancelHandler) {
        // The palette follows the system dark setting each time this recomposes, so switching the
        // system theme switches the screen's colors.
        iapTheme(isSystemInDarkTheme()) {
            // With skipHalfExpanded set, the plan sheet moves only between Hidden and fully
            // expanded. It starts Hidden, so it appears only when ShowSheetAction opens it.
            val bottomSheetState = rememberModalBottomSheetState(ModalBottomSheetValue.Hidden, skipHalfExpanded = true)
            // One flag per sheet; each button shows its own sheet and hides the two others.
            val showTerms = remember { mutableStateOf(false) }
            val showPrivacy = remember { mutableStateOf(false) }
            val showFAQ = remember { mutableStateOf(false) }
            // The same scope and the same three flags go to all three actions, so each one can
            // launch coroutines and change any flag.
            val scope = rememberCoroutineScope()
            // The plan list is the sheet content and the promotion page is the body; the sheet
            // slides over the body when bottomSheetState opens.
            ModalBottomSheetLayout(
                sheetContent = {
                    subscriptionPlanList(
                        viewModel, onSubscript,
                        LaunchFadeInAction(scope, showTerms, showPrivacy, showFAQ),
                        FadeSequenceLaunch(scope, showTerms, showPrivacy, showFAQ),
                        HideSequenceLaunch(scope, showTerms, showPrivacy, showFAQ)
                    )
                },
                sheetState = bottomSheetState
            ) {
                iapPromotionBackJob(viewModel, bottomSheetState, onDismiss)
            }
            // Drawn after the sheet layout so they cover it; the loading overlay covers everything.
            termsWebSheet(showTerms)
            privacyWebSheet(showPrivacy)
            // The language is collected here as well as inside the sheet layout, because the FAQ
            // sheet takes it as a plain value.
            faqWebSheet(viewModel.languageState.collectAsState().value, showFAQ)
            // Nothing is emitted while loading is false.
            loading(viewModel)
        }
    }

    @Composable
    fun iapTheme(darkTheme: Boolean, content: @Composable () -> Unit) {
        // Both palettes are the Material defaults; no custom colors are set here.
        MaterialTheme(colors = if (darkTheme) darkColors() else lightColors(), content = content)
    }

    @Composable
    fun loading(viewModel: IapViewModel) {
        // The overlay consumes taps, so nothing beneath can be reached while loading.
        if (viewModel.loading.collectAsState().value) {
            // With indication set to null, the swallowed taps show no ripple.
            Box(
                modifier = Modifier
                    .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null, onClick = {})
                    .fillMaxSize()
                    .background(Color.Gray.copy(alpha = 0.5f)),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator(modifier = Modifier.width(50.dp).height(50.dp), color = Color(0xFF30617F))
            }
        }
    }

    /**
     * Promotion page: a full-size WebView, a bottom bar with the button that opens the plan sheet,
     * and a close icon at the top start. The icon is emitted last, so it is drawn over the
     * WebView.
     */
    @Composable
    fun iapPromotionBackJob(viewModel: IapViewModel, sheetState: ModalBottomSheetState, onDismiss: () -> Unit) {
        val scope = rememberCoroutineScope()
        // Read here once so that the WebView loader and the button text change together when the
        // language changes.
        val language = viewModel.languageState.collectAsState().value
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            // The factory builds the WebView once. Because of remember(language), update receives
            // the same UrlLoader until the language changes and a new one after that, tying the
            // loaded page to the language.
            AndroidView(factory = WebViewFactory(viewModel), update = remember(language) { UrlLoader(language) })
            Box(
                modifier = Modifier.fillMaxWidth().background(Color.White).align(Alignment.BottomCenter),
                contentAlignment = Alignment.Center
            ) {
                // A user who has bought the subscription can't open the plan sheet again.
                val purchased = viewModel.purchased.collectAsState().value
                // When purchased, both gradient stops are the same grey, so the fill is flat and
                // the button is disabled. Otherwise it shows a blue gradient and opens the sheet
                // through ShowSheetAction.
                gradientButton(
                    text = if (purchased) AppDefaults.cardDefaults(language) else AppDefaults.dividerDefaults(language),
                    textColor = if (purchased) Color.LightGray else Color.White,
                    brush = Brush.verticalGradient(
                        if (purchased) listOf(Color(0xFFE9E9E9), Color(0xFFE9E9E9))
                        else listOf(Color(0xFF487FA0), Color(0xFF30617F))
                    ),
                    padding = PaddingValues(horizontal = 20.dp, vertical = 16.dp),
                    onClick = ShowSheetAction(scope, sheetState),
                    enabled = !purchased
                )
            }
            // remember(onDismiss) keeps one InvokeAndFinishAction per dismiss handler, so
            // recompositions don't hand clickable a new object unless the handler changes.
            Box(modifier = Modifier.padding(10.dp).clickable(onClick = remember(onDismiss) { InvokeAndFinishAction(onDismiss) })) {
                Icon(Icons.Default.Close, contentDescription = "close button", tint = Color.White)
            }
        }
    }

    /**
     * Contents of the plan sheet: the parameter names say terms, privacy and continue, but the
     * types are the three sequence actions built in iap, passed straight through to termsButtons.
     */
    @Composable
    fun subscriptionPlanList(
        viewModel: IapViewModel,
        onPurchase: PlanSelectHandler,
        onTermsClick: LaunchFadeInAction,
        onPrivacyClick: FadeSequenceLaunch,
        onContinueClick: HideSequenceLaunch
    ) {
        val plans = viewModel.plans.collectAsState().value
        val selectedPlan = viewModel.selectedPlan.collectAsState().value
        val language = viewModel.languageState.collectAsState().value
        Column(modifier = Modifier.fillMaxWidth().padding(start = 21.dp, end = 21.dp, bottom = 10.dp)) {
            // Only the plan whose productId equals IAPManager.targetProductId() is shown. If none
            // matches, for example while plans is still empty, the sheet shows only the terms
            // buttons.
            plans.firstOrNull { it.subscriptionDetail.productId == IAPManager.targetProductId() }?.let { subscription ->
                subscriptionPlanInfoSheet(subscription, selectedPlan, language, PlanPurchaseHandler(viewModel))
                // The purchase button stays disabled and grey until a plan has been selected in
                // the view model.
                val enabled = selectedPlan != null
                gradientButton(
                    text = AppDefaults.buttonDefaults(language),
                    textColor = if (enabled) Color.White else Color.LightGray,
                    brush = Brush.verticalGradient(
                        if (enabled) listOf(Color(0xFF487FA0), Color(0xFF30617F))
                        else listOf(Color(0xFFE9E9E9), Color(0xFFE9E9E9))
                    ),
                    padding = PaddingValues(horizontal = 0.dp, vertical = 16.dp),
                    onClick = PurchaseAction(viewModel, onPurchase),
                    enabled = enabled
                )
            }
            // Shown even when no plan matches, so the terms links are always reachable from the
            // sheet.
            termsButtons(onTermsClick, onPrivacyClick, onContinueClick, language)
        }
    }

    /**
     * The Column holds only the drag handle. The Text and the plan option that follow are emitted
     * into the caller's Column, so they stack below it in the sheet.
     */
    @Composable
    fun subscriptionPlanInfoSheet(subscription: Subscription, selectedPlan: BasePlan?, language: Language, onSelect: PlanPurchaseHandler) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The sheet's drag handle.
            Divider(modifier = Modifier.fillMaxWidth(fraction = 0.2f).padding(vertical = 12.dp), color = Color(0xFFDCDCDC), thickness = 4.dp)
        }
        Text(text = AppDefaults.dialogDefaults(language), fontWeight = FontWeight.W500, fontSize = 20.sp)
        // Every offer becomes a BasePlan, but only the first is drawn. Two offers give one option;
        // a null or empty offer list gives none, and then no plan can be selected.
        subscription.subscriptionDetail.subscriptionOfferDetails?.map {
            BasePlan(subscription.subscriptionDetail, it, subscription.purchaseInfo)
        }?.firstOrNull()?.let { plan ->
            planOption(plan, selectedPlan == plan, language, PlanSelectedCallback(onSelect, plan))
        }
    }

    /**
     * The border gives purchased precedence over selected: a purchased plan gets the faint border
     * and is disabled whether or not it is selected, and an unpurchased one shows the dark border
     * only when selected.
     */
    @Composable
    fun planOption(plan: BasePlan, selected: Boolean, language: Language, onSelect: PlanSelectHandler) {
        Spacer(modifier = Modifier.fillMaxWidth().height(15.dp))
        OutlinedButton(
            onClick = DelegatingSelectAction(onSelect, plan),
            modifier = Modifier
                .fillMaxWidth()
                .height(60.dp)
                .border(
                    width = 1.dp,
                    color = if (plan.isPurchased()) Color(0x66DCDCDC) else if (selected) Color(0xFF235579) else Color(0xFFDCDCDC),
                    shape = RoundedCornerShape(28.dp)
                ),
            enabled = !plan.isPurchased(),
            shape = RoundedCornerShape(28.dp),
            colors = ButtonDefaults.outlinedButtonColors(
                backgroundColor = if (selected) Color(0xFFF0FBFD) else Color.White,
                contentColor = Color.White,
                disabledContentColor = Color.White
            ),
            content = { PlanOptionRow(plan, selected, onSelect, language)(this) }
        )
    }

    /**
     * The Button's own background is transparent and its content padding is empty, so the fill and
     * the inner padding come from GradientButtonContent, which receives the brush and padding.
     */
    @Composable
    fun gradientButton(text: String, textColor: Color, brush: Brush, padding: PaddingValues, onClick: () -> Unit, enabled: Boolean) {
        // The text starts at the theme's 16 sp body size and shrinks until it fits; it is drawn
        // only once it fits.
        val textStyleState = remember { mutableStateOf(TextStyle(fontSize = 16.sp)) }
        // These two states are remembered without keys, so they last for as long as this button
        // stays in the composition.
        val visibleState = remember { mutableStateOf(false) }
        Button(
            onClick = onClick,
            modifier = Modifier.fillMaxWidth(),
            enabled = enabled,
            shape = RoundedCornerShape(28.dp),
            colors = ButtonDefaults.buttonColors(backgroundColor = Color.Transparent),
            contentPadding = PaddingValues(),
            content = { GradientButtonContent(brush, padding, text, textColor, textStyleState, visibleState)(this) }
        )
    }

    /**
     * BoxWithConstraints passes its scope into TermsButtonsContent2, so that content can read the
     * width it is given.
     */
    @Composable
    fun termsButtons(onTermsClick: () -> Unit, onPrivacyClick: () -> Unit, onContinueClick: () -> Unit, language: Language) {
        BoxWithConstraints(
            modifier = Modifier.fillMaxWidth(),
            content = { TermsButtonsContent2(onTermsClick, onPrivacyClick, onContinueClick, language)(this) }
        )
    }

    /**
     * Visibility follows the flag directly. The content gets the same MutableState, so it can
     * change the flag that hides it.
     */
    @Composable
    fun termsWebSheet(visibleState: MutableState<Boolean>) {
        AnimatedVisibility(visibleState.value, enter = sheetEnter(), exit = sheetExit(), content = { TermsSheetContent(visibleState)(this) })
    }

    @Composable
    fun privacyWebSheet(visibleState: MutableState<Boolean>) {
        AnimatedVisibility(visibleState.value, enter = sheetEnter(), exit = sheetExit(), content = { PrivacyWebSheetContent(visibleState)(this) })
    }

    /**
     * The language is passed as a value, so when it changes the FAQ content recomposes with the
     * new one.
     */
    @Composable
    fun faqWebSheet(language: Language, visibleState: MutableState<Boolean>) {
        AnimatedVisibility(visibleState.value, enter = sheetEnter(), exit = sheetExit(), content = { FaqSheetLambda(visibleState, language)(this) })
    }

    // The sheets slide in from a screen height below (dp used as px) while expanding and fading.
    @Composable
    private fun sheetEnter(): EnterTransition {
        val screenHeight = LocalConfiguration.current.screenHeightDp
        return slideInVertically(initialOffsetY = { screenHeight }) + expandVertically(expandFrom = Alignment.Top) + fadeIn()
    }

    @Composable
    private fun sheetExit(): ExitTransition {
        // The exit mirrors the entry: it slides down by the same screenHeightDp while shrinking
        // and fading out.
        val screenHeight = LocalConfiguration.current.screenHeightDp
        return slideOutVertically(targetOffsetY = { screenHeight }) + shrinkVertically() + fadeOut()
    }
}
