/*
 * Four consecutive int constants, 2131951837 through 2131951840, in an abstract holder.
 */
package app.res;

public abstract class StyleIds {

	public static final int styleAResId = 2131951837;
	public static final int styleBResId = 2131951838;
	public static final int styleCResId = 2131951839;
	public static final int styleDResId = 2131951840;
}
