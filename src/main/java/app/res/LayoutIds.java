/*
 * Four int constants with consecutive values, grouped in an abstract holder class.
 */
package app.res;

public abstract class LayoutIds {

	public static final int layoutAResId = 2131492906;
	public static final int layoutBResId = 2131492907;
	public static final int layoutCResId = 2131492908;
	public static final int layoutDResId = 2131492909;
}
