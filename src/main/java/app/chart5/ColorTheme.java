/*
 * Holds one set of color ints as public mutable fields that callers read directly, with the field
 * initializers giving the default palette and themeId 1. forTheme always builds a fresh instance.
 * Only for the exact string "Light" does it run applyLightTheme, which overwrites every color
 * field and sets themeId to 0. Many fields repeat another field's value in both palettes, but each
 * is assigned on its own, so changing one leaves its look-alikes as they were.
 */
package app.chart5;

public class ColorTheme {

	/**
	 * 1 marks the default palette and applyLightTheme sets 0, so callers can tell which palette an
	 * instance holds.
	 */
	public int themeId = 1;

	// Core palette
	public int backgroundColor = 0xFF282828;
	public int panelColor = 0xFF0A0F1E;
	public int borderColor = 0xFF999999;
	public int textColor = 0xFFFFFFFF;
	public int headerColor = 0xFF235179;
	public int titleColor = 0xFFFFFFFF;
	public int labelColor = 0xFFFFFFFF;

	// Semantic colors
	public int upColor = 0xFFFF7D00;
	public int downColor = 0xFFFF1B56;
	public int accentColor = 0xFF00B4D3;
	public int tintColor = 0xFFA2FCE9;
	public int gainColor = 0xFF46FF14;
	public int alertColor = 0xFFCC5AFF;
	public int warningColor = 0xFFFFD800;
	public int orangeColor = 0xFFFF7D00;
	public int cyanColor = 0xFF00B4DC;

	// Semi-transparent overlays
	public int overlayColor = 0xA0006491;
	public int overlayLightColor = 0x10006491;

	// Aliases
	public int redHighlightColor = 0xFFFF7D00;
	public int violetColor = 0xFFCC5AFF;
	public int goldColor = 0xFFFFD800;
	public int greenLightColor = 0xFF46FF14;
	public int tealColor = 0xFF00B4D3;
	public int pinkColor = 0xFFFF1B56;
	public int limeColor = 0xFF46FF14;
	public int lossColor = 0xFFFF1B56;
	public int sapphireColor = 0xFF00B4D3;
	public int greenAltColor = 0xFF46FF14;
	public int tealAltColor = 0xFF00B4D3;
	public int rosyColor = 0xFFFF1B56;
	/**
	 * whiteColor holds 0xFFFFFFFF here and 0xFF000000 after applyLightTheme.
	 */
	public int whiteColor = 0xFFFFFFFF;
	public int rosyAltColor = 0xFFFF1B56;
	public int cyanAltColor = 0xFF00B4D3;

	// Variants
	public int cyanBoldColor = 0xFF00B4D3;
	public int rosyBoldColor = 0xFFFF1B56;
	public int cyanDimColor = 0xFF00B4D3;
	public int rosyDimColor = 0xFFFF1B56;
	public int cyanMutedColor = 0xFF00B4D3;
	public int rosyMutedColor = 0xFFFF1B56;
	public int cyanFaintColor = 0xFF00B4D3;
	public int transparentColor = 0xFFFFFFFF;

	public int cyanSoftColor = 0xFF00B4D3;
	public int rosyStrongColor = 0xFFFF1B56;
	public int yellowColor = 0xFFFFD800;
	public int greenSoftColor = 0xFF46FF14;
	public int cyanPaleColor = 0xFF00B4D3;
	public int cyanPaleAltColor = 0xFF00B4D3;
	public int rosyPaleColor = 0xFFFF1B56;
	public int cyanLightColor = 0xFF00B4D3;
	public int rosyLightColor = 0xFFFF1B56;
	public int yellowAltColor = 0xFFFFD800;

	/**
	 * The comparison is case-sensitive, and "Light".equals is null-safe, so null, "light" or any
	 * other name gives the default palette with themeId 1.
	 */
	public static ColorTheme forTheme(String theme) {
		ColorTheme ct = new ColorTheme();
		if ("Light".equals(theme)) {
			ct.applyLightTheme();
		}
		return ct;
	}

	/**
	 * Any color field left out here would keep its default value in the light palette.
	 * headerColor, labelColor and upColor are reassigned to the values they already had.
	 */
	private void applyLightTheme() {
		themeId = 0;
		backgroundColor = 0xFFE6E6E6;
		panelColor = 0xFFFFFFFF;
		borderColor = 0xFFCCCCCC;
		textColor = 0xFF303030;
		headerColor = 0xFF235179;
		titleColor = 0xFF7D7D7D;
		labelColor = 0xFFFFFFFF;

		upColor = 0xFFFF7D00;
		downColor = 0xFFCC0000;
		accentColor = 0xFF1054A9;
		tintColor = 0xFF00A1BD;
		gainColor = 0xFF7DA800;
		alertColor = 0xFF462BA7;
		warningColor = 0xFFF47920;
		orangeColor = 0xFF7C5A16;
		cyanColor = 0xFF00A1BD;

		overlayColor = 0xA000A1BD;
		overlayLightColor = 0x1000A1BD;

		redHighlightColor = 0xFFCC0000;
		violetColor = 0xFF1054A9;
		goldColor = 0xFFF47920;
		greenLightColor = 0xFF7DA800;
		tealColor = 0xFF1054A9;
		pinkColor = 0xFFCC0000;
		limeColor = 0xFF7DA800;
		lossColor = 0xFFCC0000;
		sapphireColor = 0xFF1054A9;
		greenAltColor = 0xFF7DA800;
		tealAltColor = 0xFF1054A9;
		rosyColor = 0xFFCC0000;
		whiteColor = 0xFF000000;
		rosyAltColor = 0xFFCC0000;
		cyanAltColor = 0xFF1054A9;

		cyanBoldColor = 0xFF1054A9;
		rosyBoldColor = 0xFFCC0000;
		cyanDimColor = 0xFF1054A9;
		rosyDimColor = 0xFFCC0000;
		cyanMutedColor = 0xFF1054A9;
		rosyMutedColor = 0xFFCC0000;
		cyanFaintColor = 0xFF1054A9;
		transparentColor = 0xFF000000;

		cyanSoftColor = 0xFF1054A9;
		rosyStrongColor = 0xFFCC0000;
		yellowColor = 0xFFF47920;
		greenSoftColor = 0xFF7DA800;
		cyanPaleColor = 0xFF1054A9;
		cyanPaleAltColor = 0xFF1054A9;
		rosyPaleColor = 0xFFCC0000;
		cyanLightColor = 0xFF1054A9;
		rosyLightColor = 0xFFCC0000;
		yellowAltColor = 0xFFF47920;
	}
}
