package app.iap.view

import androidx.compose.animation.AnimatedVisibility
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
import androidx.compose.foundation.layout.Row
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
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView

import com.talrotia.iap.IAPManager
import com.talrotia.iap.Language

import app.iap.ui.CancelHandler
import app.iap.ui.DelegatingSelectAction
import app.iap.ui.InvokeAndFinishAction
import app.iap.ui.PlanPurchaseHandler
import handlers.PlanSelectHandler
import app.iap.ui.PlanSelectedCallback
import app.iap.ui.PurchaseAction
import app.iap.ui.ShowSheetAction
import app.iap.ui.UrlLoader
import app.iap.ui.WebViewFactory

class IapView {

    @Composable
    private fun Loading(iapViewModel: IAPViewModel) {
        // StateFlow collection, so the current value is read without an initial argument.
        val loading = iapViewModel.loading.collectAsState().value
        // The overlay consumes taps with an empty handler and no ripple, so controls beneath
        // cannot be reached while loading.
        if (loading) {
            // blocks clicks on the screen below while loading
            Box(modifier = Modifier.clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = {})
                .fillMaxSize()
                .background(Color.Gray.copy(alpha = 0.5f)), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(
                    modifier = Modifier
                        .width(50.dp)
                        .height(50.dp),
                    color = Color(0xFF30617F)
                )
            }
        }
    }

    @OptIn(ExperimentalMaterialApi::class)
    @Composable
    fun IAP(viewModel: IAPViewModel,
            onSubscript: PlanSelectHandler,
            onDismiss: CancelHandler) {
        // Main container of the IAP screen
        IAPTheme {
            // The sheet starts hidden and only opens from the promotion button. skipHalfExpanded
            // removes the middle state.
            val bottomSheetState = rememberModalBottomSheetState(
                initialValue = ModalBottomSheetValue.Hidden,
                skipHalfExpanded = true
            )
            // These three flags are owned here and passed down. Each sheet sets its own flag back
            // to false from its close icon.
            val showTerms = remember { mutableStateOf(false) }
            val showPrivacy = remember { mutableStateOf(false) }
            val showFAQ = remember { mutableStateOf(false) }
            ModalBottomSheetLayout(
                sheetState = bottomSheetState,
                sheetContent = {
                    SubscriptionPlanList(
                        iapViewModel = viewModel,
                        onSubscript = onSubscript,
                        onTermsClick = { showTerms.value = true },
                        onPrivacyClick = { showPrivacy.value = true },
                        onContinueClick = { showFAQ.value = true }
                    )
                }
            ) {
                IAPPromotionBackJob(
                    iapViewModel = viewModel,
                    bottomSheetState = bottomSheetState,
                    onDismiss = onDismiss
                )
            }
            // These are placed after the sheet layout so they draw above it. Loading comes last so
            // its overlay covers everything, including these sheets.
            TermsWebSheet(showTerms)
            PrivacyWebSheet(showPrivacy)
            FAQWebSheet(viewModel.languageState.collectAsState().value, showFAQ)
            // show concealment layout and loading effect when screen is loading
            Loading(viewModel)
        }
    }

    @Composable
    private fun SubscriptionPlanList(
        iapViewModel: IAPViewModel,
        onSubscript: PlanSelectHandler,
        onTermsClick: () -> Unit,
        onPrivacyClick: () -> Unit,
        onContinueClick: () -> Unit
    ) {
        // plan selection
        val plansValue = iapViewModel.plans.collectAsState(initial = emptyList()).value
        val selectedPlanValue = iapViewModel.selectedPlan.collectAsState().value
        val languageValue = iapViewModel.languageState.collectAsState().value

        // The side padding of 21 dp also applies to the handle, the title, and the terms row
        // inside.
        Column(modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = 21.dp,
                end = 21.dp,
                bottom = 10.dp)) {
            // Plan Section
            plansValue.firstOrNull { subscription ->
                subscription.subscriptionDetail.productId == IAPManager.productId
            }?.let { subscription ->
                SubscriptionPlanInfoSheet(
                    purchases = subscription,
                    selectedOfferPlan = selectedPlanValue,
                    lang = languageValue,
                    onSelect = PlanPurchaseHandler(iapViewModel)
                )
                // This reads selectedPlan a second time with an initial value of null. It drives
                // only the label colour and gradient. Whether the button can be clicked comes from
                // purchaseEnabled, which also needs at least one plan.
                val subscribeEnabled = iapViewModel.selectedPlan.collectAsState(initial = null).value != null
                val showAvailablePlans = plansValue.isNotEmpty()
                // Purchasing needs both a selected plan and a non-empty plan list. Inside this
                // block the list always holds the matched subscription, so in practice only the
                // selection decides.
                val purchaseEnabled = selectedPlanValue != null && showAvailablePlans
                GradientButton(
                    text = DisclaimerWebViewClient.subscribeDisclaimer.invoke(languageValue),
                    textColor = if (subscribeEnabled) Color.White else Color.LightGray,
                    brush = Brush.verticalGradient(
                        colors = if (subscribeEnabled) {
                            arrayListOf(
                                Color(0xFF487FA0),
                                Color(0xFF30617F)
                            )
                        } else {
                            arrayListOf(
                                Color(0xFFE9E9E9),
                                Color(0xFFE9E9E9)
                            )
                        }
                    ),
                    padding = PaddingValues(
                        horizontal = 0.dp,
                        vertical = 16.dp
                    ),
                    onClick = PurchaseAction(iapViewModel, onSubscript),
                    enabled = purchaseEnabled
                )
            }

            // terms conditions section
            TermsButtons(
                onTermsClick = onTermsClick,
                onPrivacyClick = onPrivacyClick,
                onContinueClick = onContinueClick,
                language = iapViewModel.languageState.collectAsState().value
            )
        }
    }

    @Composable
    private fun SubscriptionPlanInfoSheet(
        purchases: Purchase,
        selectedOfferPlan: BasePlan?,
        lang: Language,
        onSelect: PlanPurchaseHandler
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // A 4 dp bar at a fifth of the width sits centred at the top as the sheet's drag
            // handle.
            Divider(
                modifier = Modifier
                    .fillMaxWidth(fraction = 0.2f)
                    .padding(vertical = 12.dp),
                color = Color(0xFFDCDCDC),
                thickness = 4.dp
            )
        }
        Text(
            text = DisclaimerWebViewClient.planDisclaimer.invoke(lang),
            fontWeight = FontWeight.W500,
            fontSize = 20.sp)
        // plans
        purchases.subscriptionDetail.subscriptionOfferDetails?.map {
            BasePlan(purchases.subscriptionDetail,
                it,
                purchases.purchaseInfo)
            }?.firstOrNull()?.let { plan ->
                PlanOption(
                    plan = plan,
                    selected = selectedOfferPlan == plan,
                    lang = lang,
                    onSelect = PlanSelectedCallback(onSelect, plan)
                )
        }
    }

    @Composable
    private fun TermsButtons(
        onTermsClick: () -> Unit,
        onPrivacyClick: () -> Unit,
        onContinueClick: () -> Unit,
        language: Language
    ) {
        BoxWithConstraints(modifier = Modifier
            .fillMaxWidth()) {
            // The 20 dp start padding is added to the 21 dp from the parent column.
            Row(modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = 20.dp,
                    top = 35.dp
                ),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically) {
                // display terms & condition rule
                Text(
                    text = DisclaimerWebViewClient.termsConditionDisclaimer.invoke(language)
                        .substringBefore("1."),
                    textDecoration = TextDecoration.Underline,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier
                        .clickable { onTermsClick() }
                )
                Text(
                    text = " & ", modifier = Modifier
                        .padding(start = 2.dp, end = 2.dp)
                )
                // display privacy policy
                Text(
                    text = DisclaimerWebViewClient.privacyDisclaimer.invoke(language)
                        .substringBefore(":"),
                    textDecoration = TextDecoration.Underline,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier
                        .clickable { onPrivacyClick() }
                )
                Text(
                    text = " | ",
                    modifier = Modifier
                        .padding(start = 4.dp, end = 4.dp)
                )
                Text(
                    text = DisclaimerWebViewClient.faqDisclaimer.invoke(language),
                    textAlign = TextAlign.Justify,
                    textDecoration = TextDecoration.Underline,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier
                        .clickable { onContinueClick() }
                )
            }
        }
    }

    @OptIn(ExperimentalMaterialApi::class)
    @Composable
    private fun IAPPromotionBackJob(iapViewModel: IAPViewModel, bottomSheetState: ModalBottomSheetState, onDismiss: CancelHandler) {
        val coroutineScope = rememberCoroutineScope()
        val languageValue = iapViewModel.languageState.collectAsState().value

        Column(
            modifier = Modifier
                .fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Box(
                modifier = Modifier
                    .fillMaxSize(),
                contentAlignment = Alignment.TopStart
            ) {
                // Browser container
                AndroidView(
                    factory = WebViewFactory(iapViewModel),
                    // update the view
                    update = remember(languageValue) { UrlLoader(languageValue) }
                )

                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(Color.White)
                        .align(Alignment.BottomCenter),
                    contentAlignment = Alignment.Center
                ) {
                    // While the promotion button is disabled, it shows the background-animation
                    // text in grey and cannot open the plan sheet.
                    val isDisabled = iapViewModel.promotionButtonDisabled.collectAsState(initial = false).value
                    GradientButton(
                        text = if (isDisabled) {
                            DisclaimerWebViewClient.watchBackgroundAnimation.invoke(languageValue)
                        } else {
                            DisclaimerWebViewClient.closeDisclaimer.invoke(languageValue)
                        },
                        textColor = if (isDisabled) Color.LightGray else Color.White,
                        brush = Brush.verticalGradient(
                            colors = if (isDisabled) {
                                arrayListOf(
                                    Color(0xFFE9E9E9),
                                    Color(0xFFE9E9E9)
                                )
                            } else {
                                arrayListOf(
                                    Color(0xFF487FA0),
                                    Color(0xFF30617F)
                                )
                            }
                        ),
                        padding = PaddingValues(
                            horizontal = 20.dp,
                            vertical = 16.dp
                        ),
                        onClick = ShowSheetAction(coroutineScope, bottomSheetState),
                        enabled = !isDisabled
                    )
                }

                // close button
                Box(modifier = Modifier
                    .padding(10.dp)
                    .clickable(
                        onClick = remember(onDismiss) { InvokeAndFinishAction(onDismiss) },
                    )
                ) {
                    Icon(Icons.Default.Close, contentDescription = "close button", tint = Color.White)
                }
            }
        }
    }

    @OptIn(ExperimentalMaterialApi::class)
    @Composable
    private fun FAQWebSheet(language: Language, showFAQ: MutableState<Boolean>) {
        // Get screen height in Dp
        val configuration = LocalConfiguration.current
        // Height in dp is used as the pixel offset of the slide, which starts the sheet at least
        // one screen height below its place.
        val screenHeight = configuration.screenHeightDp
        AnimatedVisibility(
            visible = showFAQ.value,
            enter = slideInVertically(initialOffsetY = { screenHeight }) +
                expandVertically(expandFrom = Alignment.Top) + fadeIn(),
            exit = slideOutVertically(targetOffsetY = { screenHeight }) +
                shrinkVertically() + fadeOut()
        ) {
            Column(
                modifier = Modifier.fillMaxSize(),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // This sheet shows only the FAQ label text and a close icon.
                Text(text = DisclaimerWebViewClient.faqDisclaimer.invoke(language))
                // close the FAQ layout
                Box(modifier = Modifier
                    .padding(10.dp)
                    .clickable { showFAQ.value = false }) {
                    Icon(Icons.Default.Close, contentDescription = "close button")
                }
            }
        }
    }

    @OptIn(ExperimentalMaterialApi::class)
    @Composable
    private fun PrivacyWebSheet(showPrivacy: MutableState<Boolean>) {
        // Get screen height in Dp
        val configuration = LocalConfiguration.current
        val screenHeight = configuration.screenHeightDp
        AnimatedVisibility(
            visible = showPrivacy.value,
            enter = slideInVertically(initialOffsetY = { screenHeight }) +
                expandVertically(expandFrom = Alignment.Top) + fadeIn(),
            exit = slideOutVertically(targetOffsetY = { screenHeight }) +
                shrinkVertically() + fadeOut()
        ) {
            // close the privacy layout
            Box(modifier = Modifier
                .padding(10.dp)
                .clickable { showPrivacy.value = false }) {
                Icon(Icons.Default.Close, contentDescription = "close button")
            }
        }
    }

    @OptIn(ExperimentalMaterialApi::class)
    @Composable
    private fun TermsWebSheet(showTerms: MutableState<Boolean>) {
        // Get screen height in Dp
        val configuration = LocalConfiguration.current
        val screenHeight = configuration.screenHeightDp
        AnimatedVisibility(
            visible = showTerms.value,
            enter = slideInVertically(initialOffsetY = { screenHeight }) +
                expandVertically(expandFrom = Alignment.Top) + fadeIn(),
            exit = slideOutVertically(targetOffsetY = { screenHeight }) +
                shrinkVertically() + fadeOut()
        ) {
            // close the terms layout
            Box(modifier = Modifier
                .padding(10.dp)
                .clickable { showTerms.value = false }) {
                Icon(Icons.Default.Close, contentDescription = "close button")
            }
        }
    }

    @Composable
    private fun GradientButton(text: String?,
                               textColor: Color,
                               brush: Brush,
                               padding: PaddingValues,
                               onClick: () -> Unit,
                               enabled: Boolean) {
        val textStyle = MaterialTheme.typography.body1
        // Holds the whole body1 TextStyle, not just a size. Only its fontSize is read, and
        // remember keeps it across recompositions of this button.
        val fontSize = remember { mutableStateOf(textStyle) }
        val readyToDraw = remember { mutableStateOf(false)}

        Button(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    paddingValues = padding
                ),
            contentPadding = PaddingValues(),
            colors = ButtonDefaults.buttonColors(backgroundColor = Color.Transparent),
            onClick = { onClick() },
            enabled = enabled,
            shape = RoundedCornerShape(28.dp)
        ) {
            Box(
                modifier = Modifier
                    .background(brush)
                    .padding(6.dp, 12.dp),
                contentAlignment = Alignment.Center
            ) {
                // Throws a NullPointerException when text is null. Every caller shown passes the
                // result of a DisclaimerWebViewClient lookup for the current language.
                Text(text = text!!,
                    modifier = Modifier
                        .fillMaxWidth(),
                    color = textColor,
                    textAlign = TextAlign.Center,
                    fontSize = fontSize.value.fontSize,
                    style = TextStyle(lineHeight = 1.5.em),
                    overflow = TextOverflow.Ellipsis,
                    softWrap = true,
                    onTextLayout = { textLayoutResult ->
                        if (textLayoutResult.lineCount > 1) {
                            // The new size equals the old one, so a text that wraps onto several
                            // lines keeps its starting size from the theme's body1 style. Only
                            // readyToDraw changes in either branch.
                            fontSize.value = fontSize.value.copy(fontSize = fontSize.value.fontSize * 1.0f)
                            readyToDraw.value = true
                        } else {
                            readyToDraw.value = true
                        }
                    }
                )
            }
        }
    }

    @Composable
    private fun PlanOption(
        plan: BasePlan,
        selected: Boolean,
        lang: Language,
        onSelect: PlanSelectedCallback,
    ) {
        Spacer(modifier = Modifier
            .fillMaxWidth()
            .height(15.dp))
        // available plan section
        OutlinedButton(
            onClick = DelegatingSelectAction(onSelect, plan),
            modifier = Modifier
                .fillMaxWidth()
                .height(60.dp)
                .border(
                    width = 1.dp,
                    color = if (plan.isPurchased()) Color(0x66DCDCDC)
                    else if (selected) Color(0xFF235579) else Color(0xFFDCDCDC),
                    shape = RoundedCornerShape(28.dp)
                ),
            shape = RoundedCornerShape(28.dp),
            colors = ButtonDefaults.outlinedButtonColors(
                backgroundColor = if (selected) Color(0xFFF0FBFD) else Color.White,
                contentColor = Color.White,
                disabledContentColor = Color.White
            ),
            enabled = !plan.isPurchased()
        ) {
            Row(
                modifier = Modifier.fillMaxSize(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Center
            ) {
                Text(
                    text = if (plan.isPurchased()) "${plan.planName.substringBefore("6-12")} ${DisclaimerWebViewClient.subscription.invoke(lang)}" else plan.planName.substringBefore("6-12"),
                    color = if (selected) Color.White else Color.LightGray,
                    style = MaterialTheme.typography.body1
                )
                Spacer(modifier = Modifier
                    .width(5.dp)
                    .fillMaxWidth())
                Text(
                    text = "-",
                    color = if (selected) Color.White else Color.LightGray,
                    style = MaterialTheme.typography.body1
                )
                Spacer(modifier = Modifier
                    .width(5.dp)
                    .fillMaxWidth())
                Text(
                    text = plan.planName.substringAfter("-"),
                    color = if (selected) Color.White else Color.LightGray,
                    style = MaterialTheme.typography.body1
                )
            }
        }
    }

    @Composable
    private fun IAPTheme(darkTheme: Boolean = isSystemInDarkTheme(), content: @Composable () -> Unit) {
        // check for system theme
        MaterialTheme(colors = if (darkTheme) {
            darkColors(primary = AppTheme.colorPrimary,
                primaryVariant = AppTheme.colorAccent,
                secondary = AppTheme.colorBackground)
        } else {
            lightColors(primary = AppTheme.colorSecondary,
                primaryVariant = AppTheme.colorAccent,
                secondary = AppTheme.colorBackground)
        }, typography = AppTheme.appTypography, shapes = AppTheme.appShapes, content = content)
    }
}
