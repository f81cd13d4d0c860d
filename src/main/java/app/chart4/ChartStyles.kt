/*
 * Builds ChartStyle objects for the chart views: two themed styles driven by a ColorTheme palette,
 * a future style and a small-chart style whose colours come from theme attributes, and a small
 * crypto style with fixed colours. Each style is assembled through ChartStyle.Builder by setting
 * the base style first, then whichever main chart, cross value, technical indicator or MA colour
 * sections that style needs, and finally calling build(). Every property getter runs its
 * construction again on each access. getColorScheme separately returns the light or dark colour
 * set for the indicator configuration popup, chosen by key.
 */
package app.chart4

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.DashPathEffect
import androidx.core.graphics.toColorInt
import app.chart.style.AxisColors
import app.chart.style.BaseStyle
import app.chart.style.BorderStyle
import app.chart.style.CrossValueStyle
import app.chart.style.DimenStyle
import app.chart.style.GridStyle
import app.chart.style.HighLowIndicatorStyle
import app.chart.style.KdjStyle
import app.chart.style.LabelStyle
import app.chart.style.LineStyle
import app.chart.style.MaColors
import app.chart.style.MainChartStyle
import app.chart.style.MainChartTiStyle
import app.chart.style.MarginStyle
import app.chart.style.ObvStyle
import app.chart.style.OffsetStyle
import app.chart.style.PaddingStyle
import app.chart.style.RadiusStyle
import app.chart.style.ScaleStyle
import app.chart.style.SizeStyle
import app.chart.style.SpacingStyle
import app.chart.style.SubChartTiStyle
import app.chart.style.TechnicalIndicatorStyle
import app.chart.style.TextStyle
import app.chart.style.AdxValues
import app.chart5.ColorTheme
import app.popup.style.ChartColors
import app.popup.style.KeypadStyle
import app.popup.style.TiConfigurationPopupMainMenuItemStyle
import app.popup.style.TiConfigurationPopupStyle
import app.popup.style.TiConfigurationPopupSettingContentStyle
import app.popup.style.TiConfigurationPopupSettingMenuItemStyle
import app.res.AttrRes
import app.res.DrawableRes
import app.chart.style.ChartStyle
import com.talrotia.library.android.util.AppJumpUtil

