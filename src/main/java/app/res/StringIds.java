/*
 * Four int constants with consecutive values, 2131886082 through 2131886085, held statically.
 */
package app.res;

public abstract class StringIds {

	public static final int stringAResId = 2131886082;
	public static final int stringBResId = 2131886083;
	public static final int stringCResId = 2131886084;
	public static final int stringDResId = 2131886085;
}
