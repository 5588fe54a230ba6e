/*
 * Three int constants in an abstract class; each value also appears in StyleableIds.themeAttrs.
 */
package app.res;

public abstract class DrawableIds {

	public static final int drawableAResId = 2130968738;
	public static final int drawableBResId = 2130969737;
	public static final int drawableCResId = 2130969760;
}
