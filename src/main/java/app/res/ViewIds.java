/*
 * Two int constants with consecutive values in an abstract holder class.
 */
package app.res;

public abstract class ViewIds {

	public static final int viewAResId = 2131361798;
	public static final int viewBResId = 2131361799;
}
