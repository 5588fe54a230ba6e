package coroutines.internal;

import kotlin.coroutines.Continuation;

/**
 * Abstract lookup of child elements and of the continuations tied to a handle.
 */
public abstract class ChildSupport {
    public abstract boolean contains(Object childElement);

    public abstract Continuation[] childrenOf(Object handle);
}
