package coroutines.internal;

import kotlin.coroutines.Continuation;

/**
 * A slot that a shared flow takes for a collector and gives back; giving it back returns the
 * continuations to resume.
 */
public abstract class ChildSupport {
    public abstract boolean allocateLocked(Object flow);

    public abstract Continuation[] freeLocked(Object flow);
}
