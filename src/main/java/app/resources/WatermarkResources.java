/*
 * Holds one int constant, assigned once in a static initializer.
 */
package app.resources;

public abstract class WatermarkResources {
	public static final int ic_talrotia_watermark_default;
	static{
		ic_talrotia_watermark_default = 2131232123;
	}
}
