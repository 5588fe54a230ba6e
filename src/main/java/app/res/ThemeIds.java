/*
 * A single int constant, held in an abstract class that cannot be instantiated directly.
 */
package app.res;

public abstract class ThemeIds {

	public static final int themeAResId = 2132017734;
}
