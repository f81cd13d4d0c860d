/*
 * Gathers the styleable ids of the app's own custom views, each constant copying one R.styleable
 * field. Each int[] lists the attribute ids a view passes to obtainStyledAttributes, and each int
 * named after it with an attribute suffix is that attribute's index in the returned TypedArray, so
 * an index must only be read from the array of its own view.
 */
package app.res;

import com.talrotia.android.iq.R;

/** Styleables (R.styleable) of the app's own views. */
public final class StyleableIds {

    /**
     * Private constructor: the class only carries static ids and is never instantiated.
     */
    private StyleableIds() {
    }

    /**
     * The array fields refer to the same array objects as R.styleable rather than copies, so
     * writing into one would change what obtainStyledAttributes receives everywhere it is used.
     */
    public static final int[] DashBoardMyGridView = R.styleable.DashBoardMyGridView;
    /**
     * For example DashBoardMyGridView_mydivider indexes the TypedArray obtained with
     * DashBoardMyGridView; used with the DividerView array it would read whatever attribute sits
     * at that position there.
     */
    public static final int DashBoardMyGridView_mydivider = R.styleable.DashBoardMyGridView_mydivider;
    public static final int[] DashboardViewPager = R.styleable.DashboardViewPager;
    public static final int DashboardViewPager_height_by_current_child_only = R.styleable.DashboardViewPager_height_by_current_child_only;
    /**
     * Indexes follow the order R assigns within each styleable, so code must go through these
     * constants rather than literal positions, which shift when an attribute is added to the
     * view's declaration.
     */
    public static final int[] DividerView = R.styleable.DividerView;
    public static final int DividerView_dashGap = R.styleable.DividerView_dashGap;
    public static final int DividerView_dashLength = R.styleable.DividerView_dashLength;
    public static final int DividerView_dashThickness = R.styleable.DividerView_dashThickness;
    public static final int DividerView_divider_line_color = R.styleable.DividerView_divider_line_color;
    public static final int DividerView_divider_orientation = R.styleable.DividerView_divider_orientation;
    public static final int[] PieChatView = R.styleable.PieChatView;
    public static final int PieChatView_pieChatViewTextSize = R.styleable.PieChatView_pieChatViewTextSize;
    public static final int[] StepView = R.styleable.StepView;
    public static final int StepView_stepViewCircleRadius = R.styleable.StepView_stepViewCircleRadius;
    public static final int StepView_stepViewCompleteCircleColor = R.styleable.StepView_stepViewCompleteCircleColor;
    public static final int StepView_stepViewCompleteLineColor = R.styleable.StepView_stepViewCompleteLineColor;
    public static final int StepView_stepViewCompleteTextColor = R.styleable.StepView_stepViewCompleteTextColor;
    public static final int StepView_stepViewLineStrokeWidth = R.styleable.StepView_stepViewLineStrokeWidth;
    public static final int StepView_stepViewTextSize = R.styleable.StepView_stepViewTextSize;
    public static final int StepView_stepViewUnCompleteCircleColor = R.styleable.StepView_stepViewUnCompleteCircleColor;
    public static final int StepView_stepViewUnCompleteLineColor = R.styleable.StepView_stepViewUnCompleteLineColor;
    public static final int StepView_stepViewUnCompleteTextColor = R.styleable.StepView_stepViewUnCompleteTextColor;
    /**
     * Each view's block keeps its array first and its attribute indexes after it, in name order,
     * so a new attribute goes inside its own view's block.
     */
    public static final int[] TestView = R.styleable.TestView;
    public static final int TestView_gravity = R.styleable.TestView_gravity;
    public static final int TestView_iconVisible = R.styleable.TestView_iconVisible;
    public static final int TestView_isBottomline = R.styleable.TestView_isBottomline;
    public static final int TestView_isUnderline = R.styleable.TestView_isUnderline;
    public static final int TestView_listPadding = R.styleable.TestView_listPadding;
    public static final int TestView_shadowVisibility = R.styleable.TestView_shadowVisibility;
    public static final int TestView_text = R.styleable.TestView_text;
    public static final int TestView_textColor = R.styleable.TestView_textColor;
    public static final int TestView_textSize = R.styleable.TestView_textSize;
    public static final int TestView_textStyle = R.styleable.TestView_textStyle;
    public static final int[] VendorsView = R.styleable.VendorsView;
    public static final int VendorsView_logo = R.styleable.VendorsView_logo;
    public static final int VendorsView_vendor = R.styleable.VendorsView_vendor;
}
