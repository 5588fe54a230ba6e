/*
 * Holds three distinct Symbol constants, each created once when the class loads and shared as a
 * marker value.
 */
package coroutines.internal;

import kotlinx.coroutines.internal.Symbol;

public abstract class SentinelValues {
    public static final Symbol NULL_MARKER = new Symbol("NULL");
    public static final Symbol UNINITIALIZED_MARKER = new Symbol("UNINITIALIZED");
    public static final Symbol DONE_MARKER = new Symbol("DONE");
}
