// Stand-in for Compose Material (androidx.compose.material:material-android), which the registry
// does not serve (only an empty KMP jar resolves). Plain versions of the members that the purchase
// screen calls, built on compose foundation: same parameters, simple drawing, no ripple or motion.
package androidx.compose.material

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp

@RequiresOptIn
annotation class ExperimentalMaterialApi

class Colors(val primary: Color, val primaryVariant: Color, val secondary: Color, val isLight: Boolean)

fun lightColors(primary: Color = Color(0xFF6200EE), primaryVariant: Color = Color(0xFF3700B3),
                secondary: Color = Color(0xFF03DAC6)) = Colors(primary, primaryVariant, secondary, true)

fun darkColors(primary: Color = Color(0xFFBB86FC), primaryVariant: Color = Color(0xFF3700B3),
               secondary: Color = Color(0xFF03DAC6)) = Colors(primary, primaryVariant, secondary, false)

private val LocalColors = staticCompositionLocalOf { lightColors() }

object MaterialTheme {
    val colors: Colors @Composable get() = LocalColors.current
}

@Composable
fun MaterialTheme(colors: Colors = MaterialTheme.colors, content: @Composable () -> Unit) =
    CompositionLocalProvider(LocalColors provides colors, content = content)

/**
 * An unspecified color falls back to black here, where Compose Material uses the surrounding
 * content color.
 */
@Composable
fun Text(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    fontSize: TextUnit = TextUnit.Unspecified,
    fontWeight: FontWeight? = null,
    textDecoration: TextDecoration? = null,
    textAlign: TextAlign? = null,
    overflow: TextOverflow = TextOverflow.Clip,
    softWrap: Boolean = true,
    maxLines: Int = Int.MAX_VALUE,
    onTextLayout: (TextLayoutResult) -> Unit = {},
    style: TextStyle = TextStyle.Default,
) = BasicText(
    text, modifier,
    style.merge(TextStyle(color = if (color == Color.Unspecified) Color.Black else color, fontSize = fontSize,
        fontWeight = fontWeight, textDecoration = textDecoration, textAlign = textAlign ?: TextAlign.Unspecified)),
    onTextLayout, overflow, softWrap, maxLines
)

/**
 * The tint defaults to black here, where Compose Material follows the surrounding content color
 * and alpha.
 */
@Composable
fun Icon(imageVector: ImageVector, contentDescription: String?, modifier: Modifier = Modifier, tint: Color = Color.Black) =
    Image(imageVector, contentDescription, modifier.size(24.dp), colorFilter = ColorFilter.tint(tint))

/**
 * A plain white box with no shadow, where Compose Material's Card draws a 1 dp elevation on the
 * theme's surface color.
 */
@Composable
fun Card(modifier: Modifier = Modifier, shape: Shape = RoundedCornerShape(4.dp), content: @Composable () -> Unit) =
    Box(modifier.clip(shape).background(Color.White)) { content() }

@Composable
fun Divider(modifier: Modifier = Modifier, color: Color = Color.Black.copy(alpha = 0.12f), thickness: Dp = 1.dp) =
    Box(modifier.fillMaxWidth().height(thickness).background(color))

/**
 * Draws one still 270° arc, where Compose Material's indeterminate indicator keeps spinning.
 */
@Composable
fun CircularProgressIndicator(modifier: Modifier = Modifier, color: Color = MaterialTheme.colors.primary) =
    Canvas(modifier.size(40.dp)) { drawArc(color, -90f, 270f, false, style = Stroke(4.dp.toPx())) }

class ButtonColors(val backgroundColor: Color, val contentColor: Color, val disabledContentColor: Color)

object ButtonDefaults {
    fun buttonColors(backgroundColor: Color = Color(0xFF6200EE)) = ButtonColors(backgroundColor, Color.White, Color.Gray)
    fun outlinedButtonColors(backgroundColor: Color = Color.White, contentColor: Color = Color(0xFF6200EE),
                             disabledContentColor: Color = Color.Gray) =
        ButtonColors(backgroundColor, contentColor, disabledContentColor)
}

/**
 * A disabled button looks the same as an enabled one here, since disabledContentColor is never
 * read; Compose Material dims it.
 */
@Composable
fun Button(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    shape: Shape = RoundedCornerShape(4.dp),
    colors: ButtonColors = ButtonDefaults.buttonColors(),
    contentPadding: PaddingValues = PaddingValues(16.dp, 8.dp),
    content: @Composable RowScope.() -> Unit,
) = Row(
    modifier.clip(shape).background(colors.backgroundColor).clickable(enabled = enabled, onClick = onClick)
        .padding(contentPadding),
    Arrangement.Center, Alignment.CenterVertically, content
)

@Composable
fun OutlinedButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    shape: Shape = RoundedCornerShape(4.dp),
    colors: ButtonColors = ButtonDefaults.outlinedButtonColors(),
    content: @Composable RowScope.() -> Unit,
) = Button(onClick, modifier, enabled, shape, colors, PaddingValues(16.dp, 8.dp), content)

@Composable
fun TextButton(onClick: () -> Unit, modifier: Modifier = Modifier, content: @Composable RowScope.() -> Unit) =
    Row(modifier.clickable(onClick = onClick).padding(8.dp), Arrangement.Center, Alignment.CenterVertically, content)

class RadioButtonColors(val selectedColor: Color, val unselectedColor: Color)

object RadioButtonDefaults {
    fun colors(selectedColor: Color = Color(0xFF6200EE), unselectedColor: Color = Color.Gray) =
        RadioButtonColors(selectedColor, unselectedColor)
}

@Composable
fun RadioButton(selected: Boolean, onClick: (() -> Unit)?, modifier: Modifier = Modifier, enabled: Boolean = true,
                colors: RadioButtonColors = RadioButtonDefaults.colors()) {
    val color = if (selected) colors.selectedColor else colors.unselectedColor
    Box(
        modifier.padding(12.dp).size(20.dp).border(2.dp, color, CircleShape)
            .clickable(enabled = enabled && onClick != null) { onClick?.invoke() },
        contentAlignment = Alignment.Center
    ) { if (selected) Box(Modifier.size(10.dp).background(color, CircleShape)) }
}

enum class ModalBottomSheetValue { Hidden, Expanded, HalfExpanded }

class ModalBottomSheetState(initialValue: ModalBottomSheetValue) {
    var currentValue by mutableStateOf(initialValue)
        private set
    val isVisible: Boolean get() = currentValue != ModalBottomSheetValue.Hidden
    /**
     * show and hide switch the value at once, where Compose Material's versions suspend while the
     * sheet animates.
     */
    suspend fun show() { currentValue = ModalBottomSheetValue.Expanded }
    suspend fun hide() { currentValue = ModalBottomSheetValue.Hidden }
}

@Composable
fun rememberModalBottomSheetState(initialValue: ModalBottomSheetValue, skipHalfExpanded: Boolean = false) =
    remember { ModalBottomSheetState(initialValue) }

@Composable
fun ModalBottomSheetLayout(
    sheetContent: @Composable ColumnScope.() -> Unit,
    modifier: Modifier = Modifier,
    sheetState: ModalBottomSheetState,
    content: @Composable () -> Unit,
) = Box(modifier.fillMaxSize()) {
    content()
    if (sheetState.isVisible) {
        // The scrim ignores taps here, while Compose Material hides the sheet when the scrim is
        // tapped.
        Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.32f)))
        Column(Modifier.align(Alignment.BottomCenter).fillMaxWidth().background(Color.White), content = sheetContent)
    }
}