abstract class ChartStyles {
    companion object {
        /**
         * Passes the tag "Dark", which buildStyle treats as the non-light case everywhere it
         * compares against "Light".
         */
        @JvmStatic
        val darkStyle: ChartStyle
            get() = buildStyle("Dark")

        /**
         * Chart Style (Light Mode)
         *
         * @return Chart Style for light mode
         */
        @JvmStatic
        val lightStyle: ChartStyle
            get() = buildStyle("Light")

        /**
         * The type tag both picks the ColorTheme palette and names the builder. The inline choices
         * compare it to "Light" exactly and case-sensitively, so any other tag, such as "Dark" or
         * "light", takes the dark-side value for the watermark tint, the watermark drawable and
         * the three literal axis colours.
         */
        private fun buildStyle(type: String): ChartStyle {
            val colorTheme = ColorTheme.forTheme(type)
            // Stays the same in both themes and is used only for the high and low indicator texts
            // in the base style below, whose two numeric arguments are left at 0. In that base
            // style, the grid line and the red line both use DashPathEffect with 2 and 3 and phase
            // 1: 2 px drawn, 3 px skipped, a 5 px period whose start is shifted 1 px into the
            // pattern.
            val fontColor = Color.rgb(255, 125, 0)
            //设置对应颜色
            var builder = ChartStyle.Builder(type)
                .setBaseStyle(
                    BaseStyle(
                        colorTheme.backgroundColor,
                        colorTheme.panelColor,
                        BorderStyle(LineStyle(Color.TRANSPARENT)),
                        LineStyle(
                            colorTheme.borderColor,
                            DashPathEffect(floatArrayOf(2f, 3f), 1f)
                        ),
                        TextStyle(colorTheme.textColor),
                        TextStyle(colorTheme.textColor),
                        LineStyle(
                            Color.rgb(255, 0, 0),
                            DashPathEffect(
                                floatArrayOf(2f, 3f),
                                1f
                            )
                        ),
                        HighLowIndicatorStyle(
                            0,
                            TextStyle(fontColor),
                            0,
                            TextStyle(fontColor)
                        ),
                        (if ("Light" == type) "#33000000" else "#33ffffff").toColorInt(),  // Alpha = 20%
                        AppJumpUtil.getDrawableSafe(
                            if ("Light" == type) DrawableRes.ic_talrotia_watermark_light
                            else DrawableRes.ic_talrotia_watermark_dark
                        )
                    )
                )
            // Each setter result is reassigned to builder before the next call, so the chain works
            // whether a setter returns the same builder or a new one. The first four arguments
            // alternate downColor and accentColor in pairs, both line styles use cyanColor, and
            // the fill list holds overlayColor then overlayLightColor. All of these come from the
            // palette chosen by type, so this section has no light or dark branch of its own.
            builder = builder.setMainChartStyle(
                MainChartStyle(
                    colorTheme.downColor,
                    colorTheme.accentColor,
                    colorTheme.downColor,
                    colorTheme.accentColor,
                    LineStyle(colorTheme.cyanColor),
                    listOf(colorTheme.overlayColor, colorTheme.overlayLightColor),
                    LineStyle(colorTheme.cyanColor)
                )
            )
            // Cross value text uses headerColor and titleColor and its line uses greenLightColor.
            // That palette entry is also the fourth colour of the spacing, margin and padding sets
            // below, so changing it moves several elements at once.
            builder = builder.setCrossValueStyle(
                CrossValueStyle(
                    TextStyle(
                        colorTheme.headerColor,
                        colorTheme.titleColor
                    ),
                    LineStyle(colorTheme.greenLightColor)
                )
            )
            // The leading 0 is passed through unchanged. The main indicator spacing, margin and
            // padding styles receive the same four palette colours in the same order. Only
            // AxisColors mixes in literal colours, chosen by the exact "Light" test, after its two
            // palette values; its last literal has an alpha byte of 1A, which is 26 of 255, about
            // 10% opacity.
            builder = builder.setTechnicalIndicatorStyle(
                TechnicalIndicatorStyle(
                    0,
                    MainChartTiStyle(
                        SizeStyle(colorTheme.tealColor, colorTheme.pinkColor),
                        SpacingStyle(colorTheme.redHighlightColor, colorTheme.violetColor, colorTheme.goldColor, colorTheme.greenLightColor),
                        RadiusStyle(colorTheme.limeColor),
                        MarginStyle(colorTheme.redHighlightColor, colorTheme.violetColor, colorTheme.goldColor, colorTheme.greenLightColor),
                        PaddingStyle(colorTheme.redHighlightColor, colorTheme.violetColor, colorTheme.goldColor, colorTheme.greenLightColor)
                    ),
                    SubChartTiStyle(
                        AdxValues(
                            colorTheme.sapphireColor,
                            colorTheme.rosyColor,
                            colorTheme.greenAltColor,
                            colorTheme.tealAltColor
                        ),
                        KdjStyle(colorTheme.whiteColor, colorTheme.yellowColor, colorTheme.lossColor),
                        GridStyle(
                            colorTheme.cyanAltColor,
                            colorTheme.rosyAltColor,
                            colorTheme.yellowAltColor,
                            colorTheme.greenSoftColor,
                            colorTheme.rosyStrongColor
                        ),
                        ObvStyle(colorTheme.cyanBoldColor),
                        DimenStyle(colorTheme.cyanDimColor, colorTheme.rosyDimColor),
                        AxisColors(
                            colorTheme.cyanMutedColor,
                            colorTheme.rosyMutedColor,
                            if (type == "Light") "#CCCCCC".toColorInt() else "#555555".toColorInt(),
                            if (type == "Light") "#E6E6E6".toColorInt() else "#3A3A3A".toColorInt(),
                            if (type == "Light") "#1A3FB2FF".toColorInt() else "#1A15CFEB".toColorInt()
                        ),
                        ScaleStyle(colorTheme.cyanPaleColor, colorTheme.rosyPaleColor),
                        LabelStyle(colorTheme.cyanLightColor, colorTheme.rosyLightColor, colorTheme.cyanPaleAltColor),
                        OffsetStyle(colorTheme.cyanSoftColor, colorTheme.rosyBoldColor),
                    )
                )
            )
            // Each darkStyle or lightStyle access repeats this whole construction, including the
            // palette lookup and the watermark drawable fetch.
            return builder.build()
        }

        /**
         * Reads four colours from the application context's theme instead of a ColorTheme palette.
         * TypedArray indices follow the order of the attribute array: index 0 is the hsi attribute
         * and index 3 is the small chart border, so reordering the array means renumbering the
         * reads. Each getColor default (blue, red, black, gray) applies when the theme does not
         * resolve that attribute.
         */
        @JvmStatic
        val futureStyle: ChartStyle
            get() {
                val typedArray = AppJumpUtil.appContext.obtainStyledAttributes(
                    intArrayOf(
                        AttrRes.com_talrotia_future_hsi,
                        AttrRes.com_talrotia_future_fhsi,
                        AttrRes.com_talrotia_txt01,
                        AttrRes.com_talrotia_small_chart_border
                    )
                )
                val hsiColor = typedArray.getColor(0, Color.BLUE)
                val fhsiColor = typedArray.getColor(1, Color.RED)
                val textColor = typedArray.getColor(2, Color.BLACK)
                val borderColor = typedArray.getColor(3, Color.GRAY)
                // No main chart style is set. This style supplies only the base style and MA
                // colours, with fhsiColor first, hsiColor second and the text colour repeated in
                // the last two slots. The grid dash of 8, 8, 8, 8 with phase 1 repeats every 32 px
                // and draws the same as 8 on, 8 off. Background, panel, high and low texts and the
                // watermark tint are transparent, and the watermark drawable is null.
                val builder =
                    ChartStyle.Builder("future")
                        .setBaseStyle(
                            BaseStyle(
                                Color.TRANSPARENT, Color.TRANSPARENT,
                                BorderStyle(LineStyle(borderColor)),
                                LineStyle(
                                    borderColor,
                                    DashPathEffect(
                                        floatArrayOf(8f, 8f, 8f, 8f),
                                        1f
                                    )
                                ),
                                TextStyle(textColor),
                                TextStyle(textColor),
                                LineStyle(borderColor),
                                HighLowIndicatorStyle(
                                    0,
                                    TextStyle(Color.TRANSPARENT),
                                    0,
                                    TextStyle(Color.TRANSPARENT)
                                ),
                                Color.TRANSPARENT,
                                null
                            )
                        ).setMaColors(MaColors(fhsiColor, hsiColor, textColor, textColor))

                // Called only after all four colours have been copied into locals, because reading
                // from a recycled TypedArray throws; build() uses only those locals.
                typedArray.recycle()
                return builder.build()
            }

        /**
         * Reads seven theme colours, each defaulting to white when the attribute does not resolve,
         * so a theme that lacks all of them gives white borders, lines, text and fills.
         */
        @JvmStatic
        val smallChartStyle: ChartStyle
            get() {
                val typedArray = AppJumpUtil.appContext.obtainStyledAttributes(
                    intArrayOf(
                        AttrRes.com_talrotia_index_chart_border,
                        AttrRes.com_talrotia_index_chart_line,
                        AttrRes.com_talrotia_index_chart_prv_line,
                        AttrRes.com_talrotia_index_inner_grid,
                        AttrRes.com_talrotia_txt01,
                        AttrRes.com_talrotia_mini_chart_area,
                        AttrRes.com_talrotia_mini_chart_area_end
                    )
                )
                // The attribute array is recycled once all seven colours have been read.
                val borderColor = typedArray.getColor(0, Color.WHITE)
                val lineColor = typedArray.getColor(1, Color.WHITE)
                val prvLineColor = typedArray.getColor(2, Color.WHITE)
                val innerGridColor = typedArray.getColor(3, Color.WHITE)
                val textColor = typedArray.getColor(4, Color.WHITE)
                val upperColor = typedArray.getColor(5, Color.WHITE)
                val downColor = typedArray.getColor(6, Color.WHITE)
                typedArray.recycle()

                // A single 0.5 px LineStyle instance is reused for all four border sides, so every
                // side shares the same colour and width.
                val borderStyle = LineStyle(borderColor, 0.5f)

                // Grid lines are 0.5 px wide, dashed 8 on and 8 off with phase 4: a 16 px period
                // that starts halfway through the first dash. The previous-close line uses
                // prvLineColor, the fill list holds the two mini chart area colours, and the main
                // line is lineColor at 1.5 px. The four candle colours and the cyan line are fixed
                // rgb values that do not depend on the theme.
                val builder = ChartStyle.Builder("smallChart")
                    .setBaseStyle(BaseStyle(
                        Color.TRANSPARENT, Color.TRANSPARENT,
                        BorderStyle(borderStyle, borderStyle, borderStyle, borderStyle),
                        LineStyle(
                            innerGridColor,
                            0.5f,
                            DashPathEffect(
                                floatArrayOf(8f, 8f),
                                4f
                            )
                        ),
                        TextStyle(textColor),
                        TextStyle(textColor),
                        LineStyle(prvLineColor),
                        HighLowIndicatorStyle(
                            0,
                            TextStyle(Color.TRANSPARENT),
                            0,
                            TextStyle(Color.TRANSPARENT)
                        ),
                        Color.TRANSPARENT,
                        null
                    )).setMainChartStyle(
                        MainChartStyle(
                            Color.rgb(204, 0, 0),
                            Color.rgb(16, 84, 169),
                            Color.rgb(204, 0, 0),
                            Color.rgb(16, 84, 169),
                            LineStyle(Color.rgb(0, 161, 189)),
                            listOf(upperColor, downColor),
                            LineStyle(lineColor, 1.5f)
                        )
                    )

                return builder.build()
            }

        /**
         * Needs no Context or theme, because every colour is a literal, so this style looks the
         * same under any app theme. Both fill colours use alpha 150 of 255, about 59% opacity, so
         * the background shows through the area fill.
         */
        @JvmStatic
        val smallCryptoChartStyle: ChartStyle
            get() {
                val blue = Color.rgb(15, 121, 191)
                val upperColor = Color.argb(150, 175, 221, 232)
                val downColor = Color.argb(150, 255, 255, 255)
                val textColor = Color.rgb(120, 120, 120)

                // Only the fourth BorderStyle side gets a line; the other three are null. The grid
                // uses the same 2 on, 3 off, phase 1 dash as the themed styles, and the
                // previous-close line is transparent. The main line is blue at 2 px, wider than
                // the 1.5 px line of smallChartStyle.
                val builder = ChartStyle.Builder("smallCryptoChart")
                    .setBaseStyle(
                        BaseStyle(
                            Color.TRANSPARENT, Color.TRANSPARENT,
                            BorderStyle(null, null, null, LineStyle(Color.rgb(238, 238, 238))),
                            LineStyle(
                                Color.BLACK,
                                DashPathEffect(
                                    floatArrayOf(2f, 3f),
                                    1f
                                )
                            ),
                            TextStyle(textColor),
                            TextStyle(textColor),
                            LineStyle(Color.TRANSPARENT),
                            HighLowIndicatorStyle(
                                0,
                                TextStyle(Color.TRANSPARENT),
                                0,
                                TextStyle(Color.TRANSPARENT)
                            ),
                            Color.TRANSPARENT,
                            null
                        )
                    ).setMainChartStyle(
                        MainChartStyle(
                            Color.rgb(204, 0, 0),
                            Color.rgb(16, 84, 169),
                            Color.rgb(204, 0, 0),
                            Color.rgb(16, 84, 169),
                            LineStyle(Color.rgb(0, 161, 189)),
                            listOf(upperColor, downColor),
                            LineStyle(blue, 2f)
                        )
                    )

                return builder.build()
            }

        /**
         * Builds both the light and the dark popup style on every call and returns one of them.
         * Only the exact key "Light" selects light; every other key, including other casings, gets
         * dark.
         */
        @JvmStatic
        fun getColorScheme(key: String): TiConfigurationPopupStyle {
            // The normal and selected sets hold the same three values; only the disabled set
            // differs.
            val lightMainMenuItemStyle = TiConfigurationPopupMainMenuItemStyle(
                ChartColors(
                    "#235579".toColorInt(),
                    "#7F7F7F".toColorInt(),
                    "#BEBEBE".toColorInt()
                ),  // normal
                ChartColors(
                    "#235579".toColorInt(),
                    "#7F7F7F".toColorInt(),
                    "#BEBEBE".toColorInt()
                ),  // selected
                ChartColors(
                    "#E5F5FE".toColorInt(),
                    "#FFFFFF".toColorInt(),
                    "#F3F3F3".toColorInt()
                ) // disabled
            )
            // Takes two colour sets, normal and then disabled, where the main menu item style
            // takes three.
            val lightSettingMenuItemStyle = TiConfigurationPopupSettingMenuItemStyle(
                ChartColors(
                    "#1A1A1A".toColorInt(),
                    "#4D4D4D".toColorInt(),
                    "#CFCFCF".toColorInt()
                ),  // normal
                ChartColors(
                    "#E6E6E6".toColorInt(),
                    "#FFFFFF".toColorInt(),
                    "#F3F3F3".toColorInt()
                ) // disabled
            )
            // The light style passes null as the sixth argument, where the dark style passes a
            // ColorStateList, so only dark mode supplies that state-based colour list.
            val lightSettingContentStyle = TiConfigurationPopupSettingContentStyle(
                Color.BLACK,
                Color.BLACK,
                Color.WHITE,
                Color.WHITE,
                DrawableRes.btn_default_checkbox_selector,
                null,
                DrawableRes.btn_default_radio_selector
            )
            val lightKeypadStyle = KeypadStyle(
                "#E7E7E7".toColorInt(),
                Color.BLACK,
                DrawableRes.background_keyboard_number_selector,
                Color.WHITE,
                DrawableRes.background_keyboard_enter_selector
            )
            // The fourth colour repeats the keypad background, and the dark popup style below does
            // the same with its own keypad colour.
            val lightPopupStyle = TiConfigurationPopupStyle(
                Color.BLACK,
                "#30617F".toColorInt(),
                Color.WHITE,
                "#E7E7E7".toColorInt(),
                Color.BLACK,
                lightMainMenuItemStyle,
                lightSettingMenuItemStyle,
                lightSettingContentStyle,
                lightKeypadStyle
            )

            // Dark counterpart of the main menu item colours, again with identical normal and
            // selected sets.
            val darkMainMenuItemStyle = TiConfigurationPopupMainMenuItemStyle(
                ChartColors(
                    "#00D3EF".toColorInt(),
                    "#B5C7D1".toColorInt(),
                    "#666666".toColorInt()
                ),
                ChartColors(
                    "#00D3EF".toColorInt(),
                    "#B5C7D1".toColorInt(),
                    "#666666".toColorInt()
                ),
                ChartColors(
                    "#214C80".toColorInt(),
                    "#4D5055".toColorInt(),
                    "#474747".toColorInt()
                )
            )
            val darkSettingMenuItemStyle = TiConfigurationPopupSettingMenuItemStyle(
                ChartColors(
                    Color.WHITE,
                    "#838383".toColorInt(),
                    "#666666".toColorInt()
                ),
                ChartColors(
                    "#5B5B5B".toColorInt(),
                    "#2B2B2B".toColorInt(),
                    "#474747".toColorInt()
                )
            )
            // The ColorStateList uses the first state set that matches the view's state. Checked
            // views get the first colour, and the empty set, which matches any state, gives gray
            // to everything else. The empty entry must stay last, or it would shadow the checked
            // entry.
            val darkSettingContentStyle = TiConfigurationPopupSettingContentStyle(
                Color.WHITE,
                Color.WHITE,
                "#383838".toColorInt(),
                "#282E35".toColorInt(),
                DrawableRes.btn_default_checkbox_selector_dark,
                ColorStateList(
                    arrayOf(
                        intArrayOf(android.R.attr.state_checked),
                        IntArray(0)
                    ), intArrayOf(
                        "#30617F".toColorInt(), Color.GRAY
                    )
                ),
                DrawableRes.btn_default_radio_selector_dark
            )
            val darkKeypadStyle = KeypadStyle(
                "#292E34".toColorInt(),
                Color.WHITE,
                DrawableRes.background_keyboard_number_selector_dark,
                Color.WHITE,
                DrawableRes.background_keyboard_enter_selector_dark
            )
            val darkPopupStyle = TiConfigurationPopupStyle(
                Color.WHITE, "#00D3EF".toColorInt(),
                "#383838".toColorInt(),
                "#292E34".toColorInt(),
                Color.WHITE,
                darkMainMenuItemStyle,
                darkSettingMenuItemStyle,
                darkSettingContentStyle,
                darkKeypadStyle
            )
            // Because the test is negated, dark is the default branch and an unknown key never
            // falls back to light.
            return if ("Light" != key) darkPopupStyle else lightPopupStyle
        }
    }
}
