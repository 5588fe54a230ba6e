/*
 * Holds one shared zero-length Continuation array, so callers need not allocate an empty one.
 */
package coroutines.internal;

import kotlin.coroutines.Continuation;

public abstract class EmptyDescriptors {
    public static final Continuation[] EMPTY = new Continuation[0];
}
